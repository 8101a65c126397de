package com.ralreno.oncon.app.im.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.adapter.GridViewFaceAdapter;
import com.ralreno.core.util.AppConfig;
import com.ralreno.oncon.app.im.data.ChatSession;
import com.ralreno.oncon.app.im.data.ImDataManager;
import com.ralreno.oncon.app.im.data.ImDbManager;
import com.ralreno.oncon.app.im.util.CameraUtil;
import com.ralreno.oncon.app.sip.ui.SipCallManager;
import com.ralreno.oncon.data.PersonAppData;

import java.io.File;
import java.util.List;

import unnamed.AppController;
import unnamed.ChatMessage;
import unnamed.MessageSender;
import unnamed.WebViewLoader;

/**
 * The chat screen's input: the text with its send button, and the "more" panel whose items start
 * the attachment screens (through AppController's special apps, with the chat screen as the one
 * the results come back to).
 */
public class IMMessageInputBar extends LinearLayout {

    /** The "more" panel's items: the plugin (or app id) each starts, or the camera, and where it is offered. */
    private static final String[][] ITEMS = {
            {"plugin://default_image", "im_more_image"}, {"camera", "im_more_camera"},
            {"plugin://default_video", "im_more_video"}, {"plugin://default_location", "im_more_location"},
            {"plugin://default_file", "im_more_file"}, {"plugin://default_video_conf", "im_more_video_conf", "sip"},
            {"plugin://sip", "im_more_sip", "sip"}, {"plugin://newtopic", "im_more_newtopic", "group"},
            {"yx_appid2019103014071166202", "im_more_live", "group"}, {"plugin://coupon", "im_more_coupon", "coupon"},
            {"plugin://transfer", "im_more_transfer", "p2p"}, {"plugin://default_secret_chat", "im_more_secret_chat", ""}};

    /** The "more" panel. */
    public class MorePanel extends LinearLayout {

        MorePanel(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setVisibility(GONE);
            for (final String[] item : ITEMS) {
                TextView view = new TextView(context);
                view.setId(getResources().getIdentifier(item[1], "id", context.getPackageName()));
                view.setText(getResources().getIdentifier(item[1], "string", context.getPackageName()));
                view.setPadding(24, 24, 24, 24);
                view.setOnClickListener(v -> open(item[0]));
                addView(view);
            }
        }

        /** Lays the items out again (after a rotation). */
        public void refresh() {
            requestLayout();
        }
    }

    public MorePanel panel;
    private EditText text;
    private String chatId;
    private ChatSession.ChatType chatType;
    private ChatMessage quoted;
    private View contentView;

    public IMMessageInputBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.app_im_input_bar, this, true);
        text = findViewById(R.id.im_input_text);
        panel = new MorePanel(context);
        addView(panel);
        findViewById(R.id.im_input_send).setOnClickListener(v -> send());
        findViewById(R.id.im_input_more).setOnClickListener(
                v -> panel.setVisibility(panel.getVisibility() == VISIBLE ? GONE : VISIBLE));
    }

    public void init(ChatSession.ChatType type, String id, String name, List<ChatMessage> messages,
            boolean showPanel, boolean secret) {
        chatType = type;
        chatId = id;
        panel.setVisibility(showPanel ? VISIBLE : GONE);
        String kind = ImDataManager.getInstance().getGroup(id) != null ? "group" : "p2p";
        for (int i = 0; i < ITEMS.length; i++) {
            String where = ITEMS[i].length > 2 ? ITEMS[i][2] : "";
            boolean offered = where.isEmpty() || where.equals(kind) || "sip".equals(where) && AppConfig.SIP_ENABLED
                    || "coupon".equals(where) && AppConfig.LUCKY_PACKET_ENABLED;
            panel.getChildAt(i).setVisibility(offered ? VISIBLE : GONE);
        }
    }

    private void send() {
        String s = getText();
        if (s.trim().length() == 0) {
            return;
        }
        if (quoted != null) {
            MessageSender.getInstance().sendText(chatId, s, chatType, chatType == ChatSession.ChatType.GROUP, quoted);
        } else {
            ImDbManager.getInstance().getSenderFactory().getSender(chatId).sendText(s);
        }
        resetInput();
    }

    private void open(String item) {
        Activity activity = (Activity) getContext();
        panel.setVisibility(GONE);
        if ("camera".equals(item)) {
            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, android.net.Uri.fromFile(new File(CameraUtil.getPhotoPath()))), 1);
            return;
        }
        PersonAppData app = new PersonAppData();
        app.app_type = "plugin";
        app.app_load_url = item;
        app.app_id = item;
        new AppController(activity).handleSpecialApp(app, chatId);
    }

    public String getText() {
        return text.getText().toString();
    }

    public void setText(String s) {
        text.setText(s);
    }

    public void setTextSelection(int index) {
        text.setSelection(index);
    }

    /** Quotes the message in the next text sent. */
    public void quoteMessage(int index, ChatMessage message) {
        quoted = message;
        text.setHint(message.sender + ":" + message.content);
    }

    public void resetInput() {
        text.setText("");
        text.setHint("");
        quoted = null;
    }

    /** Back closes the panel first; true when it did. */
    public boolean handleBack() {
        if (panel.getVisibility() == VISIBLE) {
            panel.setVisibility(GONE);
            return true;
        }
        return false;
    }

    public void setContentView(View view) {
        contentView = view;
    }

    public void setPublicAccountController(WebViewLoader controller) {
    }

    public void setSIPController(SipCallManager manager) {
    }

    public void setFaceGroupLister(GridViewFaceAdapter.FaceGroupListener listener) {
    }

    public void setListView(IMMessageListView listView) {
    }

    public void onDraftRestored() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void release() {
    }
}
