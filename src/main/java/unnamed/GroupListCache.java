/*
 * Keeps the group-type list in CacheUtil storage under a key built from the cache key, so "abc"
 * becomes "group_types_abc". A group's join permission is read from ImDataManager's loaded groups,
 * not from that file.
 */
package unnamed;

import com.ralreno.core.util.CacheUtil;
import com.ralreno.oncon.app.im.data.GroupEntity;
import com.ralreno.oncon.app.im.data.ImDataManager;
import com.ralreno.oncon.app.im.group.GroupInfo;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's cached group data: the group-type list, kept in a cache file under the account's
 * key, and the join permission of the groups as last loaded.
 */
public class GroupListCache {

    private final String key;

    public GroupListCache(String cacheKey) {
        key = "group_types_" + cacheKey;
    }

    public List<GroupInfo> getList() {
        Object list = CacheUtil.load(key, MyApplication.getInstance());
        // Nothing cached yet gives a fresh empty list, never null.
        return list == null ? new ArrayList<GroupInfo>() : (List<GroupInfo>) list;
    }

    public void clear() {
        CacheUtil.delete(key, MyApplication.getInstance());
    }

    public void save(List<GroupInfo> list) {
        CacheUtil.save(new ArrayList<>(list), key, MyApplication.getInstance());
    }

    public int getInRight(String groupId) {
        GroupEntity group = ImDataManager.getInstance().getGroup(groupId);
        // A group missing from the loaded list gives 0, the same value as a group whose permission
        // is 0.
        return group == null ? 0 : group.inRight;
    }
}
