/*
 * Client for a server's video live API. Each method builds a request body with createRequest,
 * using version "1.0" and an action name, adds fields from its arguments and the current account,
 * and sends it with request to BlackListRequest.SERVER under that same action name. The list and
 * detail methods then parse a successful reply's data object into ChatParams or LiveViewer objects
 * inside the caller's LiveListResult or ChatParams. Every method catches any exception, logs it
 * and still returns an ApiResponse: the server's reply if request returned, or the fresh default
 * one if the failure came earlier.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.app.im.data.ImDataManager;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoLiveService extends BaseApi {

    public VideoLiveService(Context context) {
        super(context);
    }


    /**
     * 获取正在开播的视频会议
     *
     * @param liveQuery
     * @param listResult
     */
    public ApiResponse getOngoingLive(LiveQuery liveQuery, LiveListResult listResult) {
        // Starts as an empty response, so the caller gets a non-null value even when building or
        // sending the request throws; the same pattern runs through every method below.
        ApiResponse rtnData = new ApiResponse();
        try {
            JSONObject json = createRequest("1.0", "videolive_doing");
            json.put("groupId", liveQuery.groupId);
            rtnData = request(BlackListRequest.SERVER, "videolive_doing", "1.0", json);
            if (rtnData.isSuccess()) {
                // loaded is set and lives replaced with a new empty list on any success, before
                // the data is checked, so a reply without data still reads as loaded with no
                // lives.
                listResult.loaded = true;
                listResult.lives = new ArrayList<ChatParams>();
                JSONObject obj = (JSONObject) rtnData.getData();
                // data is a single object rather than an array, so at most one live is added.
                if (obj.has("data") && !obj.isNull("data")) {
                    JSONObject item_obj = obj.getJSONObject("data");
                    ChatParams item = new ChatParams();
                    item.parse(item_obj);
                    // The group id is copied from the query after parse, overriding whatever parse
                    // set.
                    item.groupId = liveQuery.groupId;
                    // Only status "1" is kept; with any other status the list stays empty while
                    // loaded is still true.
                    if ("1".equals(item.status)) {
                        listResult.appendLive(item);
                    }
                }
            }
        } catch (Exception e) {
            Log.error(e);
        }
        return rtnData;
    }

    /**
     * 直播结束请求
     */
    public ApiResponse endLive(ChatParams live) {
        ApiResponse rtnData = new ApiResponse();
        try {
            JSONObject json = createRequest("1.0", "videolive_end");
            json.put("liveId", live.liveId);
            // The operator is the account's uuid here, while deleteLive, setFirstEnterHost and
            // setLiveRight send the username instead.
            json.put("operator", AccountSession.getInstance().getUuid());
            rtnData = request(BlackListRequest.SERVER, "videolive_end", "1.0", json);
        } catch (Exception e) {
            Log.error(e);
        }
        return rtnData;
    }

    /**
     * 获取单个直播请求
     */
    public ApiResponse getLive(ChatParams live) {
        ApiResponse rtnData = new ApiResponse();
        try {
            JSONObject json = createRequest("1.0", "videolive_get");
            json.put("liveId", live.liveId);
            rtnData = request(BlackListRequest.SERVER, "videolive_get", "1.0", json);
            if (rtnData.isSuccess()) {
                JSONObject data_json = (JSONObject) rtnData.getData();
                // Without liveCreator the reply is not parsed at all, and live keeps its old
                // values.
                if (data_json.has("liveCreator")) {
                    // The creator's short name is looked up from the contact list before parsing;
                    // creatorName is assigned after parse, so parse cannot overwrite it.
                    String mobile = data_json.getString("liveCreator");
                    String contactName = ImDataManager.getInstance().getContactController().getShortName(mobile);
                    live.parse(data_json);
                    live.creatorName = contactName;
                }
            }
        } catch (Exception e) {
            Log.error(e);
        }
        return rtnData;
    }

    /**
     * 直播心跳
     *
     * @param live
     */
    public ApiResponse heartbeat(ChatParams live) {
        ApiResponse rtnData = new ApiResponse();
        try {
            JSONObject json = createRequest("1.0", "videolive_heartbeat");
            // Only the live id is sent; the reply is returned to the caller without being read.
            json.put("liveId", live.liveId);
            rtnData = request(BlackListRequest.SERVER, "videolive_heartbeat", "1.0", json);
        } catch (Exception e) {
            Log.error(e);
        }
        return rtnData;
    }

    /**
     * 直播分享列表me
     *
     * @param liveQuery
     * @param listResult
     */
    public ApiResponse getMyClosedLives(LiveQuery liveQuery, LiveListResult listResult) {
        ApiResponse rtnData = new ApiResponse();
        try {
            JSONObject json = createRequest("1.0", "videolive_mylist");
            // The account id comes from BaseApi.currentUuid() here, while getMyCreatedLives reads
            // it from AccountSession directly.
            json.put("onconUUID", BaseApi.currentUuid());
            json.put("startTime", liveQuery.startTime);
            json.put("endTime", liveQuery.endTime);
            // groupId is left out of the body when it is null or empty.
            if (!TextUtils.isEmpty(liveQuery.groupId)) {
                json.put("groupId", liveQuery.groupId);
            }
            rtnData = request(BlackListRequest.SERVER, "videolive_mylist", "1.0", json);
            if (rtnData.isSuccess()) {
                JSONObject obj = (JSONObject) rtnData.getData();
                if (obj.has("datas")) {
                    JSONArray datas = obj.getJSONArray("datas");
                    // Unlike getOngoingLive, loaded and lives change only when the array has
                    // entries; a missing or empty array leaves listResult as it was.
                    if (datas != null && datas.length() > 0) {
                        listResult.loaded = true;
                        listResult.lives = new ArrayList<ChatParams>();
                        int length = datas.length();
                        ChatParams item = null;
                        // If one entry fails to parse, the exception stops the loop; entries
                        // appended before it stay in the list, and the error is only logged.
                        for (int i = 0; i < length; i++) {
                            item = new ChatParams();
                            item.parse(datas.getJSONObject(i));
                            // This sends the same request as getMyOngoingLives and differs only
                            // here: status "0" entries are kept, against "1" there. For example,
                            // statuses 1, 0, 0 give two lives here and one there.
                            if ("0".equals(item.status)) {
                                listResult.appendLive(item);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.error(e);
        }
        return rtnData;
    }

    /**
     * 直播分享列表me
     *
     * @param liveQuery
     * @param listResult
     */
    public ApiResponse getMyOngoingLives(LiveQuery liveQuery, LiveListResult listResult) {
        ApiResponse rtnData = new ApiResponse();
        try {
            JSONObject json = createRequest("1.0", "videolive_mylist");
            json.put("onconUUID", BaseApi.currentUuid());
            json.put("startTime", liveQuery.startTime);
            json.put("endTime", liveQuery.endTime);
            if (!TextUtils.isEmpty(liveQuery.groupId)) {
                json.put("groupId", liveQuery.groupId);
            }
            rtnData = request(BlackListRequest.SERVER, "videolive_mylist", "1.0", json);
            if (rtnData.isSuccess()) {
                JSONObject obj = (JSONObject) rtnData.getData();
                if (obj.has("datas")) {
                    JSONArray datas = obj.getJSONArray("datas");
                    if (datas != null && datas.length() > 0) {
                        listResult.loaded = true;
                        listResult.lives = new ArrayList<ChatParams>();
                        int length = datas.length();
                        ChatParams item = null;
                        for (int i = 0; i < length; i++) {
                            item = new ChatParams();
                            item.parse(datas.getJSONObject(i));
                            // Keeps only status "1" entries, so loaded can be true while lives is
                            // empty, e.g. when every entry has status "0".
                            if ("1".equals(item.status)) {
                                listResult.appendLive(item);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.error(e);
        }
        return rtnData;
    }

    /**
     * 发起直播服务请求
     *
     * @param live
     */
    public ApiResponse startLive(ChatParams live) {
        ApiResponse rtnData = new ApiResponse();
        try {
            JSONObject json = createRequest("1.0", "videolive_start");
            // Optional string fields are sent only when non-empty; groupId, save, enterCode and
            // shareRight are always put.
            if (!TextUtils.isEmpty(live.liveName)) {
                json.put("liveName", live.liveName);
            }
            // The creator is the account's mobile number, not a field of live.
            json.put("liveCreator", AccountSession.getInstance().getMobile());
            json.put("groupId", live.groupId);
            json.put("save", live.save);
            if (!TextUtils.isEmpty(live.resource)) {
                json.put("resource", live.resource);
            }
            if (!TextUtils.isEmpty(live.reserveId)) {
                json.put("reserveId", live.reserveId);
            }
            if (!TextUtils.isEmpty(live.liveAnchor)) {
                json.put("liveAnchor", live.liveAnchor);
            }
            // The enter code comes from stored preferences, not from live.
            json.put("enterCode", MyApplication.getInstance().mPreferencesMan.getEnterCode());
            json.put("shareRight", live.shareRight);
            if (!TextUtils.isEmpty(live.anonymousWatch)) {
                json.put("anonymousWatch", live.anonymousWatch);
            }
            rtnData = request(BlackListRequest.SERVER, "videolive_start", "1.0", json);
            if (rtnData.isSuccess()) {
                JSONObject obj = (JSONObject) rtnData.getData();
                // On success the reply is parsed back into the same live object, so the caller's
                // instance is updated in place.
                live.parse(obj);
            }
        } catch (Exception e) {
            Log.error(e);
        }
        return rtnData;
    }

    /**
     * 获取直播观看人列表
     *
     * @param live
     */
    public ApiResponse getViewerList(ChatParams live) {
        ApiResponse rtnData = new ApiResponse();
        try {
            JSONObject json = createRequest("1.0", "videolive_viewer_list");
            json.put("liveId", live.liveId);
            rtnData = request(BlackListRequest.SERVER, "videolive_viewer_list", "1.0", json);
            if (rtnData.isSuccess()) {
                JSONObject obj = (JSONObject) rtnData.getData();
                if (obj.has("datas")) {
                    JSONArray datas = obj.getJSONArray("datas");
                    if (datas != null && datas.length() > 0) {
                        // The viewer list is reused and cleared, or created if absent; a missing
                        // or empty array leaves the previous viewers in place.
                        if (live.viewers == null) {
                            live.viewers = new ArrayList<LiveViewer>();
                        } else {
                            live.viewers.clear();
                        }
                        int length = datas.length();
                        LiveViewer item = null;
                        for (int i = 0; i < length; i++) {
                            item = new LiveViewer();
                            item.parse(datas.getJSONObject(i));
                            // Every entry is kept, with no status filter, in the order the server
                            // sent them.
                            live.viewers.add(item);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.error(e);
        }
        return rtnData;
    }

    /**
     * 删除直播
     *
     * @param liveId
     */
    public ApiResponse deleteLive(String liveId) {
        ApiResponse rtnData = new ApiResponse();
        try {
            JSONObject json = createRequest("1.0", "videolive_delete");
            json.put("liveId", liveId);
            // operator is the account's username here, not its uuid.
            json.put("operator", AccountSession.getInstance().getUsername());
            rtnData = request(BlackListRequest.SERVER, "videolive_delete", "1.0", json);
        } catch (Exception e) {
            Log.error(e);
        }
        return rtnData;
    }

    /**
     * 获取直播权限
     *
     * @param groupId
     */
    public ApiResponse getLiveRight(String groupId) {
        ApiResponse rtnData = new ApiResponse();
        try {
            JSONObject json = createRequest("1.0", "videolive_right_get");
            json.put("groupId", groupId);
            // The reply is returned as is; nothing is parsed into local objects.
            rtnData = request(BlackListRequest.SERVER, "videolive_right_get", "1.0", json);
        } catch (Exception e) {
            Log.error(e);
        }
        return rtnData;
    }

    /**
     * 设置首次进入主持人
     *
     * @param optType
     * @param groupId
     */
    public ApiResponse setFirstEnterHost(String optType, String groupId) {
        ApiResponse rtnData = new ApiResponse();
        try {
            JSONObject json = createRequest("1.0", "video_conf_firstenterhost_set");
            json.put("groupId", groupId);
            // optType is passed through to the body unchecked.
            json.put("optType", optType);
            json.put("operator", AccountSession.getInstance().getUsername());
            rtnData = request(BlackListRequest.SERVER, "video_conf_firstenterhost_set", "1.0", json);
        } catch (Exception e) {
            Log.error(e);
        }
        return rtnData;
    }

    /**
     * 回放分享权限
     *
     * @param liveId
     * @param playShareRight
     */
    public ApiResponse setPlayShareRight(String liveId, String playShareRight) {
        ApiResponse rtnData = new ApiResponse();
        try {
            JSONObject json = createRequest("1.0", "videolive_playshare_right_set");
            json.put("liveId", liveId);
            // The account uuid is sent under the key operatorUUID, not under operator as in the
            // other setters.
            json.put("operatorUUID", AccountSession.getInstance().getUuid());
            json.put("playShareRight", playShareRight);
            rtnData = request(BlackListRequest.SERVER, "videolive_playshare_right_set", "1.0", json);
        } catch (Exception e) {
            Log.error(e);
        }
        return rtnData;
    }

    /**
     * 设置直播权限
     *
     * @param groupId
     * @param liveRight
     */
    public ApiResponse setLiveRight(String groupId, String liveRight) {
        ApiResponse rtnData = new ApiResponse();
        try {
            JSONObject json = createRequest("1.0", "videolive_right_set");
            json.put("groupId", groupId);
            // operator is the username, as in deleteLive.
            json.put("operator", AccountSession.getInstance().getUsername());
            json.put("liveRight", liveRight);
            rtnData = request(BlackListRequest.SERVER, "videolive_right_set", "1.0", json);
        } catch (Exception e) {
            Log.error(e);
        }
        return rtnData;
    }

    /**
     * 视频会议MY
     *
     * @param liveQuery
     * @param listResult
     */
    public ApiResponse getMyCreatedLives(LiveQuery liveQuery, LiveListResult listResult) {
        ApiResponse rtnData = new ApiResponse();
        try {
            JSONObject json = createRequest("1.0", "videolive_mycreate");
            json.put("onconUUID", AccountSession.getInstance().getUuid());
            json.put("startTime", liveQuery.startTime);
            json.put("endTime", liveQuery.endTime);
            if (!TextUtils.isEmpty(liveQuery.groupId)) {
                json.put("groupId", liveQuery.groupId);
            }
            // liveState is added only when non-empty, alongside the time range and optional group.
            if (!TextUtils.isEmpty(liveQuery.liveState)) {
                json.put("liveState", liveQuery.liveState);
            }
            rtnData = request(BlackListRequest.SERVER, "videolive_mycreate", "1.0", json);
            if (rtnData.isSuccess()) {
                JSONObject obj = (JSONObject) rtnData.getData();
                if (obj.has("datas")) {
                    JSONArray datas = obj.getJSONArray("datas");
                    if (datas != null && datas.length() > 0) {
                        // As in the other mylist readers, loaded is set only when the array has
                        // entries.
                        listResult.loaded = true;
                        listResult.lives = new ArrayList<ChatParams>();
                        int length = datas.length();
                        ChatParams item = null;
                        for (int i = 0; i < length; i++) {
                            item = new ChatParams();
                            item.parse(datas.getJSONObject(i));
                            // Every entry goes through addLive with no status filter, unlike the
                            // other list readers, which call appendLive after checking status.
                            listResult.addLive(item);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.error(e);
        }
        return rtnData;
    }

    /**
     * 推荐直播
     *
     * @param liveCommend
     */
    public ApiResponse commendLive(LiveCommend liveCommend) {
        ApiResponse rtnData = new ApiResponse();
        try {
            JSONObject json = createRequest("1.0", "videolive_commend");
            json.put("liveId", liveCommend.liveId);
            // The commender is always the current account's uuid, never a field of liveCommend.
            json.put("commender", AccountSession.getInstance().getUuid());
            rtnData = request(BlackListRequest.SERVER, "videolive_commend", "1.0", json);
        } catch (Exception e) {
            Log.error(e);
        }
        return rtnData;
    }

    /**
     * 播放直播视频
     *
     * @param liveViewer
     */
    public ApiResponse viewLive(LiveViewer liveViewer) {
        ApiResponse rtnData = new ApiResponse();
        try {
            JSONObject json = createRequest("1.0", "videolive_view");
            json.put("liveId", liveViewer.liveId);
            json.put("viewer", AccountSession.getInstance().getUuid());
            // viewType and res are always put; referer only when it is non-empty.
            json.put("viewType", liveViewer.viewType);
            json.put("res", liveViewer.res);
            if (!TextUtils.isEmpty(liveViewer.referer)) {
                json.put("referer", liveViewer.referer);
            }
            rtnData = request(BlackListRequest.SERVER, "videolive_view", "1.0", json);
        } catch (Exception e) {
            Log.error(e);
        }
        return rtnData;
    }

    /**
     * 视频会议MY
     *
     * @param liveQuery
     * @param listResult
     */
    public ApiResponse getMyCreatedClosedLives(LiveQuery liveQuery, LiveListResult listResult) {
        ApiResponse rtnData = new ApiResponse();
        try {
            // This sends the same request as getMyCreatedLives; the difference is only on the
            // client, where entries are appended only when their status is "0".
            JSONObject json = createRequest("1.0", "videolive_mycreate");
            json.put("onconUUID", AccountSession.getInstance().getUuid());
            json.put("startTime", liveQuery.startTime);
            json.put("endTime", liveQuery.endTime);
            if (!TextUtils.isEmpty(liveQuery.groupId)) {
                json.put("groupId", liveQuery.groupId);
            }
            if (!TextUtils.isEmpty(liveQuery.liveState)) {
                json.put("liveState", liveQuery.liveState);
            }
            rtnData = request(BlackListRequest.SERVER, "videolive_mycreate", "1.0", json);
            if (rtnData.isSuccess()) {
                JSONObject obj = (JSONObject) rtnData.getData();
                if (obj.has("datas")) {
                    JSONArray datas = obj.getJSONArray("datas");
                    if (datas != null && datas.length() > 0) {
                        listResult.loaded = true;
                        listResult.lives = new ArrayList<ChatParams>();
                        int length = datas.length();
                        ChatParams item = null;
                        for (int i = 0; i < length; i++) {
                            item = new ChatParams();
                            item.parse(datas.getJSONObject(i));
                            if ("0".equals(item.status)) {
                                listResult.appendLive(item);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.error(e);
        }
        return rtnData;
    }

    /**
     * 查询直播进入方式
     *
     * @param groupId
     */
    public ApiResponse getFirstEnterHost(String groupId) {
        ApiResponse rtnData = new ApiResponse();
        try {
            JSONObject json = createRequest("1.0", "video_conf_firstenterhost_query");
            json.put("groupId", groupId);
            // The reply is returned unread, like getLiveRight.
            rtnData = request(BlackListRequest.SERVER, "video_conf_firstenterhost_query", "1.0", json);
        } catch (Exception e) {
            Log.error(e);
        }
        return rtnData;
    }

    /**
     * 更新直播名称
     *
     * @param live
     */
    public ApiResponse updateLiveName(ChatParams live) {
        ApiResponse rtnData = new ApiResponse();
        try {
            JSONObject json = createRequest("1.0", "videolive_name_update");
            json.put("liveId", live.liveId);
            // liveName is put without a check; with org.json a null value removes the key rather
            // than sending null.
            json.put("liveName", live.liveName);
            json.put("operator", AccountSession.getInstance().getUuid());
            rtnData = request(BlackListRequest.SERVER, "videolive_name_update", "1.0", json);
        } catch (Exception e) {
            Log.error(e);
        }
        return rtnData;
    }

    /**
     * 获取直播未观看人列表
     *
     * @param live
     */
    public ApiResponse getNonViewerList(ChatParams live) {
        ApiResponse rtnData = new ApiResponse();
        try {
            JSONObject json = createRequest("1.0", "videolive_noviewer_list");
            json.put("liveId", live.liveId);
            rtnData = request(BlackListRequest.SERVER, "videolive_noviewer_list", "1.0", json);
            if (rtnData.isSuccess()) {
                JSONObject obj = (JSONObject) rtnData.getData();
                if (obj.has("datas")) {
                    JSONArray datas = obj.getJSONArray("datas");
                    if (datas != null && datas.length() > 0) {
                        // Mirrors getViewerList but fills nonViewers; a missing or empty array
                        // keeps the old list.
                        if (live.nonViewers == null) {
                            live.nonViewers = new ArrayList<LiveViewer>();
                        } else {
                            live.nonViewers.clear();
                        }
                        int length = datas.length();
                        LiveViewer item = null;
                        for (int i = 0; i < length; i++) {
                            item = new LiveViewer();
                            item.parse(datas.getJSONObject(i));
                            live.nonViewers.add(item);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.error(e);
        }
        return rtnData;
    }

    /**
     * 举报直播
     *
     * @param liveTipoff
     */
    public ApiResponse tipoffLive(LiveTipoff liveTipoff) {
        ApiResponse rtnData = new ApiResponse();
        try {
            JSONObject json = createRequest("1.0", "videolive_tipoff");
            json.put("liveId", liveTipoff.liveId);
            json.put("tipoffUser", AccountSession.getInstance().getUuid());
            // content is put without a check, and the reporter is the current account's uuid.
            json.put("content", liveTipoff.content);
            rtnData = request(BlackListRequest.SERVER, "videolive_tipoff", "1.0", json);
        } catch (Exception e) {
            Log.error(e);
        }
        return rtnData;
    }

    /**
     * 视频会议评论
     *
     * @param liveComment
     */
    public ApiResponse commentLive(LiveComment liveComment) {
        ApiResponse rtnData = new ApiResponse();
        try {
            JSONObject json = createRequest("1.0", "videolive_comment");
            json.put("liveId", liveComment.liveId);
            json.put("commentContent", liveComment.content);
            json.put("commentator", AccountSession.getInstance().getUuid());
            // referer is always put here, while viewLive adds it only when non-empty.
            json.put("referer", liveComment.referer);
            rtnData = request(BlackListRequest.SERVER, "videolive_comment", "1.0", json);
        } catch (Exception e) {
            Log.error(e);
        }
        return rtnData;
    }

}
