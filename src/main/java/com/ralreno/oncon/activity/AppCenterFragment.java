/*
 * Builds and keeps current the app center screen: a fixed top row of built-in apps, a horizontal
 * workbench selector, and a main grid of categorized apps with optional ads, org and management
 * header views. Worker threads (loadMyApps, refreshNotis, checkAppUpdates, checkPermission) each
 * run at most once at a time through an AtomicBoolean, write into shared lists guarded by the
 * categories monitor or the synchronized notiMap, and post message codes to UiHandler so views are
 * touched on its looper. refresh pairs loadData with LoadScheduler.load, and sync outcomes come
 * back through onLoadResult and onReloadRequest. registerReceivers wires local action receivers,
 * package and time broadcasts and application listeners; onDestroy removes them.
 */
package com.ralreno.oncon.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.ralreno.analytics.Analytics;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.TimeUtil;
import com.ralreno.core.util.StringUtil;
import com.ralreno.core.util.DialUtil;
import com.ralreno.core.util.StatEvents;
import com.ralreno.core.util.TextConfigUtil;
import com.ralreno.core.util.AppConfig;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.appcenter.MngView;
import com.ralreno.oncon.activity.appcenter.OrgView;
import com.ralreno.oncon.activity.appcenter.WorkbenchAdapter;
import com.ralreno.oncon.activity.appcenter.data.WorkbenchData;
import com.ralreno.oncon.activity.appcenter.data.WorkbenchModuleData;
import com.ralreno.oncon.adapter.AppcenterAdapter;
import com.ralreno.oncon.app.team.NoEnterAccountPromptView;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.application.LoginHelper;
import com.ralreno.oncon.data.AppAdData;
import com.ralreno.oncon.data.CompanyData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppCategoryData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.PersonAppNotiData;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.ralreno.oncon.widget.PopupMenu;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import unnamed.MemberDao;
import unnamed.AppDataSyncer;
import unnamed.RefreshHelper;
import unnamed.ApiResponse;
import unnamed.LoadScheduler;
import unnamed.CompanyManager;
import unnamed.NotiListener;
import unnamed.WorkbenchManager;
import unnamed.AppController;
import unnamed.AppRequest;
import unnamed.AccountSession;
import unnamed.AppNotiListener;

@SuppressLint({"HandlerLeak", "SimpleDateFormat","InflateParams"})
public class AppCenterFragment extends BaseFragment implements AppNotiListener, NotiListener {
    // Set once in onCreateView from getActivity and used as the context for controllers, requests,
    // receivers and dialogs afterwards.
    private FragmentBaseActivity activity;

    // Copied into mainAdapter.viewPager inside initView, so the adapter receives whatever
    // reference this field holds at that moment.
    public ViewPager viewPager;
    // Kept across onCreateView calls so a second call only detaches the existing view from its old
    // parent instead of inflating and wiring everything again.
    private View rootView;
    // Container that holds the NoEnterAccountPromptView overlay and serves as the anchor for the
    // more popup.
    private FrameLayout topLayout;

    private MemberDao memberDao;
    // One instance, created in onCreateView, whose fields loadMember rewrites in place; both
    // adapters hold this same reference, so they see each reload.
    public MemberData memberData; // user data modle
    // Filled by loadMember through nullToEmpty, so it is never null; it keys the per-user
    // preferences for order right and refresh time.
    private String userId;
    private String enterCode;
    private OnNotiReceiver appChangeReceiver; // 应用更新receiver
    private OnNotiReceiver enterChangeReceiver; // 切换账号receiver
    private OnNotiReceiver companyChangeReceiver; // 公司变更receiver
    private OnNotiReceiver notiDialogReceiver; // 通知弹窗receiver
    // Created lazily by getCompanyManager; read only through that getter.
    private CompanyManager companyManager; // 公司管理类

    // top view module_org
    private OrgView orgView;

    // top view module_mng
    private MngView mngView;

    // Its spinner is stopped by MSG_STOP_REFRESHING, and it is enabled only while the main list is
    // scrolled to the top or while the prompt overlay is absent.
    private SwipeRefreshLayout swipeRefreshLayout;

    // Created on first use and reused; its click listener is replaced on each showMorePopup call.
    private PopupMenu popupMenu;

    //main rv
    private RecyclerView mainRecyclerView;
    // Renders mainItems, a mixed list: the ad list as one element, category headers, apps, the
    // module list as one element, and the string "unknown" appended after any content.
    private AppcenterAdapter mainAdapter;
    // Rebuilt from scratch on each refreshList; it must only change on the main thread because
    // mainAdapter reads it there.
    private List<Object> mainItems = new ArrayList<>();
    // top rv
    private RecyclerView topRecyclerView;
    private AppcenterAdapter topAdapter;
    // Filled from presetApps by refreshList; the time receiver edits the calendar entry in place.
    private List<Object> topItems = new ArrayList<>();

    // bench rv
    private RecyclerView benchRecyclerView;
    // Its selectedIndex 0 always points at the synthetic all-staff entry that loadWorkbenches puts
    // first.
    private WorkbenchAdapter benchAdapter;


    //ad items
    private List<AppAdData> adItems = new ArrayList<>();

    //category list
    private ArrayList<PersonAppCategoryData> categories = new ArrayList<>();

    //noti map: appId 2 numModel
    private Map<String, PersonAppNotiData> notiMap = Collections.synchronizedMap(new HashMap<String, PersonAppNotiData>());

    //installedPackages
    private List<PackageInfo> installedPackages = new ArrayList<>();

    private WorkbenchManager workbenchManager;
    private AppController appManager;

    // The fixed apps built by loadPresetApps; empty when topAppsEnabled is off.
    private List<PersonAppData> presetApps = new ArrayList<>();
    // Index 0 is always the synthetic all-staff workbench, followed by the stored ones; benchItems
    // is the copy the adapter shows.
    private List<WorkbenchData> workbenches = new ArrayList<>();
    private List<WorkbenchData> benchItems = new ArrayList<>();
    // Modules of the selected workbench; stays empty while index 0 is selected.
    private List<WorkbenchModuleData> moduleItems = new ArrayList<>();


    private List<CompanyData> companies = new ArrayList<>();

    // Tracks whether the fragment is on screen, updated by onHiddenChanged, onPause and onResume.
    private boolean isVisibleToUser = false;

    // Set when the user pulls to refresh; onLoadResult consumes it to trigger one reload and
    // clears it.
    private boolean refreshing = false;

    // Guards loadMyApps: a call made while a load runs is dropped, not queued.
    AtomicBoolean appsLoading = new AtomicBoolean(false);

    // Shared monitor for the double-checked lazy creation of companyManager and workbenchManager.
    private static final Object LOCK = new Object();

    //inner tools
    private UiHandler uiHandler = new UiHandler(this);

    // Message codes dispatched by UiHandler; any code without a case, such as MSG_NONE, falls to
    // default and does nothing.
    private static final int MSG_NONE = 1;
    private static final int MSG_NO_COMPANY = 2;
    private static final int MSG_LOAD_APPS = 3;
    private static final int MSG_STOP_REFRESHING = 4;
    private static final int MSG_RELOAD = 5;
    private static final int MSG_PERMISSION_GRANTED = 6;
    private static final int MSG_NOTIFY_CHANGED = 7;
    private static final int MSG_REFRESH_LIST = 8;

    private void initExtra(View rootView) {

    }

    // Turns message codes from worker threads into view work on the handler's looper; the fragment
    // is reached through a weak reference for the first two cases and through the enclosing
    // instance for the rest.
    private class UiHandler  extends Handler {
        WeakReference<AppCenterFragment> fragmentRef;
        UiHandler(AppCenterFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AppCenterFragment fragment = fragmentRef.get();
            switch (msg.what) {
                case MSG_NO_COMPANY:
                    fragment.activity.toastToMessage(R.string.inexistent_company);
                    break;
                case MSG_LOAD_APPS:
                    fragment.loadMyApps();
                    break;
                case MSG_STOP_REFRESHING:
                    // Sent at the end of every onLoadResult, whatever the response was.
                    swipeRefreshLayout.setRefreshing(false);
                    break;
                case MSG_RELOAD:
                    // Runs refresh with the progress dialog allowed, after an enterprise switch or
                    // a pull-to-refresh that brought data.
                    refresh(true);
                    break;

                case MSG_PERMISSION_GRANTED:
                    // After a granted management right: in category mode the management view stays
                    // hidden and the list is only rebound, otherwise the view is shown.
                    if (AppConfig.categoryMode) {
                        mainAdapter.notifyDataSetChanged();
                        mngView.setVisibility(View.GONE);
                    } else {
                        mngView.setVisibility(View.VISIBLE);
                    }
                    break;

                case MSG_NOTIFY_CHANGED: //更新notis
                    mainAdapter.notifyDataSetChanged();
                    break;

                case MSG_REFRESH_LIST: //刷新列表

                    // Posted by loadMyApps once all shared lists are filled, so the rebuild always
                    // reads complete data.
                    refreshList();
                    break;
                default:
                    break;
            }
        }
    }

    // A configured text for "appstore" overrides the bundled string; the resource is used only
    // when the configured text is empty.
    private void initTitle() {
        String nTitle = TextConfigUtil.getText(activity, "appstore");
        if (TextUtils.isEmpty(nTitle)) {
            nTitle = activity.getString(R.string.appstore);
        }
        mTitleView.setYxTitleCenterTxt(nTitle);
        mTitleView.setLeftViewImgOfLeftLLVisible(false);
    }

    // Sets header visibility, then refills topItems, benchItems and mainItems from the lists the
    // loaders filled; any Throwable is logged so a bad item cannot crash the UI thread.
    private void refreshList() {
        try {
            mainItems.clear();

            //orgView

            if ((TextUtils.isEmpty(MyApplication.getInstance().mPreferencesMan.getEnterCode()) || ("9999".equals(userId) && !AppConfig.defaultEnterHasOrg)) ) {
                //没有组织的个人账户
                orgView.setVisibility(View.VISIBLE);
                orgView.refresh();
            } else {
                //有组织的个人账户
                companies.clear();
                companies.addAll(getCompanyManager().getCompanies());
                // With an enterprise, the org view appears only for more than one company: one
                // company hides it, two show it.
                if (companies != null && companies.size() > 1) {
                    orgView.setVisibility(View.VISIBLE);
                    orgView.refresh();
                } else {
                    orgView.setVisibility(View.GONE);
                }
            }



            //mngView
            if(MyApplication.getInstance().mPreferencesMan.getAppOrderRight(userId) && !AppConfig.categoryMode) {
                mngView.setVisibility(View.VISIBLE);
            } else {
                mngView.setVisibility(View.GONE);
            }

            //topAdapter
            topItems.clear();
            topItems.addAll(presetApps);
            topAdapter.notifyDataSetChanged();

            //bench
            benchItems.clear();
            benchItems.addAll(workbenches);
            benchAdapter.notifyDataSetChanged();

            //mainAdapter
            if (benchAdapter.selectedIndex == 0) {
                if (AppConfig.showAds && adItems.size() > 0) mainItems.add(adItems);
                synchronized (categories) {
                    for (PersonAppCategoryData category : categories) {
                        mainItems.add(category);
                        // In category mode only headers go in and the adapter shows each
                        // category's apps itself; otherwise the apps follow their header as
                        // separate grid items.
                        if (!AppConfig.categoryMode) mainItems.addAll(category.list);
                    }
                    // The "unknown" string closes the list only when there is real content above
                    // it.
                    if (categories.size() > 0) mainItems.add("unknown");
                }
            } else {
                if (moduleItems.size() > 0) {
                    mainItems.add(moduleItems);
                    mainItems.add("unknown");
                }

            }
            mainAdapter.notifyDataSetChanged();
        } catch (Throwable throwable) {
            Log.error(throwable);
        }

    }

    // Rebuilds the workbench list with the synthetic entry first; returns at once when workbenches
    // are disabled, leaving the old list.
    private void loadWorkbenches() {
        if (!AppConfig.workbenchEnabled) return;
        workbenches.clear();
        WorkbenchData allStaffBench = new WorkbenchData();
        allStaffBench.workbenchId = "-1";
        allStaffBench.workbenchName = "全员";
        workbenches.add(allStaffBench);
        workbenches.addAll(getWorkbenchManager().getWorkbenches());
        // Clamps a stale selection: with a stored index 3 but only two stored benches, size is 3,
        // the last index is 2, so the selection falls back to 0.
        if (benchAdapter.selectedIndex > workbenches.size() - 1) {
            benchAdapter.selectedIndex = 0;
        }
    }

    // Shows scan and NFC chip entries; each branch dismisses the popup after starting its action.
    private void showMorePopup() {
        if (popupMenu == null) {
            popupMenu = new PopupMenu(activity);
        }

        popupMenu.setOnItemClickListener(new PopupMenu.OnItemClickListener() {

            @Override
            public void onItemClick(int viewId) {
                if (viewId == R.id.scan_TV) {
                    DialUtil.startScan(activity);
                    popupMenu.dismiss();
                } else if (viewId == R.id.chip_TV) {
                    Intent it = new Intent(activity, WebViewActivity.class);
                    // The chip page opens in WebViewActivity with the configured URL and a
                    // localized title.
                    it.putExtra("url", AppConfig.nfcChipUrl);
                    it.putExtra("title", activity.getString(R.string.nfc_title));
                    activity.startActivity(it);
                    popupMenu.dismiss();
                }
            }
        });

        popupMenu.show(topLayout);
    }


    // Reloads all app center data on a worker thread, then asks the handler to rebuild the lists.
    private void loadMyApps() {
        if (appsLoading.compareAndSet(false, true)) {
            new Thread() {
                public void run() {
                    try {
                        // A running sync has cleared what it rewrites: read once it has ended.
                        AppDataSyncer.awaitSync();
                        String nUserId = AccountSession.getInstance().getUserId();
                        // Workbenches load before modules because loadModules indexes workbenches
                        // with the selectedIndex that loadWorkbenches just clamped.
                        loadPresetApps();

                        //workbench
                        loadWorkbenches();

                        //module
                        loadModules();

                        //ads
                        if (AppConfig.showAds) {
                            adItems.clear();
                            adItems.addAll(appManager.getCatalogStore().getAds());
                        }

                        // Badges and categories are rebuilt under the categories monitor so the
                        // badge and update checkers never walk a half-filled list.
                        synchronized (categories) {
                            //notiMap
                            notiMap.clear();
                            notiMap.putAll(appManager.getNotiMap());

                            //categories
                            categories.clear();
                            // Categories are fetched for the current enterprise code and employee
                            // id, with 0 as the last argument.
                            categories.addAll(appManager.getCategoriesWithApps(enterCode, MyApplication.getInstance().mPreferencesMan.getEmpId(), 0));

                            // The package list is read at most once per load, and only when the
                            // cache is empty and a native app is met.
                            boolean needPackages = installedPackages.size() == 0;
                            for (PersonAppCategoryData category : categories) {
                                for (PersonAppData app : category.list) {
                                    if (app.isNative() && needPackages) {
                                        loadInstalledPackages();
                                        needPackages = false;
                                    }
                                    app.hasNewVersion = appManager.needsUpgrade(app, installedPackages);
                                
                                    PersonAppNotiData notiData = notiMap.get(app.app_id);
                                    // The badge is stored as text, "0" when the map has no entry
                                    // for the app.
                                    app.appNotiNum = (notiData == null ? "0" : (notiData.num + ""));
                                }
                            }

                            // In category mode two built categories are inserted at their own idx;
                            // the second insert sees the list already shifted, so idx 0 then idx 1
                            // puts them first in that order.
                            if (AppConfig.categoryMode) {
                                //最常使用
                                PersonAppCategoryData commonlyUsed = appManager.buildCommonlyUsedCategory(enterCode, categories);
                                //常用入口
                                PersonAppCategoryData commonlyEnter = appManager.buildCommonlyEnterCategory(enterCode, categories);
                            
                                categories.add(commonlyUsed.idx, commonlyUsed);
                                categories.add(commonlyEnter.idx, commonlyEnter);
                            }
                        }

                        uiHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                    } catch (Exception e) {
                        Log.error(e);
                    } finally {
                        // Cleared in finally so a failed load still allows the next one.
                        appsLoading.set(false);
                    }
                }
            }.start();
        }
    }

    AtomicBoolean notiChecking = new AtomicBoolean(false);
    // Rereads badge counts on a worker thread and posts a rebind only when at least one app's
    // badge text changed.
    private void refreshNotis() {
        if (notiChecking.compareAndSet(false, true)) {
            new Thread() {
                public void run() {
                    try {
                        synchronized (categories) {
                            notiMap.clear();
                            notiMap.putAll(appManager.getNotiMap());

                            boolean isChanged = false;
                            for (PersonAppCategoryData category : categories) {
                                for (PersonAppData app : category.list) {
                                    PersonAppNotiData notiData = notiMap.get(app.app_id);
                                    String tmpNum = app.appNotiNum;
                                    app.appNotiNum = (notiData == null ? "0" : (notiData.num + ""));
                                    // A null previous badge counts as a change, since
                                    // equalsIgnoreCase(null) returns false.
                                    if (!app.appNotiNum.equalsIgnoreCase(tmpNum)) {
                                        isChanged = true;
                                    }
                                }
                            }
                            if (isChanged) {
                                uiHandler.sendEmptyMessage(MSG_NOTIFY_CHANGED);
                            }
                        }
                    }catch (Exception e) {
                        Log.error(e);
                    } finally {
                        notiChecking.set(false);
                    }
                }
            }.start();
        }
    }

    AtomicBoolean packageChecking = new AtomicBoolean(false);
    // Recomputes hasNewVersion for every app after a package install or removal; unlike loadMyApps
    // it always rereads the package list, once, at the first native app.
    private void checkAppUpdates() {
        if (packageChecking.compareAndSet(false, true)) {
            new Thread() {
                public void run() {
                    try {
                        boolean isChanged = false;
                        boolean needPackages = true;
                        synchronized (categories) {
                            for (PersonAppCategoryData category : categories) {
                                for (PersonAppData app : category.list) {
                                    if (app.isNative() && needPackages) {
                                        loadInstalledPackages();
                                        needPackages = false;
                                    }
                                    boolean hadNewVersion = app.hasNewVersion;
                                    app.hasNewVersion = appManager.needsUpgrade(app, installedPackages);
                                    if (app.hasNewVersion != hadNewVersion) {
                                        //发生变化
                                        isChanged = true;
                                    }
                                }
                            }
                        }
                        if (isChanged) {
                            uiHandler.sendEmptyMessage(MSG_NOTIFY_CHANGED);
                        }
                    } catch (Exception e) {
                        Log.error(e);
                    } finally {
                        packageChecking.set(false);
                    }
                }
            }.start();
        }
    }

    // Synchronized on the fragment so two worker threads cannot interleave the clear and the
    // refill.
    private synchronized void loadInstalledPackages(){
        installedPackages.clear();
        installedPackages.addAll(appManager.getInstalledPackages());
    }


    // Back is always consumed and handed to LoginHelper; other keys return false so the caller
    // handles them.
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LoginHelper.handleBackKey(activity);
            return true;
        } else {
            return false;
        }
    }

    // Any other action, including the company-change one, is handled only by the super
    // implementation.
    @Override
    public void finishNoti(String action) {
        super.finishNoti(action);
        if ("ONCON_MYAPP_CHANGEED".equals(action)) {
            // An app list change refreshes without the progress dialog and hides any dialog still
            // shown.
            refresh(false);
            hideProgressDialog();
        } else if ("ONCON_MYENTER_CHANGEED".equals(action)) {
            // After an enterprise switch, companies, member data and title are reloaded first,
            // then a reload is posted so refresh(true) runs on the handler with the new enterprise
            // code.
            companies.clear();
            companies.addAll(getCompanyManager().getCompanies());
            loadMember();
            initTitle();
            uiHandler.sendEmptyMessage(MSG_RELOAD);
        } else if ("ONCON_NOTI_DIALOG".equals(action)) {
            loadMember();
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The right title button starts a scan directly unless NFC is enabled, in which case it
        // opens the popup with both entries.
        if (v.getId() == R.id.yxTitle_Right_LL_RLRight) {
            if (!AppConfig.nfcEnabled) {
                DialUtil.startScan(activity);
            } else {
                showMorePopup();
            }

        } else if (v.getId() == R.id.yxTitle_Left_LL_RL){
            activity.finish();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isVisibleToUser = !hidden;
    }


    // Rebinds the main list so items redraw for the new configuration.
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mainAdapter.notifyDataSetChanged();
    }

    /**
     * onCreate函数执行之后调用,所以通常在这里添加后台任务
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached view is detached from its previous parent, because a view can have only one
        // parent when it is returned again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // First creation: activity must be set before appManager and memberDao, memberData
            // before loadMember, and initView before refresh, since the loaders touch
            // benchAdapter, mngView and mainAdapter; registerReceivers needs rootView.
            rootView = inflater.inflate(R.layout.activity_app_centre, container, false);

            activity = (FragmentBaseActivity) getActivity();
            appManager = new AppController(activity);
            memberDao = new MemberDao(AccountSession.getInstance().getDatabase());

            memberData = new MemberData();
            loadMember();

            initView(rootView);

            refresh(false);

            registerReceivers();

            initTitle();
        }
        // Read on every call: a true needBack extra swaps in a back icon on the left of the title.
        if (activity.getIntent() != null) {
            Intent intent = activity.getIntent();
            boolean needBack = intent.getBooleanExtra("needBack", false);
            if (needBack) {
                mTitleView.setLeftViewOfLeftLL(R.drawable.ic_back);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // All teardown sits in one try, so an exception in any step skips the steps after it.
        try {
            super.onDestroy();
            if (appChangeReceiver != null) {
                LoginHelper.unregisterLocalReceiver(activity, appChangeReceiver);
            }
            if (enterChangeReceiver != null) {
                LoginHelper.unregisterLocalReceiver(activity, enterChangeReceiver);
            }
            if (companyChangeReceiver != null) {
                LoginHelper.unregisterLocalReceiver(activity, companyChangeReceiver);
            }
            if (notiDialogReceiver != null) {
                LoginHelper.unregisterLocalReceiver(activity, notiDialogReceiver);
            }
            MyApplication.getInstance().removeListener("LISTENER_APP_NOTI", this);
            MyApplication.getInstance().removeListener("LISTENER_SYNC_COMPANYLIST", this);
            if (packageReceiver != null) {
                activity.unregisterReceiver(packageReceiver);
            }
            if (timeZoneReceiver != null) {
                activity.unregisterReceiver(timeZoneReceiver);
            }
            topLayout.removeAllViews();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisibleToUser = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisibleToUser = true;
        Analytics.setCurrentPage(StatEvents.APP_CENTER_PAGE);
        Analytics.onEvent(MyApplication.getInstance(), StatEvents.APP_CENTER_SHOW, null, null);
        // Re-evaluated on each resume so role changes made elsewhere take effect here.
        showNoEnterAccountPromptView();
    }

    private NoEnterAccountPromptView noEnterPrompt;
    // Guards against re-entry while the prompt is being rebuilt.
    AtomicBoolean promptUpdating = new AtomicBoolean(false);
    @Override
    public void showNoEnterAccountPromptView() {
        if (promptUpdating.compareAndSet(false, true)) {
            View view;
            //clear prompt
            for (int i = 0; i < topLayout.getChildCount(); i++) {
                view = topLayout.getChildAt(i);
                if (view instanceof NoEnterAccountPromptView) {
                    topLayout.removeView(view);
                }
            }
            //refresh prompt
            if (canDealByUserRole()) {
                swipeRefreshLayout.setEnabled(true);
                mainRecyclerView.setEnabled(true);
                mTitleView.rightLayout.setEnabled(true);
                mTitleView.leftLayout.setEnabled(true);
            } else {
                if (noEnterPrompt == null) {
                    noEnterPrompt = new NoEnterAccountPromptView(activity);
                }
                topLayout.addView(noEnterPrompt);
                swipeRefreshLayout.setEnabled(false);
                mainRecyclerView.setEnabled(false);
                mTitleView.rightLayout.setEnabled(false);
                mTitleView.leftLayout.setEnabled(false);
            }
            promptUpdating.set(false);
        }
    }

    // With isRight true it always syncs with progress; otherwise it syncs when there is no refresh
    // time, and with a stored time it shows cached apps at once, syncing only when the data is
    // older than a day.
    private void loadData(boolean isRight) {
        if (isRight) {
            showProgress(true);
        } else {
            String time = MyApplication.getInstance().mPreferencesMan.getFreshAppTime(userId);
            if (TextUtils.isEmpty(time)) {
                showProgress(true);
            } else {
                Date lastTime = null;
                // The stored time must match this pattern, such as "2021-03-05 08:30:00".
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    lastTime = format.parse(time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                loadMyApps();

                // older than one day: sync again
                if (System.currentTimeMillis() - lastTime.getTime() > 86400000L) {
                    isVisibleToUser = false;
                    showProgress(false);
                } else {
                    checkPermission();
                }
            }
        }
    }

    // Double-checked creation under LOCK, so concurrent first calls build only one manager.
    private CompanyManager getCompanyManager() {
        if (companyManager == null) {
            synchronized (LOCK){
                if (companyManager == null)
                    companyManager = new CompanyManager(AccountSession.getInstance().getDatabase());
            }
        }
        return companyManager;
    }

    @Override
    public void onNotiChanged() {
        refreshNotis();
    }

    @Override
    public void onNotiRemoved(String appId) {
        // Only an app that currently has a badge entry can change the display, so other removals
        // are ignored.
        if (notiMap.containsKey(appId)) {
            refreshNotis();
        }
    }

    @Override
    public void onNotiUpdated(String appId, String notiContent) {
        // The monitor of a synchronized map is the map itself, so holding it makes the containsKey
        // and get pair atomic; an unchanged count, such as 3 and 3, returns without work, while 3
        // and 4 rereads badges.
        PersonAppNotiData notiData = PersonAppNotiData.parse(appId, notiContent);
        synchronized (notiMap) {
            if (notiMap.containsKey(appId) && notiMap.get(appId).num == notiData.num) {
                return;
            }
        }
        refreshNotis();
    }

    AtomicBoolean permissionChecking = new AtomicBoolean(false);
    // Hides the management view and clears the stored right before asking the server; only a
    // "permissioned" value equal to the string "true" restores it, so a failed call leaves the
    // right off.
    private void checkPermission(){
        if (!AppConfig.mngPermissionCheck) return;
        if (permissionChecking.compareAndSet(false, true)) {
            mngView.setVisibility(View.GONE);
            MyApplication.getInstance().mPreferencesMan.setAppOrderRight(userId, false);
            mainAdapter.notifyDataSetChanged();
            new Thread() {
                public void run() {
                    try {
                        String packagename = activity.getPackageName();
                        AppRequest request = new AppRequest(activity);
                        ApiResponse apiResponse = request.queryMngPermission(packagename, userId);
                        if(apiResponse.isSuccess()){
                            JSONObject json = (JSONObject) apiResponse.getData();
                            if(json.has("permissioned") && !json.isNull("permissioned")){
                                if("true".equals(json.getString("permissioned"))){
                                    MyApplication.getInstance().mPreferencesMan.setAppOrderRight(userId, true);
                                    uiHandler.sendEmptyMessage(MSG_PERMISSION_GRANTED);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.error(e);
                    } finally {
                        permissionChecking.set(false);
                    }
                }
            }.start();
        }
    }

    // Same double-checked lazy creation as getCompanyManager, sharing LOCK.
    private WorkbenchManager getWorkbenchManager() {
        if (workbenchManager == null) {
            synchronized (LOCK){
                if(workbenchManager == null)
                    workbenchManager = new WorkbenchManager(AccountSession.getInstance().getDatabase());
            }
        }
        return workbenchManager;
    }

    // Refreshes userId, enterCode and memberData from the session and preferences; the stored
    // member is looked up by enterprise code and mobile, and when none is found, name and enterid
    // become empty strings.
    private void loadMember() {
        userId = StringUtil.nullToEmpty(AccountSession.getInstance().getUserId());
        enterCode = StringUtil.nullToEmpty(MyApplication.getInstance().mPreferencesMan.getEnterCode());
        memberData.mobile = AccountSession.getInstance().getMobile();
        MemberData storedMember = memberDao.findMember(enterCode, memberData.mobile);
        if (storedMember != null) {
            memberData.name = storedMember.name;
            memberData.enterid = storedMember.enterid;
        } else {
            memberData.name = "";
            memberData.enterid = "";
        }
        memberData.empid = StringUtil.nullToEmpty(MyApplication.getInstance().mPreferencesMan.getEmpId());
        memberData.enter_code = enterCode;
    }

    /**
     * 注册时间改变
     */
    private void registerTimeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        getActivity().registerReceiver(timeZoneReceiver, filter);
    }

    // Builds the three fixed top apps at idx 0, 1 and 2, each parsed from a fixed JSON description
    // with a local logo; returns without clearing when top apps are disabled.
    private void loadPresetApps(){
        if (!AppConfig.topAppsEnabled) return;
        presetApps.clear();
        PersonAppData cal = new PersonAppData();
        cal.parseFromJsonString("{\"app_id\":\"yx_appid2020120414525093602\",\"app_name\":\"日历\",\"app_type\":\"web\",\"app_version\":\"1.0.0\",\"app_logo\":\"http://www.portal.example/appsImages/AppIcon_yxCalendar.png\",\"app_rel_time\":\"2020-12-04 14:52:51.0\",\"app_author\":\"examplecorp\",\"app_remarks\":\"\",\"app_desc_url\":\"\",\"install_url\":\"\",\"load_url\":\"http://meeting.example/calendarApp/portal_manager/index\",\"packagename\":\"\",\"transact_key\":\"TRANSACT_KEY_PLACEHOLDER\",\"comm_param\":\"\",\"app_class1_name\":\"\",\"app_class1_priority\":0,\"app_class1_code\":\"\",\"app_class2_name\":\"\",\"app_class2_priority\":0,\"app_class2_code\":\"\",\"priority\":0,\"attr_code\":100,\"attr_name\":\"我的办公\",\"browser\":\"in\"}");
        cal.app_logo_resid = R.drawable.my_appcenter_topapp_cal;
        // The calendar logo shows today's day text, which timeZoneReceiver later rewrites.
        cal.app_logo_txt = TimeUtil.formatDay(new Date());
        cal.position = "TOP";
        cal.idx = 0;
        presetApps.add(cal);

        PersonAppData todo = new PersonAppData();
        todo.parseFromJsonString("{\"app_id\":\"yx_appid2018122721254041202\",\"app_name\":\"待办\",\"app_type\":\"weex\",\"app_version\":\"1.0.0\",\"app_logo\":\"http://files.example/group1/M00/00/11/CsoKyVwk06KALDtmAAAI9Tm2Dcg259.png\",\"app_rel_time\":\"2018-12-27 21:25:40.0\",\"app_author\":\"appdev\",\"app_remarks\":\"\",\"app_desc_url\":\"\",\"install_url\":\"\",\"load_url\":\"http://www.portal.example/weexApp/todo/index.js\",\"packagename\":\"\",\"transact_key\":\"TRANSACT_KEY_PLACEHOLDER\",\"comm_param\":\"\",\"app_class1_name\":\"\",\"app_class1_priority\":0,\"app_class1_code\":\"\",\"app_class2_name\":\"\",\"app_class2_priority\":0,\"app_class2_code\":\"\",\"priority\":0,\"attr_code\":100,\"attr_name\":\"我的办公\",\"browser\":\"in\"}");
        todo.app_logo_resid = R.drawable.my_appcenter_topapp_todo;
        todo.position = "TOP";
        todo.idx = 1;
        presetApps.add(todo);

        PersonAppData task = new PersonAppData();
        task.parseFromJsonString("{\"app_id\":\"yx_appid2018122721273766502\",\"app_name\":\"任务\",\"app_type\":\"weex\",\"app_version\":\"1.0.0\",\"app_logo\":\"http://files.example/group1/M00/A3/A8/CsoKylwtrZuAcmY6AAAICeh8sW4414.png\",\"app_rel_time\":\"2018-12-27 21:27:37.0\",\"app_author\":\"appdev\",\"app_remarks\":\"\",\"app_desc_url\":\"\",\"install_url\":\"\",\"load_url\":\"http://www.portal.example/weexApp/task/index.js\",\"packagename\":\"\",\"transact_key\":\"TRANSACT_KEY_PLACEHOLDER\",\"comm_param\":\"\",\"app_class1_name\":\"\",\"app_class1_priority\":0,\"app_class1_code\":\"\",\"app_class2_name\":\"\",\"app_class2_priority\":0,\"app_class2_code\":\"\",\"priority\":0,\"attr_code\":100,\"attr_name\":\"我的办公\",\"browser\":\"in\"}");
        task.app_logo_resid = R.drawable.my_appcenter_topapp_task;
        task.position = "TOP";
        task.idx = 2;
        presetApps.add(task);
    }

    // The list is cleared first, so index 0 or a failed lookup leaves it empty; returns before
    // clearing when workbenches are disabled.
    private void loadModules() {
        if (!AppConfig.workbenchEnabled) return;
        moduleItems.clear();
        if (benchAdapter.selectedIndex == 0) return;
        try {
            moduleItems.addAll(getWorkbenchManager().getModules(workbenches.get(benchAdapter.selectedIndex).workbenchId));
        } catch (Throwable throwable) {
            Log.error(throwable);
        }
    }

    // Finds views and wires adapters and listeners; mainAdapter must exist before any list rebuild
    // or scroll callback runs.
    public void initView(View view ) {
        mTitleView = view.findViewById(R.id.title);
        topLayout = view.findViewById(R.id.topLayout);
        swipeRefreshLayout = view.findViewById(R.id.pull_refresh_scrollview);
        // Pull-to-refresh only marks the state and starts a sync; the reload happens when
        // onLoadResult sees the flag.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            refreshing = true;
            RefreshHelper.refresh();
        });
        orgView = view.findViewById(R.id.org);
        mngView = view.findViewById(R.id.mng);


        //初始化我的应用列表布局
        mainRecyclerView = view.findViewById(R.id.rv);
        GridLayoutManager gridLayoutManager;
        // Category mode uses a single-column list with a transparent background.
        if (AppConfig.categoryMode) {
            gridLayoutManager = new GridLayoutManager(activity, 1);
            mainRecyclerView.setBackgroundColor(0);
        } else {
            mainRecyclerView.setBackgroundColor(Color.WHITE);
            // Twelve spans let item types share a row: type 3 takes 4 spans (three per row), type
            // 5 takes 3 (four per row), any other type the full width.
            gridLayoutManager = new GridLayoutManager(activity, 12);

            // span size by item view type
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = mainAdapter.getItemViewType(position);
                    switch (type) {
                        case 3:

                            return 4;
                        case 5:

                            return 3;
                        default:

                            return 12;
                    }
                }
            });
        }
        mainRecyclerView.setLayoutManager(gridLayoutManager);
        mainAdapter = new AppcenterAdapter(activity, mainItems);
        mainAdapter.appController = appManager;
        // A successful delete reloads the lists and confirms; a failure only shows the error text.
        mainAdapter.onDeleteListener = success -> {
            if (success) {
                refresh(false);
                toastToMessage(R.string.delete_app_seccess);
            } else {
                toastToMessage(R.string.delete_app_fail);
            }
        };
        mainAdapter.memberData = memberData;
        mainAdapter.viewPager = viewPager;
        mainAdapter.refreshLayout = swipeRefreshLayout;
        mainRecyclerView.setAdapter(mainAdapter);

        mainRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pull-to-refresh is allowed only when the list is empty or its first visible
                // child starts at or below the top edge.
                swipeRefreshLayout.setEnabled(recyclerView.getChildCount() == 0 || recyclerView.getChildAt(0).getTop() >= 0);
            }
        });
        // bench
        benchRecyclerView = view.findViewById(R.id.bench);
        LinearLayoutManager benchLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        benchRecyclerView.setLayoutManager(benchLayoutManager);
        benchAdapter = new WorkbenchAdapter(activity, benchItems);
        // The chosen position is persisted before refresh so the reload reads the new selection.
        benchAdapter.onSelectListener = new WorkbenchAdapter.OnSelectListener() {
            @Override
            public void onSelect(int idx) {
                MyApplication.getInstance().mPreferencesMan.setWorkbenchPos(idx);
                refresh(false);
            }
        };
        benchRecyclerView.setAdapter(benchAdapter);

        // top
        topRecyclerView = view.findViewById(R.id.toprv);
        // Three columns, matching the three preset apps in one row.
        GridLayoutManager topLayoutManager = new GridLayoutManager(activity, 3);
        topRecyclerView.setLayoutManager(topLayoutManager);
        topAdapter = new AppcenterAdapter(activity, topItems);
        topAdapter.appController = appManager;
        topAdapter.memberData = memberData;
        topRecyclerView.setAdapter(topAdapter);

        // title
        if (AppConfig.titleScanEnabled) {
            mTitleView.setRightViewOfRightLLVisible(true);
            if (AppConfig.nfcEnabled) {
                mTitleView.setRightViewOfRightLL(R.drawable.ic_nfc);
            } else {
                mTitleView.setRightViewOfRightLL(R.drawable.ic_app_center);
            }
        } else {
            mTitleView.setRightViewOfRightLLVisible(false);
        }
        setTitleSkinEnable();

        initExtra(view);
    }

    // An empty or null category list posts the no-company toast; a non-empty one reloads only if
    // the user had pulled to refresh. A null or failed response skips both, but the spinner is
    // always stopped.
    @Override
    public void onLoadResult(ApiResponse apiResponse) {
        if (apiResponse != null && apiResponse.isSuccess()) {
            ArrayList<PersonAppCategoryData> cacheCategories = (ArrayList<PersonAppCategoryData>) apiResponse.getData();
            if (cacheCategories == null || cacheCategories.size() <= 0) {
                uiHandler.sendEmptyMessage(MSG_NO_COMPANY);
            } else {
                if (refreshing) {
                    uiHandler.sendEmptyMessage(MSG_RELOAD);
                    refreshing = false;
                }
            }
        }
        uiHandler.sendEmptyMessage(MSG_STOP_REFRESHING);
    }

    // Loads local data and schedules the remote load with the same flag, which decides whether a
    // progress dialog may appear.
    public void refresh(boolean isNotice){
        loadData(isNotice);
        LoadScheduler.load(isNotice);
    }

    @Override
    public void onReloadRequest() {
        // Routed through the handler so loadMyApps starts from its thread.
        uiHandler.sendEmptyMessage(MSG_LOAD_APPS);
    }

    // The dialog appears only when a notice is requested and the fragment is visible; the sync
    // thread and permission check start either way.
    private synchronized void showProgress(boolean isNotice){
        if (isNotice && getUserVisibleHint()) {
            showProgressDialog(R.string.wait, true);
        }

        AppDataSyncer.startSyncThread();
        checkPermission();
    }

    private BroadcastReceiver timeZoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finds the calendar entry by its logo resource, rewrites its day text and stops at
            // the first match.
            if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())
                    || Intent.ACTION_DATE_CHANGED.equalsIgnoreCase(intent.getAction())) {
                try {
                    for (int i = 0; i < topItems.size(); i++) {
                        Object item = topItems.get(i);
                        if (item instanceof PersonAppData) {
                            PersonAppData data = (PersonAppData) item;
                            if (data.app_logo_resid == R.drawable.my_appcenter_topapp_cal) {
                                data.app_logo_txt = TimeUtil.formatDay(new Date());
                                break;
                            }
                        }
                    }
                    topAdapter.notifyDataSetChanged();
                } catch (Throwable e) {
                    Log.error(e);
                }
            }
        }
    };

    // Registers four local action receivers, title click handlers, the package and time broadcast
    // receivers and two application listeners; onDestroy undoes these registrations.
    public void registerReceivers() {
        appChangeReceiver = new OnNotiReceiver();
        appChangeReceiver.setListener("ONCON_MYAPP_CHANGEED",this);
        IntentFilter myappFilter = new IntentFilter("ONCON_MYAPP_CHANGEED");
        LoginHelper.registerLocalReceiver(activity, appChangeReceiver, myappFilter);

        enterChangeReceiver = new OnNotiReceiver();
        enterChangeReceiver.setListener("ONCON_MYENTER_CHANGEED",this);
        IntentFilter enterchangeFilter=new IntentFilter("ONCON_MYENTER_CHANGEED");
        LoginHelper.registerLocalReceiver(activity, enterChangeReceiver, enterchangeFilter);

        companyChangeReceiver = new OnNotiReceiver();
        companyChangeReceiver.setListener("ONCON_MYCOMMANY_CHANGEED", this);
        IntentFilter companychangefFilter=new IntentFilter("ONCON_MYCOMMANY_CHANGEED");
        LoginHelper.registerLocalReceiver(activity, companyChangeReceiver, companychangefFilter);

        notiDialogReceiver = new OnNotiReceiver();
        notiDialogReceiver.setListener("ONCON_NOTI_DIALOG", this);
        IntentFilter notiDialogReceiverFilter=new IntentFilter("ONCON_NOTI_DIALOG");
        LoginHelper.registerLocalReceiver(activity, notiDialogReceiver, notiDialogReceiverFilter);

        rootView.findViewById(R.id.yxTitle_Left_LL_RL).setOnClickListener(this);
        rootView.findViewById(R.id.yxTitle_Left_LL_TV).setOnClickListener(this);
        rootView.findViewById(R.id.yxTitle_Right_LL_RLRight).setOnClickListener(this);
        rootView.findViewById(R.id.yxTitle_Left_LL).setOnClickListener(this);


        //packageReceiver
        packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Package broadcasts carry data of the form "package:name", and the 8-character
                // prefix is cut off.
                String packageName = intent.getDataString().substring(8);
                // 接收安装广播
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                    checkAppUpdates();
                }
                // 接收卸载广播
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                    checkAppUpdates();
                }
            }
        };
        // 接收安装广播
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // 接收卸载广播
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Without the package scheme, install and remove broadcasts do not match this filter.
        filter.addDataScheme("package");
        activity.registerReceiver(packageReceiver, filter);

        //sync & noti listener
        MyApplication.getInstance().addListener("LISTENER_SYNC_COMPANYLIST", this);
        MyApplication.getInstance().addListener("LISTENER_APP_NOTI", this);

        registerTimeReceiver();
    }

    // Stays null until registerReceivers assigns it, which onDestroy checks before unregistering.
    private BroadcastReceiver packageReceiver;

}
