/*
 * Stand-in for the IM SDK (see shared/im-stand-in.md and README): written from RongCloudIMHelper's
 * calls, not from the maker's SDK. A chat room's member count and the members asked for.
 */
package io.rong.imlib.model;

import java.util.List;

public class ChatRoomInfo {
    public enum ChatRoomMemberOrder {
        RC_CHAT_ROOM_MEMBER_ASC, RC_CHAT_ROOM_MEMBER_DESC
    }

    private final int totalMemberCount;
    private final List<ChatRoomMemberInfo> memberInfo;

    public ChatRoomInfo(int totalMemberCount, List<ChatRoomMemberInfo> memberInfo) {
        this.totalMemberCount = totalMemberCount;
        this.memberInfo = memberInfo;
    }

    public int getTotalMemberCount() {
        return totalMemberCount;
    }

    public List<ChatRoomMemberInfo> getMemberInfo() {
        return memberInfo;
    }
}
