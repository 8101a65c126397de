package com.ralreno.oncon.activity;

/** The "more" tab's names: the file its custom app groups are kept in. */
public class MoreFragment {
    public static final String CUSTOM_DATA_FILE = "more_custom_data";
}
