/*
 * Timer task that openWeexAppInFragment schedules when the app id is not yet known locally. It
 * fires on the Timer's own thread, so it hands the retry to the activity's UI thread. The retry
 * may schedule another task if the app is still missing.
 */
package unnamed;

import android.app.Activity;

import com.ralreno.oncon.weex.WeexBaseFragment;

import java.util.TimerTask;

class DelayedOpenTask extends TimerTask {
    final AppController controller;
    final Activity activity;
    final WeexBaseFragment fragment;
    final String appId;
    final String openUrl;

    DelayedOpenTask(AppController controller, Activity activity, WeexBaseFragment fragment, String appId, String openUrl) {
        this.controller = controller;
        this.activity = activity;
        this.fragment = fragment;
        this.appId = appId;
        this.openUrl = openUrl;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new DelayedOpenRunnable(this));
    }
}
