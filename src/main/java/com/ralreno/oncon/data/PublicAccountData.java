/*
 * Plain holder of an account's id, name and follow flag, all strings.
 */
package com.ralreno.oncon.data;

/** A public account (id "gz..."): its name and whether the user follows it ("1"). */
public class PublicAccountData {

    public String id;
    public String name;
    public String is_attend;
}
