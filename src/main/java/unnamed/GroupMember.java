/*
 * Plain holder filled by GroupService.queryMembers from one entry of the reply's members array.
 */
package unnamed;

/**
 * A member of a chat group: the mobile the member chats with, the name in the group and the role
 * (GroupManager2.OWNER_ROLE for an admin).
 */
public class GroupMember {
    public String mobile;
    public String nickName;
    public String role;
}
