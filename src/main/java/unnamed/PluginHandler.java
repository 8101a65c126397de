/*
 * Plugin contract: attach gives it an activity, open launches an app for a member.
 */
package unnamed;

import android.app.Activity;

import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppData;

/** A built-in plugin that opens an app itself. */
public interface PluginHandler {

    void attach(Activity activity);

    void open(PersonAppData app, MemberData user);
}
