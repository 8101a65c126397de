/*
 * Keeps watermark settings per key in memory and in a private SharedPreferences file, and
 * refreshes them from the server on a background thread. getSettings returns the cached or stored
 * entry at once, creating an empty one when there is none. It then starts a refresh that saves
 * that same object on success. The static updating flag allows only one refresh at a time across
 * all keys, and an entry updated within the last day is not fetched again unless forced. The
 * listener, if given, hears the outcome on the refresh thread.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.ralreno.core.util.AppConfig;
import com.ralreno.core.util.CodecUtil;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtil;
import com.ralreno.oncon.application.MyApplication;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

/**
 * 水印配置管理
 *
 */
public class WatermarkSettingsManager {

    /**
     * 对象锁
     */
    private static final Object LOCK = new Object();

    /**
     * 全局实例
     */
    private static WatermarkSettingsManager instance = null;

    // 保存
    public SharedPreferences prefs = null;
    /**
     * One editor is shared by every save, and each save calls apply on it.
     */
    public SharedPreferences.Editor editor = null;
    private Context context;

    /**
     * 当前正在更新数据标志位
     */
    private static AtomicBoolean updating = new AtomicBoolean(false);


    /**
     * 配置缓存数据
     */
    private Map<String, WatermarkSettings> cache = Collections.synchronizedMap(new HashMap<String, WatermarkSettings>());

    /**
     * 私有构造函数
     */
    private WatermarkSettingsManager() {
        context = MyApplication.getInstance();
        prefs = context.getSharedPreferences("watermark_settings", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }
    /**
     * Keys pass through StringUtil.transform and, when AppConfig.ENCODE_PREFS_KEY is set,
     * CodecUtil encoding. Reads and writes both go through here, so changing this makes earlier
     * stored entries unreachable.
     */
    private String encodeKey(String key) {
        String str = StringUtil.transform(key);
        if (AppConfig.ENCODE_PREFS_KEY) {
            str = CodecUtil.encodeToString(str.getBytes());
        }
        return str;
    }
    /**
     * 获取实例
     */
    public static WatermarkSettingsManager getInstance() {
        // The unlocked check skips the lock once the instance exists. The second check under LOCK
        // stops two threads from each building one.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new WatermarkSettingsManager();
                }
            }
        }
        return instance;
    }

    /**
     * 是否已创建
     */
    public static boolean isCreated() {
        return instance != null;
    }

    /**
     * 通过key加载数据
     */
    private WatermarkSettings loadEntry(String key) {
        // Memory is checked first. On a miss the stored JSON is parsed and cached, while an
        // unparsable value returns null without caching, so the next call parses it again.
        WatermarkSettings entry = cache.get(key);
        if (entry == null) {
            String str = prefs.getString(encodeKey(key), "");
            if (!TextUtils.isEmpty(str)) {
                entry = new WatermarkSettings();
                try {
                    entry.parse(str);
                    cache.put(key, entry);
                } catch (JSONException e) {
                    // 进此处，说明读取的数据格式不对
                    entry = null;
                }
            }
        }

        return entry;
    }


    /**
     * 重置数据
     */
    public void reset() {
        // Only drops the singleton reference. The next getInstance builds a manager with an empty
        // cache, and values already in preferences stay.
        instance = null;
    }


    /**
     * 保存设置值
     */
    public void save(String key, WatermarkSettings settings) {
        WatermarkSettings cached;
        // An existing cached object is updated in place rather than replaced, so callers already
        // holding it see the new value and extra. The stored JSON is always taken from the
        // settings passed in.
        if (cache.containsKey(key)) {
            cached = cache.get(key);
            cached.value = settings.value;
            cached.extra = settings.extra;
        } else {
            cache.put(key, settings);
        }
        editor.putString(encodeKey(key), settings.toJson());
        editor.apply();
    }


    /**
     * 获取默认的配置
     */
    public WatermarkSettings getSettingsDefault(String key, WatermarkSettingsListener l) {
        return getSettings(key, false, l);
    }

    /**
     * 获取配置
     */
    public WatermarkSettings getSettings(String key,
                                               final boolean force,
                                               final WatermarkSettingsListener l) {
        WatermarkSettings settings = loadEntry(key);
        // A fresh empty entry is cached and returned, so the caller always gets non-null and holds
        // the object the refresh will use.
        if (settings == null) {
            settings = new WatermarkSettings();
            cache.put(key, settings);
        }
        refreshInBackground(key, settings, force, l);
        return settings;
    }

    /**
     * 在后台线程更新
     */
    public void refreshInBackground(final String key,
                                    final WatermarkSettings settings,
                                    final boolean force,
                                    final WatermarkSettingsListener l) {
        // When WATERMARK_ENABLED is off there is no refresh and the listener is never called.
        if (AppConfig.WATERMARK_ENABLED) {
            // The flag is taken before the freshness check, so every return path must release it:
            // here it is cleared explicitly, and in the thread by finally. A call that loses the
            // race returns without notifying its listener.
            if (!updating.compareAndSet(false, true)) {
                return;
            }
            // 非强制时，一天内已更新过则不再请求
            if (!force && settings.updateTime != 0 && System.currentTimeMillis() - settings.updateTime <= DateUtils.DAY_IN_MILLIS) {
                updating.set(false);
                return;
            }

            new Thread() {
                @Override
                public void run() {
                    try {
                        // 需要从服务器获取数据
                        ApiResponse result = requestSettings(settings);
                        // On failure nothing is saved, yet the listener still receives the same
                        // settings object with false.
                        if (result.isSuccess()) {
                            // 更新成功后，保存数据到本地持久化存储区
                            WatermarkSettingsManager.this.save(key, settings);
                        }
                        if (l != null) {
                            try {
                                l.onResult(result.isSuccess(), settings);
                            } catch (Throwable t2) {
                                // A throwing listener is only logged, and the flag is still
                                // released by finally.
                                Log.logException(t2);
                            }
                        }
                    } catch (Throwable t) {
                        Log.logException(t);
                    }
                    finally {
                        updating.set(false);
                    }
                }
            }.start();
        }
    }

    /**
     * 从服务器请求数据
     */
    public ApiResponse requestSettings(WatermarkSettings settings) {
        return new WatermarkSettingsRequest(context).request(settings);
    }
}
