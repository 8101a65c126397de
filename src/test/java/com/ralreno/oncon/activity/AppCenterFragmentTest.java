package com.ralreno.oncon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralreno.backend.BackendServer;
import com.ralreno.core.util.AppConfig;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AccountSession;

@RunWith(RobolectricTestRunner.class)
public class AppCenterFragmentTest {

    static BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(0);
        AppConfig.SERVER_URL = backend.url();
        login();
        backend.apps.addClass("office", "Office");
        backend.apps.putApp(app("a1", "Mail", "web", "http://127.0.0.1/mail?m=${mobileno}", ""));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Logs in as the app does: the session and the enterprise of the user. */
    static void login() {
        AccountSession.getInstance().setUsername("13800000005");
        AccountSession.getInstance().setMobile("13800000005");
        AccountSession.getInstance().setUserId("u5");
        MyApplication.getInstance().mPreferencesMan.setEnterCode("100");
        MyApplication.getInstance().mPreferencesMan.setEmpId("e5");
    }

    static JSONObject app(String id, String name, String type, String loadUrl, String installUrl) throws Exception {
        return new JSONObject().put("app_id", id).put("app_name", name).put("app_type", type).put("enter_code", "100")
                .put("app_class1_code", "office").put("load_url", loadUrl).put("install_url", installUrl)
                .put("app_version", "1.0");
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** The texts the view shows, one per line. */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView && view.isShown()) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    @Test
    public void mainScreenShowsTheWorkbenchWithTheBackendsApps() throws Exception {
        FragmentMainActivity activity = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        View root = activity.findViewById(R.id.main_content);
        waitFor(() -> texts(root).contains("Mail"));
        String shown = texts(root);
        assertTrue(shown, shown.contains("Office"));
        assertTrue(shown, shown.contains("Workbench"));
    }
}
