/*
 * Carries the outcome of one backend request. The request code sets the status, message, data and
 * raw text. It may then read result and extra result out of the data, as AccountApi's withResults
 * does with a JSON reply. Only status "0" counts as success.
 */
package unnamed;

/**
 * The result of a backend request: status "0" is success, message the server's message and data
 * what the request made of the reply; result and extra result are single values a request reads
 * out of it.
 */
public class ApiResponse {

    /**
     * Starts as "", so a new response is not a success until the status is set to "0".
     */
    private String status = "";
    private String message = "";
    /**
     * Its type depends on the request, so readers check it before casting.
     */
    private Object data;
    private Object result;
    private Object extraResult;

    public boolean isSuccess() {
        // Written as "0".equals so that a null status gives false instead of throwing.
        return "0".equals(status);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public Object getExtraResult() {
        return extraResult;
    }

    public void setExtraResult(Object extraResult) {
        this.extraResult = extraResult;
    }

    private Object extra;
    private String rawResponse = "";

    /** The reply's text as the server sent it ("" when none came). */
    public String getRawResponse() {
        return rawResponse;
    }

    public void setRawResponse(String rawResponse) {
        this.rawResponse = rawResponse;
    }

    /** What came with the data (the first workbench's items with the workbench list). */
    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
}
