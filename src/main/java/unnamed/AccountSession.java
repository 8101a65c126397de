package unnamed;

/**
 * The logged-in account's session: who is logged in and what the login returned.
 */
public class AccountSession {

    private static final AccountSession instance = new AccountSession();

    private String account = "";
    private String skinVersion = "";

    public static AccountSession getInstance() {
        return instance;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account == null ? "" : account;
    }

    public String getSkinVersion() {
        return skinVersion;
    }

    public void setSkinVersion(String skinVersion) {
        this.skinVersion = skinVersion;
    }
}
