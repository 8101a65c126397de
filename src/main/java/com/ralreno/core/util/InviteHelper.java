/*
 * Keeps one process-wide instance bound to the Context from its first use; later contexts are
 * ignored until release clears the instance. invite hands the number and the invite_message text
 * to SmsUtil. showShareWindow inflates share_window, fills in its texts and shows a popup at the
 * bottom of the parent. afterShow must follow showShareWindow, because it reads both the window
 * and the logo that call stored.
 */
package com.ralreno.core.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.oncon.R;

import unnamed.ImageLoader;

/**
 * Invites a number that has no chat account: an SMS with the invitation text. Also shows the share
 * window, which offers a title, text and link to the other apps.
 */
public class InviteHelper {

    /**
     * Guarded by the class lock in getInstance and release.
     */
    private static InviteHelper instance;

    private final Context context;
    /**
     * Read each time the window is built, so a change applies to the next showShareWindow call.
     */
    private boolean optionEnabled = true;
    /**
     * Replaced on every showShareWindow call; the click handlers read this field rather than a
     * captured copy.
     */
    private PopupWindow shareWindow;
    /**
     * Stored by showShareWindow and read by afterShow, which passes it to ImageLoader.display
     * twice.
     */
    private String logo;

    private InviteHelper(Context context) {
        this.context = context;
    }

    public static synchronized InviteHelper getInstance(Context context) {
        if (instance == null) {
            instance = new InviteHelper(context);
        }
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    public void invite(String mobile) {
        SmsUtil.sendSms(context, mobile, context.getString(R.string.invite_message));
    }

    /** Whether the share window offers copying the link. */
    public void setOptionEnabled(boolean optionEnabled) {
        this.optionEnabled = optionEnabled;
    }

    /**
     * Shows the share window at the bottom of the parent: the title, text, source and image (logo)
     * of what is shared; Share offers the title and the text with the link to the other apps, Copy
     * link (when options are on) copies the link. The pages pass nothing the window needs in the
     * other arguments.
     */
    public void showShareWindow(View parent, String smsText, final String title, final String content, String source,
                                String imagePath, final String url, String logo, boolean sms, int type) {
        this.logo = logo;
        View view = LayoutInflater.from(context).inflate(R.layout.share_window, null);
        ((TextView) view.findViewById(R.id.share_title)).setText(title);
        ((TextView) view.findViewById(R.id.share_content)).setText(content);
        ((TextView) view.findViewById(R.id.share_source)).setText(source);
        // The final true makes the popup focusable, so it takes key input ahead of the screen
        // behind it.
        shareWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        shareWindow.setOutsideTouchable(true);
        view.findViewById(R.id.share_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWindow.dismiss();
                // For example, content "Join us" with link U sends the text "Join us", a line
                // break, then U.
                Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, content + "\n" + url);
                context.startActivity(Intent.createChooser(send, title));
            }
        });
        // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
        view.findViewById(R.id.share_copy).setVisibility(optionEnabled ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.share_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWindow.dismiss();
                ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                        .setPrimaryClip(ClipData.newPlainText(title, url));
            }
        });
        shareWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /** Once the window shows, its image is loaded. */
    public void afterShow() {
        ImageLoader.display(context, logo, logo, R.drawable.defaultpic,
                (ImageView) shareWindow.getContentView().findViewById(R.id.share_image));
    }
}
