/*
 * Starts a "crm_member" request through BaseRequest, passing the enterprise code and employee id
 * as the "enter_code" and "empid" parameters.
 */
package unnamed;

import android.content.Context;

/** Loads an enterprise member's customer records from the backend in the background. */
public class CrmHelper extends BaseRequest {

    public CrmHelper(Context context) {
        super(context, false, null);
    }

    public void loadMember(String enterCode, String empId) {
        start("crm_member", "enter_code", enterCode, "empid", empId);
    }
}
