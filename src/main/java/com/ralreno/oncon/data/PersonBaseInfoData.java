/*
 * Plain holder of a mobile number and a name; both stay null until set.
 */
package com.ralreno.oncon.data;

/**
 * A person's number and name.
 */
public class PersonBaseInfoData {

    public String mobile;
    public String name;
}
