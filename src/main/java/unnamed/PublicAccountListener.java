/*
 * Callbacks for a changed follow state, a removed account, a finished fetch and an updated account
 * record.
 */
package unnamed;

import com.ralreno.oncon.data.PublicAccountData;

/** Listens ("LISTENER_PUBLIC_ACCOUNT_SYN") to the public accounts' changes. */
public interface PublicAccountListener {

    void onAttendStateChanged(String id);

    void onAccountRemoved(String id);

    void onPublicAccountFetched(ApiResponse resp);

    void onPublicAccountUpdated(PublicAccountData data);
}
