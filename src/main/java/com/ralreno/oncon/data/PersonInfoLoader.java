/*
 * Caches nickname beans per number for the life of the process and starts at most one request per
 * number per day. load answers at once from the cache and, when the number's day mark is not
 * today's, starts a background nickname_query whose result updates the cache and is passed to the
 * listener. Both static maps share one lock, and clear empties both so that every number is
 * requested again.
 */
package com.ralreno.oncon.data;

import com.ralreno.core.util.TimeUtil;
import com.ralreno.oncon.application.MyApplication;

import java.util.HashMap;

import org.json.JSONObject;

import unnamed.ApiResponse;
import unnamed.BaseApi;
import unnamed.NickNameListener;

/**
 * Loads people's nicknames from the nickname service, at most once a day per number, and keeps
 * them for the session.
 */
public class PersonInfoLoader {

    private static final HashMap<String, NickNameBean> beans = new HashMap<>();
    /**
     * The day string of the last request started for each number; beans's lock guards this map as
     * well.
     */
    private static final HashMap<String, String> loadedOn = new HashMap<>();

    /**
     * The number's nickname as last loaded, or null. When it was not loaded today, a load starts
     * on a worker thread and its bean goes to the listener.
     */
    public static NickNameBean load(final String number, final NickNameListener listener) {
        // Compared only for string equality, so any change in the formatted day makes the next
        // call start a new request.
        String today = TimeUtil.formatTime("-");
        synchronized (beans) {
            if (today.equals(loadedOn.get(number))) {
                return beans.get(number);
            }
            // Marked before the thread starts, so further calls on the same day start no second
            // request, even while the first is still running.
            loadedOn.put(number, today);
        }
        new Thread() {
            @Override
            public void run() {
                ApiResponse res = new BaseApi(MyApplication.getInstance()).send("nickname_query", "mobile", number);
                if (!res.isSuccess()) {
                    synchronized (beans) {
                        // On failure the mark is removed, so the next call tries again instead of
                        // waiting for the next day.
                        loadedOn.remove(number);
                    }
                    return;
                }
                NickNameBean bean = new NickNameBean();
                bean.mobile = number;
                bean.name = ((JSONObject) res.getData()).optString("name");
                bean.enterByName = ((JSONObject) res.getData()).optString("enter_abbreviation");
                synchronized (beans) {
                    beans.put(number, bean);
                }
                // The listener runs on the worker thread, not on the caller's thread.
                if (listener != null) {
                    listener.onNickNameLoaded(bean);
                }
            }
        }.start();
        synchronized (beans) {
            // Usually returns the previous bean, or null, because the request has likely not
            // finished; a fresh value reaches only the listener.
            return beans.get(number);
        }
    }

    public static void clear() {
        synchronized (beans) {
            beans.clear();
            loadedOn.clear();
        }
    }
}
