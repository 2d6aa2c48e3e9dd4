/*
 * Gives static entry points to the shared helper returned by RongCloudIMHelper.getInstance().
 * Every method forwards its arguments unchanged to the same-named instance method and returns
 * void. Nothing is stored in this class, and any call order, such as connecting or logging in
 * before working with a room, is enforced only by the helper, if at all.
 */
package org.cocos2dx.javascript;

public class RongCloudIMStatic {
    /**
     * roomId and joinMessageCount are not checked here, so null, empty or negative values reach
     * the helper as given.
     */
    public static void joinChatRoom(String roomId, int joinMessageCount) {
        RongCloudIMHelper.getInstance().joinChatRoom(roomId, joinMessageCount);
    }

    public static void quitChatRoom(String roomId) {
        RongCloudIMHelper.getInstance().quitChatRoom(roomId);
    }

    /**
     * The options are passed through as given. Results are not returned here.
     */
    public static void getChatroomHistoryMessages(String roomId, String jsonOptions) {
        RongCloudIMHelper.getInstance().getChatroomHistoryMessages(roomId, jsonOptions);
    }

    /**
     * jsonArgs is an opaque string here; malformed or null JSON is not caught at this layer.
     */
    public static void connect(String jsonArgs) {
        RongCloudIMHelper.getInstance().connect(jsonArgs);
    }

    public static void disconnect() {
        RongCloudIMHelper.getInstance().disconnect();
    }

    public static void login(String jsonArgs) {
        RongCloudIMHelper.getInstance().login(jsonArgs);
    }

    public static void logout() {
        RongCloudIMHelper.getInstance().logout();
    }

    public static void getChatRoomInfo(String roomId, String jsonOptions) {
        RongCloudIMHelper.getInstance().getChatRoomInfo(roomId, jsonOptions);
    }

    public static void setChatRoomEntry(String roomId, String jsonOptions) {
        RongCloudIMHelper.getInstance().setChatRoomEntry(roomId, jsonOptions);
    }

    /**
     * The force variants differ from setChatRoomEntry and removeChatRoomEntry only in which helper
     * method they reach; this class adds no behaviour of its own.
     */
    public static void forceSetChatRoomEntry(String roomId, String jsonOptions) {
        RongCloudIMHelper.getInstance().forceSetChatRoomEntry(roomId, jsonOptions);
    }

    public static void getChatRoomEntry(String roomId, String key) {
        RongCloudIMHelper.getInstance().getChatRoomEntry(roomId, key);
    }

    public static void getAllChatRoomEntries(String roomId) {
        RongCloudIMHelper.getInstance().getAllChatRoomEntries(roomId);
    }

    public static void removeChatRoomEntry(String roomId, String jsonOptions) {
        RongCloudIMHelper.getInstance().removeChatRoomEntry(roomId, jsonOptions);
    }

    public static void forceRemoveChatRoomEntry(String roomId, String jsonOptions) {
        RongCloudIMHelper.getInstance().forceRemoveChatRoomEntry(roomId, jsonOptions);
    }

    /**
     * The batch calls also pass jsonOptions through without checking it.
     */
    public static void setChatRoomEntries(String roomId, String jsonOptions) {
        RongCloudIMHelper.getInstance().setChatRoomEntries(roomId, jsonOptions);
    }

    public static void removeChatRoomEntries(String roomId, String jsonOptions) {
        RongCloudIMHelper.getInstance().removeChatRoomEntries(roomId, jsonOptions);
    }
}
