package unnamed;

/**
 * The result of a backend request: status "0" is success, desc the server's message and data what
 * the request made of the reply.
 */
public class ApiResponse {

    private String status = "";
    private String desc = "";
    private Object data;

    public boolean isSuccess() {
        return "0".equals(status);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    private Object extra;

    /** What came with the data (the first workbench's items with the workbench list). */
    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
}
