package com.ralreno.oncon.data;

/**
 * An enterprise the account belongs to.
 */
public class Orgnization {

    public String enter_code;
    public String real_name;
}
