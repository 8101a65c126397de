/*
 * Stores app settings in one SharedPreferences file and exposes them mostly as getter and setter
 * pairs, each of which builds a key and reads or writes the shared prefs instance directly. Keys
 * come in several kinds: plain device-wide names, per-account names built as userPrefix() plus ":"
 * and the name, names encoded as a whole by scopedKey(), and names extended with a caller-supplied
 * suffix, app id, URL or the current enter code. A few values pass through CipherUtil or
 * PatternCipher before storage and are decoded on read. Most setters write with commit(), some
 * with apply(), and setEnterCode also notifies analytics and broadcasts an intent. getLocationRule
 * parses a stored JSON rule and, when today lies inside the rule's period, overrides its daily
 * window and interval from a matching exception date or, failing that, a matching weekday.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralreno.analytics.AnalyticsAgent;
import com.ralreno.core.util.AppConfig;
import com.ralreno.core.util.CipherUtil;
import com.ralreno.core.util.CodecUtil;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.LanguageConfig;
import com.ralreno.core.util.PatternCipher;
import com.ralreno.core.util.StringUtil;
import com.ralreno.core.util.TimeUtil;
import com.ralreno.onloc.receiver.LocationRule;
import com.ralreno.oncon.application.LoginHelper;
import com.ralreno.oncon.update.VersionUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 本地化偏好管理类
 */
public class PreferencesManager {

	/**
	 * 保存信息的文件名
	 */
	public static final String PREF_FILE_NAME = "onloc.pref";
	/**
	 * Passed with PREF_FILE_NAME to the helper constructor; the helper's onUpgrade here only
	 * re-runs onCreate, so there is no per-version migration logic to keep in step with this
	 * number.
	 */
	public static final int PREF_VERSION = 1;

	/**
	 * Kept for the manager's lifetime; it is the source of the single SharedPreferences instance
	 * that every accessor below reads and writes.
	 */
	private PreferencesHelper helper;
	/**
	 * Assigned once in the constructor from the helper, after the helper exists; all keys of every
	 * kind live in this one file, so any two methods that build the same key string read and write
	 * the same entry.
	 */
	private SharedPreferences prefs = null;


	/**
	 * Used exactly as written, leading space included; it is not combined with userPrefix(), so
	 * the flag is shared by every account on the device, and editing the string would orphan the
	 * stored value.
	 */
	private String registerArcSoftFaceSdkKey = " RegisterArcSoftFaceSDK";

	/**
	 * Same rules as the key above: used verbatim and not account-scoped, so one face-registration
	 * flag serves all accounts.
	 */
	private String registerFaceKey = " IsRegisterFace";

	/**
	 * Each construction builds a new helper over the same named file, so several managers created
	 * from different contexts still see the same stored data.
	 */
	public PreferencesManager(final Context c) {
		helper = new PreferencesHelper(c);
		prefs = helper.getPreferences();
	}

	/** 当前帐户前缀，后面直接拼接未加密的键名 */
	private static String userPrefix() {
		// Recomputed on every call from the current session user, so switching accounts redirects
		// all per-account keys at once; values written under the previous user stay in the file
		// untouched.
		String str = StringUtil.normalize(AccountSession.getInstance().getUsername());
		// Only the username part is encoded, so the ":" and setting name appended by callers stay
		// readable, giving keys like "<encoded user>:skin"; toggling ENCRYPT_ENABLED changes every
		// per-account key and leaves values saved under the other setting unreached.
		if(AppConfig.ENCRYPT_ENABLED) {
			str = CodecUtil.encodeToString(str.getBytes());
		}
		return str;
	}

	/** 帐户与键名整体参与加密 */
	private static String scopedKey(String key) {
		// Unlike userPrefix(), the setting name is encoded together with the user. With
		// ENCRYPT_ENABLED off, scopedKey("X") yields "user:X", the same as userPrefix() + ":X";
		// with it on the two differ, so a value must always be read through the same key builder
		// that wrote it.
		String str = StringUtil.normalize(AccountSession.getInstance().getUsername()) + ":" + key;
		if(AppConfig.ENCRYPT_ENABLED) {
			str = CodecUtil.encodeToString(str.getBytes());
		}
		return str;
	}


	/**
	 * Decrypts with the app-wide CIPHER_KEY; it is the read-side counterpart of encryptValue and
	 * must use the same key to recover what was written.
	 */
	private static String decryptValue(String value){
		return CipherUtil.decrypt(value, AppConfig.CIPHER_KEY);
	}
	private static String encryptValue(String value){
		return CipherUtil.encrypt(value, AppConfig.CIPHER_KEY);
	}

	/**
	 * preference帮助类
	 */
	private class PreferencesHelper extends SharedPrefsHelper {

		public PreferencesHelper(Context context, String prefFileName,
				int prefVersion) {
			super(context, prefFileName, prefVersion);
		}

		public PreferencesHelper(Context context) {
			this(context, PREF_FILE_NAME, PREF_VERSION);
		}

		/**
		 * Writes the installation flag straight to the passed prefs with a synchronous commit,
		 * independent of the manager's own prefs field.
		 */
		@Override
		public void onCreate(SharedPreferences prefs) {
			// 初次运行标志
			prefs.edit().putBoolean("installation", true).commit();
		}

		@Override
		public void onUpgrade(SharedPreferences prefs, int oldVersion,
				int newVersion) {
			// An upgrade is handled exactly like a first creation, so the installation flag is
			// written again after a version change.
			onCreate(prefs); // 创建时做的事情
		}
	}

	/**
	 * Returns a constant and reads nothing from the stored preferences.
	 */
	public int getDbVersion(){
		return 1;
	}
	
	public boolean isAutoLogin() {
		// Device-wide key, not scoped by account, so every user on the device shares this
		// auto-login setting; defaults to false when never written.
		return prefs.getBoolean("autoLogin", false);
	}

	public void setAutoLogin(final boolean on) {
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("autoLogin", on);
		// commit() writes to disk synchronously on the calling thread before returning, so a later
		// read from a fresh process already sees the new value.
		editor.commit();
	}

	public boolean is3g() {
		// Defaults to true, so an unset device reads as allowed until set3g(false) is stored.
		return prefs.getBoolean("3g", true);
	}

	public void set3g(final boolean on) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("3g", on);
		editor.commit();
	}

	public boolean isAutoUpdate() {
		return prefs.getBoolean("autoUpdate", true);
	}

	public void setAutoUpdate(final boolean autoUpdate) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("autoUpdate", autoUpdate);
		edit.commit();
	}

	/**是否自动播放视频*/
	public boolean isAutoPlayVideo() {
		// Per-account key: with user "u" and encoding off it is "u:autoPlayVideo"; a new account
		// reads the default true until it saves its own value.
		return prefs.getBoolean(userPrefix() + ":autoPlayVideo", true);
	}

	public void setAutoPlayVideo(final boolean autoPlayVideo) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(userPrefix() + ":autoPlayVideo", autoPlayVideo);
		edit.commit();
	}



	public String getTakeTime() {
		// The value is a string, not a number; an unset value reads as "1".
		return prefs.getString("takeTime", "1");
	}

	public void setTakeTime(final String takeTime) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString("takeTime", takeTime);
		edit.commit();
	}

	public String getStorage() {
		return prefs.getString(userPrefix() + ":storage", "");
	}

	public void setStorage(final String userInfo) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString(userPrefix() + ":storage", userInfo);
		edit.commit();
	}

	public String getSkin() {
		return prefs.getString(userPrefix() + ":skin", "");
	}

	public void setSkin(final String data) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString(userPrefix() + ":skin", data);
		edit.commit();
	}

	public String getSkinTime() {
		return prefs.getString(userPrefix() + ":skinTime", "");
	}

	public void setSkinTime(final String data) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString(userPrefix() + ":skinTime", data);
		edit.commit();
	}

	public boolean isShowReg() {
		// The default comes from AppConfig, so an unset device follows the build's configuration
		// while a stored value overrides it.
		return prefs.getBoolean("showReg", AppConfig.SHOW_REG_DEFAULT);
	}

	public void setShowReg(final boolean showReg) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("showReg", showReg);
		edit.commit();
	}

	public String getJumpUrl() {
		return prefs.getString("jumpUrl", "");
	}

	public void setJumpUrl(final String jumpUrl) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString("jumpUrl", jumpUrl);
		edit.commit();
	}

	public boolean isShowFindPwd() {
		return prefs.getBoolean("showFindPwd", AppConfig.SHOW_FIND_PWD_DEFAULT);
	}
	
	public void setShowFindPwd(final boolean showFindPwd) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("showFindPwd", showFindPwd);
		edit.commit();
	}

	/**是否显示升级提示*/
	public boolean isShowUpdate() {
		return prefs.getBoolean("isshowupdate", true);
	}

	public void setShowUpdate(final boolean isshowupdate) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("isshowupdate", isshowupdate);
		edit.commit();
	}

	public int getConfFilterType() {
		// Per-account int; unset reads as 0.
		return prefs.getInt(userPrefix() + ":ConfFilterType", 0);
	}

	public void setConfFilterType(int confFilterType) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(userPrefix() + ":ConfFilterType", confFilterType);
		// apply() updates the in-memory map at once and writes to disk in the background, so an
		// immediate getConfFilterType() returns the new value even before the file is written.
		edit.apply();
	}

	public boolean isConfCameraOpen() {
		return prefs.getBoolean(userPrefix() + ":ConfCameraOpen", false);
	}

	public void setConfCameraOpen(boolean isOpen) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(userPrefix() + ":ConfCameraOpen", isOpen);
		edit.commit();
	}

	public boolean isConfMicOpen() {
		return prefs.getBoolean(userPrefix() + ":ConfMicOpen", false);
	}

	public void setConfMicOpen(boolean isOpen) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(userPrefix() + ":ConfMicOpen", isOpen);
		edit.commit();
	}

	public boolean isConfSipOpen() {
		// Unlike the camera and microphone flags, this one defaults to true when unset.
		return prefs.getBoolean(userPrefix() + ":ConfSipOpen", true);
	}

	public void setConfSipOpen(boolean isOpen) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(userPrefix() + ":ConfSipOpen", isOpen);
		edit.commit();
	}

	public int getConfSipCodec() {
		// The unset default comes from AppConfig rather than a literal in this class.
		return prefs.getInt(userPrefix() + ":ConfSipCodec", AppConfig.CONF_SIP_CODEC_DEFAULT);
	}

	public void setConfSipCodec(int confSipCodec) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(userPrefix() + ":ConfSipCodec", confSipCodec);
		edit.commit();
	}

	public String getContactsUpdateVersion() {
		return prefs.getString(userPrefix() + ":ContactsUpdateVersion", "");
	}

	public void setContactsUpdateVersion(String contactsUpdateVersion) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString(userPrefix() + ":ContactsUpdateVersion", contactsUpdateVersion);
		// Written with apply(), so the new version is visible to reads immediately but persisted
		// asynchronously.
		edit.apply();
	}

	public boolean isRotateAble() {
		// The unset default comes from AppConfig; a stored per-account value takes precedence.
		return prefs.getBoolean(userPrefix() + ":RotateAble", AppConfig.ROTATE_ABLE_DEFAULT);
	}

	public void setRotateAble(boolean on) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(userPrefix() + ":RotateAble", on);
		edit.commit();
	}

	public boolean isImmersive() {
		return prefs.getBoolean(userPrefix() + ":Immersive", false);
	}

	public void setImmersive(boolean isImmersive) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(userPrefix() + ":Immersive", isImmersive);
		edit.commit();
	}

	public boolean isNoRtpTransmit() {
		return prefs.getBoolean(userPrefix() + ":NoRtpTransmit", false);
	}

	public void setNoRtpTransmit(boolean isNoRtpTransmit) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(userPrefix() + ":NoRtpTransmit", isNoRtpTransmit);
		edit.commit();
	}

	public String getEnterCode() {
		// Unset reads as "9999", which setEnterCode compares against; use getEnterCodeRaw to tell
		// an unset value from one explicitly stored.
		return prefs.getString(userPrefix() + ":enter_code", "9999");
	}

	public String getEnterCodeRaw() {
		// Same entry as getEnterCode but with "" as the default, so "" here means nothing was ever
		// stored for this account.
		return prefs.getString(userPrefix() + ":enter_code", "");
	}

	public void setEnterCode(String enterCode) {
		// Compares against the value with its default, so when nothing is stored,
		// setEnterCode("9999") returns here: nothing is written, hasShowEnterReg is not reset and
		// no broadcast is sent.
		if (getEnterCode().equals(enterCode)) {
			return;
		}
		// Moving to "9999" from any other code resets the enter-registration flag before the new
		// code is saved.
		if ("9999".equals(enterCode)) {
			setHasShowEnterReg(false);
		}
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString(userPrefix() + ":enter_code", enterCode);
		// commit() finishes the write before analytics and the broadcast run, so receivers that
		// call getEnterCode() already see the new code.
		edit.commit();
		AnalyticsAgent.setEnterCode(enterCode);
		// Sent after every real change, including changes to "9999"; unchanged codes never reach
		// this point.
		LoginHelper.sendBroadcast(new Intent("ONCON_MYENTER_CHANGEED"));
	}

	public String getEmpId() {
		return prefs.getString(userPrefix() + ":emp_id", "");
	}

	public void setEmpId(String empId) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString(userPrefix() + ":emp_id", empId);
		edit.commit();
	}

	public String getEnterName() {
		return prefs.getString(userPrefix() + ":enter_name", "");
	}

	public void setEnterName(String enterName) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString(userPrefix() + ":enter_name", enterName);
		edit.commit();
	}

	public boolean isEnterCallOpen() {
		// The key embeds the current enter code, e.g. "u:A:isEnterCallOpen" for user "u" and code
		// "A" with encoding off; after the code changes, reads use a different entry and the old
		// code's value stays stored.
		return prefs.getBoolean(userPrefix() + ":" + getEnterCode() + ":isEnterCallOpen", false);
	}

	public void setEnterCallOpen(boolean enterCallOpen) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(userPrefix() + ":" + getEnterCode() + ":isEnterCallOpen", enterCallOpen);
		edit.commit();
	}

	public boolean isEnterOpen() {
		// Like isEnterCallOpen, scoped by both account and current enter code, so each code keeps
		// its own flag; an unset code reads false.
		return prefs.getBoolean(userPrefix() + ":" + getEnterCode() + ":isEnterOpen", false);
	}

	public void setEnterOpen(boolean isEnterOpen) {
		// Writes under whatever enter code is current at call time; changing the code first and
		// then calling this stores the flag for the new code.
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(userPrefix() + ":" + getEnterCode() + ":isEnterOpen", isEnterOpen);
		edit.commit();
	}

	public boolean isHideVoiceMember() {
		return prefs.getBoolean(userPrefix() + ":HideVoiceMember", false);
	}

	public void setHideVoiceMember(boolean isHideVoiceMember) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(userPrefix() + ":HideVoiceMember", isHideVoiceMember);
		edit.commit();
	}

	public boolean isManageTeam() {
		// Device-wide key with an AppConfig default, unlike the per-account settings around it.
		return prefs.getBoolean("isManageTeam", AppConfig.MANAGE_TEAM_DEFAULT);
	}

	public String getChatroomMemberNicknameVersion() {
		// The default is computed on every call from a version check on the app id: "3.0" if it
		// passes, otherwise "2.0"; once a value is stored the check no longer affects the result.
		return prefs.getString(userPrefix() + ":Query_chatroom_member_nicknameVersion", VersionUtil.checkVersion(AppConfig.APP_ID, "5.3.6") ? "3.0" : "2.0");
	}

	public void setChatroomMemberNicknameVersion(String version) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString(userPrefix() + ":Query_chatroom_member_nicknameVersion", version);
		edit.commit();
	}

	public String getM1ContactNicknameVersion() {
		// Uses the same version-based default as getChatroomMemberNicknameVersion but under its
		// own per-account key.
		return prefs.getString(userPrefix() + ":M1_contact_nickname_queryVersion", VersionUtil.checkVersion(AppConfig.APP_ID, "5.3.6") ? "3.0" : "2.0");
	}

	public void setM1ContactNicknameVersion(String version) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString(userPrefix() + ":M1_contact_nickname_queryVersion", version);
		edit.commit();
	}

	/**
	 * 恢复管理群的管理权限
	 * @param isManageTeam
	 */
	public void setManageTeam(boolean isManageTeam) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("isManageTeam", isManageTeam);
		edit.commit();
	}

	public boolean isFirstReg() {
		// Per-account flag; a new account reads false until setFirstReg is called.
		return prefs.getBoolean(userPrefix() + ":isFirstReg", false);
	}
	public void setFirstReg(boolean isFirstReg) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(userPrefix() + ":isFirstReg", isFirstReg);
		edit.commit();
	}

	public boolean isHasShowEnterReg() {
		// Also cleared by setEnterCode when the code changes to "9999".
		return prefs.getBoolean(userPrefix() + ":hasShowEnterReg", false);
	}
	public void setHasShowEnterReg(boolean isHasShowEnterReg) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(userPrefix() + ":hasShowEnterReg", isHasShowEnterReg);
		edit.commit();
	}

	public int getHandLockType() {
		// Device-wide, not per account; unset reads as 0.
		return prefs.getInt("handLockType", 0);
	}
	public void setHandLockType(int handLockType) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("handLockType", handLockType);
		edit.commit();
	}

	public String getValidateEName(String suffix) {
		// The suffix is appended with no separator and no account prefix, so suffix "1" reads key
		// "key_ValidateEName1", shared by all users who pass that suffix.
		return prefs.getString("key_ValidateEName" + suffix, "");
	}
	public void setValidateEName(String ename, String suffix) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString("key_ValidateEName" + suffix, ename);
		edit.commit();
	}
	public String getValidateEPwd(String suffix) {
		return prefs.getString("key_ValidateEPwd" + suffix, "");
	}
	public void setValidateEPwd(String epwd, String suffix) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString("key_ValidateEPwd" + suffix, epwd);
		edit.commit();
	}
	public String getValidateEType(String suffix) {
		// Defaults to the string "0" rather than "", unlike the name, password and licence fields
		// of the same set.
		return prefs.getString("key_ValidateEType" + suffix, "0");
	}
	public void setValidateEType(String etype, String suffix) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString("key_ValidateEType" + suffix, etype);
		edit.commit();
	}
	public String getValidateELicence(String suffix) {
		return prefs.getString("key_ValidateELicence" + suffix, "");
	}
	public void setValidateELicence(String elicence, String suffix) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString("key_ValidateELicence" + suffix, elicence);
		edit.commit();
	}
	public String getValidateEArea(String suffix) {
		// Like the type field, defaults to "0".
		return prefs.getString("key_ValidateEArea" + suffix, "0");
	}
	public void setValidateEArea(String earea, String suffix) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString("key_ValidateEArea" + suffix, earea);
		edit.commit();
	}




	/**记录创建群组弹出设置密码框提示*/
	public boolean hasShowCreateGroupPw() {
		// Per-account flag recording that the create-group password hint was shown; unset reads
		// false.
		return prefs.getBoolean(userPrefix() + ":HasShowCreateGroupPW", false);
	}
	public void setHasShowCreateGroupPw(boolean hasShowCreateGroupPw) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(userPrefix() + ":HasShowCreateGroupPW", hasShowCreateGroupPw);
		edit.commit();
	}

	public boolean isHasShowRightNoti() {
		// Device-wide; unset reads false.
		return prefs.getBoolean("HasShowRightNoti", false);
	}
	public void setHasShowRightNoti(boolean hasShowRightNoti) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("HasShowRightNoti", hasShowRightNoti);
		edit.commit();
	}
	/**读取隐私协议*/
	public boolean isReadPrivacy() {
		return prefs.getBoolean("ReadPrivacy", false);
	}
	public void setReadPrivacy(boolean isReadPrivacy) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("ReadPrivacy", isReadPrivacy);
		edit.commit();
	}

	public boolean isSupportedHwmdm() {
		return prefs.getBoolean("SupportedHWMDM", false);
	}
	public void setSupportedHwmdm(boolean isSupportedHwmdm) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("SupportedHWMDM", isSupportedHwmdm);
		edit.commit();
	}

	public boolean isHwmdmResult() {
		return prefs.getBoolean("HWMDMResult", false);
	}
	public void setHwmdmResult(boolean hwmdmResult) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("HWMDMResult", hwmdmResult);
		edit.commit();
	}


	/**是否需要解锁*/
	public boolean isNeedLock() {
		// Defaults to true, so a lock is required until setNeedLock(false) is stored.
		return prefs.getBoolean("isNeedLock", true);
	}
	public void setNeedLock(boolean isNeedLock) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("isNeedLock", isNeedLock);
		edit.commit();
	}

	/**是否锁屏状态*/
	public boolean isLockShow() {
		return prefs.getBoolean("isLockShow", false);
	}
	public void setLockShow(boolean isLockShow) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("isLockShow", isLockShow);
		edit.commit();
	}

	/**免打扰模式*/
	public boolean isOpenDisturbModel() {
		return prefs.getBoolean("isOpenDisturbModel", false);
	}
	public void setOpenDisturbModel(boolean isOpenDisturbModel) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("isOpenDisturbModel", isOpenDisturbModel);
		edit.commit();
	}

	/**手势功能*/
	public boolean isOpenHandLockModel() {
		return prefs.getBoolean("isOpenHandLockModel", false);
	}
	public void setOpenHandLockModel(boolean isOpenHandLockModel) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("isOpenHandLockModel", isOpenHandLockModel);
		edit.commit();
	}

	/**免打扰开始时间*/
	public String getDisturbStartTime() {
		// Stored as an opaque string; unset reads "", so callers must handle an empty start time.
		return prefs.getString("disturbStartTime", "");
	}
	public void setDisturbStartTime(String disturbStartTime) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString( "disturbStartTime", disturbStartTime);
		edit.commit();
	}
	/**免打扰结束时间*/
	public String getDisturbEndTime() {
		return prefs.getString( "disturbEndTime", "");
	}
	public void setDisturbEndTime(String disturbEndTime) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString( "disturbEndTime", disturbEndTime);
		edit.commit();
	}

	public boolean isNetUrlGetSuccess() {
		return prefs.getBoolean("isNetUrlGetSuccess", false);
	}
	public void setNetUrlGetSuccess(boolean isNetUrlGetSuccess) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("isNetUrlGetSuccess", isNetUrlGetSuccess);
		edit.commit();
	}

	public String getWechatId() {
		// Unlike most string getters here, the default is null, so callers must check for null
		// rather than "".
		return prefs.getString("wechat_id", null);
	}
	/**
	 * In SharedPreferences putString with a null value removes the key, so passing null clears the
	 * entry and the getter returns null again.
	 */
	public void setWechatId(String wechat_id) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString("wechat_id", wechat_id);
		edit.commit();
	}
	public String getWeiboSinaId() {
		return prefs.getString("weibo_sina_id", null);
	}
	public void setWeiboSinaId(String weibo_sina_id) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString("weibo_sina_id", weibo_sina_id);
		edit.commit();
	}
	public String getWeiboTecentId() {
		return prefs.getString("weibo_tecent_id", null);
	}
	public void setWeiboTecentId(String weibo_tecent_id) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString("weibo_tecent_id", weibo_tecent_id);
		edit.commit();
	}
	public String getQqId() {
		return prefs.getString("qq_id", null);
	}
	public void setQqId(String qq_id) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString("qq_id", qq_id);
		edit.commit();
	}




	public String getTencentAted() {
		// Per-account string; unset reads "".
		return prefs.getString(userPrefix() + ":tencent_ated", "");
	}
	public void setTencentAted(String ated) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString(userPrefix() + ":tencent_ated", ated);
		edit.commit();
	}

	public String getTencentRealAted() {
		return prefs.getString(userPrefix() + ":tencent_real_ated", "");
	}

	public void setTencentRealAted(String ated) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString(userPrefix() + ":tencent_real_ated", ated);
		edit.commit();
	}

	public String getSinaAted() {
		return prefs.getString(userPrefix() + ":sina_ated", "");
	}
	public void setSinaAted(String ated) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString(userPrefix() + ":sina_ated", ated);
		edit.commit();
	}

	public String getDefaultLanguage() {
		// The stored value wins in both branches; only the fallback differs, "en-US" for
		// English-only builds and "Default" otherwise.
		if (LanguageConfig.language.equals(LanguageConfig.LanguageType.ENGLISH_ONLY)) {
			return prefs.getString("defaultLanguage", "en-US");
		}
		return prefs.getString("defaultLanguage", "Default");
	}
	public void setDefaultLanguage(String language) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString("defaultLanguage", language);
		edit.commit();
	}

	public String getSystemLanguage() {
		return prefs.getString("systemLanguage", "");
	}
	public void setSystemLanguage(String language) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString("systemLanguage", language);
		edit.commit();
	}

	/**帐户与安全是否用新版*/
	public Boolean isAccountAndSafeNew() {
		// Returns a boxed Boolean built from a primitive read, so the result is never null;
		// defaults to true.
		return prefs.getBoolean("account_and_safe_new", true);
	}

	public void setAccountAndSafeNew(Boolean isAccountAndSafeNew) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("account_and_safe_new", isAccountAndSafeNew);
		edit.commit();
	}

	public Boolean isCreateGroup() {
		return prefs.getBoolean("create_group", true);
	}

	/**
	 * Unboxes the Boolean argument, so passing null throws a NullPointerException before anything
	 * is written; the write uses apply().
	 */
	public void setCreateGroup(Boolean isCreateGroup) {
		final SharedPreferences.Editor edit = this.prefs.edit();
		edit.putBoolean("create_group", isCreateGroup);
		edit.apply();
	}

	public Boolean getUnreadTip() {
		return prefs.getBoolean("unread_tip", true);
	}

	/**
	 * Writes false asynchronously with apply(); no method in this class sets it back to true, so
	 * the tip stays off until the file is cleared.
	 */
	public void clearUnreadTip() {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("unread_tip", false);
		edit.apply();
	}

	public Boolean getUrgeTip() {
		return prefs.getBoolean("urge_tip", true);
	}

	/**
	 * Same one-way pattern as clearUnreadTip: unset reads true, and this call turns it off.
	 */
	public void clearUrgeTip() {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("urge_tip", false);
		edit.apply();
	}

	public Boolean isMyTeamTip() {
		return prefs.getBoolean("my_team_tip", true);
	}

	/**
	 * Unboxes its argument, so null throws before the write.
	 */
	public void setMyTeamTip(Boolean isMyTeamTip) {
		final SharedPreferences.Editor edit = this.prefs.edit();
		edit.putBoolean("my_team_tip", isMyTeamTip);
		edit.commit();
	}

	public String getTime() {
		// Device-wide string with a very generic key name; any other code that uses "time" in this
		// file shares the entry.
		return prefs.getString("time", "");
	}

	public void setTime(String time) {
		final SharedPreferences.Editor edit = this.prefs.edit();
		edit.putString("time", time);
		edit.commit();
	}

	public boolean isLocQryGuide() {
		return prefs.getBoolean(userPrefix() + ":locQryGuide", false);
	}
	public void setLocQryGuide(boolean isLocQryGuide) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(userPrefix() + ":locQryGuide", isLocQryGuide);
		edit.commit();
	}

	public String getLocQryMobiles() {
		// Per-account string; unset reads "".
		return prefs.getString(userPrefix() + ":locQryMobiles", "");
	}

	public boolean isTraceQryGuide() {
		return prefs.getBoolean(userPrefix() + ":traceQryGuide", false);
	}

	public void setTraceQryGuide(boolean isTraceQryGuide) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(userPrefix() + ":traceQryGuide", isTraceQryGuide);
		edit.commit();
	}

	public void setLocQryMobiles(String locQryMobiles) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString(userPrefix() + ":locQryMobiles", locQryMobiles);
		edit.commit();
	}

	public void setNextChangePwdPromptTime(long nextChangePwdPromptTime) {
		final SharedPreferences.Editor edit = prefs.edit();
		// Uses scopedKey, so with encoding on the setting name is hidden inside the encoded key,
		// unlike the userPrefix() keys.
		edit.putLong(scopedKey("NextChangePwdPromptTime"), nextChangePwdPromptTime);
		edit.commit();
	}

	public long getNextChangePwdPromptTime() {
		// Must use scopedKey like the setter; unset reads 0.
		return prefs.getLong(scopedKey("NextChangePwdPromptTime"), 0);
	}

	/**是否手机号码是否允许更改*/
	public boolean canChangeMobile() {
		// Device-wide with an AppConfig default; a stored value overrides the build default.
		return prefs.getBoolean("canChangeMobile", AppConfig.CAN_CHANGE_MOBILE_DEFAULT);
	}
	public void setCanChangeMobile(boolean canChangeMobile) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("canChangeMobile", canChangeMobile);
		edit.commit();
	}

	/**短信邀请模板数据读取时间*/
	public Long getSmsInviteTemplateTime() {
		// Returns a boxed Long from a primitive read, so it is never null; unset reads 0.
		return prefs.getLong(userPrefix() + ":smsInviteTemplateTime", 0);
	}
	/**
	 * The Long parameter is unboxed by putLong, so a null argument throws a NullPointerException.
	 */
	public void setSmsInviteTemplateTime(Long smsInviteTemplateTime) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putLong(userPrefix() + ":smsInviteTemplateTime", smsInviteTemplateTime);
		edit.commit();
	}

	/**短信邀请模板*/
	public String getSmsInviteTemplate() {
		return prefs.getString(userPrefix() + ":smsInviteTemplate", "");
	}
	public void setSmsInviteTemplate(String smsInviteTemplate) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString(userPrefix() + ":smsInviteTemplate", smsInviteTemplate);
		edit.commit();
	}

	/**邀请微博好友模板数据读取的时间*/
	public Long getWeiboInviteTemplateTime() {
		return prefs.getLong(userPrefix() + ":weiboInviteTemplateTime", 0);
	}
	public void setWeiboInviteTemplateTime(Long weiboInviteTemplateTime) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putLong(userPrefix() + ":weiboInviteTemplateTime", weiboInviteTemplateTime);
		edit.commit();
	}

	/**邀请微博好友模板*/
	public String getWeiboInviteTemplate() {
		return prefs.getString(userPrefix() + ":weiboInviteTemplate", "");
	}
	public void setWeiboInviteTemplate(String weiboInviteTemplate) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString(userPrefix() + ":weiboInviteTemplate", weiboInviteTemplate);
		edit.commit();
	}

	/**邀请邮件好友模板数据读取时间*/
	public Long getMailInviteTemplateTime() {
		return prefs.getLong(userPrefix() + ":mailInviteTemplateTime", 0);
	}
	public void setMailInviteTemplateTime(Long mailInviteTemplateTime) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putLong(userPrefix() + ":mailInviteTemplateTime", mailInviteTemplateTime);
		edit.commit();
	}

	/**邀请邮件模板*/
	public String getMailInviteTemplate() {
		return prefs.getString(userPrefix() + ":mailInviteTemplate", "");
	}
	public void setMailInviteTemplate(String mailInviteTemplate) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString(userPrefix() + ":mailInviteTemplate", mailInviteTemplate);
		edit.commit();
	}

	/**
	 * 获取mainSearchMsgResultAsThread
	 * @return 回话方式、单条方式
	 */
	public boolean isMainSearchMsgResultAsThread() {
		// Defaults to true for a new account.
		return prefs.getBoolean(userPrefix() + ":MainSearchMsgResultAsThread", true);
	}

	public void setMainSearchMsgResultAsThread(boolean asThread) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(userPrefix() + ":MainSearchMsgResultAsThread", asThread);
		edit.commit();
	}

	public boolean isField360ShowAppStore() {
		return prefs.getBoolean(userPrefix() + ":field360ShowAPPstore", false);
	}
	public void setField360ShowAppStore(boolean field360ShowAppStore) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(userPrefix() + ":field360ShowAPPstore", field360ShowAppStore);
		edit.commit();
	}
	/**是否显示首页TAG*/
	public String getIsShowHomepageTab() {
		// Stored as a string flag; unset reads "0", not "false".
		return prefs.getString(userPrefix() + ":isShowHomepageTab", "0");
	}
	public void setIsShowHomepageTab(String isShowHomepageTab) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString(userPrefix() + ":isShowHomepageTab", isShowHomepageTab);
		edit.commit();
	}
	/**首页Tag显示刷新时间*/
	public String getShowHomepageTabTime() {
		return prefs.getString(userPrefix() + ":showHomepageTabTime", "");
	}
	public void setShowHomepageTabTime(String showHomepageTabTime) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString(userPrefix() + ":showHomepageTabTime", showHomepageTabTime);
		edit.commit();
	}
	public String getFreshEpTopicTime() {
		return prefs.getString(userPrefix() + ":freshEpTopicTime", "");
	}
	public void setFreshEpTopicTime(String freshEpTopicTime) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString(userPrefix() + ":freshEpTopicTime", freshEpTopicTime);
		edit.commit();
	}
	public String getFreshEpAdTime() {
		return prefs.getString(userPrefix() + ":freshEpAdTime", "");
	}
	public void setFreshEpAdTime(String freshEpAdTime) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString(userPrefix() + ":freshEpAdTime", freshEpAdTime);
		edit.commit();
	}
	public String getFreshAllServiceTime() {
		return prefs.getString(userPrefix() + ":freshAllServiceTime", "");
	}
	public void setFreshAllServiceTime(String freshAllServiceTime) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString(userPrefix() + ":freshAllServiceTime", freshAllServiceTime);
		edit.commit();
	}
	public String getFreshPublicAccountTime() {
		return prefs.getString(userPrefix() + ":freshPublicAccountTime", "");
	}
	public void setFreshPublicAccountTime(String time) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString(userPrefix() + ":freshPublicAccountTime", time);
		edit.commit();
	}
	/**应用---我的服务 刷新时间*/
	public String getFreshServiceTime() {
		return prefs.getString(userPrefix() + ":freshServiceTime", "");
	}
	public void setFreshServiceTime(String time) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString(userPrefix() + ":freshServiceTime", time);
		edit.commit();
	}
	public String getFreshMyProfileTime() {
		return prefs.getString(userPrefix() + ":freshMyProfileTime", "");
	}
	public void setFreshMyProfileTime(String time) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString(userPrefix() + ":freshMyProfileTime", time);
		edit.commit();
	}
	/**应用---推荐服务 刷新时间*/
	public String getFreshMainRecommendServiceTime() {
		return prefs.getString(userPrefix() + ":freshMainRecommendServiceTime", "");
	}
	public void setFreshMainRecommendServiceTime(String time) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString(userPrefix() + ":freshMainRecommendServiceTime", time);
		edit.commit();
	}
	public String getFreshMyInfoTime() {
		return prefs.getString(userPrefix() + ":freshMyInfoTime", "");
	}
	public void setFreshMyInfoTime(String time) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString(userPrefix() + ":freshMyInfoTime", time);
		edit.commit();
	}
	public String getFreshUserSafetyAuthTime() {
		return prefs.getString(userPrefix() + ":freshUserSafetyAuthTime", "");
	}
	public void setFreshUserSafetyAuthTime(String time) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString(userPrefix() + ":freshUserSafetyAuthTime", time);
		edit.commit();
	}

	/**用户安全认证信息，加密存储*/
	public String getUserSafetyAuth() {
		// Empty or missing values return "" without calling decrypt, so decryptValue only ever
		// sees non-empty stored text.
		String userSafetyAuth = prefs.getString(scopedKey("UserSafetyAuth"), "");
		if (TextUtils.isEmpty(userSafetyAuth)) {
			return "";
		}
		return decryptValue(userSafetyAuth);
	}
	public void setUserSafetyAuth(String userSafetyAuth) {
		final SharedPreferences.Editor edit = prefs.edit();
		// Stored under scopedKey and encrypted, so neither the setting name (with encoding on) nor
		// the value is kept in plain text.
		edit.putString(scopedKey("UserSafetyAuth"), encryptValue(userSafetyAuth));
		edit.commit();
	}

	/**刷新应用市场时间*/
	public String getFreshAppTime(String appId) {
		// The app id is joined with "_" after the account prefix, e.g. "u_42:freshAppTimeV2" for
		// user "u" and app "42" with encoding off, so each app has its own timestamp per account.
		return prefs.getString(userPrefix() + "_" + appId + ":freshAppTimeV2", "");
	}
	public void setFreshAppTime(String appId,String time) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString(userPrefix() + "_" + appId + ":freshAppTimeV2", time);
		edit.commit();
	}

	/**刷新个人业务应用时间*/
	public String getFreshPersonAppTime(String appId) {
		// Same shape as getFreshAppTime but a separate suffix, so the two timestamps for one app
		// are independent.
		return prefs.getString(userPrefix() + "_" + appId + ":freshPersonAppTime", "");
	}
	public void setFreshPersonAppTime(String appId,String time) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString(userPrefix() + "_" + appId + ":freshPersonAppTime", time);
		edit.commit();
	}

	public String getFreshWebAppTime(String appId) {
		return prefs.getString(userPrefix() + "_" + appId + ":freshWebAppTime", "");
	}
	public void setFreshWebAppTime(String appId,String time) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString(userPrefix() + "_" + appId + ":freshWebAppTime", time);
		edit.commit();
	}

	public boolean getAppOrderRight(String appId) {
		// Per account and per app id; unset reads false.
		return prefs.getBoolean(userPrefix() + "_" + appId + ":AppOrderRight", false);
	}
	public void setAppOrderRight(String appId,boolean orderRight) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(userPrefix() + "_" + appId + ":AppOrderRight", orderRight);
		edit.commit();
	}

	public long getAppAdRotationInterval(String appId) {
		// Per account and per app id; unset reads 0.
		return prefs.getLong(userPrefix() + "_" + appId + ":AppAdRotationInterval", 0);
	}
	public void setAppAdRotationInterval(String appId, long interval) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putLong(userPrefix() + "_" + appId + ":AppAdRotationInterval", interval);
		edit.commit();
	}

	/**
	 * Write-only within this class; no getter for "fcType" appears here.
	 */
	public void setFcType(int fcType) {
		final SharedPreferences.Editor edit = this.prefs.edit();
		edit.putInt("fcType", fcType);
		edit.commit();
	}

	/**关注公众号信息处理*/
	public String getAttentionTime(String suffix) {
		// The suffix follows "AttentionTime_" with no account prefix, so entries are shared across
		// accounts that use the same suffix.
		return prefs.getString("AttentionTime_" + suffix, "");
	}

	public void setAttentionTime(String suffix, String time) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString("AttentionTime_" + suffix, time);
		edit.commit();
	}

	public String getBgFileName() {
		// Device-wide chat background file name; unset reads "".
		return prefs.getString("bgFileName", "");
	}
	/**聊天背景*/
	public void setBgFileName(String bgFileName) {
		final SharedPreferences.Editor edit = this.prefs.edit();
		edit.putString("bgFileName", bgFileName);
		edit.commit();
	}

	public String getQueryPlatformConfigTime() {
		// Device-wide timestamp string; unset reads "".
		return prefs.getString("QueryPlatformConfigTime", "");
	}
	public void setQueryPlatformConfigTime(String time) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString("QueryPlatformConfigTime", time);
		edit.commit();
	}

	public int getPlayMode() {
		// The default is an enum ordinal, so reordering AppConfig.PlayMode changes which mode an
		// unset account gets.
		return prefs.getInt(userPrefix() + ":playmode", AppConfig.PlayMode.Porder.ordinal());
	}

	public int getCurrentSongIdx() {
		// Unset reads -1.
		return prefs.getInt(userPrefix() + ":currentSongIdx", -1);
	}
	public void setPlayMode(int playmode) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(userPrefix() + ":playmode", playmode);
		edit.commit();
	}

	public void setCurrentSongIdx(int currentSongIdx) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(userPrefix() + ":currentSongIdx", currentSongIdx);
		edit.commit();
	}

	public Boolean isLogined() {
		// Defaults to true for a device that has never stored the flag.
		return prefs.getBoolean("logined", true);
	}
	public void setLogined(Boolean isLogined) {
		final SharedPreferences.Editor edit = this.prefs.edit();
		edit.putBoolean("logined", isLogined);
		edit.commit();
	}

	public String getAppStartupTime() {
		// When nothing is stored, the default is the current time formatted at call time, so two
		// calls can return different strings until saveAppStartupTime runs.
		return prefs.getString("appStartupTime", TimeUtil.formatTime("-",":"));
	}

	public void saveAppStartupTime() {
		final SharedPreferences.Editor edit = this.prefs.edit();
		edit.putString("appStartupTime", TimeUtil.formatTime("-",":"));
		// apply() makes the timestamp readable at once while the disk write happens in the
		// background.
		edit.apply();
	}

	public String getMsgRecordSwitch() {
		// Per-account string switch; unset reads "0".
		return prefs.getString(userPrefix() + ":msg_record_switch", "0");
	}

	public void setMsgRecordSwitch(String msgRecordSwitch) {
		final SharedPreferences.Editor edit = this.prefs.edit();
		edit.putString(userPrefix() + ":msg_record_switch", msgRecordSwitch);
		edit.commit();
	}

	/**支付宝id处理*/
	public String getAlipayUserId() {
		// The key is the per-account name hashed and then encoded, so the stored key does not
		// reveal the account or the setting name, and getter and setter must build it identically.
		String key = CodecUtil.encodeToString(CodecUtil.hash((userPrefix() + ":alipayUserId").getBytes()));
		String alipayUserId = prefs.getString(key, "");
		// Only non-empty values are decrypted; an unset entry returns "" as read.
		if (!TextUtils.isEmpty(alipayUserId)) {
			alipayUserId = CipherUtil.decrypt(alipayUserId, AppConfig.CIPHER_KEY);
		}
		return alipayUserId;
	}
	public void setAlipayUserId(String alipayUserId) {
		String key = CodecUtil.encodeToString(CodecUtil.hash((userPrefix() + ":alipayUserId").getBytes()));
		// Empty input is stored without encryption; null input reaches putString(key, null), which
		// removes the entry.
		if (!TextUtils.isEmpty(alipayUserId)) {
			alipayUserId = CipherUtil.encrypt(alipayUserId, AppConfig.CIPHER_KEY);
		}
		final SharedPreferences.Editor edit = this.prefs.edit();
		edit.putString(key, alipayUserId);
		edit.commit();
	}

	public long getShowEnterRegPwTime() {
		// Per-account long; unset reads 0.
		return prefs.getLong(userPrefix() + ":ShowEnterRegPWTime", 0);
	}
	public void setShowEnterRegPwTime(long showEnterRegPwTime) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putLong(userPrefix() + ":ShowEnterRegPWTime", showEnterRegPwTime);
		edit.commit();
	}


	public long getLoginLiveTime() {
		// Unset reads 43200.
		return prefs.getLong(userPrefix() + ":LoginLiveTime", 43200L);
	}
	public void setLoginLiveTime(long loginLiveTime) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putLong(userPrefix() + ":LoginLiveTime", loginLiveTime);
		edit.commit();
	}

	public long getFreshLoginLiveTime() {
		return prefs.getLong(userPrefix() + ":FreshLoginLiveTime", 0);
	}
	/**
	 * Stores the Date as epoch milliseconds via getTime(), so the argument must be non-null.
	 */
	public void setFreshLoginLiveTime(Date freshLoginLiveTime) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putLong(userPrefix() + ":FreshLoginLiveTime", freshLoginLiveTime.getTime());
		edit.commit();
	}

	public int getLoginActionType() {
		// Unset reads 1.
		return prefs.getInt(userPrefix() + ":LoginActionType", 1);
	}
	public void setLoginActionType(int loginActionType) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(userPrefix() + ":LoginActionType", loginActionType);
		edit.commit();
	}

	public String getCwtData() {
		return prefs.getString("CwtData", "");
	}

	public void setCwtData(String cwtData) {
		final SharedPreferences.Editor edit = prefs.edit();
		// Within one editor the later put on the same key decides the result, so the entry ends up
		// as cwtData, or absent if cwtData is null.
		edit.remove("CwtData");
		edit.putString("CwtData", cwtData);
		edit.commit();
	}

	/***
	 * 消息界面是否显示成员上下线提示
	 * @return
	 */
	public boolean isMemberInOutToast() {
		// Per-account flag; unset reads false.
		return prefs.getBoolean(userPrefix() + ":MemberInOutToast", false);
	}

	/***
	 * 消息界面是否显示成员上下线提示
	 */
	public void setMemberInOutToast(boolean isShow) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(userPrefix() + ":MemberInOutToast", isShow);
		edit.commit();
	}

	public long getMsgMoreFuncUpdTime() {
		// Per-account long; unset reads 0.
		return prefs.getLong(userPrefix() + ":MsgMoreFuncUpdTime", 0);
	}
	public void setMsgMoreFuncUpdTime(long msgMoreFuncUpdTime) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putLong(userPrefix() + ":MsgMoreFuncUpdTime", msgMoreFuncUpdTime);
		edit.commit();
	}

	public long getSynContactsLastTime() {
		// The name is appended to the account prefix with no ":" separator, e.g.
		// "usynContactsLastTime"; adding a separator would change the key and lose stored values.
		return prefs.getLong(userPrefix() + "synContactsLastTime", 0);
	}
	public void setSynContactsLastTime(long synContactsLastTime) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putLong(userPrefix() + "synContactsLastTime", synContactsLastTime);
		edit.commit();
	}

	public long getSynCompanyLastTime() {
		// Same no-separator key shape as the contacts sync time.
		return prefs.getLong(userPrefix() + "synCompanyLastTime", 0);
	}

	public void setSynCompanyLastTime(long time) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putLong(userPrefix() + "synCompanyLastTime", time);
		edit.commit();
	}

	public long getExpressionTime() {
		// Device-wide timestamp; unset reads 0.
		return prefs.getLong("GetExpression", 0);
	}
	public void setExpressionTime(long expressionTime) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putLong("GetExpression", expressionTime);
		edit.commit();
	}

	/**是否注册人脸服务*/
	public boolean isRegisterFace() {
		// Reads the key held in the field, unscoped by account.
		return prefs.getBoolean(registerFaceKey, false);
	}
	public void setIsRegisterFace(boolean isRegisterFace) {
		final SharedPreferences.Editor edit = this.prefs.edit();
		edit.putBoolean(registerFaceKey, isRegisterFace);
		edit.commit();
	}

	/*ArcSoft*/
	public boolean isRegisterArcSoftFaceSdk() {
		// Uses its own field key, separate from the face-registration flag.
		return prefs.getBoolean(registerArcSoftFaceSdkKey, false);
	}
	public void setRegisterArcSoftFaceSdk(boolean isRegisterFace) {
		final SharedPreferences.Editor edit = this.prefs.edit();
		edit.putBoolean(registerArcSoftFaceSdkKey, isRegisterFace);
		edit.commit();
	}

	public boolean hasUnzipWeexZip() {
		// Device-wide flag; unset reads false.
		return prefs.getBoolean("HasUnzipWeexZip", false);
	}
	public void setHasUnzipWeexZip(boolean hasUnzipWeexZip) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("HasUnzipWeexZip", hasUnzipWeexZip);
		edit.commit();
	}

	public boolean hasReadPrivacy(String appId) {
		// Scoped by app id only, with no account prefix, so all accounts share one privacy flag
		// per app id.
		return prefs.getBoolean(appId + ":HasReadPrivacy", false);
	}
	public void setHasReadPrivacy(String appId, boolean hasReadPrivacy) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(appId + ":HasReadPrivacy", hasReadPrivacy);
		edit.commit();
	}

	public long getFreshUserFriendTime() {
		return prefs.getLong(userPrefix() + ":FreshUserFriendTime", 0);
	}

	public void setFreshUserFriendTime(Date freshUserFriendTime) {
		final SharedPreferences.Editor edit = prefs.edit();
		// Stores epoch milliseconds, so a null Date throws before anything is written.
		edit.putLong(userPrefix() + ":FreshUserFriendTime", freshUserFriendTime.getTime());
		edit.commit();
	}

	//name card
	public long getFreshBusiCardTime() {
		return prefs.getLong(userPrefix() + ":FreshBusiCardTime", 0);
	}
	public void setFreshBusiCardTime(Date freshBusiCardTime) {
		final SharedPreferences.Editor edit = prefs.edit();
		// Same as the friend timestamp: a non-null Date is required and its millisecond value is
		// stored.
		edit.putLong(userPrefix() + ":FreshBusiCardTime", freshBusiCardTime.getTime());
		edit.commit();
	}

	public long getBeTopTime() {
		// Per-account long; unset reads 0.
		return prefs.getLong(userPrefix() + ":BeTopTime", 0);
	}
	public void setBeTopTime(long backgroundTime) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putLong(userPrefix() + ":BeTopTime", backgroundTime);
		edit.commit();
	}

	public long getBgLastTime() {
		// Device-wide, unlike the per-account BeTopTime above.
		return prefs.getLong("bgLastTime", 0);
	}
	public void setBgLastTime(long bgLastTime) {
		final SharedPreferences.Editor edit = this.prefs.edit();
		edit.putLong("bgLastTime", bgLastTime);
		edit.commit();
	}

	public long getRefreshSipServerRouteTime() {
		return prefs.getLong(userPrefix() + ":RefreshSipServerRouteTime", 0);
	}

	public void setRefreshSipServerRouteTime(long refreshSipServerRouteTime) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putLong(userPrefix() + ":RefreshSipServerRouteTime", refreshSipServerRouteTime);
		// Written with apply(); reads in this process see it at once.
		edit.apply();
	}

	public String getSipServerRoute() {
		return prefs.getString(userPrefix() + ":SipServerRoute", "");
	}

	public void setSipServerRoute(String sipServerRoute) {
		// Logs the route at error level before storing it, on every call.
		Log.e("PreferencesMan", "setSipServerRoute:" + sipServerRoute);
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString(userPrefix() + ":SipServerRoute", sipServerRoute);
		edit.apply();
	}

	/**群组内新消息是否不提示提示音*/
	public boolean isNoNewMsgNotiSoundInConf() {
		// Defaults to true, so an account that never changed it gets no notification sound for new
		// messages inside a conference.
		return prefs.getBoolean(userPrefix() + ":NoNewMsgNotiSoundInConf", true);
	}
	public void setNoNewMsgNotiSoundInConf(boolean isNoNewMsgNotiSoundInConf) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(userPrefix() + ":NoNewMsgNotiSoundInConf", isNoNewMsgNotiSoundInConf);
		edit.apply();
	}

	public long getSyncOnconMeAppTime() {
		// Device-wide; unset reads 0.
		return prefs.getLong("SyncOnconMeAppTime", 0);
	}
	public void setSyncOnconMeAppTime(long time) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putLong("SyncOnconMeAppTime", time);
		edit.commit();
	}

	/***
	 * 获取apk文件大小数据
	 * @param url
	 * @return
	 */
	public long getInstallApkFileSize(String url) {
		// The whole URL becomes part of the key after "installApkFileSize_", so each distinct URL
		// string has its own entry, unscoped by account.
		return prefs.getLong("installApkFileSize_" + url, 0);
	}

	/***
	 * 保存apk文件大小数据
	 * @param url
	 */
	public void setInstallApkFileSize(String url,long size) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putLong("installApkFileSize_" + url, size);
		edit.commit();
	}
	public boolean getFlag(String key) {
		// Reads an arbitrary caller-chosen key in the same file as every other setting with
		// default true, so getFlag("3g") reads the same entry as is3g().
		return prefs.getBoolean(key,true);
	}
	/**
	 * Writes to any key the caller names, so a name that matches an existing setting overwrites
	 * that setting.
	 */
	public void setFlag(String key, boolean flag) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(key, flag);
		edit.commit();
	}
	public String getLocationDelayTime() {
		// Device-wide string; unset reads "".
		return prefs.getString("locationDelayTime", "");
	}

	public String saveLocationDelayTime() {
		// The formatted current time is stored and also returned, so callers get exactly the saved
		// value without reading it back.
		String delayTime = TimeUtil.formatTime("-",":");
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString("locationDelayTime", delayTime);
		edit.commit();
		return delayTime;
	}

	/**
	 * 设置键盘的高度
	 */
	public void setKeyboardHeight(int keyboardHeight){
		// Zero and negative heights are ignored, so a call with 0 leaves any earlier stored height
		// in place; getKeyboardHeight returns 0 only when no height was ever saved.
		if (keyboardHeight <= 0) {
			return;
		}
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("keyboardHeight", keyboardHeight);
		edit.commit();
	}
	/**
	 * 获取键盘的高度
	 */
	public int getKeyboardHeight(){
		// Unset reads 0; setKeyboardHeight never stores 0, so 0 here means no height is known.
		return prefs.getInt("keyboardHeight", 0);
	}
	public void setLiveRight(String ekey, String value) {
		final SharedPreferences.Editor edit = prefs.edit();
		// The key embeds both the account and the caller's ekey, e.g. "u:E1:liveRight" with
		// encoding off.
		edit.putString(userPrefix() + ":" + ekey + ":liveRight", value);
		edit.commit();
	}
	public String getLiveRight(String ekey) {
		// Unset reads "1".
		return prefs.getString(userPrefix() + ":" + ekey + ":liveRight", "1");
	}

	public String getJxWorkName() {
		return prefs.getString("jxWorkName", "");
	}
	public void setJxWorkName(String jxWorkName) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString("jxWorkName", jxWorkName);
		edit.commit();
	}

	public int getWorkbenchPos() {
		// Per-account int; unset reads 0.
		return prefs.getInt(userPrefix() + ":WorkbenchPos", 0);
	}
	public void setWorkbenchPos(int workbenchPos) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(userPrefix() + ":WorkbenchPos", workbenchPos);
		edit.commit();
	}

	/**
	 * 获取位置上报规则
	 * @return LocationRule
	 */
	public LocationRule getLocationRule() {
		// Starts as null, and stays null when nothing or "" is stored, which is also what
		// saveLocationRule(null) and clearLocationRule leave behind.
		LocationRule localRule = null;
		String ruleStr = prefs.getString("locationRule", "");
		if (!"".equals(ruleStr)) {
			// Each call parses a fresh object from JSON, so the overrides applied below change
			// only the returned object, never the stored string.
			localRule = new LocationRule();
			localRule.parseFromJsonStr(ruleStr);
		}

		//localRule不为空起在上报规则时间段内
		boolean isInRuleTime = false;
		if (localRule != null) {
			// Outside the rule's period, the parsed rule is returned as stored, without exception
			// or weekday overrides.
			isInRuleTime = isInRuleTime(localRule);
		}
		if (isInRuleTime) {
			// A match on today's exception date stops the search, so weekday rules apply only when
			// no exception date equals today.
			boolean isContained = applyExceptionRule(localRule);//判断例外适用规则里面是否有上报规则
			//若例外适用规则里没有则判断周末特殊规则
			if(!isContained){
				applyWeekPurchase(localRule);
			}
		}
		return localRule;
	}

	private boolean applyExceptionRule(LocationRule localRule) {
		// Dates are compared as strings, which matches calendar order only while both sides use
		// the same fixed-width format.
		String today = TimeUtil.formatTime("-");
		List<Map<String, String>> exceptionRules = localRule.getExceptionRule();
		if (exceptionRules != null) {
			for (int i = 0; i < exceptionRules.size(); i++) {
				Map<String, String> exceptionRule = exceptionRules.get(i);
				if (exceptionRule != null) {
					// The first entry whose exceptionTime equals today wins; later entries for the
					// same date are ignored.
					if (today.compareTo(exceptionRule.get("exceptionTime").toString().trim()) == 0) {
						String exceptionType = exceptionRule.get("exceptionType").toString().trim();
						// Only type "1" replaces the window and interval; any other type still
						// returns true below, e.g. a type "2" entry for today leaves the base
						// window and also blocks the weekday rules.
						if ("1".equals(exceptionType)) {
							String dayStartTime = exceptionRule.get("dayStartTime");
							String dayEndTime = exceptionRule.get("dayEndTime");
							String interval = exceptionRule.get("interval");
							localRule.setDayStartTime(dayStartTime);
							localRule.setDayEndTime(dayEndTime);
							localRule.setInteval(interval);
						}
						// Reached for every date match, whatever the type, so the caller skips
						// applyWeekPurchase.
						return true;
					}
				}
			}
		}
		return false;
	}

	private boolean applyWeekPurchase(LocationRule localRule) {
		// Compared as a trimmed string against each entry's "weekday" value, so both sides must
		// use the same representation.
		String weekday = TimeUtil.currentWeekday();
		List<Map<String, String>> weekPurchases = localRule.getWeekPurchase();
		if (weekPurchases != null) {
			for (int i = 0; i < weekPurchases.size(); i++) {
				Map<String, String> weekPurchase = weekPurchases.get(i);
				if (weekPurchase != null) {
					// The first entry whose weekday matches today wins and replaces the window and
					// interval; with no match the rule keeps its stored values.
					if (weekday.compareTo(weekPurchase.get("weekday").toString().trim()) == 0) {
						String dayStartTime = weekPurchase.get("dayStartTime");
						String dayEndTime = weekPurchase.get("dayEndTime");
						String interval = weekPurchase.get("interval");
						localRule.setDayStartTime(dayStartTime);
						localRule.setDayEndTime(dayEndTime);
						localRule.setInteval(interval);
						return true;
					}
				}
			}
		}
		return false;
	}

	private boolean isInRuleTime(LocationRule rule) {
		String now = TimeUtil.formatTime("-");
		String ruleStartTime = rule.getRuleStartTime();
		String ruleEndTime = rule.getRuleEndTime();
		// Both ends are inclusive: a rule whose start or end string equals today's string still
		// counts as in period. This is a string comparison, so it relies on a shared fixed-width
		// format.
		if(now.compareTo(ruleStartTime) >= 0 && now.compareTo(ruleEndTime) <= 0 ){
			return true;
		}
		return false;
	}
	/**
	 * 保存位置上报规则
	 * @param rule
	 */
	public void saveLocationRule(LocationRule rule) {
		final SharedPreferences.Editor edit = prefs.edit();
		// Null is stored as "" rather than removed; getLocationRule treats "" as no rule and
		// returns null.
		if (rule == null) {
			edit.putString("locationRule", "").commit();
			return;
		}
		String ruleObj = rule.toJsonString();
		// Logs the full JSON at debug level on every save.
		Log.d(AppConfig.LOG_TAG, "LocationRule:" + ruleObj);
		edit.putString("locationRule", ruleObj).commit();
	}

	public void clearLocationRule() {
		final SharedPreferences.Editor edit = prefs.edit();
		// Removing the key gives the same result as saving null: getString returns "" and
		// getLocationRule returns null.
		edit.remove("locationRule");
		edit.commit();
	}
	
	public String getLocationRuleStr() {
		// A separate key from "locationRule"; getLocationRule never reads this string.
		return prefs.getString("locationRuleStr", "");
	}
	public void setLocationRuleStr(String ruleStr) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString("locationRuleStr", ruleStr);
		edit.commit();
	}

	/**锁屏手势保存*/
	public String getLockPattern() {
		// Per-account pattern kept in PatternCipher form and decoded on every read.
		return PatternCipher.decrypt(prefs.getString(userPrefix() + ":LockPattern",""));
	}
	public void setLockPattern(String lockPattern) {
		final SharedPreferences.Editor edit = this.prefs.edit();
		// Encoded before storage, so the raw pattern never reaches the preferences file.
		edit.putString(userPrefix() + ":LockPattern", PatternCipher.encrypt(lockPattern));
		edit.commit();
	}
	/**手势密码错误次数*/
	public void setErrorCount(int errorCount) {
		// Write-only within this class; no getter for the error count appears here.
		prefs.edit().putInt(userPrefix() + ":LockErrorCount", errorCount).commit();
	}
	public void setNotesId(String notesId) {
		prefs.edit().putString(userPrefix() + ":notesId", notesId).commit();
	}


	public boolean hasCheckNotiPermission() {
		// Scoped by both the account and AppConfig.APP_ID, so each account has a separate flag per
		// app id.
		return prefs.getBoolean(userPrefix() + ":" + AppConfig.APP_ID + ":hasCheckNotiPermission", false);
	}
	public void setHasCheckNotiPermission(boolean hasCheckNotiPermission) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(userPrefix() + ":" + AppConfig.APP_ID + ":hasCheckNotiPermission", hasCheckNotiPermission);
		edit.commit();
	}



	public long getLastLoginTime() {
		// Per-account long; unset reads 0.
		return prefs.getLong(userPrefix() + ":LastLoginTime", 0);
	}

	public void setLastLoginTime(long lastLoginTime) {
		prefs.edit().putLong(userPrefix() + ":LastLoginTime", lastLoginTime).commit();
	}

	public void setNeedChangePwd(boolean needChangePwd) {
		prefs.edit().putBoolean(userPrefix() + ":NeedChangePwd", needChangePwd).commit();
	}

	/** Sync state of the contacts, enterprise contacts and personal contacts ("0" not synced). */
	public String getContactSyncStatus() {
		// Each of the three statuses has its own per-account key, so they change independently.
		return prefs.getString(userPrefix() + ":ContactSyncStatus", "0");
	}

	public String getEnterpriseSyncStatus() {
		return prefs.getString(userPrefix() + ":EnterpriseSyncStatus", "0");
	}

	public String getPersonalSyncStatus() {
		return prefs.getString(userPrefix() + ":PersonalSyncStatus", "0");
	}

	/** When the phone book was last matched, and for which account: "time,accountKey". */
	public String getLocalContactSyncInfo() {
		// Device-wide rather than per account, since the account it belongs to is recorded inside
		// the value itself.
		return prefs.getString("LocalContactSyncInfo", "");
	}

	public void setLocalContactSyncInfo(String info) {
		prefs.edit().putString("LocalContactSyncInfo", info).commit();
	}

	/**更多页应用分组同步时间*/
	public void setMoreGroupsSyncTime(long time) {
		// Write-only within this class; per-account long with no getter here.
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putLong(userPrefix() + ":MoreGroupsSyncTime", time);
		edit.commit();
	}
}
