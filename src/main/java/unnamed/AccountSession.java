/*
 * A single in-memory record of the logged-in account and of what the server returned at login. The
 * setters for identity fields turn null into "", while the setters for login results store values
 * as given. reset clears the identity and then calls clearLogin. clearLogin clears only what the
 * login returned, so the same account can log in again. The database name and the account key are
 * both the username, so changing the username changes which local data is used.
 */
package unnamed;

/**
 * The logged-in account's session: who is logged in and what the login returned. The username is
 * the account name the user logs in with (mobile number or work number) and keys the account's
 * local data.
 */
public class AccountSession {

    private static final AccountSession instance = new AccountSession();

    private String username = "";
    private String mobile = "";
    private String password = "";
    /**
     * The default, set again by reset.
     */
    private String countryCode = "0086";
    private String uuid = "";
    private String userId = "";
    private String skinVersion = "";
    /**
     * "0" is the default, set again by reset.
     */
    private String loginType = "0";
    private String loginTime = "";
    private String syncTime = "";
    private String labels = "";
    private String headTimestamp = "";
    private String sessionId = "";
    private String authToken = "";
    private String authCode = "";
    private String imUsername = "";
    private String imPassword = "";
    private String sipUsername = "";
    private String sipPassword = "";
    private String loginStatus = "";
    private String cachedInfo = "";
    private String cachedState = "";
    private String token = "";
    private String ticket = "";
    /**
     * Starts true, and nothing in this class changes it.
     */
    private boolean rememberPassword = true;

    public static AccountSession getInstance() {
        return instance;
    }

    /** The account's local database name. */
    public String getDatabase() {
        return username;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        // Null becomes "", so getUsername, getDatabase and getAccountKey never return null. The
        // same holds for mobile, password, uuid, userId and searchKey.
        this.username = username == null ? "" : username;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile == null ? "" : mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password == null ? "" : password;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        // Stored as given, with no null check, unlike the identity setters above; the same is true
        // of the remaining setters.
        this.countryCode = countryCode;
    }

    /** The account's id on the backend. */
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid == null ? "" : uuid;
    }

    /** The user's id in the current enterprise. */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId == null ? "" : userId;
    }

    public String getSkinVersion() {
        return skinVersion;
    }

    public void setSkinVersion(String skinVersion) {
        this.skinVersion = skinVersion;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public String getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(String syncTime) {
        this.syncTime = syncTime;
    }

    public String getLabels() {
        return labels;
    }

    public void setLabels(String labels) {
        this.labels = labels;
    }

    public String getHeadTimestamp() {
        return headTimestamp;
    }

    public void setHeadTimestamp(String headTimestamp) {
        this.headTimestamp = headTimestamp;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getImUsername() {
        return imUsername;
    }

    public void setImUsername(String imUsername) {
        this.imUsername = imUsername;
    }

    public String getImPassword() {
        return imPassword;
    }

    public void setImPassword(String imPassword) {
        this.imPassword = imPassword;
    }

    public String getSipUsername() {
        return sipUsername;
    }

    public void setSipUsername(String sipUsername) {
        this.sipUsername = sipUsername;
    }

    public String getSipPassword() {
        return sipPassword;
    }

    public void setSipPassword(String sipPassword) {
        this.sipPassword = sipPassword;
    }

    public String getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(String loginStatus) {
        this.loginStatus = loginStatus;
    }

    public String getCachedInfo() {
        return cachedInfo;
    }

    public void setCachedInfo(String cachedInfo) {
        this.cachedInfo = cachedInfo;
    }

    public String getCachedState() {
        return cachedState;
    }

    public void setCachedState(String cachedState) {
        this.cachedState = cachedState;
    }

    /** The device token the backend issued for this account. */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /** The ticket of a verify-code step. */
    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    /** Whether the password is kept with the account for the next login. */
    public boolean isRememberPassword() {
        return rememberPassword;
    }

    /** The key the account's cached data is stored under. */
    public String getAccountKey() {
        return username;
    }

    /** Forgets who is logged in. */
    public void reset() {
        // Leaves token, ticket, skinVersion, cachedInfo, cachedState, searchKey and
        // rememberPassword untouched.
        username = "";
        mobile = "";
        password = "";
        countryCode = "0086";
        uuid = "";
        userId = "";
        loginType = "0";
        loginTime = "";
        syncTime = "";
        labels = "";
        headTimestamp = "";
        clearLogin();
    }

    /** Forgets what the last login returned. */
    public void clearLogin() {
        // Keeps the username, uuid and other identity fields, and also the token and ticket.
        sessionId = "";
        authToken = "";
        authCode = "";
        imUsername = "";
        imPassword = "";
        sipUsername = "";
        sipPassword = "";
        loginStatus = "";
    }

    private String searchKey = "";

    /** What the user searches the group apps for. */
    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey == null ? "" : searchKey;
    }
}
