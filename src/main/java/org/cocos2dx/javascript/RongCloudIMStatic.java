package org.cocos2dx.javascript;

/**
 * Every method only forwards its arguments unchanged to the shared RongCloudIMHelper instance.
 * This class holds no state, so any checks, threading and result delivery are left to the helper.
 */
public class RongCloudIMStatic {
    public static void joinChatRoom(String roomId, int joinMessageCount) {
        RongCloudIMHelper.getInstance().joinChatRoom(roomId, joinMessageCount);
    }

    public static void quitChatRoom(String roomId) {
        RongCloudIMHelper.getInstance().quitChatRoom(roomId);
    }

    /**
     * The result name is passed through as given. Results are not returned here.
     */
    public static void getChatroomHistoryMessages(String roomId, String resultName) {
        RongCloudIMHelper.getInstance().getChatroomHistoryMessages(roomId, resultName);
    }

    public static void connect(String token) {
        RongCloudIMHelper.getInstance().connect(token);
    }

    public static void disconnect() {
        RongCloudIMHelper.getInstance().disconnect();
    }

    public static void login(String token) {
        RongCloudIMHelper.getInstance().login(token);
    }

    public static void logout() {
        RongCloudIMHelper.getInstance().logout();
    }

    public static void getChatRoomInfo(String roomId, String callbackName) {
        RongCloudIMHelper.getInstance().getChatRoomInfo(roomId, callbackName);
    }

    public static void setChatRoomEntry(String roomId, String keyValue) {
        RongCloudIMHelper.getInstance().setChatRoomEntry(roomId, keyValue);
    }

    /**
     * The force variants map to separate helper methods from the plain set and remove calls.
     */
    public static void forceSetChatRoomEntry(String roomId, String keyValue) {
        RongCloudIMHelper.getInstance().forceSetChatRoomEntry(roomId, keyValue);
    }

    public static void getChatRoomEntry(String roomId, String key) {
        RongCloudIMHelper.getInstance().getChatRoomEntry(roomId, key);
    }

    public static void getAllChatRoomEntries(String roomId) {
        RongCloudIMHelper.getInstance().getAllChatRoomEntries(roomId);
    }

    public static void removeChatRoomEntry(String roomId, String key) {
        RongCloudIMHelper.getInstance().removeChatRoomEntry(roomId, key);
    }

    public static void forceRemoveChatRoomEntry(String roomId, String key) {
        RongCloudIMHelper.getInstance().forceRemoveChatRoomEntry(roomId, key);
    }

    public static void setChatRoomEntries(String roomId, String entryString) {
        RongCloudIMHelper.getInstance().setChatRoomEntries(roomId, entryString);
    }

    public static void removeChatRoomEntries(String roomId, String keys) {
        RongCloudIMHelper.getInstance().removeChatRoomEntries(roomId, keys);
    }
}
