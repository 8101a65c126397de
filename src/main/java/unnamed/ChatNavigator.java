/*
 * Builds an intent for the screen named by CHAT_SCREEN, puts the id under "data" and any name
 * under "entrance", and starts it from the given context.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the chat screen, by its class name, with the chat's id in the "data" extra.
 */
public class ChatNavigator {

    public static final String CHAT_SCREEN = "com.ralreno.oncon.app.im.ui.IMMessageListActivity";

    public static void openChat(Context context, String id) {
        openChatWithName(context, id, null);
    }

    /** Opens the chat titled with the name (a group's, or a member's name in a group), if one is given. */
    public static void openChatWithName(Context context, String id, String name) {
        Intent intent = new Intent().setClassName(context, CHAT_SCREEN);
        intent.putExtra("data", id);
        if (name != null) {
            intent.putExtra("entrance", name);
        }
        // Starting an activity from a context that is not an Activity, such as the application or
        // a service, needs a new task; Android refuses the start otherwise.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
