/*
 * Stand-in for the IM SDK (see shared/im-stand-in.md and README): written from RongCloudIMHelper's
 * calls, not from the maker's SDK. A member of a chat room and its join time.
 */
package io.rong.imlib.model;

public class ChatRoomMemberInfo {
    private final String userId;
    private final long joinTime;

    public ChatRoomMemberInfo(String userId, long joinTime) {
        this.userId = userId;
        this.joinTime = joinTime;
    }

    public String getUserId() {
        return userId;
    }

    public long getJoinTime() {
        return joinTime;
    }
}
