/*
 * Implementations receive one call per button press, either onNegative or onPositive.
 */
package com.ralreno.core.util;

/** A two-button dialog's answer. */
public interface DialogCallback {

    void onNegative();

    void onPositive();
}
