/*
 * Callbacks for a finished company-list load and for a request to load the list again.
 */
package unnamed;

/** Told of the company-list loads ("LISTENER_SYNC_COMPANYLIST"). */
public interface NotiListener {

    void onLoadResult(ApiResponse response);

    void onReloadRequest();
}
