/*
 * Refreshes the signed-in user's app catalogue from the server into the local database and stored
 * files, then tells listeners by local broadcast. startSyncThread runs syncAll on a background
 * thread, at most one at a time; syncAll reads the session ids once and passes them to each step.
 * Each step fetches through AppRequest or BlackListRequest and writes through AppDataManager,
 * AppCatalogStore, WorkbenchManager or ObjectStore. Every step catches and logs its own
 * exceptions, so a failure in one does not stop the next.
 */
package unnamed;

import android.content.Intent;

import com.ralreno.core.util.AppCacheUtil;
import com.ralreno.core.util.AppConfig;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.ObjectStore;
import com.ralreno.core.util.StringUtil;
import com.ralreno.oncon.activity.MoreFragment;
import com.ralreno.oncon.activity.appcenter.data.WorkbenchData;
import com.ralreno.oncon.application.LocalBroadcast;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AppAdData;
import com.ralreno.oncon.data.AppClassData;
import com.ralreno.oncon.data.MoreCustomBean;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AppDataSyncer {

	/**
	 * Last thread started by startSyncThread; null until the first start. It is read outside
	 * syncLock, which is why the state check is repeated inside the lock.
	 */
	private static Thread syncThread;
	/**
	 * Guards creating and starting syncThread; it is a separate lock from the class lock that
	 * syncAll holds.
	 */
	private static final Object syncLock = new Object();

	/**
	 * Does nothing when app sync is disabled. If the last thread has not yet TERMINATED, the call
	 * returns without queuing another run, so requests made during a sync are dropped rather than
	 * deferred.
	 */
	public static void startSyncThread() {
		if (!AppConfig.appSyncEnabled)
			return;
		try {
			// only start a new sync when none is running
			if (syncThread == null
					|| syncThread.getState() == Thread.State.TERMINATED) {
				synchronized (syncLock) {
					// Second check under the lock: two callers can both pass the outer check, and
					// only the first to take the lock starts a thread.
					if (syncThread == null
							|| syncThread.getState() == Thread.State.TERMINATED) {
						syncThread = new Thread() {
							@Override
							public void run() {
								AppDataSyncer.syncAll();
							}
						};
						syncThread.start();
					}
				}
			}
		} catch (Exception e) {
			// Errors from creating or starting the thread are logged, not passed to the caller.
			Log.error(AppConfig.LOG_TAG, e.getMessage(), e);
		}
	}

	/**
	 * Static synchronized, so calls lock on the class and run one after another, whether they come
	 * from the sync thread or a direct call. Only the apps sync always runs; the rest depend
	 * on their flags. The broadcast follows them all, but the more-groups sync works on its own
	 * thread, so the broadcast can arrive before that data is saved.
	 */
	public synchronized static void syncAll() {
		// Session values are read once here; every step of this run uses these values even if the
		// session changes meanwhile.
		String userId = AccountSession.getInstance().getUserId();
		String account = AccountSession.getInstance().getUsername();
		String enterCode = MyApplication.getInstance().mPreferencesMan
				.getEnterCode();
		String empId = MyApplication.getInstance().mPreferencesMan
				.getEmpId();
		String search = AccountSession.getInstance()
				.getSearchKey();

		syncApps(userId, account, enterCode, empId);
		if (AppConfig.groupAppSyncEnabled)
			syncGroupApps(userId, enterCode, search);
		if (AppConfig.appClassSyncEnabled) {
			syncAppClasses(userId);
		}
		if (AppConfig.appAdSyncEnabled) {
			syncAppAds(userId);
		}
		if (AppConfig.workbenchEnabled) {
			syncWorkbenches(userId, empId, account, enterCode, true);
		}
		syncMoreFragmentGroups();
		LocalBroadcast.send(new Intent("ONCON_MYAPP_CHANGEED"));

	}

	/** Waits for a sync in progress to end: syncAll holds the same lock. */
	public synchronized static void awaitSync() {
	}

	/**
	 * Returns as soon as its thread is started, so the class lock does not cover the fetch, and
	 * two of these threads can overlap if syncAll runs again quickly.
	 */
	private static void syncMoreFragmentGroups() {
		if (!AppConfig.moreGroupSyncEnabled)
			return;
		new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				try {
					BlackListRequest request = new BlackListRequest(
							MyApplication.getInstance());
					ApiResponse response = request.fetchMoreAppGroups(StringUtil.normalize(AccountSession
									.getInstance().getUsername()));
					// A null or failed response, or null data, leaves both the stored sync time
					// and the saved file unchanged.
					if (response != null && response.isSuccess()) {
						ArrayList appgroups = (ArrayList) response
								.getData();
						if (appgroups != null) {
							// The time is recorded before the save, so it is set even if
							// ObjectStore.save then throws.
							MyApplication.getInstance().mPreferencesMan
									.setMoreGroupsSyncTime(System
											.currentTimeMillis());
							MoreCustomBean bean = new MoreCustomBean();
							bean.moreFragmentAppGroupDatas = appgroups;
							ObjectStore.save(
									bean,
									MoreFragment.CUSTOM_DATA_FILE,
									MyApplication
											.getInstance());
						}
					}
				} catch (Throwable e) {
					Log.logException(e);
				}
			}
		}).start();

	}

	/**
	 * Clears the stored apps for this enterprise and employee before the request and saves the new
	 * list with the same 0 argument. The refresh time is written whether or not the request
	 * succeeds; the cache folder and AppCacheUtil refresh follow only a successful save.
	 */
	private static void syncApps(String userId, String account,
			String enterCode, String empId) {
		try {
			String cacheDir;
			AppDataManager appDataMan = new AppDataManager(AccountSession.getInstance().getDatabase());
			appDataMan.clearApps(enterCode, empId, 0);
			AppRequest request = new AppRequest(
					MyApplication.getInstance());
			ApiResponse response = request.fetchApps(enterCode,
					empId, account);
			// 当前时间
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			MyApplication.getInstance().mPreferencesMan
					.setFreshAppTime(userId, format.format(
							Calendar.getInstance().getTime()));

			if (response.isSuccess()) {
				ArrayList appDatas = (ArrayList) response
						.getData();
				appDataMan.saveApps(appDatas, 0);

				// 确保缓存目录存在
				cacheDir = StoragePath.getCacheDir();
				File cacheDirFile = new File(cacheDir);
				// mkdirs also creates missing parent folders, so a nested cache path works on
				// first use.
				if (!cacheDirFile.exists()) {
					cacheDirFile.mkdirs();
				}

				AppCacheUtil
						.refresh(
								MyApplication
										.getInstance());
			}
		} catch (Exception e) {
			Log.logException(e);
		}

	}

	/**
	 * Old classes are cleared only on a successful reply, so a failed request keeps the previous
	 * ones; a successful reply with a null or empty list leaves none stored.
	 */
	private static void syncAppClasses(String userId) {
		try {
			AppRequest classRequest = new AppRequest(
					MyApplication.getInstance());
			ApiResponse classResponse = classRequest
					.fetchAppClasses();
			AppCatalogStore appCatalogMan = new AppCatalogStore(
					AccountSession.getInstance().getDatabase());
			if (classResponse.isSuccess()) {
				appCatalogMan.clearClasses();
				List<AppClassData> classDatas = (List<AppClassData>) classResponse
						.getData();
				if (classDatas != null && classDatas.size() > 0) {
					for (AppClassData data : classDatas) {
						appCatalogMan.saveClass(data);
					}
				}
			}
		} catch (Exception e) {
			Log.logException(e);
		}

	}

	/**
	 * Stored ads are cleared and replaced only when the reply succeeds and its data is a List;
	 * other data keeps the old ads, and an empty list removes them all.
	 */
	private static void syncAppAds(String userId) {
		try {
			AppRequest request = new AppRequest(
					MyApplication.getInstance());
			ApiResponse response = request.fetchAppAds();

			AppCatalogStore appCatalogMan = new AppCatalogStore(
					AccountSession.getInstance().getDatabase());
			if (response.isSuccess()) {
				if (response.getData() instanceof List) {
					appCatalogMan.clearAds();
					List<AppAdData> appAds = (List<AppAdData>) response
							.getData();
					for (AppAdData data : appAds) {
						appCatalogMan.saveAd(data);
					}
				}
			}
		} catch (Exception e) {
			Log.logException(e);
		}
	}

	/**
	 * The group state for enterCode is set to "1" once the request returns, whatever its result;
	 * the group apps are saved only when the reply succeeds with List data.
	 */
	private static void syncGroupApps(String userId,
			final String enterCode, String search) {
		try {
			AppRequest request = new AppRequest(
					MyApplication.getInstance());
			ApiResponse response = request.fetchGroupApps(
					enterCode, search);

			AppDataManager appDataMan = new AppDataManager(AccountSession.getInstance().getDatabase());
			appDataMan.setGroupState(enterCode, "1");
			if (response.isSuccess()) {
				if (response.getData() instanceof List) {
					ArrayList appDatas = (ArrayList) response
							.getData();
					appDataMan.saveGroupApps(enterCode, appDatas);
				}
			}
		} catch (Exception e) {
			Log.logException(e);
		}
	}

	/**
	 * Clears all workbenches and their items before the request, so the stored data is rebuilt
	 * from this reply. syncAll passes true for syncItems.
	 */
	private static void syncWorkbenches(String userId,
			final String empId, String account, String enterCode,
			boolean syncItems) {
		try {
			WorkbenchManager wm = new WorkbenchManager(AccountSession.getInstance().getDatabase());
			wm.clearWorkbenches();
			wm.clearWorkbenchItems();
			AppRequest request = new AppRequest(
					MyApplication.getInstance());
			ApiResponse response = request.fetchWorkbenches(
					empId, account, enterCode, syncItems);

			if (response.isSuccess()) {
				List<WorkbenchData> workbenches = (List<WorkbenchData>) response
						.getData();
				// Called even when the list is null; items are only handled when at least one
				// workbench came back.
				wm.saveWorkbenches(workbenches);
				if (workbenches != null && workbenches.size() > 0) {
					// items of the first workbench come with the list itself
					List items = (List) response
							.getExtra();
					wm.saveWorkbenchItems(workbenches.get(0).workbenchId,
							items);
					// Workbenches from index 1 on need their own request: with three workbenches
					// that is one list call plus two item calls.
					if (workbenches.size() > 1) {
						for (int i = 1; i < workbenches.size(); i++) {
							syncWorkbench(wm,
									workbenches.get(i).workbenchId,
									empId, account, enterCode);
						}
					}
				}
			}

		} catch (Exception e) {
			Log.logException(e);
		}
	}

	/**
	 * Fetches and saves one workbench's items; its own catch means a failed workbench is logged
	 * and the loop in syncWorkbenches moves on to the next.
	 */
	private static void syncWorkbench(final WorkbenchManager wm,
			final String workbenchId, final String empId,
			final String account, final String enterCode) {
		try {
			AppRequest request = new AppRequest(
					MyApplication.getInstance());
			ApiResponse response = request.fetchWorkbenchItems(workbenchId,
					empId, account, enterCode);

			if (response.isSuccess()) {
				List items = (List) response
						.getData();
				wm.saveWorkbenchItems(workbenchId, items);
			}

		} catch (Exception e) {
			Log.logException(e);
		}

	}
}
