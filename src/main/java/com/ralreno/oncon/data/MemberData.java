package com.ralreno.oncon.data;

import java.io.Serializable;

/** A member of an enterprise's contacts. */
public class MemberData implements Serializable {
    public String name = "", enter_code = "", enterid = "", mobile = "", empid = "";
}
