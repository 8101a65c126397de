/*
 * Resolves phone numbers and codes to display names, enterprise details and mobile numbers, using
 * one shared instance and in-memory maps loaded from DAOs, with network and nickname lookups as
 * fallbacks. initDatabase() has to run before the lookups: it creates the DAOs, fills memberMap,
 * orgnizationMap, friendList, mobileCache and nickNameCache through refreshMembers(), registers a
 * listener that keeps friendList in step with LinkManManager, and registers a receiver that
 * refreshes myEnterCode. resolveName and resolveEnterInfo try a fixed order of sources (service
 * numbers, friend remarks, members, organizations, the bounded nameCache, public accounts, the
 * phone book, then nickname data) and fall back to a formatted number. release() drops the DAOs,
 * the listener, the receiver and nameCache, and clears the shared instance. Visibility, request
 * and staff-info calls each start a new thread and report through callbacks.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.ralreno.core.util.DialUtil;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtil;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.util.PhoneNumberFormatter;
import com.ralreno.oncon.application.LoginHelper;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.LinkManFriend;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.NickNameBean;
import com.ralreno.oncon.data.NickNameData;
import com.ralreno.oncon.data.Orgnization;
import com.ralreno.oncon.data.PersonBaseInfoData;
import com.ralreno.oncon.data.PersonEnterInfoData;
import com.ralreno.oncon.data.PersonInfoLoader;
import com.ralreno.oncon.data.PublicAccountNickNameData;
import com.ralreno.oncon.data.enterprisecontact.StaffInfo;
import com.ralreno.oncon.receiver.OnNotiReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 联系人管理类 缓存所有组联系人信息
 */
public class GroupDetailCache extends BaseController {

    /**
     * Read once when the class loads, so MyApplication.getInstance() must already return the
     * application at that point; it is appended to nickname results when attachNicknameSuffix is
     * true.
     */
    private static final String nickSuffix = MyApplication.getInstance().getString(R.string.nick_suffix);
    /**
     * Set by getInstance() and set back to null by release(); isInitialized() reports only whether
     * it is non-null.
     */
    private static GroupDetailCache instance = null;
    /**
     * Public and non-final, so reassigning it changes which number the lookups map to the fixed
     * message-center string.
     */
    public static String messageCenterNumber = "800";// 消息中心
    public static String serviceNumber = "901";// 服务通知
    /**
     * Shared monitor for the lazy set-up in getInstance(), getMyEnterCode(), getNameCache() and
     * getMobileLoader().
     */
    private final static Object lock = new Object();
    /**
     * memberDb, orgnizationDb and friendManager are created in initDatabase() and read by
     * refreshMembers(); release() nulls memberDb, friendDb and orgnizationDb but keeps
     * friendManager.
     */
    private MemberDao memberDb;
    private LocalContactDao friendDb;
    private OrgnizationDao orgnizationDb;
    private LinkManManager friendManager;

    // 成员信息，以号码为键
    public HashMap<String, ArrayList<MemberData>> memberMap;
    // 组织信息，以企业编码为键
    private HashMap<String, ArrayList<Orgnization>> orgnizationMap;
    // 号码对应手机号的缓存
    private HashMap<String, String> mobileCache;
    /**
     * Created lazily by getMobileLoader() for the account that is logged in at that moment, and
     * then kept for the life of this instance.
     */
    private MobileDao mobileLoader;

    /**
     * Replaced by each refreshMembers() and changed in place by friendListener; the name lookups
     * take the first entry whose mobile matches exactly.
     */
    private List<LinkManFriend> friendList;
    /**
     * Keyed by NickNameBean.mobile, emptied by each refreshMembers() and filled by
     * cacheNickName(); only fillEnterAbbreviation() reads it.
     */
    private HashMap<String, NickNameBean> nickNameCache ;
    /**
     * Set by refreshMembers(), by the enterprise-change broadcast, or lazily by getMyEnterCode()
     * while it is empty.
     */
    private String myEnterCode;
    /**
     * Cap used by cacheName(); once nameCache holds this many entries, one entry is removed before
     * each insert.
     */
    private static int maxCacheSize = 100;
    /**
     * Static and shared across instances. initDatabase() recreates it, release() nulls it, and
     * getNameCache() recreates it on demand.
     */
    private static HashMap<String, String> nameCache;
    /**
     * Guards refreshMembers() so that a call made while a refresh is in progress returns without
     * loading; it must exist before the first refresh, which initDatabase() ensures.
     */
    AtomicBoolean refreshing;
    OnNotiReceiver notiReceiver;
    LinkManManager.LinkManListener friendListener;

    /**
     * True from the first getInstance() until release(), whether or not initDatabase() has run.
     */
    public static boolean isInitialized() {
        return instance != null;
    }

    private GroupDetailCache(Context context) {
        super(context);
    }

    /**
     * Double-checked creation under lock; only the call that creates the instance uses its
     * context, and later calls ignore the argument.
     */
    public static GroupDetailCache getInstance(Context context) {
        if (null == instance) {
            synchronized (lock) {
                if (null == instance) {
                    instance = new GroupDetailCache(context);
                }
            }
        }
        return instance;
    }

    /**
     * Reads the enterprise code from preferences while the field is empty; if the preference is
     * also empty, every call reads it again.
     */
    private String getMyEnterCode() {
        if (TextUtils.isEmpty(myEnterCode)) {
            synchronized (lock) {
                if (TextUtils.isEmpty(myEnterCode)) {
                    myEnterCode = MyApplication.getInstance().mPreferencesMan.getEnterCode();
                }
            }
        }
        return myEnterCode;
    }

    /**
     * Makes a new empty map when release() has set the static field to null, so reads after
     * release find nothing instead of failing.
     */
    private HashMap<String, String> getNameCache() {
        if (null == nameCache) {
            synchronized (lock) {
                if (null == nameCache) {
                    nameCache = new HashMap<String, String>();
                }
            }
        }
        return nameCache;
    }

    /**
     * Order matters: the DAOs and friendManager must exist before refreshMembers() reads them, and
     * nickNameListener is assigned last, so lookups made before this method finishes pass a null
     * listener.
     */
    @Override
    public void initDatabase() {
        memberDb = new MemberDao(AccountSession.getInstance().getUsername());
        orgnizationDb = new OrgnizationDao(AccountSession.getInstance().getUsername());
        friendManager = new LinkManManager(context);
        Log.d("ContactController", "initDatabase");
        // An existing flag is kept across re-initialisation, so a refresh that is still running
        // keeps other refreshes out.
        if (null == refreshing) {
            refreshing = new AtomicBoolean(false);
        }
        refreshMembers();
        friendDb = LocalContactDao.getInstance(context);
        // Keeps friendList matched to LinkManManager events; each callback finds the first entry
        // whose mobile equals the event's mobile, ignoring case, and ignores null events.
        friendListener = new LinkManManager.LinkManListener() {

            @Override
            public void onFriendRemoved(LinkManFriend friend) {
                if (null == friend) {
                    return;
                }
                // Only the first matching entry is removed, so a second entry with the same mobile
                // stays in the list.
                LinkManFriend match = null;
                for (LinkManFriend f : friendList) {
                    if (f.mobile.equalsIgnoreCase(friend.mobile)) {
                        match = f;
                        break;
                    }
                }
                if (null != match) {
                    friendList.remove(match);
                }
            }

            @Override
            public void onFriendUpdated(LinkManFriend friend) {
                if (null == friend) {
                    return;
                }
                LinkManFriend match = null;
                for (LinkManFriend f : friendList) {
                    if (f.mobile.equalsIgnoreCase(friend.mobile)) {
                        match = f;
                        break;
                    }
                }
                if (null != match) {
                    // Only the remark is copied; the other fields of the stored friend are left as
                    // they were.
                    match.remark = friend.remark;
                }
            }

            @Override
            public void onFriendAdded(LinkManFriend friend) {
                if (null == friend) {
                    return;
                }
                LinkManFriend match = null;
                for (LinkManFriend f : friendList) {
                    if (f.mobile.equalsIgnoreCase(friend.mobile)) {
                        match = f;
                        break;
                    }
                }
                // A friend is added only if no entry with the same mobile exists, which keeps
                // duplicate mobiles out through this path.
                if (null == match) {
                    friendList.add(friend);
                }
            }

            @Override
            public void onFriendsLoaded(java.util.List<LinkManFriend> data) {
                if (null == data) {
                    return;
                }
                // Clears and refills the same list object instead of replacing it, so the lookup
                // loops that read friendList still see it.
                friendList.clear();
                friendList.addAll(data);
            }
        };

        // Registered on LinkManManager itself; release() removes the same listener object.
        LinkManManager.addListener(friendListener);

        notiReceiver = new OnNotiReceiver();
        // Updates the cached enterprise code whenever the app sends this action, so findMember()
        // and findPersonBaseInfo() prefer members of the new enterprise.
        notiReceiver.setListener("ONCON_MYENTER_CHANGEED", action -> {
            if ("ONCON_MYENTER_CHANGEED".equals(action)) {
                myEnterCode = MyApplication.getInstance().mPreferencesMan.getEnterCode();
            }
        });

        IntentFilter ift = new IntentFilter();
        ift.addAction("ONCON_MYENTER_CHANGEED");
        LoginHelper.registerLocalReceiver(context, notiReceiver, ift);
        // Every initialisation starts with an empty name cache, dropping names cached earlier.
        nameCache = new HashMap<String, String>();
        // Passed to nickname loads so that results arriving later are stored in nickNameCache;
        // update events are ignored.
        nickNameListener=new NickNameListener() {

            @Override
            public void onNickNameLoaded(NickNameBean nickNameBean) {
                cacheNickName(nickNameBean);
            }

            @Override
            public void onNickNameUpdate(String mobile, String name, String enterByName) {

            }
        };

    }

    @Override
    public void release() {
        memberDb = null;
        friendDb    =null;
        orgnizationDb = null;

        LinkManManager.removeListener(friendListener);

        // The receiver exists only if initDatabase() ran, so it is unregistered only in that case.
        if(notiReceiver != null) {
            LoginHelper.unregisterLocalReceiver(context, notiReceiver);
        }
        PersonInfoLoader.clear();
        LocalContactDao.release();
        if (null != nameCache) {
            nameCache.clear();
            nameCache = null;
        }
        instance = null;
    }

    /**
     * Returns the live map held by this object; each refresh replaces it, and it is null before
     * the first refresh.
     */
    public  HashMap<String, ArrayList<Orgnization>> getOrgnizationMap(){
        return orgnizationMap;
    }

    public void refreshMembers() {
        // compareAndSet lets one refresh run at a time; a concurrent call returns at once with the
        // old data.
        if (refreshing.compareAndSet(false, true)) {
            try {
                Log.d("ContactController", "refreshMembers");
                // If a load throws, the fields assigned before it hold new data and the later ones
                // keep their old values; the error is logged and the flag is reset in finally.
                memberMap = memberDb.getMemberMap();
                orgnizationMap = orgnizationDb.getOrgnizationMap();
                friendList = friendManager.getFriends();
                // mobileCache and nickNameCache start empty after every completed refresh.
                mobileCache = new HashMap<String, String>();
                myEnterCode = MyApplication.getInstance().mPreferencesMan.getEnterCode();
                nickNameCache = new HashMap<String, NickNameBean>();
            } catch (Throwable t) {
                Log.logException(t);
            } finally {
                refreshing.set(false);
            }
        }
    }

    /**
     * 返回该电话号码的性别
     *
     */
    public String getSex(String number) {
        // findMember() prefers the member in the current enterprise; a number with no member gives
        // "".
        MemberData member = findMember(number);
        if (null != member) {
            return member.sex;
        }
        return "";
    }

    /**
     * 返回该号码对应的手机号
     */
    public String getMobile(String number) {

        // Looks in three places: this in-memory map, then the MobileDao store, then a network
        // query made on the calling thread. A result found by the query is saved to both the store
        // and the map, but a miss is not cached, so the next call for that number queries again.
        if (mobileCache.containsKey(number)) {
            return mobileCache.get(number);
        }

        String mobile = getMobileLoader().getMobile(number);
        if (!TextUtils.isEmpty(mobile)) {
            mobileCache.put(number, mobile);
            return mobile;
        }

        ApiResponse res = (new EnterpriseRequest(context)).queryMobile(number);
        // Reads "mobile" only from a successful response whose data is a JSONObject that has that
        // key; otherwise the DAO result, which may be null or empty, is returned.
        if (res.isSuccess() && ((JSONObject) res.getData()).has("mobile")) {
            try {
                mobile = ((JSONObject) res.getData()).getString("mobile");
                if (!TextUtils.isEmpty(mobile)) {
                    getMobileLoader().saveMobile(number, mobile);
                    mobileCache.put(number, mobile);
                    return mobile;
                }
            } catch (Throwable e2) {
                Log.error(e2);
            }
        }
        return mobile;
    }

    /**
     * 判断该号码是否存在组织信息
     */
    public boolean hasOrgnization(String number) {
        // True only when the map holds a non-empty list under exactly this key; an empty key or a
        // map not yet loaded gives false.
        if (TextUtils.isEmpty(number)) {
            return  false;
        }
        if (null == orgnizationMap) {
            return false;
        }
        if (orgnizationMap.containsKey(number)) {
            List<Orgnization> data = orgnizationMap.get(number);
            if (null != data && data.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both flags false: the nickname step looks up StringUtil.formatMobile(mobile) and adds no
     * suffix.
     */
    public PersonEnterInfoData getPersonEnterInfo(String mobile, String enterCode) {
        return resolveEnterInfo(mobile, enterCode, false, false);
    }

    /**
     * 查找号码对应的成员，优先返回当前企业中的成员
     */
    private MemberData findMember(String number) {
        // With one candidate, that candidate is returned; with several, the first whose enter_code
        // equals the current enterprise code wins, otherwise the first in the list. Example: [A in
        // e1, B in e2] gives B when the current code is e2, and A when it is e3.
        List<MemberData> memList = memberMap.get(number);
        if (memList == null || memList.size() == 0) {
            return null;
        }
        if (memList.size() == 1) {
            return memList.get(0);
        }
        // The preference read happens only when there is more than one candidate to choose
        // between.
        String curEnterCode = getMyEnterCode();
        MemberData defaultMember = null;
        for (MemberData mem : memList) {
            if (defaultMember == null) {
                defaultMember = mem;
            }
            if (mem.enter_code.equals(curEnterCode)) {
                return mem;
            }
        }
        return defaultMember;
    }

    /**
     * Both branches return a result holding only the member's name, so a non-null result depends
     * only on whether findMember() finds a member.
     */
    private PersonBaseInfoData findPersonBaseInfo(String number) {
        MemberData memberData = findMember(number);
        if (null == memberData) {
            return null;
        }
        String curEnterCode = getMyEnterCode();
        PersonBaseInfoData rst=new PersonBaseInfoData();
        if (!TextUtils.equals(memberData.enter_code, curEnterCode)) {
            List<Orgnization> orgnization = orgnizationMap.get(memberData.enter_code);
            if (null != orgnization && orgnization.size() > 0
                    && !TextUtils.isEmpty(orgnization.get(0).real_name)) {
                rst.name =memberData.name;

                return rst;
            }
        }
        rst.name =memberData.name;

        return rst;
    }

    /**
     * 判断是否为联系人
     */
    public static boolean isContact(String number) {
        // Passes loadEnterprise true, so member records are checked after the phone book.
        return isKnownContact(number, true);
    }

    /**
     * The DAO is bound to the username at first use and is not rebuilt when the account changes
     * later in this instance's life.
     */
    private MobileDao getMobileLoader() {
        if (null == mobileLoader) {
            synchronized (lock) {
                if (null == mobileLoader) {
                    mobileLoader = new MobileDao(
                            AccountSession.getInstance().getUsername());
                }
            }
        }
        return mobileLoader;
    }

    /**
     * An empty enterCode makes resolveEnterInfo() skip its MemberNameCache step.
     */
    public String getDisplayName(String number) {
        return getDisplayNameWithEnter(number, "");
    }

    public PersonEnterInfoData getEnterInfo(String number) {
        return resolveEnterInfo(number, "", false, false);
    }


    /**
     * Joins the name and the enterprise name with "@": "Li" with "Acme" gives "Li@Acme"; when the
     * enterprise name is empty the plain name is returned.
     */
    public String getDisplayNameWithEnter(String number, String enterCode) {
        PersonEnterInfoData entInfo = resolveEnterInfo(number, enterCode, false, false);
        String name = entInfo.name;
        String enterName= entInfo.getEnterName4IM();
        if (!TextUtils.isEmpty(enterName)) {
            name=name+"@"+enterName;
        }
        return name;
    }

    /**
     * 获取显示名称
     */
    public String getContactName(String number) {
        // Shorter than resolveName(): it checks the service numbers, friend remarks, members and
        // nameCache, and returns "" when none match or anything throws, never a formatted number.
        String name = "";
        try {
            if (TextUtils.isEmpty(number)) {
                return name;
            }
            if (messageCenterNumber.equals(number)) {
                name = context.getString(R.string.messageCenter_2);
                return name;
            }
            if (com.ralreno.core.util.AppConfig.FEEDBACK_NUMBER.equals(number)) {
                name = context.getString(R.string.feedback);
                return name;
            }
            if (serviceNumber.equals(number)) {
                name = context.getString(R.string.messageCenter_4);
                return name;
            }

            // The first friend whose mobile equals the number exactly ends the search, even if the
            // remark is empty.
            for (LinkManFriend friend : friendList) {
                if (number.equals(friend.mobile)) {
                    name = friend.remark;
                    return name;
                }
            }

            PersonBaseInfoData memberData = findPersonBaseInfo(number);
            if (null != memberData) {
                name = memberData.name;
                return name;
            }
            name = getNameCache().get(number);
            if (!TextUtils.isEmpty(name)) {
                return name;
            }

        } catch (Exception e) {
            Log.error( e);
        }

        return "";
    }


    /**
     * Writes to nameCache directly rather than through getNameCache(), so it needs
     * initDatabase() to have run.
     */
    private void cacheName(String number, String name) {
        // HashMap has no insertion order, so the entry removed is whichever key iteration gives
        // first, not the oldest. The removal also happens when the key is already present, so at
        // 100 entries re-caching a number can push out another entry.
        if (nameCache.size() >= maxCacheSize) {
            nameCache.remove(nameCache.keySet().iterator().next());
        }
        nameCache.put(number, name);
    }


    /**
     * 获取显示名称
     */
    public String resolveName(String number, boolean realNameOnly, boolean attachNicknameSuffix) {

        // Empty input returns ""; exceptions and sources that give nothing fall through to the
        // formatted-number result at the end.
        String name = "";
        try {
            if (TextUtils.isEmpty(number)) {
                return name;
            }
            if (messageCenterNumber.equals(number)) {
                name = context.getString(R.string.messageCenter_2);
                return name;
            }
            if (com.ralreno.core.util.AppConfig.FEEDBACK_NUMBER.equals(number)) {
                name = context.getString(R.string.feedback);
                return name;
            }

            if (serviceNumber.equals(number)) {
                name = context.getString(R.string.messageCenter_4);
                return name;
            }

            // A friend match returns the remark as it is, even when empty, and ends the search
            // before member and phone-book lookups.
            for (LinkManFriend friend : friendList) {
                if (number.equals(friend.mobile)) {
                    return friend.remark;
                }
            }
            PersonBaseInfoData memberData = findPersonBaseInfo(number);
            if (null != memberData) {
                return memberData.name;
            }
            // Matches only when one of the organizations listed under this key has enter_code
            // equal to the number itself, so enterprise codes resolve to real_name.
            List<Orgnization> orgnization = orgnizationMap.get(number);
            if (null != orgnization && orgnization.size() > 0) {
                for (Orgnization org : orgnization) {
                    if (org.enter_code.equals(number)) {
                        name = org.real_name;
                        return name;
                    }
                }
            }

            // nameCache holds names found earlier through the public-account and phone-book steps.
            name = getNameCache().get(number);
            if (!TextUtils.isEmpty(name)) {
                return name;
            }

            // 公众号
            if (number.startsWith("gz")) {
                // For "gz" numbers a found name is cached; otherwise the number itself is
                // returned, and the phone-book and nickname steps are skipped.
                name = PublicAccountNickNameData.getInstance().loadNickNameEverDay(number, null);
                if (!TextUtils.isEmpty(name)) {
                    cacheName(number, name);
                    return name;
                }
                return number;
            }

            // The phone book is read only with READ_CONTACTS granted and only while friendDb
            // exists (after initDatabase(), before release()).
            if (DialUtil.hasPermission(context, android.Manifest.permission.READ_CONTACTS)) {
                // 电话本
                if (null != friendDb) {
                    // Builds alternative forms of the number to compare with each phone-book
                    // entry. For country code "0086", "00861380000" gives localNumber "1380000" and
                    // plusNumber "+861380000". replaceFirst removes the first occurrence of the code
                    // anywhere in the number, not only at the start.
                    String mobile_number = StringUtil.trimNumber(number);
                    // findByNumber gives candidate entries; each is checked against four forms of
                    // the number and only an exact string match counts.
                    List<FriendData> friends = friendDb.findByNumber(mobile_number);
                    if (null != friends && friends.size() > 0) {
                        for (FriendData friend : friends) {
                            String localNumber = "";
                            String plusNumber = "";
                            String friendNumberWithZero = "";
                            // With country code "00254" the local form gets a leading 0:
                            // "00254712" becomes "0712", which matches a stored "0712", or a
                            // stored "712" through friendNumberWithZero.
                            if ("00254".equals(AccountSession.getInstance().getCountryCode())) {
                                localNumber = "0" + number.replaceFirst(AccountSession.getInstance().getCountryCode(), "");
                            } else {
                                localNumber = number.replaceFirst(AccountSession.getInstance().getCountryCode(), "");
                            }
                            plusNumber = number;
                            if (number.startsWith("00")) {
                                // Only the first "00" is changed: "0086138" becomes "+86138".
                                plusNumber = number.replaceFirst("00", "+");
                            }
                            friendNumberWithZero = "0" + StringUtil.trimNumber(friend.mobile);
                            // The name of the first entry that matches is cached under the number
                            // as given and returned.
                            if (number.equals(friend.mobile) || localNumber.equals(friend.mobile) || localNumber.equals(friendNumberWithZero) || plusNumber.equals(friend.mobile)) {
                                cacheName(number, friend.name);
                                return friend.name;
                            }

                        }
                    }
                }
            }

            // realNameOnly looks up the nickname under the number as given, otherwise under
            // StringUtil.formatMobile(number); a non-blank name is stored in nickNameCache and
            // returned, with nickSuffix added when attachNicknameSuffix is true.
            if (realNameOnly) {
                NickNameBean nickNameBean = NickNameData.getInstance().loadNickNameEverDay(number, nickNameListener);
                if (null != nickNameBean) {
                    if (!StringUtil.isBlank(nickNameBean.name)) {
                        cacheNickName(nickNameBean);
                        return attachNicknameSuffix ? (nickNameBean.name+ nickSuffix) : nickNameBean.name;
                    }
                }
            } else {
                NickNameBean nickNameBean = NickNameData.getInstance().loadNickNameEverDay(StringUtil.formatMobile(number), nickNameListener);
                if (null != nickNameBean) {
                    if (!StringUtil.isBlank(nickNameBean.name)) {
                        cacheNickName(nickNameBean);
                        return attachNicknameSuffix ? (nickNameBean.name+ nickSuffix) : nickNameBean.name;
                    }
                }
            }
        } catch (Exception e) {
            Log.error( e);
        }
        // Fallback for all other cases, including exceptions: the number is normalized and then
        // formatted.
        return PhoneNumberFormatter.format(PhoneNumberFormatter.normalize(number));
    }


    /**
     * 获取显示名称
     */
    public String getShortName(String number) {

        return resolveName(number, false, false);
    }

    public interface StatusCallback {
        public static final int STATUS_HIDDEN = 0;
        public static final int STATUS_VISIBLE = 1;
        public static final int STATUS_UNKNOWN = 2;

        void onStatus(int status);
    }

    /**
     * A phone-book contact gives HIDDEN at once on the calling thread; otherwise the first member
     * record from a new MemberDao is checked on a background thread, and a number with no record
     * gives HIDDEN. The callback can therefore arrive on either thread.
     */
    public void checkVisibility(final String number, final StatusCallback callback) {
        if (LocalContactDao.getInstance(MyApplication.getInstance()).exists(number)) {
            if (null != callback) {
                callback.onStatus(StatusCallback.STATUS_HIDDEN);
            }
            return;
        } else {
            List<MemberData> data = (new MemberDao(AccountSession.getInstance().getUsername())).findByMobile(number);
            if (null != data && data.size() > 0) {
                checkMemberVisibility(data.get(0), callback);
                return;
            }
        }
        if (null != callback) {
            callback.onStatus(StatusCallback.STATUS_HIDDEN);
        }
    }

    public void checkMemberVisibility(final MemberData memberData, final StatusCallback callback) {
        // A new thread per call. The server value "0" means HIDDEN and any other value VISIBLE;
        // without a usable response, the local visible field decides, with empty or "0" as HIDDEN.
        // An exception ends the thread without calling the callback.
        new Thread() {
            @Override
            public void run() {
                EnterpriseRequest sreq = new EnterpriseRequest(context);
                ApiResponse res = sreq.queryVisible(memberData.enter_code, memberData.mobile);
                try {
                    if (res.isSuccess() && null != res.getData() && res.getData() instanceof JSONObject && ((JSONObject) res.getData()).has("visible")) {
                        if ("0".equals(((JSONObject) res.getData()).getString("visible"))) {
                            if (null != callback) {
                                callback.onStatus(StatusCallback.STATUS_HIDDEN);
                            }
                        } else {
                            if (null != callback) {
                                callback.onStatus(StatusCallback.STATUS_VISIBLE);
                            }
                        }
                    } else {
                        // 接口未返回时使用本地的可见性
                        if (TextUtils.isEmpty(memberData.visible) || "0".equals(memberData.visible)) {
                            if (null != callback) {
                                callback.onStatus(StatusCallback.STATUS_HIDDEN);
                            }
                        } else {
                            if (null != callback) {
                                callback.onStatus(StatusCallback.STATUS_VISIBLE);
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        }.start();
    }

    public void sendRequest(final MemberData memberData, final String selfEnterCode, final RequestCallbacks.FinishListener listener) {
        // The listener receives the raw response on the background thread, whether or not the
        // request succeeded.
        new Thread() {
            @Override
            public void run() {
                EnterpriseRequest sreq = new EnterpriseRequest(context);
                ApiResponse res = sreq.submitRequest(memberData.enter_code, memberData.mobile, selfEnterCode);
                if (null != listener) {
                    listener.finish(res);
                }
            }
        }.start();
    }

    /**
     * Static and builds its own DAOs from MyApplication and AccountSession, so it works without
     * this instance; the phone book is checked first and member records only when loadEnterprise
     * is true.
     */
    public static boolean isKnownContact(String number, boolean loadEnterprise) {
        if (LocalContactDao.getInstance(MyApplication.getInstance()).exists(number)) {
            return true;
        } else {
            if (loadEnterprise) {
                List<MemberData> data = (new MemberDao(AccountSession.getInstance().getUsername())).findByMobile(number);
                if (null != data && data.size() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public interface StaffInfoCallback {
        void onStaffInfo(StaffInfo staffInfo);
    }

    public void loadStaffInfo(final MemberData memberData, final StaffInfoCallback callback) {
        // The callback runs only for a successful response carrying a StaffInfo; in every other
        // case nothing is called, so a caller cannot tell failure from a reply still pending.
        new Thread() {
            @Override
            public void run() {
                StaffRequest sreq = new StaffRequest(context);
                ApiResponse res = sreq.queryStaffInfo(memberData.mobile, memberData.enter_code);
                try {
                    if (res.isSuccess() && null != res.getData() && res.getData() instanceof StaffInfo) {
                        if (null != callback) {
                            callback.onStaffInfo((StaffInfo) res.getData());
                        }
                    }
                } catch (Exception e) {

                }
            }
        }.start();
    }

    private PersonEnterInfoData resolveEnterInfo(String mobile, String enterCode, boolean realNameOnly, boolean attachNicknameSuffix) {
        // Starts with the normalized number as the name, so the final formatting step turns an
        // unresolved number into its display form.
        PersonEnterInfoData rst=new PersonEnterInfoData();
        rst.mobile=mobile;
        rst.name = PhoneNumberFormatter.normalize(mobile);
        try {
            if (TextUtils.isEmpty(mobile)) {
                return rst;
            }
            if (messageCenterNumber.equals(mobile)) {
                rst.name = context.getString(R.string.messageCenter_2);
                return rst;
            }
            if (com.ralreno.core.util.AppConfig.FEEDBACK_NUMBER.equals(mobile)) {
                rst.name = context.getString(R.string.feedback);
                return rst;
            }
            if (serviceNumber.equals(mobile)) {
                rst.name = context.getString(R.string.messageCenter_4);
                return rst;
            }

            // A friend match uses the remark, and looks up the enterprise abbreviation only when
            // the number has no member record.
            for (LinkManFriend friend : friendList) {
                if (mobile.equals(friend.mobile)) {
                    rst.name = friend.remark;
                    MemberData member = findMember(mobile);
                    if (null == member) {
                        fillEnterAbbreviation(rst);
                    }
                    return rst;
                }
            }
            PersonBaseInfoData memberData = findPersonBaseInfo(mobile);
            if (null != memberData) {
                rst.name = memberData.name;
                return rst;
            }
            // As in resolveName(), this matches only when the number is itself the enter_code of
            // one of the organizations stored under it.
            List<Orgnization> orgnization = orgnizationMap.get(mobile);
            if (null != orgnization && orgnization.size() > 0) {
                for (Orgnization org : orgnization) {
                    if (org.enter_code.equals(mobile)) {
                        rst.name = org.real_name;
                        return rst;
                    }
                }
            }

            // A cached name also gets the enterprise abbreviation, from nickNameCache or from a
            // nickname load.
            String name = getNameCache().get(mobile);
            if (!TextUtils.isEmpty(name)) {
                rst.name = name;
                fillEnterAbbreviation(rst);
                return rst;
            }

            // 公众号
            //如果是以gz开头就从库中获取，没有显示固定名称
            if (mobile.startsWith("gz")) {
                // An unresolved "gz" number keeps its raw value, not formatted, because it returns
                // before the final formatting step.
                name = PublicAccountNickNameData.getInstance().loadNickNameEverDay(mobile, null);
                if (TextUtils.isEmpty(name)) {
                    rst.name = mobile;
                    return rst;
                }
                cacheName(mobile, name);
                rst.name = name;
                return rst;
            }

            if (DialUtil.hasPermission(context, android.Manifest.permission.READ_CONTACTS)) {
                // 电话本
                if (null != friendDb) {
                    String mobile_number = com.ralreno.core.util.StringUtil.trimNumber(mobile);
                    // Same four-form comparison as in resolveName(); the first matching entry's
                    // name is cached and returned.
                    List<FriendData> friends = friendDb.findByNumber(mobile_number);
                    if (null != friends && friends.size() > 0) {
                        for (FriendData friend : friends) {
                            String localNumber = "";
                            String plusNumber = "";
                            String friendNumberWithZero = "";
                            if ("00254".equals(AccountSession.getInstance().getCountryCode())) {
                                localNumber = "0" + mobile.replaceFirst(AccountSession.getInstance().getCountryCode(), "");
                            } else {
                                localNumber = mobile.replaceFirst(AccountSession.getInstance().getCountryCode(), "");
                            }
                            plusNumber = mobile;
                            if (mobile.startsWith("00")) {
                                plusNumber = mobile.replaceFirst("00", "+");
                            }
                            friendNumberWithZero = "0" + com.ralreno.core.util.StringUtil.trimNumber(friend.mobile);
                            if (mobile.equals(friend.mobile) || localNumber.equals(friend.mobile) || localNumber.equals(friendNumberWithZero) || plusNumber.equals(friend.mobile)) {
                                rst.name = friend.name;
                                cacheName(mobile, rst.name);
                                return rst;
                            }
                        }
                    }
                }
            }

            // 格式：名称@企业简称@企业名称@企业编码
            if (!TextUtils.isEmpty(enterCode)) {
                String name4IM = com.ralreno.oncon.app.im.data.MemberNameCache.getInstance().getName(mobile, enterCode, null);
                if (!TextUtils.isEmpty(name4IM)) {
                    if (name4IM.indexOf("@") > -1) {
                        // The limit -1 keeps empty fields, and the string contains "@", so index 1
                        // always exists. Example: "Li@AC@Acme@1001" gives name Li, abbreviation
                        // AC, enterprise name Acme and code 1001; "@AC" gives the formatted mobile
                        // as the name and AC as the abbreviation.
                        String[] name4IMS = name4IM.split("@", -1);
                        rst.name = TextUtils.isEmpty(name4IMS[0]) ? PhoneNumberFormatter.format(mobile) : name4IMS[0];
                        rst.enter_abbreviation=name4IMS[1];
                        rst.enter_name=name4IMS.length > 2 ? name4IMS[2] : "";
                        rst.enter_code=name4IMS.length > 3 ? name4IMS[3] : "";
                    } else {
                        rst.name = name4IM;
                    }
                    return rst;
                }
            }

            // A nickname result also sets enter_abbreviation from getEnterByName(); realNameOnly
            // picks the raw or the formatMobile key, as in resolveName().
            NickNameBean nickNameBean = null;
            if (realNameOnly) {
                nickNameBean = NickNameData.getInstance().loadNickNameEverDay(mobile, nickNameListener);
                if (null != nickNameBean) {
                    if (!TextUtils.isEmpty(nickNameBean.getName())) {
                        cacheNickName(nickNameBean);
                        rst.name = attachNicknameSuffix ? (nickNameBean.getName()+ nickSuffix) : nickNameBean.getName();
                        rst.enter_abbreviation=nickNameBean.getEnterByName();
                        return rst;
                    }
                }
            } else {
                nickNameBean = NickNameData.getInstance().loadNickNameEverDay(com.ralreno.core.util.StringUtil.formatMobile(mobile), nickNameListener);
                if (null != nickNameBean) {
                    if (!TextUtils.isEmpty(nickNameBean.getName())) {
                        cacheNickName(nickNameBean);
                        rst.name = attachNicknameSuffix ? (nickNameBean.getName() + nickSuffix) : nickNameBean.getName();
                        rst.enter_abbreviation=nickNameBean.getEnterByName();
                        return rst;
                    }
                }
            }
        } catch (Exception e) {
            Log.error(e);
        }
        // Reached when no step returned or one threw; whatever rst.name holds at that point, the
        // normalized number or a name set before the exception, is formatted.
        rst.name= PhoneNumberFormatter.format(rst.name);
        return rst;
    }

    /**
     * Uses nickNameCache first, then a synchronous nickname load whose result is cached; when both
     * give nothing, enter_abbreviation is left unchanged.
     */
    private void fillEnterAbbreviation(PersonEnterInfoData rst) {
        NickNameBean bufNick=nickNameCache.get(rst.mobile);
        if (null!=bufNick) {
            rst.enter_abbreviation = bufNick.getEnterByName();
        }else{
            NickNameBean nickNameBean = NickNameData.getInstance().loadNickNameEverDay(rst.mobile, nickNameListener);
            if (null != nickNameBean) {
                cacheNickName(nickNameBean);
                rst.enter_abbreviation = nickNameBean.getEnterByName();
            }
        }
    }

    /**
     * Null until the end of initDatabase(), so nickname loads made earlier register no listener.
     */
    NickNameListener nickNameListener;

    /**
     * Any Throwable, such as a null bean or a map not yet created, is logged and the bean is not
     * cached.
     */
    private void cacheNickName(NickNameBean nickNameBean){
        try{
            nickNameCache.put(nickNameBean.mobile,nickNameBean);
        }catch (Throwable e){
            Log.error(e);
        }
    }
}
