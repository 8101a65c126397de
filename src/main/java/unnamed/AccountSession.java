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
    private String countryCode = "0086";
    private String uuid = "";
    private String userId = "";
    private String skinVersion = "";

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

    private String searchKey = "";

    /** What the user searches the group apps for. */
    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey == null ? "" : searchKey;
    }
}
