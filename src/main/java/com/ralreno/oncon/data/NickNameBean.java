package com.ralreno.oncon.data;

/**
 * The nickname a number has on the nickname service, with its enterprise's short name.
 */
public class NickNameBean {

    public String mobile;
    public String name;
    public String enterByName;

    public String getName() {
        return name;
    }

    public String getEnterByName() {
        return enterByName;
    }
}
