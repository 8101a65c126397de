package com.ralreno.oncon.data;

/**
 * A person as the screens pass it on.
 */
public class PersonInfoData extends PersonBaseInfoData {
}
