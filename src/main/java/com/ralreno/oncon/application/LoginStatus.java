/*
 * A replaceable singleton holding a single flag. reset swaps in a new instance, so the flag reads
 * false again; any caller still holding the old instance keeps that instance's value.
 */
package com.ralreno.oncon.application;

/**
 * How the last online login ended: after the server refused the password, an offline login with
 * the stored one is not allowed.
 */
public class LoginStatus {

    private static LoginStatus instance = new LoginStatus();

    /**
     * False until set, and false again after reset.
     */
    private boolean pwdError;

    public static LoginStatus getInstance() {
        return instance;
    }

    public static void reset() {
        instance = new LoginStatus();
    }

    public boolean isPwdError() {
        return pwdError;
    }

    public void setPwdError(boolean pwdError) {
        this.pwdError = pwdError;
    }
}
