/*
 * Fetches skin or template packages from the server on one background thread and unzips them into
 * the skin directory. It then notifies tab listeners, stores the version and reloads SkinManager.
 * startSkinUpdateThread is the entry point: it uses the skin flow when SKIN_API_VERSION is "1.0"
 * and the template sync otherwise. Both flows download to the same cstm.zip in
 * StoragePath.skinDir, so only one update thread may run at a time. The template flow compares
 * against the last server response saved in preferences and writes the new response back once it
 * is handled.
 */
package unnamed;

import android.text.TextUtils;

import com.ralreno.core.util.AppConfig;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.TimeUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.SkinRejectData;
import com.ralreno.oncon.data.SkinRejectSubData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 主题更新器，负责皮肤更新和模板更新
 *
 */
public class SkinUpdater {
    /**
     * 更新线程
     */
    private static Thread updateThread = null;
    /**
     * 更新锁
     */
    private static final Object updateLock = new Object();


    /**
     * 应用皮肤更新
     */
    static void applySkinUpdate() {
        downloadAndApplySkin();
    }

    /**
     * 下载并应用皮肤
     */
    private static void downloadAndApplySkin() {
        try {
            // A non-"0" status, missing data or an empty skin_url ends the update silently and
            // leaves the current skin as it is.
            BlackListRequest req = new BlackListRequest(MyApplication.getInstance());

            ApiResponse result = req.requestSkin();
            if (!"0".equals(result.getStatus()))
                return;

            if (result.getData() == null)
                return;

            SkinRejectData data = (SkinRejectData) result.getData();
            if (TextUtils.isEmpty(data.skin_url))
                return;

            String skinUrl = data.skin_url;
            String skinPath = StoragePath.skinDir + "cstm.zip";
            File fSkinPath = new File(skinPath);
            // A leftover package is removed first so the download writes a fresh file.
            if (fSkinPath.exists())
                fSkinPath.delete();
            // 下载
            FileDownloader ft = new FileDownloader();
            ft.savePath = fSkinPath.getAbsolutePath();
            ft.url = skinUrl;
            boolean success = ft.download();
            if (success) {
                // 下载完成
                if (SkinManager.unzip(fSkinPath)) {
                    // 解压成功,删掉主题包,并刷新当前Skin
                    if (fSkinPath.exists())
                        fSkinPath.delete();
                    try {
                        // Listeners are copied into a local list first, so registration changes
                        // made during callbacks do not affect this pass. A listener that throws is
                        // logged and the rest are still called.
                        List list = new ArrayList<>();
                        list.addAll(MyApplication.getInstance().getListeners("LISTENER_CHANGE_TABSPEC"));
                        for (TabSpecChangeListener l : (List<TabSpecChangeListener>) list) {
                            if (l != null) {
                                try {
                                    l.onTabSpecChanged();
                                } catch (Exception e) {
                                    Log.e(AppConfig.LOG_TAG, e.getMessage());
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e(AppConfig.LOG_TAG, e.getMessage());
                    }
                    // The version is recorded only after a successful unzip. A failed download or
                    // unzip leaves the stored version as it was.
                    AccountSession.getInstance().setSkinVersion(data.skin_version);
                    if (SkinManager.isActive()) {
                        SkinManager.reload();
                    }
                }
            }
        } catch (Exception e) {
            Log.error(AppConfig.LOG_TAG, e.getMessage(), e);
        }
    }

    /**
     * 启动模板更新线程
     */
    public static void startSkinUpdateThread(final boolean force) {
        if (AppConfig.SKIN_UPDATE_ENABLED) {
            try {
                // 启动皮肤更新线程
                if (updateThread == null || updateThread.getState() == Thread.State.TERMINATED) {
                    synchronized (updateLock) {
                        if (updateThread == null || updateThread.getState() == Thread.State.TERMINATED) {
                            updateThread = new Thread() {
                                @Override
                                public void run() {
                                    if (AppConfig.SKIN_API_VERSION.equals("1.0")) {
                                        applySkinUpdate();
                                    } else {
                                        // force only reaches the template flow; the skin flow
                                        // ignores it.
                                        checkModelUpdate(force);
                                    }

                                }
                            };
                            updateThread.start();
                        }
                    }
                }
            } catch (Exception e) {
                Log.error(AppConfig.LOG_TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * 删掉皮肤缓存文件
     */
    private static void deleteCachedPackage() {
        // This is the same path both flows download to, so it also clears a package left by the
        // other flow.
        String modelPath = StoragePath.skinDir + "cstm.zip";
        File fModelPath = new File(modelPath);
        if (fModelPath.exists()) {
            fModelPath.delete();
        }
    }

    /**
     * 检查模板更新.
     */
    static void checkModelUpdate(boolean force) {
        syncModelPackage(force);
    }

    /**
     * 通知监听器并设置版本号
     */
    private static void notifyListenersAndSetVersion(String version) {
        try {
            List list = new ArrayList<>();
            list.addAll(MyApplication.getInstance().getListeners("LISTENER_CHANGE_TABSPEC"));
            // The listener list is copied before iterating, as in the skin flow. Here failures are
            // swallowed without logging.
            for (TabSpecChangeListener l : (List<TabSpecChangeListener>) list) {
                if (l != null) {
                    try {
                        l.onTabSpecChanged();
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            }

        } catch (Exception e) {
            e.getMessage();
        }


        // The template flow passes an empty version when the server offers no usable data, storing
        // "" as the skin version.
        AccountSession.getInstance().setSkinVersion(version);
        if (SkinManager.isActive()) {
            SkinManager.reload();
        }
    }

    private static void clearSkinCache() {
        CacheCleaner cacheCleaner = CacheCleaner.getInstance(MyApplication.getInstance());
        cacheCleaner.clear(new File(StoragePath.skinDir));
    }

    /**
     * 同步模板数据包
     */
    private static void syncModelPackage(boolean force) {
        try {
            // The previous server response is parsed from preferences so its model_version can be
            // compared with the new one. With nothing stored, priorSkinRejectSubData stays null
            // and any server version counts as new.
            String priorSkinJson = MyApplication.getInstance().mPreferencesMan.getSkin();
            SkinRejectSubData priorSkinRejectSubData = null;
            if (!TextUtils.isEmpty(priorSkinJson)) {
                SkinRejectData priorSkinRejectData = new SkinRejectData();
                priorSkinRejectData.parse(priorSkinJson);
                priorSkinRejectSubData = priorSkinRejectData.getUseData();
            }

            BlackListRequest req = new BlackListRequest(MyApplication.getInstance());

            ApiResponse result = req.requestModel();
            if (!"0".equals(result.getStatus()))
                return;

            if (result.getData() == null)
                return;

            SkinRejectData skinRejectData = (SkinRejectData) result.getData();
            String modelPath = StoragePath.skinDir + "cstm.zip";
            File fModelPath = new File(modelPath);
            // 删掉可能存在的cstm.zip文件
            deleteCachedPackage();

            SkinRejectSubData skinRejectSubData = skinRejectData.getUseData();
            // 没有可用数据，清理缓存
            if (skinRejectSubData == null) {
                clearSkinCache();
                if (priorSkinRejectSubData != null) {
                    notifyListenersAndSetVersion("");
                }
                MyApplication.getInstance().mPreferencesMan.setSkinTime(TimeUtil.formatTime("-", ":"));
                MyApplication.getInstance().mPreferencesMan.setSkin(skinRejectData.toString());
                return;
            }

            //版本没有变化不处理
            String server_model_version = skinRejectSubData.model_version;
            // When the versions match, only the check time and the response are refreshed and
            // nothing is downloaded. For example, stored "3" and server "3" returns here, while
            // stored "3" and server "4", or nothing stored, goes on to download.
            if (priorSkinRejectSubData != null && !TextUtils.isEmpty(priorSkinRejectSubData.model_version)) {
                if (priorSkinRejectSubData.model_version.equals(server_model_version)) {
                    MyApplication.getInstance().mPreferencesMan.setSkinTime(TimeUtil.formatTime("-", ":"));
                    MyApplication.getInstance().mPreferencesMan.setSkin(skinRejectData.toString());
                    return;
                }
            }

            String modelUrl = skinRejectSubData.model_url;

            FileDownloader ft = new FileDownloader();
            ft.savePath = fModelPath.getAbsolutePath();
            ft.url = modelUrl;
            boolean success = ft.download();
            // If the download or unzip fails, nothing is saved, so the prior response stays and
            // the next run tries the download again.
            if (success) {
                // 下载完成
                if (SkinManager.unzip(fModelPath)) {
                    // 解压成功,删掉模板包,并刷新模板
                    deleteCachedPackage();
                    notifyListenersAndSetVersion(server_model_version);
                    // 保存当前获取到的想要应用的数据包
                    MyApplication.getInstance().mPreferencesMan.setSkinTime(TimeUtil.formatTime("-", ":"));
                    MyApplication.getInstance().mPreferencesMan.setSkin(skinRejectData.toString());
                }
            }

        } catch (Exception e) {
            Log.error(AppConfig.LOG_TAG, e.getMessage(), e);
        }
    }
}
