/*
 * Runnable that opens the new-device dialog through its owner, reading the session's country code
 * and username when it runs.
 */
package unnamed;

/**
 * Run on the screen after a login from a device the account never verified on: asks the user to
 * verify by SMS.
 */
class NewDeviceVerifyTask implements Runnable {

    private final AccountController owner;
    private final AccountSession session;

    NewDeviceVerifyTask(AccountController owner, AccountSession session) {
        this.owner = owner;
        this.session = session;
    }

    @Override
    public void run() {
        owner.showNewDeviceDialog(session.getCountryCode(), session.getUsername());
    }
}
