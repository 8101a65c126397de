/*
 * Runs the app center. It looks up app records through a lazily created AppDataManager, decides
 * how each app type (native, web, plugin, weex) is opened, and downloads, unpacks and
 * version-checks install packages. Launches come in through launchApp, launchAppByType,
 * launchWithUrl or the openXxx helpers and reach launchWebApp, launchWeexApp or confirmAndLaunch.
 * These look for an installed copy with findInstalledPackage, then open it, start a download, or
 * ask the user in a dialog. Downloads run on a plain thread and report to DownloadCallback
 * listeners, which post back to the UI thread and relaunch when done. Opening an app usually ends
 * with removeAppAndNotify clearing its notification.
 */
package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;

import androidx.core.content.FileProvider;

import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.ryg.dynamicload.internal.DLPluginPackage;
import com.ralreno.camera.CameraIMActivity;
import com.ralreno.core.util.AppConfig;
import com.ralreno.core.util.ClickUtil;
import com.ralreno.core.util.DialUtil;
import com.ralreno.core.util.FileUtil;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.PluginActivityResolver;
import com.ralreno.core.util.StringUtil;
import com.ralreno.core.util.TimeUtil;
import com.ralreno.core.util.ZipUtil;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.MoreAppDetailActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.activity.fc.selectimage.FriendCicleSelectImageActivity;
import com.ralreno.oncon.activity.fc.selectimage.SelectImageCache;
import com.ralreno.oncon.activity.friendcircle.FriendCircleNotifier;
import com.ralreno.oncon.activity.friendcircle.FriendCircleRecord;
import com.ralreno.oncon.activity.transfer.TransferPersonActivity;
import com.ralreno.oncon.app.im.data.ImDataManager;
import com.ralreno.oncon.app.im.data.ImSyncManager;
import com.ralreno.oncon.app.im.ui.FileSelectActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.app.loc.LocInfoActivity;
import com.ralreno.oncon.app.luckypacket.LuckyPacketGroupActivity;
import com.ralreno.oncon.app.luckypacket.LuckyPacketPersonActivity;
import com.ralreno.oncon.app.sip.ui.SipCallManager;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppCategoryData;
import com.ralreno.oncon.data.PersonAppCommonlyData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.PersonAppGroupData;
import com.ralreno.oncon.data.PersonAppNotiData;
import com.ralreno.oncon.update.VersionComparator;
import com.ralreno.oncon.weex.WeexBaseFragment;
import com.ralreno.oncon.weex.WeexSDK;
import com.ralreno.oncon.widget.BottomMenuPopup;
import com.ralreno.oncon.widget.WebViewUI;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用业务逻辑
 */
@SuppressLint("ResourceAsColor")
public class AppController extends BaseController {

	private static final String LOG_TAG = "AppController";
	public WeexBaseFragment weexFragment;
	private SipCallManager sipCallManager;
	/**
	 * Scheme prefixes that resolveLaunchTarget reads as a package/activity reference rather than a
	 * web address.
	 */
	private static final String NATIVE_PREFIX = "native://";
	private static final String PLUGIN_PREFIX = "plugin://";

	/**
	 * All install packages are downloaded to and unpacked in this directory. getInstallPath
	 * appends the file name with no separator, so this value must already end with one.
	 */
	public static final String downloadDir = StoragePath.getAppDir();
	/**
	 * Created on the first getFileCache call. Download listeners release the install URL's entry
	 * here when a download ends either way.
	 */
	public AppFileCache fileCache;

	private FileDownloader downloader;
	/**
	 * Static and shared by all instances. getCachePath fills it once from StoragePath.getCacheDir.
	 */
	public static String storagePath = "";
	public static String defaultPath = "";

	private AppCatalogStore catalogStore;
	private AppDataManager dataManager;
	private String cachePath;

	private BottomMenuPopup fileSelectDialog;
	/**
	 * A single static monitor that guards the lazy creation of the catalog store, data manager,
	 * storage path and file-select dialog across all instances.
	 */
	private final static Object lock = new Object();

	final String lastPathSegment(String url) {
		return url.substring(url.lastIndexOf("/") + 1);
	}

	/**
	 * Collects the workbench configuration values that name commonly used apps, groups and the app
	 * store, each with its query part removed, for isWorkbenchApp to match against.
	 */
	private static Set<String> getCommonlyUsedIds() {
		Set<String> set = new HashSet<>();
		WorkbenchConfig config = WorkbenchConfig.getInstance(MyApplication.getInstance());
		set.add(stripQuery(config.getValue(
				"app_workbench_commonly_used_my")));

		set.add(stripQuery(config.getValue(
				"app_workbench_commonly_used_enter")));

		set.add(stripQuery(config.getValue(
				"app_workbench_group_one")));

		set.add(stripQuery(config.getValue(
				"app_workbench_commonly_used_my_add")));

		set.add(stripQuery(config.getValue(
				"app_workbench_commonly_used_enter_add")));

		set.add(stripQuery(config.getValue(
				"app_workbench_group_one_add")));

		set.add(stripQuery(config.getValue(
				"app_workbench_group")));
		set.add(stripQuery(config.getValue(
				"app_appstore")));
		return set;
	}

	private SipCallManager getSipCallManager() {
		// Created on first use and reused by every later call or conference.
		if (sipCallManager == null) {
			sipCallManager = new SipCallManager(context);
		}
		return sipCallManager;
	}

	/**
	 * Cuts at the last dot, so a.b.zip gives a.b. A name with no dot is returned unchanged, and
	 * null or empty input passes straight through.
	 */
	public static String stripExtension(String file) {
		if (file != null && file.length() > 0) {
			int i = file.lastIndexOf('.');
			if (i > -1 && i < file.length()) {
				file = file.substring(0, i);
			}
		}
		return file;
	}

	/**
	 * Deletes the stored record, marks the app as status 2 and writes it into a new
	 * AppCatalogStore for the current user. For web and weex apps with an install URL, it then
	 * deletes both the unpacked folder and the package.
	 */
	public void removeApp(PersonAppData app) {
		getDataManager().deleteApp(app.enter_code, app.app_id);
		app.install_status = "2";
		AppCatalogStore store = new AppCatalogStore(
				AccountSession.getInstance().getUsername());
		store.addApp(app);
		// 删除安装文件
		if ("web".equals(app.app_type)
				|| "weex".equals(app.app_type)) {
			// 如果定义了安装地址，删除本地文件
			if (hasInstallPath(app)) {
				String zipPath = getInstallPath(app);
				// The folder path is the package path minus its last four characters, so
				// downloadDir + app.zip maps to the folder downloadDir + app.
				String dirPath = zipPath.substring(0,
						zipPath.length() - 4);
				if (FileUtil.exists(dirPath)) {
					FileUtil.deleteDir(new File(dirPath));
				}
				if (FileUtil.exists(zipPath)) {
					new File(zipPath).delete();
				}
			}
		}
	}

	/**
	 * Deletes only the package file; any unpacked folder stays on disk.
	 */
	public void deleteAppFiles(PersonAppData app) {
		String path = getInstallPath(app);
		FileUtil.deleteFile(path);
	}

	/**
	 * With no app id, a non-empty URL opens in WebViewActivity and an empty one does nothing. With
	 * an id, a locally known app launches at once.
	 */
	public void openApp(String appUrl, String appId) {
		if (TextUtils.isEmpty(appId)) {
			if (TextUtils.isEmpty(appUrl)) {
				return;
			}
			Intent intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("url", appUrl);
			context.startActivity(intent);
			return;
		}

		final PersonAppData app = findAppById(appId);
		if (app != null) {
			launchWithUrl(appUrl, app);
			return;
		}

		// Unknown id: the record is fetched from the server. The first result is stamped with the
		// current time, saved for the current employee and launched. A failed or empty response
		// does nothing.
		new AppLoader(context, new BaseLoader.LoadCallback() {
			@Override
			public void finish(ApiResponse response) {
				if (!response.isSuccess()) {
					return;
				}
				@SuppressWarnings("unchecked")
				ArrayList<PersonAppData> apps = (ArrayList<PersonAppData>) response.getData();
				String time = TimeUtil.formatTime("-", ":");
				String empId = MyApplication.getInstance().mPreferencesMan.getEmpId();

				if (apps.size() == 0) {
					return;
				}

				// Only the first fetched app is used, because the loop breaks after one pass.
				for (PersonAppData fetched : apps) {
					fetched.upd_time = time;
					getDataManager().saveApp(fetched.enter_code, empId, fetched);
					launchWithUrl(appUrl, fetched);
					break;
				}
			}
		}).load(appId);
	}

	/**
	 * Wraps app.param as {"cust_param": ...}. A JSON error is logged and the object is returned as
	 * built so far.
	 */
	public String buildCustParamJson(PersonAppData app) {
		JSONObject json = new JSONObject();
		try {
			json.put("cust_param", app.param);
		} catch (JSONException e) {
			Log.error(AppConfig.LOG_TAG, e.getMessage(), e);
		}
		return json.toString();
	}

	/**
	 * Returns package info for an installed copy, or null. Web and weex apps are checked by
	 * unpacking and reading their profile. Native apps are matched by package name against the
	 * device list. Plugins are checked by loading the downloaded APK through the plugin manager.
	 */
	public PackageInfo findInstalledPackage(PersonAppData app) {
		if (app.isWeb() || app.isWeex()) {
			return extractAndLoadPackage(app);
		}

		if (app.isNative()) {
			List<PackageInfo> packages = getInstalledPackages();
			for (PackageInfo p : packages) {
				if (p.packageName.equals(app.app_packagename)) {
					return p;
				}
			}
			return null;
		}

		if (app.isPlugin()) {
			String path = getInstallPath(app);
			if (FileUtil.exists(path)) {
				DLPluginPackage pluginPackage = DLPluginManager.getInstance(context).loadApk(path);
				return pluginPackage == null ? null : pluginPackage.packageInfo;
			}
		}
		return null;
	}

	public AppCatalogStore getCatalogStore() {
		// Double-checked creation under the shared lock. The store is bound to the user name seen
		// on the first call and this class never rebuilds it.
		if (catalogStore == null) {
			synchronized (lock) {
				if (catalogStore == null) {
					catalogStore = new AppCatalogStore(
							AccountSession.getInstance().getUsername());
				}
			}
		}
		return catalogStore;
	}

	public PersonAppData findAppById(String appId) {
		return getDataManager().getApp(appId);
	}

	public HashMap<String, FriendCircleRecord> getFriendMap() {
		return getDataManager().getFriendRecords();
	}

	public ArrayList<PersonAppCategoryData> getCategories() {
		return getDataManager().getCategories();
	}

	public HashMap<String, PersonAppNotiData> getNotiMap() {
		return getDataManager().getNotiMap();
	}

	public AppDataManager getDataManager() {
		// Same lazy pattern as getCatalogStore. Almost every lookup in this class goes through
		// this single manager.
		if (dataManager == null) {
			synchronized (lock) {
				if (dataManager == null) {
					dataManager = new AppDataManager(AccountSession.getInstance().getUsername());
				}
			}
		}
		return dataManager;
	}

	public FileDownloader getDownloader() {
		// Created on first use without the lock, unlike the data manager.
		if (downloader == null) {
			downloader = new FileDownloader(context);
		}
		return downloader;
	}

	public AppFileCache getFileCache() {
		if (fileCache == null) {
			fileCache = new AppFileCache(context);
		}
		return fileCache;
	}

	public String getGroupName() {
		WorkbenchConfig config = WorkbenchConfig
				.getInstance(MyApplication.getInstance());
		return config.getValue("app_workbench_group");
	}

	public List<PackageInfo> getInstalledPackages() {
		// Returns an empty list when native apps are not supported, so native lookups then find
		// nothing.
		if (AppConfig.NATIVE_APP_SUPPORTED) {
			return context
					.getPackageManager().getInstalledPackages(
							PackageManager.GET_PERMISSIONS);
		}
		return new ArrayList<>();
	}

	public FriendCircleRecord getCurrentUser() {
		return getDataManager().getCurrentRecord();
	}

	public String getCachePath() {
		// The shared storage path is resolved once under the lock and then cached per instance.
		// loadAppLogo appends file names directly to the result.
		if (TextUtils.isEmpty(cachePath)) {
			if (TextUtils.isEmpty(storagePath)) {
				synchronized (lock) {
					if (TextUtils.isEmpty(storagePath)) {
						storagePath = StoragePath.getCacheDir();
					}
				}
			}
			cachePath = storagePath;
		}
		return cachePath;
	}

	//文件选择框
	public BottomMenuPopup getFileSelectDialog() {
		// Builds the bottom menu once, with two entries: log files and device storage. Each entry
		// dismisses the menu after starting its picker. The context must be an Activity, because
		// it is cast both for the popup and for startActivityForResult.
		if (fileSelectDialog == null) {
			synchronized (lock) {
				if (fileSelectDialog == null) {
					fileSelectDialog = new BottomMenuPopup(
							(Activity) context);

					// 日志文件选择
					fileSelectDialog.addItem(
							R.string.app_im_file_select_applog,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// A failure is shown as a toast with the exception message and
									// does not escape the click handler.
									try {
										Intent intent = new Intent(
												context,
												FileSelectActivity.class);
										intent.putExtra(
												"sRoot",
												StoragePath.getLogDir());
										((Activity) context).startActivityForResult(
												intent, 10021);
									} catch (Throwable e) {
										Log.logException(e);
										showToast(e.getMessage());
									}
									fileSelectDialog.dismiss();
								}
							}, false);

					// 手机存储卡文件选择器
					fileSelectDialog.addItem(
							R.string.app_im_file_select_phone_storage,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// On Android 10 and later, the system document picker opens at
									// primary external storage and allows several files. Older
									// versions first ask for storage read permission and then use
									// FileSelectActivity. Both paths return under the same request
									// code.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
											) {
										try {
											Intent openDocumentIntent =new Intent(Intent.ACTION_OPEN_DOCUMENT);
											openDocumentIntent.addCategory(Intent.CATEGORY_OPENABLE);

											Uri uri = Uri.parse(
													"content://com.android.externalstorage.documents/document/primary");
											openDocumentIntent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);

											openDocumentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE,true);
											openDocumentIntent.setType("*/*");
											openDocumentIntent.addFlags(
													Intent.FLAG_GRANT_READ_URI_PERMISSION);
											((Activity) context).startActivityForResult(openDocumentIntent, 10020);

										} catch (Throwable e) {
											Log.logException(e);
											showToast(e.getMessage());
										}
									} else {
										// The picker starts only after permission is granted; a
										// denial does nothing.
										DialUtil.requestPermissions(new PermissionCallback() {
											@Override
											public void onPermissionGranted(String[] permissions) {
												((Activity) context)
														.startActivityForResult(
																new Intent(
																		context,
																		FileSelectActivity.class),
																10020);
											}

											@Override
											public void onDenied(String[] permissions) {

											}
										}, Manifest.permission.READ_EXTERNAL_STORAGE);
									}

									fileSelectDialog.dismiss();
								}
							}, false);
				}
			}
		}
		return fileSelectDialog;
	}

	public void notifyAppListeners() {
		// Iterates over a copy of the registered listeners, so the loop is unaffected if the
		// registered list changes during the calls. An exception in one listener is swallowed and
		// the remaining listeners still run.
		List<Object> list = MyApplication.getInstance().getListeners(
				"LISTENER_APP_NOTI");
		if (list != null && list.size() > 0) {
			List<Object> listeners = new ArrayList<Object>();
			listeners.addAll(list);
			for (int i = 0; i < listeners.size(); i++) {
				try {
					((AppNotiListener) listeners.get(i)).onNotiChanged();
				} catch (Exception e) {

				}
			}
		}
	}

	public void reloadAppData() {
		getDataManager().reload();
	}

	public static String getInstallPath(PersonAppData app) {
		if (TextUtils.isEmpty(app.app_install_url)) {
			return "";
		}
		int p = app.app_install_url.indexOf("://");
		if (p == -1) {
			return "";
		}
		if (app.app_install_url.endsWith("://")) {
			return "";
		}
		if (app.app_install_url.endsWith("/")) {
			return "";
		}
		String path = app.app_install_url.substring(p + 3);
		int q = path.lastIndexOf("/");
		if (q == -1) {
			return "";
		}
		String fileName = path.substring(q + 1);

		return downloadDir + fileName;
	}

	/**
	 * Reuses the unpacked folder when its profile exists and VersionComparator reports no newer
	 * app_version. Otherwise it deletes the folder and re-extracts a valid zip, or deletes an
	 * invalid one. Returns null when no install path or no profile is available.
	 */
	public static PackageInfo extractAndLoadPackage(PersonAppData plugin) {
		if (TextUtils.isEmpty(plugin.app_install_url)) {
			return null;
		}
		PackageInfo p = null;
		String zipPath = getInstallPath(plugin);
		if (zipPath.isEmpty()) {
			return null;
		}
		// ZipUtil extracts into downloadDir, so readWebProfile finds the profile only if the
		// archive's top-level folder carries the zip's name without .zip.
		String dirPath = zipPath.substring(0, zipPath.length() - 4);
		p = readWebProfile(dirPath, plugin);
		if (p != null
				&& !VersionComparator.hasNewVersion(p.versionName, plugin.app_version)) {
			return p;
		}

		// The old folder is deleted first so that files from an older version do not mix with the
		// new extraction.
		FileUtil.deleteDir(new File(dirPath));
		try {
			ArchiveFile af = new ArchiveFile(zipPath);
			long beginTime = System.currentTimeMillis();
			if (af.isValid()) {
				long verifyTime = System.currentTimeMillis();
				boolean extractSuccess = ZipUtil.unzip(
						zipPath, downloadDir);
				long extractTime = System.currentTimeMillis();
				long getProfileTime = 0;
				if (extractSuccess) {
					p = readWebProfile(dirPath, plugin);
					getProfileTime = System.currentTimeMillis();
				}
				// Logs the time in milliseconds spent on validation and extraction, plus profile
				// reading when extraction succeeded.
				Log.e(
						LOG_TAG,
						"压缩包:" + zipPath + "校验耗时:" + (verifyTime - beginTime)
								+ ";解压耗时:" + (extractTime - verifyTime)
								+ (getProfileTime > 0 ? ";读取profile耗时:"
										+ (getProfileTime - extractTime)
										: ""));
			} else {
				File file = af.getFile();
				file.delete();
				Log.e(
						LOG_TAG,
						"压缩包:" + zipPath + "非有效压缩包，已删除");
			}
		} catch (Exception e) {
			Log.logException(e);
		}
		return p;
	}

	/**
	 * Reads webprofile.json from the folder and builds a PackageInfo whose packageName is the app
	 * id and whose versionName is the profile's version. A missing file, invalid JSON or a missing
	 * version key yields null.
	 */
	public static PackageInfo readWebProfile(String dirPath, PersonAppData app) {
		String pathName = dirPath + "/webprofile.json";
		if (FileUtil.exists(pathName)) {
			try {
				byte[] bytes = FileUtil.readBytes(pathName);
				String jsonr = new String(bytes);
				JSONObject json = new JSONObject(jsonr);
				String version = json.getString("version");

				PackageInfo p = new PackageInfo();
				p.packageName = app.app_id;
				p.versionName = version;
				return p;
			} catch (Exception e) {
				Log.logException(e);
			}
		}
		return null;
	}

	//打开所有应用
	public void launchApp(final PersonAppData app, final MemberData user) {
		// Plain launch: confirmAndLaunch will not finish the current Activity, and no download
		// callback is attached.
		launchAppByType(app, user, false, null);
	}

	/**
	 * Dispatches on app_type. Native apps go through the install and upgrade check unless isSet.
	 * Web apps with an install URL download or open the package; those without one open the URL
	 * online. Plugins without an install URL open through a registered handler or a resolved
	 * component; plugins with one go through the install check. Weex apps open in the Weex
	 * activity. historyTempleMsg becomes confirmAndLaunch's finishAfter.
	 */
	public void launchAppByType(final PersonAppData app,
			final MemberData user, final boolean historyTempleMsg,
			final DownloadCallback downloadCallback) {
		if ("native".equals(app.app_type)) {
			if (app.isSet()) {
				showToast(R.string.app_package_type_info);
			} else {
				confirmAndLaunch(app, user,
						historyTempleMsg);
			}
		} else if ("web".equals(app.app_type)) {
			if (hasInstallPath(app)) {
				launchWithCallback(app, user,
						downloadCallback);
			} else {
				openWebApp(app, user, false, null);
			}
		} else if ("plugin".equals(app.app_type)) {

			if (!hasInstallPath(app)) {
				// This load URL is opened by the handler registered under that key instead of by
				// component resolution.
				if ("plugin://ymt_zhlw".equals(app.app_load_url)) {
					PluginHandler handler = PluginRegistry.get("ymt_zhlw");
					handler.attach((Activity) context);
					handler.open(app, user);
				} else {
					launchComponent(app, null, user);
				}
			} else {
				//有安装地址的插件
				confirmAndLaunch(app, user, historyTempleMsg);
			}
		} else if ("weex".equals(app.app_type)) {
			if (!hasInstallPath(app)) {
				//没有安装地址
				WeexSDK.getInstance().openWeexActivity(
						app.app_load_url);
				// Only this weex branch clears the notification here. The other branches clear it
				// inside openWebApp or launchComponent.
				removeAppAndNotify(app.app_id);
			} else {
				WeexSDK.getInstance().openWeexActivity(
						app.app_load_url, app.app_id);
			}
		} else {
			if (app.isSet()) {
				showToast(R.string.app_package_type_info);
			} else {
				showToast(R.string.parameter_error);
			}
		}

	}

	/**
	 * Sets up a disabled, display-only button. Status 0 shows the price or the free label, 1 and 2
	 * show the set label, and any other value shows blank.
	 */
	public void setButtonPrice(PersonAppData app, Button button) {
		if (app == null) {
			return;
		}
		String install_status = app.install_status;
		button.setEnabled(false);
		if ("0".equals(install_status)) {
			if (TextUtils.isEmpty(app.price)) {
				button.setText(R.string.appcenter_more_app_free);
			} else {
				button.setText(app.price);
			}
		} else if ("1".equals(install_status)
				|| "2".equals(install_status)) {
			button.setText(R.string.app_set);

		} else {
			button.setText("");
		}
	}

	public void updateAppInfo(String appId, String upd_time) {
		// Stores the app's new update time, then tells every listener using the same
		// copy-and-swallow loop as notifyAppListeners.
		getDataManager().updateNoti(appId, upd_time);
		List<Object> list = MyApplication.getInstance().getListeners(
				"LISTENER_APP_NOTI");
		if (list != null && list.size() > 0) {
			List<Object> listeners = new ArrayList<Object>();
			listeners.addAll(list);
			for (int i = 0; i < listeners.size(); i++) {
				try {
					((AppNotiListener) listeners.get(i)).onNotiUpdated(appId,
							upd_time);
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * 解析 app.app_load_url
	 *
	 * @param app
	 * @param packageInfo
	 * @param user
	 * @return ComponentName or a Uri, or null
	 */
	private Object resolveLaunchTarget(PersonAppData app,
			PackageInfo packageInfo, MemberData user) {
		// With no load URL, the first activity declared in packageInfo is used, so a null
		// packageInfo or an empty activities array gives a parameter-error toast and null.
		if (TextUtils.isEmpty(app.app_load_url)) {
			if (packageInfo == null) {
				showToast(R.string.parameter_error);
				return null;
			}
			ActivityInfo[] activities = packageInfo.activities;
			if (activities == null || activities.length == 0) {
				showToast(R.string.parameter_error);
				return null;
			}
			return new ComponentName(packageInfo.packageName,
					activities[0].name);
		}

		String packageName = "";
		String activityName = "";

		String appLoadUrl = app.app_load_url;
		int index = appLoadUrl.indexOf("//");
		if (index >= 0) {
			if (appLoadUrl.startsWith(NATIVE_PREFIX)
					|| appLoadUrl.startsWith(PLUGIN_PREFIX)) {
				String nativeClassName;
				String appLoadUrlValidTrim;
				appLoadUrlValidTrim = app.app_load_url;
				appLoadUrlValidTrim = appLoadUrlValidTrim.substring(appLoadUrl
						.indexOf("//") + 2);

				int slashIndex = appLoadUrlValidTrim.indexOf("/");
				if (slashIndex >= 0) {
					nativeClassName = appLoadUrlValidTrim.substring(slashIndex + 1);
					packageName = appLoadUrlValidTrim.substring(0, appLoadUrlValidTrim.indexOf("/"));
				} else {
					// No slash after the scheme: the whole remainder is a key that must resolve to
					// an activity class, and the package is chosen below.
					nativeClassName = PluginActivityResolver.resolve(appLoadUrlValidTrim);
					if (TextUtils.isEmpty(nativeClassName)) {
						showToast(R.string.appcenter_noplugin_activity_error);
						return null;
					}
				}
				activityName = nativeClassName;
			} else {
				String enter_code = "";
				if (user != null) {
					enter_code = StringUtil.nullToEmpty(user.enter_code);
				}

				String enterId = "";
				if (user != null) {
					enterId = StringUtil.nullToEmpty(user.enterid);
				}

				String validUrl = WebUrlLauncher.replaceUrlPlaceholdersWithEnterCode(
						appLoadUrl,
						app.app_transact_key,
						enter_code,
						enterId);

				return Uri.parse(validUrl);
			}

		} else {
			activityName = app.app_load_url.trim();
		}

		if (TextUtils.isEmpty(activityName)) {
			showToast(R.string.parameter_error);
			return null;
		}

		// Package choice, in order: the one named in the URL, then this app's own package when
		// there is no packageInfo, then the installed package.
		if (!TextUtils.isEmpty(packageName)) {
			return new ComponentName(packageName, activityName);
		}

		if (packageInfo == null) {
			return new ComponentName(context.getPackageName(), activityName);
		}

		return new ComponentName(packageInfo.packageName, activityName);
	}

	//网页打开逻辑
	private void openWebApp(final PersonAppData app, final MemberData person,
			final boolean offline, final WebViewUI webviewUI) {
		if (TextUtils.isEmpty(app.app_load_url)) {
			if (app.isSet()) {
				showToast(R.string.app_package_type_info);
			} else {
				showToast(R.string.parameter_error);
			}
			return;
		}
		try {
			String url = app.app_load_url;

			if (app.isWeex()) {
				String path = AppController.getInstallPath(app);
				// Example: a package at downloadDir + app.zip with load URL index.js gives
				// downloadDir + app/index.js.
				String uri = path.substring(0, path.length() - 4) + "/";
				String weexUrl = uri + app.app_load_url;

				WeexSDK.getInstance().openWeexActivity(weexUrl);

			} else {
				Log.d("准备打开网页 ---- ");
				// 是否打开本地网页
				if (offline) {
					String path = AppController.getInstallPath(app);
					String uri = path.substring(0, path.length() - 4) + "/";
					url = "file://" + uri + app.app_load_url;
				}

				if (!TextUtils.isEmpty(app.token)) {
					// Chooses ? or & depending on whether the URL already has a query. Example:
					// page.html?a=1 becomes page.html?a=1&tokenName=token.
					url += url.contains("?") ? "&" : "?";
					url += app.tokenName + "=" + app.token;
				}

				JSONObject json = app.getParam();
				boolean hideTitle = false;
				if (json != null) {
					hideTitle = json.optBoolean("hideTitle");
				}
				new WebUrlLauncher(context)
						.openUrlWithOptions(app.app_id,
								url, app.app_name,
								true,
								app.app_transact_key,
								person == null ? ""
										: person.name,
								StringUtil.nullToEmpty(app.groupId),
								person == null ? ""
										: person.enterid,
								webviewUI,
								hideTitle);
			}
		} catch (Exception e) {
			Log.logException(e);
		}
		removeAppAndNotify(app.app_id);
	}

	/**
	 * Returns true only for an app whose status is not 0 and whose found package has an older
	 * version than app_version. Plugins always return false, and web or weex apps without an
	 * install URL are skipped.
	 */
	public boolean needsUpgrade(PersonAppData app,
			List<PackageInfo> packages) {
		if ("0"
				.equals(app.install_status)) {
			return false;
		}

		if ("web".equals(app.app_type)) {
			if (!hasInstallPath(app)) {
				// 安装包地址为空不需要升级
				return false;
			}
		}

		if ("plugin"
				.equals(app.app_type)) {
			return false;
		}

		if ("weex".equals(app.app_type)) {
			if (!hasInstallPath(app)) {
				// 安装包地址为空不需要升级
				return false;
			}
		}

		PackageInfo installed = findInstalledInfo(app, packages);
		if (installed != null) {
			if (VersionComparator.hasNewVersion(installed.versionName,
					app.app_version)) {
				return true;
			}
		}
		return false;
	}

	private void openWeexFragmentApp(PersonAppData app, MemberData user,
			boolean offline, WeexBaseFragment weexFragment) {
		if (TextUtils.isEmpty(app.app_load_url)) {
			if (app.isSet()) {
				showToast(R.string.app_package_type_info);
			} else {
				showToast(R.string.parameter_error);
			}
			return;
		}

		try {
			String url;
			if (TextUtils.isEmpty(app.open_url)) {
				url = app.app_load_url;
			} else {
				url = app.open_url;
			}
			// 是否打开本地网页
			if (offline) {
				String path = AppController.getInstallPath(app);
				String uri = path.substring(0, path.length() - 4) + "/";
				url = "file://" + uri + url;
				weexFragment.load(url);
			}
		} catch (Exception e) {
			Log.logException(e);
		}

		removeAppAndNotify(app.app_id);
	}

	/**
	 * Handles built-in chat plugins matched case-insensitively by load URL or by fixed app id:
	 * image, video, location, conference, file, SIP call, new topic, coupon, transfer, live and
	 * secret chat. Returns true when one matched, so the caller skips the normal launch. A null
	 * app, a non-plugin type or an empty load URL returns false. im_id is passed on as the call
	 * target, the group key or intent data.
	 */
	public boolean handleSpecialApp(PersonAppData app, String im_id) {
		boolean returnValue = false;
		if (app == null) {
			return returnValue;
		}
		if (!"plugin".equalsIgnoreCase(app.app_type)) {
			return returnValue;
		}
		if (TextUtils.isEmpty(app.app_load_url)) {
			return returnValue;
		}
		if ("plugin://default_image".equalsIgnoreCase(
				app.app_load_url)
				|| "yx_appid0729154701".equalsIgnoreCase(app.app_id)) {
			returnValue = true;
			//选择图片
			SelectImageCache.init();
			SelectImageCache.selected.clear();
			SelectImageCache.folder = "";

			Intent intent = new Intent(context,
					FriendCicleSelectImageActivity.class);
			intent.putExtra(
					"channel", "im");
			intent.putExtra("showCamera", false);
			intent.putExtra("canSelectImageAndVideo", true);
			((Activity) context).startActivityForResult(intent, 20010);
		} else if ("plugin://default_video".equalsIgnoreCase(
				app.app_load_url)
				|| "yx_appid0729154702".equalsIgnoreCase(app.app_id)) {
			returnValue = true;
			//选择视频录制
			DialUtil.requestPermissions(new PermissionCallback() {
				@Override
				public void onPermissionGranted(String[] permissions) {
					// Runs only after camera and audio permission are both granted; a denial does
					// nothing.
					Intent intent = new Intent(context,
							CameraIMActivity.class);
					((Activity) context).startActivityForResult(intent, 20102);
				}

				@Override
				public void onDenied(String[] permissions) {

				}
			}, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		} else if ("plugin://default_location".equalsIgnoreCase(
				app.app_load_url)
				|| "yx_appid0729154704".equalsIgnoreCase(app.app_id)) {
			returnValue = true;
			// 选择位置应用
			DialUtil.requestPermissions(new PermissionCallback() {
				@Override
				public void onPermissionGranted(String[] permissions) {
					// AppConfig.LOC_MODE decides which of the two location screens opens.
					Intent intent =
							new Intent(context,
									TextUtils.equals(AppConfig.LOC_MODE, AppConfig.LOC_MODE_APP)
											? LocInfoActivity.class
											: com.ralreno.oncon.activity.LocInfoActivity.class);
					((Activity) context).startActivityForResult(intent, 10086);
				}

				@Override
				public void onDenied(String[] permissions) {

				}
			}, Manifest.permission.ACCESS_FINE_LOCATION);
		} else if ("plugin://default_video_conf".equalsIgnoreCase(
				app.app_load_url)
				|| "yx_appid0729154703".equalsIgnoreCase(app.app_id)) {
			returnValue = true;
			getSipCallManager().startConference(im_id, im_id, "1");
		} else if ("plugin://default_file".equalsIgnoreCase(
				app.app_load_url)
				|| "yx_appid0729154705".equalsIgnoreCase(app.app_id)) {
			returnValue = true;
			// The file menu is shown at the bottom of the content view only when it is not already
			// showing, so a tap while it is open does nothing.
			if (getFileSelectDialog() != null) {
				if (!getFileSelectDialog().isShowing()) {
					getFileSelectDialog().showAtLocation(
							((Activity) context).findViewById(
									android.R.id.content),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		} else if ("yx_appid2019031216444715002".equalsIgnoreCase(app.app_id)
				|| "plugin://sip".equalsIgnoreCase(
				app.app_load_url)) {
			getSipCallManager().startCall(im_id, im_id);
			returnValue = true;
		} else if ("plugin://newtopic".equalsIgnoreCase(
				app.app_load_url)
				|| "yx_appid2019031109554495802".equalsIgnoreCase(
				app.app_id)) {
			String query = ImDataManager.getInstance().getGroup(im_id).circleUrl;
			if (!StringUtil.isNull(query)) {
				Intent intent = new Intent(context,
						WebViewActivity.class);
				intent.putExtra("title", context.getString(
						R.string.cicle_space));
				// Appends sId with & when the circle URL has a ? after its first character,
				// otherwise with ?.
				if (query.indexOf("?") > 0) {
					intent.putExtra("url", query + "&sId=newtopic");
				} else {
					intent.putExtra("url", query + "?sId=newtopic");
				}

				context.startActivity(intent);
			} else {
				showToast(R.string.cicle_space_open_fail);
			}
			returnValue = true;
		} else if ("plugin://coupon".equalsIgnoreCase(app.app_load_url)
				|| "yx_appid2019031110062739702".equalsIgnoreCase(app.app_id)) {
			// A chat known as a group opens the group packet screen; any other chat opens the
			// person screen, each under its own request code.
			if (ImDataManager.getInstance().getGroup(im_id) != null) {
				Intent intent = new Intent(context,
						LuckyPacketGroupActivity.class);
				intent.putExtra("data", im_id);
				((Activity) context).startActivityForResult(intent, 20020);
			} else {
				Intent intent = new Intent(context,
						LuckyPacketPersonActivity.class);
				intent.putExtra("data", im_id);
				((Activity) context).startActivityForResult(intent, 20030);
			}
			returnValue = true;
		} else if ("plugin://transfer".equalsIgnoreCase(app.app_load_url)
				|| "yx_appid2019031110070144502".equalsIgnoreCase(app.app_id)) {
			// Transfer only opens for non-group chats. In a group nothing opens, but true is still
			// returned.
			if (ImDataManager.getInstance().getGroup(im_id) == null) {
				Intent intent = new Intent(context,
						TransferPersonActivity.class);
				intent.putExtra("data", im_id);
				((Activity) context).startActivityForResult(intent, 20030);
			}
			returnValue = true;
		} else if ("yx_appid2019103014071166202".equalsIgnoreCase(app.app_id)) {
			// Live is matched by app id only and starts with im_id as the group id.
			ChatParams chatParams = new ChatParams();
			chatParams.groupId = im_id;
			LiveManager.getInstance().startLiveWithPermission(context, chatParams);
			returnValue = true;
		}else if ("plugin://default_secret_chat".equalsIgnoreCase(app.app_load_url)) {
			// Secret chat is matched by load URL only. The current Activity is closed after
			// starting it when the context is an Activity.
			Intent intent = new Intent(context, IMMessageListActivity.class);
			intent.putExtra("data", im_id);
			intent.putExtra("IsSecretChat", true);
			context.startActivity(intent);
			if(context instanceof  Activity){
				((Activity)context).finish();
			}

			returnValue = true;
		}

		return returnValue;
	}

	//打开网页、类原生应用属于这里
	public void launchWithUrl(String appLoadUrl, PersonAppData app) {

		// Builds the current user from the session (mobile) and preferences (enter code, empid),
		// adding name and enter id when a member record is found. It then overrides the load URL
		// if one is given and launches as a web app with no callback. The override is written into
		// the app object, so it stays for later launches of that object.
		MemberData currentUser = new MemberData();
		currentUser.mobile = AccountSession.getInstance().getMobile();
		currentUser.enter_code = StringUtil.nullToEmpty(MyApplication.getInstance().mPreferencesMan.getEnterCode());
		currentUser.empid = StringUtil.nullToEmpty(MyApplication.getInstance().mPreferencesMan.getEmpId());

		MemberDao memberDao = new MemberDao(
				AccountSession.getInstance().getUsername());
		MemberData member = memberDao.findMember(currentUser.enter_code, currentUser.mobile);
		if (member != null) {
			currentUser.name = member.name;
			currentUser.enterid = member.enterid;
		}

		if (!TextUtils.isEmpty(appLoadUrl)) {
			app.app_load_url = appLoadUrl;
		}

		launchWithCallback(app, currentUser, null);
	}

	public void launchWithCallback(PersonAppData app, MemberData user,
			DownloadCallback downloadCallback) {
		launchWebApp(app, user, downloadCallback, null);
	}

	//从收到的应用模板打开网页
	public void openWebAppById(final Activity activity, final WebViewUI webviewUI, final String appId) {

		// Launches with an ActivityDownloadListener, so a needed download shows progress in the
		// given activity and reopens into the same web view when done. An unknown id does nothing.
		final PersonAppData app = findAppById(appId);
		MemberDao dao = new MemberDao(AccountSession.getInstance().getUsername());
		MemberData user = dao.findMember(MyApplication.getInstance().mPreferencesMan.getEnterCode(),
				AccountSession.getInstance().getMobile());
		if (app != null) {
			launchWebApp(app, user, new ActivityDownloadListener(this, app, activity, user, webviewUI), webviewUI);
		}
	}

	/**
	 * When the app is not yet known locally, the same call is retried after 2 seconds through
	 * DelayedOpenTask on a new Timer, and again each time while the app stays unknown.
	 */
	public void openWeexAppInFragment(final Activity activity, final WeexBaseFragment weexFragment, final String appId, final String openUrl) {
		final PersonAppData app = findAppById(appId);
		MemberDao dao = new MemberDao(AccountSession.getInstance().getUsername());
		MemberData user = dao.findMember(MyApplication.getInstance().mPreferencesMan.getEnterCode(),
				AccountSession.getInstance().getMobile());

		if (app != null) {
			if (!TextUtils.isEmpty(openUrl)) {
				app.open_url = openUrl;
			}
			launchWeexApp(app, user, new WeexDownloadListener(this, app, activity, user, weexFragment), weexFragment);
		} else {
			try {
				DelayedOpenTask timerTask = new DelayedOpenTask(this, activity, weexFragment, appId, openUrl);
				Timer timer = new Timer();
				timer.schedule(timerTask, 2000);
			} catch (Exception e) {
				Log.e("", e.getMessage());
			}
		}
	}

	/**
	 * Without a valid install URL the page opens online. With one, a missing local copy starts a
	 * visible download whose callback opens the app later. An installed copy opens offline at
	 * once, and when a newer version is listed, a hidden download fetches it through
	 * InstallDownloadListener and the check time is saved.
	 */
	public void launchWebApp(PersonAppData app, MemberData person,
			DownloadCallback downloadCallback, WebViewUI webviewUI) {
		if (!hasInstallPath(app)) {
			openWebApp(app, person, false, webviewUI);
			return;
		}
		PackageInfo installedInfo = findInstalledPackage(app);

		if (installedInfo == null) {
			Log.i(AppConfig.LOG_TAG, "下载开始 ---- " + System.currentTimeMillis());
			downloadApp(app, downloadCallback, false);
		} else {
			openWebApp(app, person, true, webviewUI);
			if (shouldUpdate(app, installedInfo)) {
				//后台下载新安装包
				downloadApp(app, new InstallDownloadListener(this, app), true);
				UpdateTimeStore.getInstance(
						context.getApplicationContext())
						.saveCheckTime(app,
								System.currentTimeMillis());
			}
		}
	}

	/**
	 * Same flow as launchWebApp, but for the Weex fragment. There is no online fallback for a
	 * missing install URL, and background updates report through PluginDownloadListener.
	 */
	public void launchWeexApp(PersonAppData app, MemberData person,
			DownloadCallback downloadCallback, WeexBaseFragment weexFragment) {
		PackageInfo installedInfo = findInstalledPackage(app);

		if (installedInfo == null) {
			downloadApp(app, downloadCallback, false);
		} else {
			openWeexFragmentApp(app, person, true, weexFragment);
			if (shouldUpdate(app, installedInfo)) {
				//后台下载新安装包
				downloadApp(app, new PluginDownloadListener(this, app), true);
				UpdateTimeStore.getInstance(context.getApplicationContext()).saveCheckTime(app, System.currentTimeMillis());
			}
		}
	}

	/**
	 * compareAndSet claims isDownloading, so a second request for the same app while one is
	 * running is ignored. The flag is cleared again when there is no network, when download
	 * returns false, or on an exception, which also reaches the callback as type 2 progress. After
	 * a successful download the flag stays set until the listener clears it at the total.
	 */
	private void downloadApp(final PersonAppData app,
			final DownloadCallback downloadCallback, final boolean hidden) {
		if (app.isDownloading.compareAndSet(false, true)) {
			if (!NetworkUtil.isNetworkAvailable(context)) {
				app.isDownloading.set(false);
				showToast(R.string.no_network);
			} else {
				new Thread() {
					public void run() {
						try {
							Log.v("download:" + app.app_install_url);
							File downloadDir = new File(AppController.downloadDir);
							if (getDownloader().download(app.app_install_url, downloadDir, downloadCallback, hidden)) {
								getDownloader().notifyFinished(true);
							} else {
								app.isDownloading.set(false);
							}
						} catch (Exception e) {
							app.isDownloading.set(false);
							if (downloadCallback != null) {
								// 2: 下载失败
								downloadCallback.onProgress(app.app_install_url,
										0, 2);
							}
							Log.logException(e);
						}
					};
				}.start();
			}
		}
	}

	/**
	 * Like findInstalledPackage, except the caller supplies the native package list. When that
	 * list is null, native apps are not found.
	 */
	public PackageInfo findInstalledInfo(PersonAppData app, List<PackageInfo> packages) {
		PackageInfo installedInfo = null;
		if ("plugin".equals(app.app_type)) {
			String path = getInstallPath(app);
			if (FileUtil.exists(path)) {
				DLPluginPackage pluginPackage = DLPluginManager
						.getInstance(context).loadApk(path);
				if (pluginPackage != null) {
					installedInfo = pluginPackage.packageInfo;
				}
			}
		} else if ("native".equals(app.app_type)) {
			if (packages != null) {
				for (PackageInfo p : packages) {
					if (p.packageName.equals(app.app_packagename)) {
						installedInfo = p;
						break;
					}
				}
			}
		} else if ("web".equals(app.app_type) || "weex".equals(app.app_type)) {
			installedInfo = extractAndLoadPackage(app);
		}
		return installedInfo;
	}

	public boolean isDownloaded(PersonAppData app) {
		// Requires a non-empty install path, because the folder path cuts off its last four
		// characters. An unpacked folder counts as downloaded. Otherwise an existing zip is
		// extracted, and the result reports whether extraction succeeded.
		String zipPath = getInstallPath(app);
		String dirPath = zipPath.substring(0, zipPath.length() - 4);
		if (!FileUtil.exists(dirPath)) {
			if (FileUtil.exists(zipPath)) {
				try {
					boolean extractSuccess = ZipUtil.unzip(
							zipPath, downloadDir);
					if (extractSuccess) {
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return false;
		}

		return true;
	}

	public String getAppStoreUrl() {
		// With the workbench enabled, the store URL comes from its config; otherwise the fixed
		// default from AppConfig is used.
		if (AppConfig.workbenchEnabled) {
			return WorkbenchConfig.getInstance(MyApplication.getInstance()).getValue("app_appstore");
		}
		return AppConfig.APPSTORE_URL;
	}

	public void openWeexAppWithUrl(final String url, String appId) {
		// Same fetch-if-unknown flow as openApp, but opens the given URL in the Weex activity
		// under the app's id.
		PersonAppData app = findAppById(appId);
		if (app != null) {
			WeexSDK.getInstance().openWeexActivity(url, app.app_id);
			return;
		}

		new AppLoader(context, new BaseLoader.LoadCallback() {
			@Override
			public void finish(ApiResponse response) {
				if (!response.isSuccess()) {
					return;
				}
				@SuppressWarnings("unchecked")
				ArrayList<PersonAppData> apps = (ArrayList<PersonAppData>) response.getData();
				String time = TimeUtil.formatTime("-", ":");
				String empId = MyApplication.getInstance().mPreferencesMan.getEmpId();
				if (apps.size() == 0) {
					return;
				}
				for (PersonAppData fetched : apps) {
					fetched.upd_time = time;
					getDataManager().saveApp(fetched.enter_code, empId, fetched);
					WeexSDK.getInstance().openWeexActivity(url, fetched.app_id);
					break;
				}
			}
		}).load(appId);
	}

	public List<PersonAppCategoryData> getCategoriesWithApps(String enterCode, String empId, int type) {
		List<PersonAppCategoryData> categories = getCategories();
		List<PersonAppData> list = getDataManager().getApps(enterCode, empId, type);
		// Numbering starts at 2 when the workbench is enabled, leaving 0 and 1 for the two
		// commonly used categories that getCategoryTitle maps to those indexes. Otherwise it
		// starts at 0. Matching apps are then appended to each category's existing list.
		int count = AppConfig.workbenchEnabled ? 2 : 0;
		for (PersonAppCategoryData category : categories) {
			category.idx = count++;
			if (category.list == null) {
				category.list = new ArrayList<PersonAppData>();
			}
			for (PersonAppData app : list) {
				if (app.categoryId.equals(category.categoryId)) {
					category.list.add(app);
				}
			}
		}
		return categories;
	}


	// 获取发现按钮文字
	public void setInstallButton(PersonAppData app, Button button) {
		setInstallButtonState(app, button, false);
	}

	public void setInstallButtonState(PersonAppData app, Button button,
			boolean appDetail) {
		// Chooses label and state by install_status. Status 0 shows the price or free label.
		// Status 1 shows open, upgrade or download, depending on the install URL, the package file
		// and the version. Status 2 shows install or download, restyling the button unless
		// appDetail is set. An unknown status clears the label, and a null app leaves the button
		// untouched.
		if (app != null) {
			String install_status = app.install_status;
			String app_type = app.app_type;
			if ("0"
					.equals(install_status)) {
				if (TextUtils.isEmpty(app.price)) {
					button.setText(R.string.appcenter_more_app_free);
				} else {
					button.setText(app.price);
				}
				button.setEnabled(true);
			} else if ("1"
					.equals(install_status)) {
				if ("web".equals(app_type) || "plugin".equals(app_type)) {
					if (!hasInstallPath(app)) {
						//没有安装地址
						button.setText(R.string.moreapp_open);
					} else {
						if (FileUtil.exists(getInstallPath(app))) {
							// An empty package list is enough here, because the web and plugin
							// checks never read it.
							if (needsUpgrade(app, new ArrayList<PackageInfo>())) {
								button.setText(R.string.upgrade);
							} else {
								button.setText(R.string.moreapp_open);
							}
						} else {
							button.setText(R.string.download);
						}
					}
					button.setEnabled(true);
				} else if ("native".equals(app_type)) {
					if (app.localInstalled) {
						button.setText(R.string.moreapp_open);
					} else {
						if (needsUpgrade(app, getInstalledPackages())) {
							button.setText(R.string.upgrade);
						} else {
							button.setText(R.string.download);
						}
					}
					button.setEnabled(true);
				}
			} else if ("2"
					.equals(install_status)) {
				if ("web".equals(app_type) || "plugin".equals(app_type)) {
					if (!hasInstallPath(app)) {
						//没有安装地址
						button.setText(R.string.moreapp_install);
						if (!appDetail) {
							button.setBackgroundResource(
									R.drawable.moreapp_install_btn);
							button.setTextColor(Color.WHITE);
						}
					} else {
						if (FileUtil.exists(getInstallPath(app))) {
							button.setText(R.string.moreapp_install);
							if (!appDetail) {
								button.setBackgroundResource(
										R.drawable.moreapp_install_btn);
								button.setTextColor(Color.WHITE);
							}
						} else {
							button.setText(R.string.download);
							if (!appDetail) {
								button.setBackgroundResource(
										R.drawable.moreapp_open_btn);
							}
						}
					}
					button.setEnabled(true);
				} else if ("native".equals(app_type)) {
					if (app.localInstalled) {
						button.setText(R.string.moreapp_install);
						if (!appDetail) {
							button.setBackgroundResource(
									R.drawable.moreapp_install_btn);
							button.setTextColor(Color.WHITE);
						}
					} else {
						button.setText(R.string.download);
						if (!appDetail) {
							button.setBackgroundResource(
									R.drawable.moreapp_open_btn);
						}
					}
					button.setEnabled(true);
				}

			} else {
				button.setText("");
				button.setEnabled(true);
			}
		}
	}

	public PersonAppCategoryData buildCommonlyUsedCategory(String enterCode,
			List<PersonAppCategoryData> categories) {
		// Builds the personal commonly used category at index 0 from stored entries tagged 1,
		// taking each app from the given categories by base app id. The apps are the same objects
		// as in categories, and their categoryId is overwritten, which RemoveAppTask later reads
		// to choose the commonly-used removal request.
		List<PersonAppCommonlyData> commonApps = getDataManager().getCommonlyApps(enterCode,
				"1");

		PersonAppCategoryData category = new PersonAppCategoryData();
		category.idx = 0;
		category.categoryId = "CategoryId_commonly_my";
		category.categoryName = context.getString(R.string.my_commonly_my);
		category.categoryShortName = context.getString(R.string.my_commonly_my_short);
		category.memo = context.getString(R.string.my_commonly_my_short_memo);
		category.list = new ArrayList<PersonAppData>();
		for (PersonAppCommonlyData common : commonApps) {
			PersonAppData app = findAppInCategories(common.baseAppId,
					categories);
			if (app != null) {
				app.categoryId = "CategoryId_commonly_my";
				category.list.add(app);
			}
		}

		return category;
	}

	public String getCategoryTitle(PersonAppCategoryData category) {
		// Index 0 and index 1 return the two commonly-used titles. Any other index fills the group
		// title template with the category id as groupCode and an empty default.
		if (category == null) {
			return "";
		}

		WorkbenchConfig config = WorkbenchConfig.getInstance(MyApplication.getInstance());
		String title;
		int idx = category.idx;

		if (idx == 0) {
			title = config.getValue(
					"app_workbench_commonly_used_my");
		} else if (idx == 1) {
			title = config.getValue(
					"app_workbench_commonly_used_enter");
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("groupCode", category.categoryId);
			title = config.fill(
					config.getValue("app_workbench_group_one"), map,
					"");
		}

		return title;
	}

	public void putUserInfo(FriendCircleRecord jrecord) {
		getDataManager().putRecord(jrecord.id, jrecord);
	}

	/**
	 * With no installed copy and native apps supported, shows the download dialog; its cancel only
	 * finishes the Activity when finishAfter is set. When an upgrade is available, shows the
	 * upgrade dialog, whose cancel still launches the current version, and saves the check time.
	 * Otherwise launches directly.
	 */
	private void confirmAndLaunch(final PersonAppData app, final MemberData user,
			final boolean finishAfter) {
		final PackageInfo installedInfo = findInstalledPackage(app);
		if (installedInfo == null && AppConfig.NATIVE_APP_SUPPORTED) {
			showInstallDialog(app, R.string.download_message,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (finishAfter) {
								((Activity) context).finish();
							}
						}
					}, finishAfter);
			return;
		}
		if (needsUpgrade(app, getInstalledPackages())) {
			showInstallDialog(app, R.string.upgrade_message,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							launchComponent(app, installedInfo, user);
							if (finishAfter) {
								((Activity) context).finish();
							}
						}
					}, finishAfter);
			UpdateTimeStore.getInstance(context.getApplicationContext())
					.saveCheckTime(app, System.currentTimeMillis());
			return;
		}
		launchComponent(app, installedInfo, user);
	}

	/**
	 * Resolves the load URL. A component for a plugin with an install URL starts through the
	 * dynamic-load manager with user and app extras. Other components start as a new-task Activity
	 * with the same extras plus custom params. A Uri opens with ACTION_VIEW. Only component
	 * launches clear the notification. The plugin path reads user fields without a null check, so
	 * it needs a user.
	 */
	private void launchComponent(PersonAppData app, PackageInfo packageInfo,
			MemberData user) {
		Object target = resolveLaunchTarget(app, packageInfo, user);
		if (target == null) {
			showToast(R.string.appcenter_loadurl_parse_error);
			return;
		}
		if (target instanceof ComponentName) {
			ComponentName component = (ComponentName) target;
			if ("plugin".equals(app.app_type) && hasInstallPath(app)) {
				// 插件通过动态加载框架启动
				if (packageInfo == null) {
					showToast(R.string.parameter_error);
					return;
				}
				DLPluginManager pluginManager = DLPluginManager.getInstance(context);
				// The plugin package comes from packageInfo and the activity class from the
				// resolved component.
				DLIntent intent = new DLIntent(packageInfo.packageName, component.getClassName());
				intent.putExtra("name", user.name);
				intent.putExtra("enter_code", user.enter_code);
				intent.putExtra("enter_id", user.enterid);
				intent.putExtra("mobile", user.mobile);
				intent.putExtra("key", app.app_transact_key);
				intent.putExtra("persion_info", buildPersonInfoJson(user));
				intent.putExtra("myapp_info", buildCustParamJson(app));
				intent.putExtra("appid", app.app_id);
				pluginManager.startPluginActivity(context, intent);
			} else {
				Intent intent = new Intent();
				intent.setComponent(component);
				if (user != null) {
					intent.putExtra("name", user.name);
					intent.putExtra("enter_code", user.enter_code);
					intent.putExtra("enter_id", user.enterid);
					intent.putExtra("mobile", user.mobile);
					intent.putExtra("persion_info", buildPersonInfoJson(user));
				}
				intent.putExtra("key", app.app_transact_key);
				intent.putExtra("myapp_info", buildCustParamJson(app));
				intent.putExtra("appid", app.app_id);
				app.putCustJsonParamInIntentExtra(intent);
				// NEW_TASK allows this start from a context that is not an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
				} catch (Exception e) {
					showToast(R.string.moreapp_app_not_open);
					Log.error(AppConfig.LOG_TAG, e.getMessage(), e);
				}
			}
			removeAppAndNotify(app.app_id);
		} else {
			if (!(target instanceof Uri)) {
				showToast(R.string.appcenter_loadurl_format_not_support);
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, (Uri) target);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
			} catch (Exception e) {
				showToast(R.string.moreapp_app_not_open);
				Log.error(AppConfig.LOG_TAG, e.getMessage(), e);
			}
		}
	}

	/**
	 * Builds a JSON object with the user's name, enter code, mobile, enter id, empid and the
	 * session user name. org.json's put leaves out any key whose value is null.
	 */
	private String buildPersonInfoJson(MemberData user) {
		JSONObject json = new JSONObject();
		try {
			json.put("name", user.name);
			json.put("enter_code", user.enter_code);
			json.put("mobile", user.mobile);
			json.put("enter_id", user.enterid);
			json.put("empid", user.empid);
			json.put("username", AccountSession.getInstance().getUsername());
		} catch (JSONException e) {
			Log.error(AppConfig.LOG_TAG, e.getMessage(), e);
		}
		return json.toString();
	}

	/**
	 * The dialog is titled with the app name. Confirm marks the app as status 1 in memory, opens
	 * its detail screen and closes the current Activity when finishAfter is set. Cancel runs the
	 * caller's listener.
	 */
	private void showInstallDialog(final PersonAppData app, int messageId,
			DialogInterface.OnClickListener cancelListener, final boolean finishAfter) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(app.app_name);
		builder.setMessage(messageId);
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							app.install_status = "1";
							Intent intent = new Intent(context,
									MoreAppDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("data", app);
							intent.putExtras(bundle);
							context.startActivity(intent);
							if (finishAfter) {
								((Activity) context).finish();
							}
						} catch (Exception e) {

						}
					}
				});
		builder.setNegativeButton(R.string.cancel, cancelListener);
		builder.show();
	}

	public PersonAppData findAppInCategories(String baseAppId,
			List<PersonAppCategoryData> categories) {
		// Returns the first app across all categories whose base_app_id equals the id. Returns
		// null for an empty id, null categories or no match.
		if (TextUtils.isEmpty(baseAppId) || categories == null) {
			return null;
		}

		for (PersonAppCategoryData category : categories) {
			ArrayList<PersonAppData> apps = category.list;
			if (apps == null) {
				continue;
			}
			for (PersonAppData app : apps) {
				if (baseAppId.equals(app.base_app_id)) {
					return app;
				}
			}
		}
		return null;
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	public String getAppLoadUrl(String appId) {
		PersonAppData appData = getDataManager().getApp(appId);
		return appData != null ? appData.app_load_url : "";
	}

	public HashMap<String, FriendCircleRecord> getAllFriendMap() {
		return getDataManager().getAllRecords();
	}

	/**
	 * Runs the same checks as getInstallPath, so it is true exactly when getInstallPath would not
	 * return its empty result.
	 */
	public boolean hasInstallPath(PersonAppData app) {
		if (TextUtils.isEmpty(app.app_install_url)) {
			return false;
		}
		int p = app.app_install_url.indexOf("://");
		if (p == -1) {
			return false;
		}
		if (app.app_install_url.endsWith("://")) {
			return false;
		}
		if (app.app_install_url.endsWith("/")) {
			return false;
		}
		String path = app.app_install_url.substring(p + 3);
		int q = path.lastIndexOf("/");
		if (q == -1) {
			return false;
		}
		return true;
	}

	/**
	 * Removes an app on the server in the background, then deletes it locally on success. Apps in
	 * the two commonly-used categories use the commonly-used request, tagged 1 for
	 * CategoryId_commonly_my and 2 otherwise; all others use the normal removal. A progress dialog
	 * shows meanwhile, and cancelling it cancels the task.
	 */
	class RemoveAppTask extends AsyncTask<String, Integer, ApiResponse> {

		PersonAppData app;
		AppResultCallback callback;

		RemoveAppTask(PersonAppData app, AppResultCallback callback) {
			this.app = app;
			this.callback = callback;
		}

		@Override
		protected ApiResponse doInBackground(String... params) {
			ApiResponse response = new ApiResponse();
			try {
				AppRequest request = new AppRequest(
						context);
				if (app.categoryId.equals("CategoryId_commonly_my") ||
						app.categoryId.equals("CategoryId_commonly_enter")) {
					String tag = app.categoryId.equals("CategoryId_commonly_my") ? "1" : "2";
					response = request.removeCommonlyApp(
							MyApplication.getInstance().mPreferencesMan.getEnterCode(), AccountSession.getInstance().getUserId(),
							app.base_app_id, tag);
				} else {
					response = request
							.removeApp(
									MyApplication.getInstance().mPreferencesMan.getEnterCode(),
									MyApplication.getInstance().mPreferencesMan.getEmpId(),
									AccountSession.getInstance().getMobile(),
									app.app_id);
				}
				// Local removal runs on the background thread and only after the server reports
				// success.
				if (response.isSuccess()) {
					removeApp(app);
				}
			} catch (Exception e) {
				Log.logException(e);
			}
			return response;
		}

		@Override
		protected void onPreExecute() {
			showProgress(context, R.string.wait, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							RemoveAppTask.this.cancel(true);
						}
					});
		}

		@Override
		protected void onPostExecute(ApiResponse response) {
			// Runs on the UI thread whether or not removal succeeded. If the task was cancelled,
			// AsyncTask calls onCancelled instead, so this method does not run.
			hideProgress();
			showResult(context
					.getString(R.string.app_center_remove_app), response);
			if (callback != null) {
				callback.onResult(response);
			}
		}
	}

	public void executeRemove(final PersonAppData app,
			final AppResultCallback callback) {
		RemoveAppTask removeAppTask = new RemoveAppTask(app, callback);
		removeAppTask.execute();
	}

	public boolean containsPackage(String packageName,
			List<PackageInfo> packages) {
		boolean contains = false;
		for (PackageInfo p : packages) {
			if (p.packageName.equals(packageName)) {
				contains = true;
				break;
			}
		}
		return contains;
	}

	public void openWeexAppById(String appId) {
		// Same flow as openWeexAppWithUrl with an empty URL, leaving the Weex activity to work
		// from the app id alone.
		final PersonAppData app = findAppById(appId);
		if (app != null) {
			WeexSDK.getInstance().openWeexActivity("", app.app_id);
			return;
		}

		new AppLoader(context, new BaseLoader.LoadCallback() {
			@Override
			public void finish(ApiResponse response) {
				if (!response.isSuccess()) {
					return;
				}
				@SuppressWarnings("unchecked")
				ArrayList<PersonAppData> apps = (ArrayList<PersonAppData>) response.getData();
				String time = TimeUtil.formatTime("-", ":");
				String empId = MyApplication.getInstance().mPreferencesMan.getEmpId();
				if (apps.size() == 0) {
					return;
				}
				for (PersonAppData fetched : apps) {
					fetched.upd_time = time;
					getDataManager().saveApp(fetched.enter_code, empId, fetched);
					WeexSDK.getInstance().openWeexActivity("", fetched.app_id);
					break;
				}
			}
		}).load(appId);
	}

	public void installApk(File file) {
		// On Android 7 and later, the APK is shared through the FileProvider at <package>.provider
		// with read permission. Android 6 uses a file Uri with the MIME type from the extension.
		// Older versions address the package installer Activity directly. Errors are printed and
		// ignored.
		try {
			//兼容Android 7.0，使用FileProvider
			Intent intent = new Intent (Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				//参数2 清单文件中provider节点里面的authorities
				Uri apkUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
				String contentType = context.getContentResolver().getType(apkUri);
				intent.setDataAndType(apkUri, contentType);
			} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
				intent.setDataAndType(Uri.fromFile(file), getMimeType(file));
			} else {
				ComponentName componentName = new ComponentName("com.android.packageinstaller",
						"com.android.packageinstaller.PackageInstallerActivity");
				intent.setComponent(componentName);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			}
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Bitmap loadAppLogo(PersonAppData app) {
		// Looks for a cached logo named <app id>_<last URL segment> and decodes it; it never
		// downloads. Example: app id 42 with a logo URL ending icon.png reads the cache path +
		// 42_icon.png. Returns null when there is no logo URL or no cached file.
		if (TextUtils.isEmpty(app.app_logo_url)) {
			return null;
		}
		String[] segments = app.app_logo_url.split("/");
		String fileName = segments[segments.length - 1];
		String logoPath = getCachePath() + app.app_id + "_"
				+ fileName;
		if (new File(logoPath).exists()) {
			return BitmapFactory.decodeFile(logoPath);
		}
		return null;
	}

	public void openAppByUrlOrId(String urlOrId, String code) {
		// With no code, the first argument is a URL opened directly in Weex. With a code, it is
		// the URL and the code is the app id.
		if (TextUtils.isEmpty(code)) {
			if (TextUtils.isEmpty(urlOrId)) {
				return;
			}
			WeexSDK.getInstance().openWeexActivity(urlOrId);
			return;
		}
		openWeexAppWithUrl(urlOrId, code);
	}

	public void removeAppById(String appId) {
		getDataManager().remove(appId);
	}

	public void clearAllApps() {
		getDataManager().clearAll();
	}

	public void notifyFriendCircleChanged(String push_type) {
		// Notifies friend-circle observers only when the data manager reports a positive count for
		// this push type.
		if (getDataManager().handlePush(push_type) > 0) {
			FriendCircleNotifier.notifyChanged();
		}
	}

	public static boolean isWorkbenchApp(String appId) {
		// Compares ids with any query part removed, so app?x=1 matches a config value of app.
		Set<String> commonId = getCommonlyUsedIds();
		Log.i(commonId.size());
		return commonId.contains(stripQuery(appId));
	}

	private static String stripQuery(String appId) {
		// Returns the text before the first ?, or the whole id when there is none.
		int i = appId.indexOf("?");
		return i > -1 ? appId.substring(0, i) : appId;
	}

	public static void refreshIfWorkbench(String appId) {
		if (isWorkbenchApp(appId)) {
			AppDataSyncer.startSyncThread();
		}
	}

	public String queryAppValue(String appId, String key, int type) {
		return getDataManager().queryValue(appId, key, type);
	}

	/**
	 * Returns apps as a flat list, or as a mixed list when they span more than one class2 code (a
	 * missing code counts as one). Apps without a code stay as single items. Apps with a code are
	 * gathered into one group object per code, placed where that code first appears. Example:
	 * codes [A, none, A, B] give [group A with 2 apps, app, group B].
	 */
	public List<Object> buildGroupedAppList(String enterCode, String empId, String classCode) {
		List<Object> result = new ArrayList<>();
		List<PersonAppData> list;
		if (StringUtil.isNull(classCode)) {
			list = getDataManager().getApps(enterCode, empId, 0);
		} else {
			list = getDataManager().getAppsByClass(enterCode, empId, classCode);
		}

		Map<String, PersonAppGroupData> groups = new HashMap<>();
		Iterator<PersonAppData> iter = list.iterator();
		while (iter.hasNext()) {
			PersonAppData app = iter.next();
			if (!groups.containsKey(app.app_class2_code)) {
				PersonAppGroupData group = new PersonAppGroupData();
				group.app_class2_code = app.app_class2_code;
				group.app_class2_name = app.app_class2_name;
				group.app_class2_priority = app.app_class2_priority;
				groups.put(group.app_class2_code, group);
			}
		}

		// A single distinct code, or every code missing, needs no grouping.
		boolean hasGroups = groups.size() > 1;
		if (hasGroups) {
			iter = list.iterator();
			while (iter.hasNext()) {
				PersonAppData app = iter.next();
				if (StringUtil.isNull(app.app_class2_code)) {
					result.add(app);
				} else {
					boolean found = false;
					for (int i = 0; i < result.size(); i++) {
						if (result.get(i) instanceof PersonAppGroupData) {
							PersonAppGroupData group = (PersonAppGroupData) result.get(i);
							if (group.app_class2_code.equals(app.app_class2_code)) {
								found = true;
								group.subApps.add(app);
								break;
							}
						}
					}

					if (!found) {
						PersonAppGroupData group = groups.get(app.app_class2_code);
						group.subApps.add(app);
						result.add(groups.get(app.app_class2_code));
					}
				}
			}
		} else {
			result.addAll(list);
		}
		return result;
	}

	public void removeAppAndNotify(String appId) {
		// Clears the stored notification, tells listeners through the same copy-and-swallow loop,
		// then refreshes IM sync.
		getDataManager().clearNoti(appId);
		List<Object> list = MyApplication.getInstance().getListeners("LISTENER_APP_NOTI");
		if (list != null && list.size() > 0) {
			List<Object> listeners = new ArrayList<Object>();
			listeners.addAll(list);
			for (int i = 0; i < listeners.size(); i++) {
				try {
					((AppNotiListener) listeners.get(i)).onNotiRemoved(appId);
				} catch (Exception e) {

				}
			}
		}
		ImSyncManager.getInstance().refresh();
	}

	public boolean isCheckDue(PersonAppData app) {
		// Due when the app was never checked (stored time 0) or when at least 24 hours, 86,400,000
		// ms, have passed since the saved check time.
		long prevTime = UpdateTimeStore.getInstance(context.getApplicationContext()).getCheckTime(app);
		return prevTime == 0 || System.currentTimeMillis() - prevTime >= 24 * 60 * 60 * 1000;
	}

	/**
	 * Same rules as needsUpgrade, except that plugins with an install URL can update, weex apps
	 * are not screened by install URL, and the installed info is passed in, so a null one gives
	 * false.
	 */
	public boolean shouldUpdate(PersonAppData app, PackageInfo installed) {
		boolean result = false;
		if (!"0"
				.equals(app.install_status)) {
			if (!"web".equals(app.app_type)
					|| hasInstallPath(app)) {
				if (!"plugin".equals(app.app_type)
						|| hasInstallPath(app)) {
					if (installed != null) {
						if (VersionComparator.hasNewVersion(
								installed.versionName,
								app.app_version)) {
							result = true;
						}
					}
				}
			}
		}

		return result;
	}

	public String getMimeType(File file) {
		// Looks up the lower-cased text after the last dot. A name without a dot uses the whole
		// name as the extension.
		String fileName = file
				.getName();
		String extension = fileName.substring(fileName.lastIndexOf(".") + 1,
				fileName.length());
		extension = extension.toLowerCase();
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		return mime.getMimeTypeFromExtension(extension);
	}

	public void openWebAppWithUrl(final WebViewUI webviewUI, final String appId,
			final String url) {
		// Shows a toast for a missing id or an unknown app. Otherwise it applies the URL override,
		// builds the current user like launchWithUrl and launches with a WebDownloadListener,
		// which calls this method again with the same arguments once a download completes.
		if (TextUtils.isEmpty(appId)) {
			showToast(R.string.appid_is_null);
			return;
		}

		final PersonAppData app = findAppById(appId);
		if (app == null) {
			showToast(R.string.app_not_exists);
			return;
		}

		if (!TextUtils.isEmpty(url)) {
			app.app_load_url = url;
		}

		String enterCode = StringUtil.nullToEmpty(MyApplication.getInstance().mPreferencesMan.getEnterCode());
		String empid = StringUtil.nullToEmpty(MyApplication.getInstance().mPreferencesMan.getEmpId());
		MemberDao memberDao = new MemberDao(
				AccountSession.getInstance().getUsername());
		MemberData member = memberDao.findMember(enterCode, AccountSession.getInstance().getMobile());
		String enterId = "", userName = "";
		if (member != null) {
			userName = member.name;
			enterId = member.enterid;
		}

		MemberData currentUser = new MemberData();
		currentUser.name = userName;
		currentUser.mobile = AccountSession.getInstance().getMobile();
		currentUser.enter_code = enterCode;
		currentUser.empid = empid;
		currentUser.enterid = enterId;
		launchWebApp(app, currentUser, new WebDownloadListener(this, app, webviewUI, appId, url), webviewUI);
	}

	public void launchAppIfNotSpecial(PersonAppData app, String masterId) {
		// Ignores fast repeated taps and lets handleSpecialApp take built-in chat plugins first.
		// Otherwise it launches with a user built from preferences, the session and the member
		// record.
		if (ClickUtil.isFastClick()) {
			return;
		}

		boolean isSpecial = handleSpecialApp(app, masterId);
		if (isSpecial) {
			return;
		}

		MemberData user = new MemberData();
		user.enter_code = MyApplication.getInstance().mPreferencesMan.getEnterCode();
		user.mobile = AccountSession.getInstance().getMobile();

		MemberDao memberDao = new MemberDao(
				AccountSession.getInstance().getUsername());
		MemberData member = memberDao.findMember(user.enter_code, user.mobile);
		if (member != null) {
			user.name = member.name;
			user.empid = member.empid;
			user.enterid = member.enterid;
		}

		launchApp(app, user);
	}

	public PersonAppCategoryData buildCommonlyEnterCategory(String enterCode,
			List<PersonAppCategoryData> categories) {

		// Counterpart of buildCommonlyUsedCategory for entries tagged 2, placed at index 1.
		List<PersonAppCommonlyData> commonApps = getDataManager().getCommonlyApps(enterCode,
				"2");

		PersonAppCategoryData category = new PersonAppCategoryData();
		category.idx = 1;
		category.categoryId = "CategoryId_commonly_enter";
		category.categoryName = context.getString(R.string.my_commonly_enter);
		category.categoryShortName = context
				.getString(R.string.my_commonly_enter_short);
		category.memo = context
				.getString(R.string.my_commonly_enter_short_memo);
		category.list = new ArrayList<PersonAppData>();
		for (PersonAppCommonlyData common : commonApps) {
			PersonAppData app = findAppInCategories(common.baseAppId,
					categories);
			if (app != null) {
				app.categoryId = "CategoryId_commonly_enter";
				category.list.add(app);
			}
		}

		return category;
	}

	public String getCategoryAddTitle(PersonAppCategoryData category) {
		// Uses the same index rule as getCategoryTitle but returns the add-prompt config values.
		// The group value is returned without filling its template.
		if (category == null) {
			return "";
		}

		String title;
		WorkbenchConfig config = WorkbenchConfig.getInstance(MyApplication.getInstance());
		int idx = category.idx;

		if (idx == 0) {
			title = config.getValue(
					"app_workbench_commonly_used_my_add");
		} else if (idx == 1) {
			title = config.getValue(
					"app_workbench_commonly_used_enter_add");
		} else {
			title = config.getValue(
					"app_workbench_group_one_add");
		}

		return title;
	}

	public AppController(Context context) {
		super(context);
	}
}
