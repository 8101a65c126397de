/*
 * A single no-argument callback fired when the tab spec changes.
 */
package unnamed;

/**
 * Registered under "LISTENER_CHANGE_TABSPEC"; told when a new skin or template is in place.
 */
public interface TabSpecChangeListener {

    void onTabSpecChanged();
}
