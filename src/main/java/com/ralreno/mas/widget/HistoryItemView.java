/*
 * A vertical row inflated from mas_history_item. It fills three text views from a HistoryItem and,
 * through the listener returned by getListener, toggles the message between one line and its full
 * length.
 */
package com.ralreno.mas.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

import unnamed.HistoryItem;

/**
 * A row of the MAS history: type and time, the mobiles and the message, whose full text a click
 * opens and closes.
 */
public class HistoryItemView extends LinearLayout {

    private TextView headView;
    private TextView mobilesView;
    private TextView contentView;
    /**
     * Shared by every listener that getListener returns, so all of them toggle the same state.
     */
    private boolean expanded;

    public HistoryItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.mas_history_item, this, true);
        headView = (TextView) findViewById(R.id.mas_history_item_head);
        mobilesView = (TextView) findViewById(R.id.mas_history_item_mobiles);
        contentView = (TextView) findViewById(R.id.mas_history_item_content);
    }

    public void setHistoryData(HistoryItem item) {
        // The head joins type and time with two spaces; the content line joins title and content
        // with ": ".
        headView.setText(item.type + "  " + item.time);
        mobilesView.setText(item.mobiles);
        contentView.setText(item.title + ": " + item.content);
    }

    public View.OnClickListener getListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                // The first click expands, since expanded starts false.
                contentView.setMaxLines(expanded ? Integer.MAX_VALUE : 1);
            }
        };
    }
}
