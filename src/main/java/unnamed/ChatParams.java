package unnamed;

/** A live room of a chat group, keyed by groupId. */
public class ChatParams {
    public String groupId = "", liveId = "", liveName = "", liveUrl = "", liveUrl3 = "", playUrl = "";
    public String liveState = "", liveSaved = "", creator = "", viewerNum = "", commendNum = "";
    public String closedAt = "", cover = "", notice = "", pushStatus = "";
}
