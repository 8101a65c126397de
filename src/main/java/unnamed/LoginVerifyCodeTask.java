/*
 * Runnable that opens the SMS verify dialog through its owner. It reads the session's country code
 * and mobile when it runs, not when it is built.
 */
package unnamed;

/**
 * Run on the screen after a login the backend wants confirmed by an SMS code: asks the user to
 * verify with a code sent to the account's mobile.
 */
class LoginVerifyCodeTask implements Runnable {

    private final AccountController owner;
    private final AccountSession session;

    LoginVerifyCodeTask(AccountController owner, AccountSession session) {
        this.owner = owner;
        this.session = session;
    }

    @Override
    public void run() {
        owner.showSmsVerifyDialog(session.getCountryCode(), session.getMobile(), AccountController.EntryFrom.Login, true);
    }
}
