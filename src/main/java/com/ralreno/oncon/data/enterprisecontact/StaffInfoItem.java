/*
 * Plain holder of one field's title, value, type string, page address and base app id, all null
 * until set.
 */
package com.ralreno.oncon.data.enterprisecontact;

/**
 * One field of a staff record. Type "2" opens an app page, "3" an app by its address or id.
 */
public class StaffInfoItem {

    public String filedTitle;
    public String filedValue;
    public String filedtype;
    public String mobilehtml;
    public String baseId;
}
