/*
 * Plain holder of a person's number, name and enterprise names; getEnterName4IM picks the
 * enterprise label that chat shows.
 */
package com.ralreno.oncon.data;

import android.text.TextUtils;

/**
 * A person's name with the enterprise the name was found in.
 */
public class PersonEnterInfoData {

    public String mobile;
    public String name;
    public String enter_abbreviation;
    public String enter_name;
    public String enter_code;

    public String getName() {
        return name;
    }

    /** The enterprise as chat shows it beside a name: the short name, else the full one. */
    public String getEnterName4IM() {
        // A null or empty abbreviation falls back to enter_name, which may itself be null.
        return TextUtils.isEmpty(enter_abbreviation) ? enter_name : enter_abbreviation;
    }
}
