/*
 * Tests the PreferencesManager held by the application, after setting the session user it keys
 * values on. It covers values scoped to one account, an enter-code change announced on the local
 * broadcast bus, and which hours a saved LocationRule reports for today. The location test builds
 * its JSON from a template whose last field receives the exception list through String.format.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralreno.core.util.TimeUtil;
import com.ralreno.oncon.application.LocalBroadcast;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.onloc.receiver.LocationRule;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PreferencesManagerTest {

    private PreferencesManager prefs;

    @Before
    public void setUp() {
        // Stored values are scoped to this username, which the first test relies on.
        AccountSession.getInstance().setUsername("13800000001");
        // The application named in the manifest starts with its preferences manager.
        prefs = ((MyApplication) RuntimeEnvironment.getApplication()).mPreferencesMan;
    }

    @Test
    public void inviteTemplateKeysReadBackWhatWasSaved() {
        prefs.setWeiboInviteTemplate("join me");
        prefs.setMailInviteTemplateTime(1234L);
        assertEquals("join me", prefs.getWeiboInviteTemplate());
        assertEquals(Long.valueOf(1234L), prefs.getMailInviteTemplateTime());

        AccountSession.getInstance().setUsername("13800000002");
        // Another username sees none of the first user's values, and the getter returns an empty
        // string.
        assertEquals("", prefs.getWeiboInviteTemplate());
    }

    @Test
    public void enterCodeChangeIsAnnouncedOnTheLocalBus() {
        List<String> seen = new ArrayList<>();
        LocalBroadcast.register(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reads the preference at delivery time, so it records the value held when the
                // broadcast arrived.
                seen.add(MyApplication.getInstance().mPreferencesMan.getEnterCode());
            }
        }, new IntentFilter("ONCON_MYENTER_CHANGEED"));

        // With nothing set, the enter code is 9999.
        assertEquals("9999", prefs.getEnterCode());
        prefs.setEnterCode("E100");
        // Setting the same code again must not announce a second change.
        prefs.setEnterCode("E100");
        // Runs pending main-looper work so queued broadcasts reach the receiver before the check.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("E100"), seen);
    }

    @Test
    public void locationRuleAppliesTodaysExceptionOrWeekdayEntry() throws Exception {
        String today = TimeUtil.formatTime("-");
        // The rule spans every date. Its defaults are 08:00 to 18:00 with interval 30, and its
        // entry for today's weekday is 10:00 to 12:00 with interval 5.
        String rule = "{\"ruleStartTime\":\"2000-01-01\",\"ruleEndTime\":\"2999-12-31\",\"dayStartTime\":\"08:00\","
                + "\"dayEndTime\":\"18:00\",\"interval\":\"30\",\"weekPurchase\":[{\"weekday\":\"" + TimeUtil.currentWeekday()
                + "\",\"dayStartTime\":\"10:00\",\"dayEndTime\":\"12:00\",\"interval\":\"5\"}],\"exceptionRule\":[%s]}";
        LocationRule saved = new LocationRule();
        saved.parseFromJsonStr(String.format(rule, ""));
        prefs.saveLocationRule(saved);
        // With no exception, today's weekday entry overrides the defaults.
        assertEquals("10:00", prefs.getLocationRule().getDayStartTime());

        // An exception dated today then takes precedence over the weekday entry.
        saved.parseFromJsonStr(String.format(rule, "{\"exceptionTime\":\"" + today + "\",\"exceptionType\":\"1\","
                + "\"dayStartTime\":\"07:00\",\"dayEndTime\":\"09:00\",\"interval\":\"1\"}"));
        prefs.saveLocationRule(saved);
        LocationRule read = prefs.getLocationRule();
        assertEquals("07:00", read.getDayStartTime());
        assertEquals("1", read.getInteval());

        // Saving null clears the stored rule, so reading it back gives null.
        prefs.saveLocationRule(null);
        assertNull(prefs.getLocationRule());
    }
}
