/*
 * Shows each blocked number string in the platform's one-line row layout, in the list's order.
 */
package com.ralreno.oncon.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The blocked numbers, one a row.
 */
public class BlackListAdapter extends ArrayAdapter<String> {

    public BlackListAdapter(Context context, ArrayList<String> numbers) {
        super(context, android.R.layout.simple_list_item_1, numbers);
    }
}
