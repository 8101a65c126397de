/*
 * Opens configured web links. It fills ${...} placeholders in a URL with account, device and
 * enterprise values, and each placeholder has an e_ form that receives the same value encrypted by
 * CipherUtil under a key. The URL then either goes to WebViewActivity as an extra along with the
 * title and app id, or is loaded into an existing WebViewUI. openUrlWithOptions chooses the path
 * by marker substrings in the URL, while the static helpers serve callers that have no instance.
 * Loads into a view go through loadWebViewUrl, which sets the default cookie and a language header
 * first. The static authToken is shared state, and it supplies ${token}.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ralreno.core.util.AppConfig;
import com.ralreno.core.util.CipherUtil;
import com.ralreno.core.util.DialUtil;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtil;
import com.ralreno.core.util.TimeUtil;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.app.attence.AttendanceConfig;
import com.ralreno.oncon.app.im.data.ImDataManager;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.application.WebConfig;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.widget.WebViewUI;
import com.ralreno.oncon.widget.webview.MyWebView;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebHistoryItem;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebUrlLauncher extends BaseController {

	/**
	 * Marker substrings that openUrlWithOptions tests for in the declared order, each of which
	 * selects a different opening path.
	 */
	public static final String GZ_PARAM_MARKER = "d1ea3d6dce37eaf0=";
	public static final String ENCRYPTED_PARAM_MARKER = "ukoow300hgoe5umc=";
	public static final String YIXIN_PARAM_MARKER = "yixin=1";
	/**
	 * A literal substring of the URL that is replaced by the encrypted login JSON after the other
	 * placeholders are filled.
	 */
	public static final String TOKEN_PLACEHOLDER = "abcaf40ec8441ce3";
	/**
	 * The key used when no mac_key is given to replaceUrlPlaceholdersWithKey, and also the key for
	 * the encrypted param template.
	 */
	public static final String DEFAULT_KEY = "lur8apa4zu484pvj";
	/**
	 * Static, so it is shared by all callers, and it is put in place of ${token}. It stays empty
	 * until something assigns it.
	 */
	public static String authToken = "";
	/**
	 * Field initializers run after the superclass constructor returns, so this uses the inherited
	 * context as the superclass left it.
	 */
	public WebViewLoader publicAccountController = new WebViewLoader(context);
	public WebUrlLauncher(Context context){
		super(context);
	}
	
	@Override
	public void onPause() {
	}
	
	@Override
	public void onDestroy() {

	}

	/**替换链接中的占位符**/
	public static String replaceUrlPlaceholders(String url, String mac_key, String entercode) {
		// A URL with no "${" is returned unchanged, which skips the member lookup below.
		if (TextUtils.indexOf(url, "${") < 0)
			return url;

		String notesid = "";
		// The notes id is looked up only when the URL asks for it, from the member that matches
		// the stored enterprise code and the session mobile. It stays "" when no member is found.
		if (hasNotesIdPlaceholder(url)) {
			String s_entercode = StringUtil.normalize(MyApplication.getInstance().mPreferencesMan.getEnterCode());
			MemberData data = new MemberDao(AccountSession.getInstance().getUsername()).findMember(s_entercode, AccountSession.getInstance().getMobile());
			if (data != null)
				notesid = data.enterid;
		}
		return replaceUrlPlaceholdersWithEnterCode(url, mac_key, entercode,
				notesid);
	}
	
	public static boolean hasNotesIdPlaceholder(String url) {
		if (TextUtils.isEmpty(url)){
			return false;
		}
		// True for either the plain or the encrypted notes-id placeholder.
		return TextUtils.indexOf(url, "${notesid}") > -1
				|| TextUtils.indexOf(url, "${e_notesid}") > -1
				;
	}
	
	public static boolean containsMobileNoPlaceholder(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		// Only the plain form is checked, and ${e_mobileno} alone gives false.
		return url.contains("${mobileno}");
	}
	
	public static void clearCookies() {
		// Before Lollipop, a CookieSyncManager instance must be created before the CookieManager
		// is used.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.createInstance(MyApplication.getInstance());
		}

		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}
	
	public static void setDefaultCookie() {
		// Does nothing when AppConfig.cookieValue is empty, because setWebCookie returns early.
		setWebCookie(WebConfig.cookieKey, WebConfig.cookieHost, WebConfig.cookieDomain, AppConfig.cookieValue);
	}

	public void openUrl(String url, String title, boolean is_login) throws JSONException {
		// Passes no key and no WebViewUI, so on the login path only ${mobileno} is filled and a
		// new WebViewActivity always starts, unless a marker path applies.
		openUrlWithOptions("", url, title, is_login, "", "", "", "", null,
				false);
	}


	/**打开大部分页面的方法**/
	public void openUrlWithOptions(String app_id, String url, String title,
								   boolean is_login, String mac_key, String name, String roomid,
								   String notesid, WebViewUI ui,
								   boolean is_hideTitle) throws JSONException {
		// An empty URL is ignored, so nothing is opened and nothing is logged.
		if (TextUtils.isEmpty(url)) {
			return;
		}

		Intent intent = null;
		if (url.indexOf(GZ_PARAM_MARKER) >= 0) {
			// Only the text after the marker is passed on, prefixed with "gz_": "x?<marker>abc"
			// loads "gz_abc", and no activity is started.
			publicAccountController.loadPage("gz_" + url.substring(url.indexOf(GZ_PARAM_MARKER)
					+ GZ_PARAM_MARKER.length()));
		}else {
			if (url.indexOf(ENCRYPTED_PARAM_MARKER) >= 0) {
				StringBuffer buffer = new StringBuffer();
				// Everything from the marker onward is discarded and replaced by "param=" plus the
				// encrypted template: "h/p?<marker>..." becomes "h/p?param=<encrypted>".
				String urlStr = url.substring(0,
						url.indexOf(ENCRYPTED_PARAM_MARKER));
				buffer.append(urlStr).append("param=");
				String param = AttendanceConfig.getParamTemplate();
				// Only ${mobileno} in the template is filled before it is encrypted with
				// DEFAULT_KEY.
				param = param.replace("${mobileno}",StringUtil.normalize(AccountSession.getInstance().getMobile()));
				param = CipherUtil.encrypt(param, DEFAULT_KEY);
				buffer.append(param);
				intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("url", buffer.toString());
				intent.putExtra("title", title);
				intent.putExtra("app_id", app_id);
				// The hideTitle extra is present only when is_hideTitle is set, and the activity
				// otherwise gets no such extra.
				if (is_hideTitle) {
					intent.putExtra("hideTitle", "0");
				}
				context.startActivity(intent);
			}else{
				// On this path only ${mobileno} is filled, and is_login, mac_key and ui are
				// ignored.
				if (url.indexOf(YIXIN_PARAM_MARKER) >= 0) {
					intent = new Intent(context, WebViewActivity.class);
					String url_fin = url.replace("${mobileno}",
							StringUtil.normalize(AccountSession.getInstance().getMobile()));
					intent.putExtra("url", url_fin);
					intent.putExtra("title", title);
					intent.putExtra("app_id", app_id);
					if (is_hideTitle) {
						intent.putExtra("hideTitle", "0");
					}
					context.startActivity(intent);
				}else{
					if (is_login) {
						// On a login link with no key, only ${mobileno} is filled, and ui decides
						// whether the page loads in place or in a new activity.
						if (TextUtils.isEmpty(mac_key)) {
							if (ui != null) {
								url = url.replace("${mobileno}",
										StringUtil.normalize(AccountSession.getInstance().getMobile()));
								loadUrlWithAppId(ui, url, app_id);
							} else {
								intent = new Intent(context, WebViewActivity.class);
								url = url.replace("${mobileno}",
										StringUtil.normalize(AccountSession.getInstance().getMobile()));
								intent.putExtra("url", url);
								intent.putExtra("title", title);
								intent.putExtra("app_id", app_id);
								if (is_hideTitle) {
									intent.putExtra("hideTitle", "0");
								}
								context.startActivity(intent);
							}
						} else {
							// When a key is given, every known placeholder is filled with the key
							// used for the e_ forms. Any TOKEN_PLACEHOLDER is then replaced by the
							// encrypted JSON of the mobile, password and stored enterprise code.
							String mobileno = StringUtil.normalize(AccountSession.getInstance()
									.getMobile());
							String app_url = fillUrlPlaceholders(url, mac_key,
									name, roomid, notesid, mobileno);

							if (app_url.contains(TOKEN_PLACEHOLDER)) {
								String password = AccountSession.getInstance().getPassword();
								String entercode = MyApplication.getInstance().mPreferencesMan
										.getEnterCode();
								String json = buildLoginJson(mobileno, password, entercode);
								String encryptedJson = CipherUtil.encrypt(json, "HRIT2t6Ul5Ncij6K");
								app_url = app_url.replace(TOKEN_PLACEHOLDER,
										encryptedJson);
							}
							if (ui == null) {
								intent = new Intent(context, WebViewActivity.class);
								intent.putExtra("url", app_url);
								intent.putExtra("title", title);
								intent.putExtra("app_id", app_id);
								if (is_hideTitle) {
									intent.putExtra("hideTitle", "0");
								}
								context.startActivity(intent);
							} else {
								loadUrlWithAppId(ui, app_url, app_id);
							}
						}
					} else {
						// For a link that is not a login link, only ${mobileno} is filled, and any
						// other placeholder stays as written.
						intent = new Intent(context, WebViewActivity.class);
						url = url.replace("${mobileno}",
								StringUtil.normalize(AccountSession.getInstance().getMobile()));
						intent.putExtra("url", url);
						intent.putExtra("title", title);
						intent.putExtra("app_id", app_id);
						if (is_hideTitle) {
							intent.putExtra("hideTitle", "0");
						}
						context.startActivity(intent);
					}
				}
			}
		}
		Log.d("打开网页完成 ---- ");
	}

	/**
	 * Each placeholder pair is replaced only when either form appears, and both forms take the
	 * same value so that they agree. When the session or argument value is empty, name, username,
	 * roomid and uid are left in the URL. An empty notesid instead becomes "" in its plain form
	 * and the encryption of "" in its e_ form.
	 */
	@NonNull
	private static String fillUrlPlaceholders(String url, String mac_key,
			String name, String roomid, String notesid, String mobileno) {
		if (!url.contains("${")) {
			return url;
		}
		// mobileno
		if (url.contains("${mobileno}") || url.contains("${e_mobileno}")) {
			url = url.replace("${mobileno}", mobileno);
			url = url.replace("${e_mobileno}",
					CipherUtil.encrypt(mobileno, mac_key));
		}
		// imei
		if (url.contains("${imei}") || url.contains("${e_imei}")) {
			// A failed IMEI read is swallowed, which leaves "". Both IMEI forms are then still
			// replaced, with "" and with the encryption of "".
			String my_imei = "";
			try {
				my_imei = DialUtil.getImei(MyApplication.getInstance());
			} catch (Exception e) {
			}
			url = url.replace("${e_imei}", CipherUtil.encrypt(my_imei, mac_key));
			url = url.replace("${imei}", my_imei);
		}
		// entercode
		if (url.contains("${enter_code}") || url.contains("${e_enter_code}")) {
			String entercode = MyApplication.getInstance().mPreferencesMan
					.getEnterCode();
			url = url.replace("${enter_code}", entercode);
			url = url.replace("${e_enter_code}",
					CipherUtil.encrypt(entercode, mac_key));
		}
		// notesid
		if (url.contains("${notesid}") || url.contains("${e_notesid}")) {
			if (!TextUtils.isEmpty(notesid)) {
				url = url.replace("${notesid}", notesid);
				url = url.replace("${e_notesid}",
						CipherUtil.encrypt(notesid, mac_key));
			} else {
				url = url.replace("${notesid}", "");
				url = url.replace("${e_notesid}", CipherUtil.encrypt("", mac_key));
			}
		}
		// name
		if (url.contains("${name}") || url.contains("${e_name}")) {
			if (!TextUtils.isEmpty(name)) {
				url = url.replace("${name}", name);
				url = url.replace("${e_name}", CipherUtil.encrypt(name, mac_key));
			}
		}
		// yyyyMMddHHmmssSSS
		if (url.contains("${yyyyMMddHHmmssSSS}")
				|| url.contains("${e_yyyyMMddHHmmssSSS}")) {
			// A single timestamp is taken, so the plain and encrypted forms describe the same
			// instant.
			String timestamp = TimeUtil.getTimestamp();
			url = url.replace("${yyyyMMddHHmmssSSS}", timestamp);
			url = url.replace("${e_yyyyMMddHHmmssSSS}",
					CipherUtil.encrypt(timestamp, mac_key));
		}
		// username
		if (url.contains("${username}") || url.contains("${e_username}")) {
			if (!TextUtils.isEmpty(AccountSession.getInstance()
					.getUsername())) {
				url = url.replace("${username}", AccountSession.getInstance()
						.getUsername());
				url = url.replace("${e_username}",
						CipherUtil.encrypt(AccountSession.getInstance()
								.getUsername(), mac_key));
			}
		}
		// roomid
		if (url.contains("${roomid}") || url.contains("${e_roomid}")) {
			if (!TextUtils.isEmpty(roomid)) {
				url = url.replace("${roomid}", roomid);
				url = url.replace("${e_roomid}",
						CipherUtil.encrypt(roomid, mac_key));
			}
		}

		// language
		if (url.contains("${language}") || url.contains("${e_language}")) {
			url = url.replace("${language}", BaseActivity.getLang());
			url = url.replace("${e_language}",
					CipherUtil.encrypt(BaseActivity.getLang(), mac_key));
		}

		// uid
		if (url.contains("${uid}") || url.contains("${e_uid}")) {
			if (!TextUtils.isEmpty(AccountSession.getInstance().getUuid())) {
				url = url.replace("${uid}", AccountSession.getInstance().getUuid());
				url = url.replace("${e_uid}",
						CipherUtil.encrypt(AccountSession.getInstance().getUuid(), mac_key));
			}
		}
		return url;
	}
	

	public static String replaceUrlPlaceholdersWithEnterCode(String url,
			String mac_key, String enter_code,String notesid) {
		// Passes an empty employee id, so ${emp_id} falls back to the stored employee id.
		return replaceUrlPlaceholdersWithKey(url, mac_key, enter_code, notesid, "");
	}

	public static String replaceUrlPlaceholdersWithKey(String url,
			String mac_key, String enter_code, String notesid, String empid) {
		if (TextUtils.isEmpty(url)) {
			// An empty URL gives "" rather than null.
			return "";
		}

		// An empty mac_key falls back to DEFAULT_KEY for all e_ forms.
		String app_url = fillRemoteUrlPlaceholders(url, enter_code, notesid, TextUtils.isEmpty(mac_key)
				? DEFAULT_KEY : mac_key, empid);
		if (app_url.contains(TOKEN_PLACEHOLDER)) {
			String entercode = MyApplication.getInstance().mPreferencesMan
					.getEnterCode();
			String encryptedJson;
			// When the stored enterprise code equals "9999", the token JSON carries an empty
			// entercode. Otherwise it carries the stored code.
			if (entercode.equals("9999"))
				encryptedJson= CipherUtil.encrypt(buildLoginJson(AccountSession
						.getInstance().getMobile(), AccountSession.getInstance().getPassword(), ""), "HRIT2t6Ul5Ncij6K");
			else
			encryptedJson = CipherUtil.encrypt(buildLoginJson(AccountSession
					.getInstance().getMobile(), AccountSession.getInstance().getPassword(), entercode), "HRIT2t6Ul5Ncij6K");
			app_url = app_url.replace(TOKEN_PLACEHOLDER,
					encryptedJson);
		}
		return app_url;
	}

	/**
	 * Builds {"mobile":…,"password":…,"entercode":…}. A failed put is logged, and whatever keys
	 * were already added are still returned.
	 */
	public static String buildLoginJson(String account, String password, String code){
		JSONObject obj = new JSONObject();
		try{
			obj.put("mobile", account);
			obj.put("password", password);
			obj.put("entercode", code);
		}catch(JSONException e){
			Log.logException(e);
		}

		return obj.toString();
	}

	/**
	 * Unlike fillUrlPlaceholders, this method has no early exit and no key-dependent skipping. An
	 * explicit enter_code or empid overrides the stored preference value, and it also fills
	 * ${emp_id} and ${token}.
	 */
	@NonNull
	private static String fillRemoteUrlPlaceholders(String app_url,
			String enter_code, String notesid, String mac_key, String empid) {
		// mobileno
		if (app_url.contains("${mobileno}") || app_url.contains("${e_mobileno}")) {
			String s_mobileno = AccountSession.getInstance().getMobile();
			// When the session mobile is empty, both forms become plain "", and the encrypted form
			// is not the encryption of "".
			if (!TextUtils.isEmpty(s_mobileno)) {
			app_url = app_url.replace("${mobileno}", s_mobileno);
			app_url = app_url.replace("${e_mobileno}",
					CipherUtil.encrypt(s_mobileno, mac_key));
			} else {
			app_url = app_url.replace("${mobileno}", "");
			app_url = app_url.replace("${e_mobileno}","");
			}
		}
		// imei
		if (app_url.contains("${imei}") || app_url.contains("${e_imei}")) {
			// The IMEI is read without a try block here, so a failure propagates to the caller.
			String my_imei = DialUtil.getImei(MyApplication
							.getInstance());
			app_url = app_url.replace("${imei}", my_imei);
			app_url = app_url.replace("${e_imei}",
					CipherUtil.encrypt(my_imei, mac_key));
		}
		// entercode
		if (app_url.contains("${enter_code}")
				|| app_url.contains("${e_enter_code}")) {
			// An empty enter_code argument falls back to the code stored in preferences.
			if (TextUtils.isEmpty(enter_code)) {
				String entercode = MyApplication.getInstance().mPreferencesMan
						.getEnterCode();
				app_url = app_url.replace("${enter_code}", entercode);
				app_url = app_url.replace("${e_enter_code}",
						CipherUtil.encrypt(entercode, mac_key));
			} else {
				app_url = app_url.replace("${enter_code}", enter_code);
				app_url = app_url.replace("${e_enter_code}",
						CipherUtil.encrypt(enter_code, mac_key));
			}

		}

		// emp_id
		if (app_url.contains("${emp_id}") || app_url.contains("${e_emp_id}")) {
			// An empty empid argument falls back to the employee id stored in preferences.
			if(StringUtil.isEmpty(empid)){
				app_url = app_url.replace("${emp_id}", MyApplication.getInstance().mPreferencesMan
						.getEmpId());
				app_url = app_url.replace("${e_emp_id}",
						CipherUtil.encrypt(MyApplication.getInstance().mPreferencesMan
								.getEmpId(), mac_key));
			}else{
				app_url = app_url.replace("${emp_id}", empid);
				app_url = app_url.replace("${e_emp_id}",
						CipherUtil.encrypt(empid
								, mac_key));
			}
		}

		// notesid
		if (app_url.contains("${notesid}") || app_url.contains("${e_notesid}")) {
			// The notes id goes in exactly as passed, and an empty value removes the placeholder.
			app_url = app_url.replace("${notesid}", notesid);
			app_url = app_url.replace("${e_notesid}",
					CipherUtil.encrypt(notesid, mac_key));
		}

		// name
		if (app_url.contains("${e_name}") || app_url.contains("${name}")) {
			// The display name is resolved through the contact controller for the session's own
			// mobile.
			String s_name = ImDataManager.getInstance()
					.getContactController().resolveName(
							AccountSession.getInstance().getMobile(),
							true, false);
			app_url = app_url.replace("${e_name}",
					CipherUtil.encrypt(s_name, mac_key));
			app_url = app_url.replace("${name}", s_name);
		}
		// yyyyMMddHHmmssSSS
		if (app_url.contains("${yyyyMMddHHmmssSSS}")
				|| app_url.contains("${e_yyyyMMddHHmmssSSS}")) {
			String timestamp = TimeUtil.getTimestamp();
			app_url = app_url
					.replace("${yyyyMMddHHmmssSSS}", timestamp);
			app_url = app_url.replace("${e_yyyyMMddHHmmssSSS}",
					CipherUtil.encrypt(timestamp, mac_key));
		}
		// username
		if (app_url.contains("${username}")
				|| app_url.contains("${e_username}")) {
			// Username is replaced whether or not it is empty, unlike the check in
			// fillUrlPlaceholders.
			app_url = app_url.replace("${username}", AccountSession.getInstance()
					.getUsername());
			app_url = app_url.replace("${e_username}",
					CipherUtil.encrypt(AccountSession.getInstance().getUsername(),
							mac_key));
		}

		// language
		if (app_url.contains("${language}")
				|| app_url.contains("${e_language}")) {
			app_url = app_url.replace("${language}", BaseActivity.getLang());
			app_url = app_url.replace("${e_language}",
					CipherUtil.encrypt(BaseActivity.getLang(), mac_key));
		}

		// uid
		if (app_url.contains("${uid}")
				|| app_url.contains("${e_uid}")) {
			if (!TextUtils.isEmpty(AccountSession.getInstance().getUuid())) {
				app_url = app_url.replace("${uid}", AccountSession.getInstance()
						.getUuid());
				app_url = app_url.replace("${e_uid}",
						CipherUtil.encrypt(AccountSession.getInstance().getUuid(),
								mac_key));
			}
		}

		// token
		if (app_url.contains("${token}")) {
			// ${token} has no encrypted form and takes the static authToken as it is.
			app_url = app_url.replace("${token}", authToken);
		}

		return app_url;
	}

	public static void loadUrlWithAppId(WebViewUI ui, String url, String app_id) {
		// The app id is set on the view's jsapi before the load, so it is in place when the page
		// starts.
		ui.getJsapi().mAppId = app_id;
		loadWebViewUrl(ui, url);
	}
	
	public static void loadMyWebViewUrl(MyWebView mWebView, String url){
		loadWebViewUrl(mWebView.webView, url);
	}

	public static void loadWebViewUrl(WebView mWebView, String url) {
		// WebConfig.init runs before setDefaultCookie reads the WebConfig cookie fields.
		WebConfig.init();
		Map<String, String> extraHeaders = new HashMap<String, String>();
		// The language code has "_" turned into "-" for the header: "zh_CN" becomes "zh-CN".
		extraHeaders.put("Accept-Language",
				BaseActivity.getLang().replace("_", "-"));

		setDefaultCookie();

		Log.d("webview:" + mWebView + ",url:" + url);
		mWebView.loadUrl(url, extraHeaders);
		Log.d("end");
	}
	
	public static int countBackSteps(int currentIndex, WebBackForwardList list) {
		// Walks back from currentIndex while neighbouring history entries share a URL, and returns
		// the number of steps to the oldest copy in that run. For URLs [A,B,B,B] with index 3, it
		// checks 3 and 2 (both B=B), stops at 1 (B≠A) and returns 2. With no duplicates it returns
		// 0, and a negative index is returned unchanged.
		int backSteps = currentIndex;
		for ( int i = currentIndex; i >= 0; i-- ) {
			if ( i >= 1 ) {
				WebHistoryItem item = list.getItemAtIndex(i);
				WebHistoryItem previousItem = list.getItemAtIndex( i -1 );
				if ( item.getUrl().equals( previousItem.getUrl() ) ) {
					backSteps = currentIndex - i;
					continue;
				}
			}
			backSteps = currentIndex - i;
			break;
		}
		return backSteps;
	}
	
	public static void startWebViewActivity(Context context, String url) {
		// Only the url extra is set, with no title or app id.
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}
	
	public static void setWebCookie(String key, String host, String domain, String value) {

		// An empty value sets no cookie at all.
		if (TextUtils.isEmpty(value)) {
			return;
		}

		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.createInstance(MyApplication.getInstance());
		}
		CookieManager cookieManager = CookieManager.getInstance();
		// The key=value pair and the Domain attribute are sent as two separate setCookie calls for
		// the same host.
		cookieManager.setCookie(host, key + "=" + value);
		cookieManager.setCookie(host, "Domain=" + domain);
		Log.d("Url:" + host + ";" + key + "=" + value + ";"
						+ "Domain=" + domain);
		// Lollipop and later persist cookies with flush, while older versions use the sync manager
		// created above.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			cookieManager.flush();
		}else{
			CookieSyncManager.getInstance().sync();
		}
	}
	
}
