/*
 * Runs the app end to end under Robolectric as a tool that prints, with no assertions. It fills a
 * BackendServer with an account, an enterprise holding a second member with a staff link, an app
 * and a group type. It then goes from LoadingActivity to the login screen, logs in by typing and
 * tapping, and prints each screen's texts. Steps from the "steps" property are replayed against
 * the current screen, following every activity a step starts. show prints screens, while find and
 * windows locate targets in the activity and any open dialogs.
 */
package com.ralreno.oncon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreno.backend.AccountsBackend;
import com.ralreno.backend.BackendServer;
import com.ralreno.core.util.AppConfig;
import com.ralreno.oncon.activity.AppCenterFragmentTest;
import com.ralreno.oncon.activity.LoadingActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.Await;

/**
 * Starts the app under Robolectric from its launcher, with the backend stand-in running and an
 * account it knows (work number W001, password secret1; enterprise Ralreno with colleague Bob, whose
 * staff record has a Portal link, and a Mail app; a group type), logs in on the login screen as a user
 * would and prints what each screen shows, the main screen with its menu. -Dsteps="menu:Chats;tap:bob"
 * then picks a main screen's menu item, taps a text, holds it (hold:text) or enters one (enter:hint=text, or enter:#view_id=text), one step after another, printing each screen reached.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The "port" property fixes the server's port; 0 lets the server choose a free one.
        BackendServer backend = BackendServer.start(Integer.getInteger("port", 0));
        AppConfig.setServerUrl(backend.url());
        AccountsBackend.Account account = backend.accounts.addAccount("13800000001", "13800000001", "secret1");
        // The same "workno" property is typed at login, so overriding it changes both sides
        // together.
        account.workNo = System.getProperty("workno", "W001");
        // its enterprise, with a colleague who also has an account, and an app in its app centre
        backend.accounts.addAccount("13800000002", "13800000002", "secret2");
        backend.apps.addCompany("13800000001", "100", "Ralreno");
        backend.accounts.addEnterpriseMember("100", "e1", "Ann", "13800000001");
        backend.accounts.addEnterpriseMember("100", "e2", "Bob", "13800000002");
        // Gives the second member a staff record that links to a page on this same server.
        backend.contacts.setStaff("100", "13800000002", true, "Portal", "Open", "2", backend.url() + "/web/portal", "");
        backend.apps.addClass("office", "Office");
        // The app centre's app also opens a page on this server.
        backend.apps.putApp(AppCenterFragmentTest.app("a1", "Mail", "web", backend.url() + "/web/mail", ""));
        backend.groups.addType("1", "", "Normal", "Any contacts");
        System.out.println("Backend stand-in at " + backend.url() + ", account " + account.workNo + " / secret1");

        Activity screen = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // LoadingActivity starts the login screen, which is built from that intent.
        screen = next(screen);
        show(screen);
        ((EditText) screen.findViewById(R.id.workno_et)).setText(System.getProperty("workno", "W001"));
        ((EditText) screen.findViewById(R.id.workno_pwd_et)).setText(System.getProperty("password", "secret1"));
        // Prints the action the same way the steps do, using the button's own label.
        System.out.println("> tap " + ((TextView) screen.findViewById(R.id.login_btn)).getText());
        screen.findViewById(R.id.login_btn).performClick();
        Activity login = screen;
        // Login ends either with the login screen finishing or with a toast. If a toast appears,
        // it is printed and the run stops there.
        Await.until(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        screen = next(login);
        // The extra second lets the main screen's background loading answer before it is printed.
        Thread.sleep(1000);
        show(screen);
        Activity main = screen;
        // A RoboMenu filled by onCreateOptionsMenu lists the main screen's menu without a real
        // action bar. It is reused to find items by title for menu: steps.
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("  (menu) " + menu.getItem(i).getTitle());
        }
        // An unset property gives one empty step, which is skipped, so only the login is shown.
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("> " + step);
            // The toast from before the step, kept so that only a toast the step itself raised is
            // printed.
            String toast = ShadowToast.getTextOfLatestToast();
            if (step.startsWith("menu:")) {
                // Menu steps always act on the main screen, even after another screen was reached.
                // Every item whose title matches is clicked.
                screen = main;
                for (int i = 0; i < menu.size(); i++) {
                    if (menu.getItem(i).getTitle().toString().equals(step.substring(5))) {
                        shadowOf(screen).clickMenuItem(menu.getItem(i).getItemId());
                    }
                }
            } else {
                // Splits at the first "=" only. For example, "enter:Search=abc" gives ["Search",
                // "abc"], and "tap:Chats" gives ["Chats"].
                String[] what = step.substring(step.indexOf(':') + 1).split("=", 2);
                // A target starting with "#" names a view id, resolved through the resources. Any
                // other target is the first visible view in the activity with that text or hint.
                View target = what[0].startsWith("#")
                        ? screen.findViewById(screen.getResources().getIdentifier(what[0].substring(1), "id", screen.getPackageName()))
                        : find(screen.getWindow().getDecorView(), what[0]);
                // Open dialogs are searched after the activity, oldest first, and each match
                // replaces the previous one. So the newest window holding the text wins over the
                // activity.
                for (View window : windows()) {
                    View found = find(window, what[0]);
                    target = found != null ? found : target;
                }
                if (target == null) {
                    System.out.println("  not on the screen");
                    // break leaves the loop, so no later step runs and the backend is still
                    // stopped.
                    break;
                }
                if (step.startsWith("enter:")) {
                    ((TextView) target).setText(what[1]);
                } else if (step.startsWith("hold:")) {
                    // A held text passes the long press up to its nearest long-clickable ancestor,
                    // such as its row.
                    while (!target.isLongClickable() && target.getParent() instanceof View) {
                        target = (View) target.getParent();
                    }
                    target.performLongClick();
                } else if (target.getParent() instanceof AdapterView) {
                    // A direct child of an AdapterView is a row, so it is clicked as a list item
                    // at its own position.
                    AdapterView<?> list = (AdapterView<?>) target.getParent();
                    list.performItemClick(target, list.getPositionForView(target), 0);
                } else {
                    // a tap on a text goes to the row or button it is in
                    while (!target.isClickable() && target.getParent() instanceof View) {
                        target = (View) target.getParent();
                    }
                    target.performClick();
                }
            }
            // Gives background work a second, then runs a second of main-thread work so the
            // results reach the screen.
            Thread.sleep(1000);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast)) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            // follows the screens started, through those that hand on at once, within the app
            while (shadowOf(screen).peekNextStartedActivity() != null
                    && shadowOf(screen).peekNextStartedActivity().getComponent() != null) {
                // Builds each started activity in turn, so a screen that starts another at once is
                // passed through. peek leaves the intent for next to take, and an intent with no
                // component ends the walk.
                screen = next(screen);
            }
            show(screen);
        }
        backend.stop();
    }

    /** The visible view whose text (or, while empty, hint) is the given one. */
    private static View find(View view, String text) {
        // An invisible view hides its whole subtree, so nothing behind it is matched.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A hint counts only while the field is empty, as it is on screen.
        if (view instanceof TextView && (text.equals(((TextView) view).getText().toString())
                || ((TextView) view).getText().length() == 0 && text.equals(String.valueOf(((TextView) view).getHint())))) {
            return view;
        }
        // Searches depth-first in child order, so the first match in hierarchy order is returned.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Activity next(Activity from) {
        // Takes the next started intent off the queue, loads its class by name and builds the
        // activity with that same intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A started class missing from the classpath cannot be shown, so it is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    private static void show(Activity screen) throws InterruptedException {
        // lets the screen's own threads answer and its views lay out
        Thread.sleep(500);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The activity's texts print one per line, and each dialog's texts print on one line after
        // them.
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        for (String t : texts) {
            System.out.println("  " + t);
        }
        for (View window : windows()) {
            texts.clear();
            collect(window, texts);
            System.out.println("  (over it) " + String.join(" | ", texts));
        }
    }

    /** The dialogs and pop-ups shown, oldest first. */
    private static List<View> windows() {
        List<View> windows = new ArrayList<>();
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            // Activity windows and toasts are left out, since toasts are printed separately by the
            // steps.
            int type = ((WindowManager.LayoutParams) root.getLayoutParams()).type;
            // Only windows currently shown are included, so hidden ones are not printed or
            // searched.
            if (root.isShown() && type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION && type != WindowManager.LayoutParams.TYPE_TOAST) {
                windows.add(root);
            }
        }
        return windows;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Field contents and hints are bracketed to set them apart from fixed labels; for
            // example, typed text abc prints as "[abc]".
            if (text != null && text.length() > 0) {
                texts.add(view instanceof EditText ? "[" + text + "]" : text.toString());
            } else if (hint != null && hint.length() > 0) {
                texts.add("[" + hint + "]");
            }
        }
        // Children are visited in order, so texts print in hierarchy order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
