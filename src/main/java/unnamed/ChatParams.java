/*
 * Holds one live room's fields as strings defaulting to "" (save and shareRight default to "0"),
 * and fills them from server JSON through parse, which can be called again to update them.
 */
package unnamed;

import java.util.List;

import org.json.JSONObject;

/** A live room of a chat group, keyed by groupId. */
public class ChatParams {
    public String groupId = "", liveId = "", liveName = "", liveUrl = "", liveUrl3 = "", playUrl = "";
    public String liveState = "", liveSaved = "", creator = "", viewerNum = "", commendNum = "";
    public String closedAt = "", cover = "", notice = "", pushStatus = "";
    public String status = "", creatorName = "", resource = "", reserveId = "", liveAnchor = "", anonymousWatch = "";
    public Object save = "0", shareRight = "0";
    public List<LiveViewer> viewers, nonViewers;

    /** Reads a live as the server sends it; fields the JSON lacks keep their values. */
    public void parse(JSONObject json) {
        // Each optString keeps the current value as its fallback, so parsing {"liveId":"7"}
        // changes only liveId and leaves the rest as they were; creatorName, viewers and
        // nonViewers are not read here.
        groupId = json.optString("groupId", groupId);
        liveId = json.optString("liveId", liveId);
        liveName = json.optString("liveName", liveName);
        liveUrl = json.optString("liveUrl", liveUrl);
        liveUrl3 = json.optString("liveUrl3", liveUrl3);
        playUrl = json.optString("playUrl", playUrl);
        liveState = json.optString("liveState", liveState);
        liveSaved = json.optString("liveSaved", liveSaved);
        // The server's key for this field is "liveCreator", not "creator".
        creator = json.optString("liveCreator", creator);
        viewerNum = json.optString("viewerNum", viewerNum);
        commendNum = json.optString("commendNum", commendNum);
        closedAt = json.optString("closedAt", closedAt);
        cover = json.optString("cover", cover);
        notice = json.optString("notice", notice);
        pushStatus = json.optString("pushStatus", pushStatus);
        status = json.optString("status", status);
        resource = json.optString("resource", resource);
        reserveId = json.optString("reserveId", reserveId);
        liveAnchor = json.optString("liveAnchor", liveAnchor);
        anonymousWatch = json.optString("anonymousWatch", anonymousWatch);
        // save and shareRight keep whatever type the JSON holds (number, string or boolean), since
        // opt returns the raw value; missing keys leave them unchanged.
        save = json.opt("save") == null ? save : json.opt("save");
        shareRight = json.opt("shareRight") == null ? shareRight : json.opt("shareRight");
    }
}
