/*
 * Runnable that opens the re-verification dialog through its owner, passing the session's country
 * code and username as they are when it runs.
 */
package unnamed;

/**
 * Run on the screen after a login whose last verification is too old: asks the user to verify
 * again by SMS.
 */
class LongTimeNoLoginTask implements Runnable {

    private final AccountController owner;
    private final AccountSession session;

    LongTimeNoLoginTask(AccountController owner, AccountSession session) {
        this.owner = owner;
        this.session = session;
    }

    @Override
    public void run() {
        owner.showLongTimeNoLoginDialog(session.getCountryCode(), session.getUsername(), true);
    }
}
