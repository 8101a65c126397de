/*
 * Callbacks for a loaded nickname record and for a changed nickname of a mobile number within an
 * enterprise.
 */
package unnamed;

import com.ralreno.oncon.data.NickNameBean;

/**
 * Told when a nickname asked for has been loaded.
 */
public interface NickNameListener {

    void onNickNameLoaded(NickNameBean nickNameBean);

    void onNickNameUpdate(String mobile, String name, String enterByName);
}
