package com.ralreno.oncon.app.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.backend.BackendServer;
import com.ralreno.core.util.AppConfig;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.LoginHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AccountManager;
import unnamed.Await;
import unnamed.ChatMessage;
import unnamed.ChatMessage.MessageKind;
import unnamed.ChatMessage.MessageStatus;
import unnamed.MessageStore;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    static final String A = "13800000001", B = "13800000002";

    BackendServer backend;
    final List<ActivityController<IMMessageListActivity>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        try (Socket s = new Socket("127.0.0.1", 5222)) {
            s.getPort();
        } catch (Exception e) {
            fail("Prosody is not running on 127.0.0.1:5222: start it with bash build/prosody.sh start");
        }
        org.robolectric.shadows.ShadowLog.stream = System.out;
        backend = BackendServer.start(0);
        AppConfig.SERVER_URL = backend.url();
        backend.accounts.addAccount(A, A, "secret1");
        backend.accounts.addAccount(B, B, "secret2");
    }

    @After
    public void tearDown() {
        for (ActivityController<IMMessageListActivity> c : screens) {
            c.pause().stop().destroy();
        }
        AccountManager.getInstance().logout();
        backend.stop();
    }

    void login(String account, String password) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new ArrayList<>();
        LoginHelper.login(activity, account, password, "0086", false, (code, msg, s) -> results.add(code));
        Await.until(() -> results.contains("0"));
        Await.until(() -> AccountManager.getInstance().isOnline()
                && account.equals(AccountManager.getInstance().getConnection().getUser().getLocalpart().toString()));
    }

    IMMessageListActivity open(String id) {
        ActivityController<IMMessageListActivity> c = Robolectric.buildActivity(IMMessageListActivity.class,
                new Intent().putExtra("data", id)).setup();
        screens.add(c);
        return c.get();
    }

    /** Waits, running the main looper with its clock moving (the chat screen redraws each second). */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 800; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("condition not reached in 20 s");
    }

    static List<ChatMessage> shown(IMMessageListActivity chat) {
        List<ChatMessage> list = new ArrayList<>();
        ListView view = chat.findViewById(R.id.im_message__list);
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            list.add((ChatMessage) view.getAdapter().getItem(i));
        }
        return list;
    }

    static File file(String name, byte[] content) throws Exception {
        File f = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content);
        }
        return f;
    }

    static File picture() throws Exception {
        File f = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void textImageAndFileReachTheOtherUserStoredAndShown() throws Exception {
        login(A, "secret1");
        IMMessageListActivity chat = open(B);
        ((TextView) chat.findViewById(R.id.im_input_text)).setText("hello B");
        chat.findViewById(R.id.im_input_send).performClick();
        chat.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("imagepath", picture().getPath()));
        File doc = file("report.txt", "quarterly numbers".getBytes());
        chat.onActivityResult(10020, Activity.RESULT_OK, new Intent().putExtra("oncon_file_path", doc.getPath()));
        waitFor(() -> shown(chat).size() == 3);
        waitFor(() -> shown(chat).stream().allMatch(m -> m.status == MessageStatus.STATUS_SENT));
        TextView status = chat.findViewById(R.id.im_message__list).findViewById(R.id.im_item_status);
        assertEquals("Sent", status.getText().toString());

        login(B, "secret2");
        waitFor(() -> MessageStore.getInstance().getMessages(A).size() == 3);
        List<ChatMessage> got = MessageStore.getInstance().getMessages(A);
        assertEquals("hello B", got.get(0).content);
        assertEquals(MessageKind.TYPE_IMAGE, got.get(1).kind);
        assertEquals(MessageKind.TYPE_FILE, got.get(2).kind);
        assertEquals("report.txt", got.get(2).fileName);
        assertEquals("quarterly numbers", new String(new URL(got.get(2).remoteUrl).openStream().readAllBytes()));
        IMMessageListActivity other = open(A);
        waitFor(() -> shown(other).size() == 3);
    }
}
