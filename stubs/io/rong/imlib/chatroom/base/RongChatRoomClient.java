/*
 * Stand-in for the IM SDK (see shared/im-stand-in.md and README): written from RongCloudIMHelper's
 * calls, not from the maker's SDK. The chat room calls of the app's user against the
 * in-process ImService: every call fails with NOT_CONNECTED while the user is not connected.
 */
package io.rong.imlib.chatroom.base;

import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum.ChatRoomDestroyType;
import io.rong.imlib.IRongCoreEnum.CoreErrorCode;
import io.rong.imlib.IRongCoreEnum.TimestampOrder;
import io.rong.imlib.ImService;
import io.rong.imlib.model.ChatRoomInfo;
import io.rong.imlib.model.ChatRoomMemberAction;
import io.rong.imlib.model.ChatRoomMemberInfo;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RongChatRoomClient {
    private static final RongChatRoomClient sInstance = new RongChatRoomClient();

    public interface ChatRoomAdvancedActionListener {
        void onJoining(String chatRoomId);

        void onJoined(String chatRoomId);

        void onReset(String chatRoomId);

        void onQuited(String chatRoomId);

        void onError(String chatRoomId, CoreErrorCode code);

        void onDestroyed(String chatRoomId, ChatRoomDestroyType type);
    }

    public interface ChatRoomMemberActionListener {
        void onMemberChange(List<ChatRoomMemberAction> actions, String chatRoomId);
    }

    public interface KVStatusListener {
        void onChatRoomKVSync(String chatRoomId);

        void onChatRoomKVUpdate(String chatRoomId, Map<String, String> entry);

        void onChatRoomKVRemove(String chatRoomId, Map<String, String> entry);
    }

    public static RongChatRoomClient getInstance() {
        return sInstance;
    }

    public static void setChatRoomAdvancedActionListener(ChatRoomAdvancedActionListener listener) {
        ImService.actionListener = listener;
    }

    public static void setChatRoomMemberListener(ChatRoomMemberActionListener listener) {
        ImService.memberListener = listener;
    }

    public void addKVStatusListener(KVStatusListener listener) {
        ImService.kvListeners.add(listener);
    }

    public void removeKVStatusListener(KVStatusListener listener) {
        ImService.kvListeners.remove(listener);
    }

    /** null when the call may go on: connected, and a member or (mustBeMember false) the room exists */
    private static CoreErrorCode check(String roomId, boolean mustBeMember) {
        if (ImService.userId == null) {
            return CoreErrorCode.NOT_CONNECTED;
        }
        ImService.Room room = ImService.rooms.get(roomId);
        if (mustBeMember) {
            return room != null && room.members.containsKey(ImService.userId) ? null : CoreErrorCode.NOT_IN_ROOM;
        }
        return room == null ? CoreErrorCode.ROOM_NOT_FOUND : null;
    }

    /**
     * Here every callback and listener runs on the caller's thread before the method returns,
     * while the SDK delivers its results asynchronously.
     */
    public void joinChatRoom(String roomId, int messageCount, IRongCoreCallback.OperationCallback callback) {
        if (ImService.userId == null) {
            callback.onError(CoreErrorCode.NOT_CONNECTED);
            return;
        }
        ImService.Room room = ImService.room(roomId);
        ImService.addMember(room, ImService.userId);
        if (ImService.actionListener != null) {
            ImService.actionListener.onJoining(roomId);
            ImService.actionListener.onJoined(roomId);
        }
        for (KVStatusListener listener : ImService.kvListeners) {
            listener.onChatRoomKVSync(roomId);
        }
        int size = room.messages.size();
        for (Message message : new ArrayList<>(room.messages.subList(Math.max(0, size - Math.max(0, messageCount)), size))) {
            ImService.deliver(message);
        }
        callback.onSuccess();
    }

    public void quitChatRoom(String roomId, IRongCoreCallback.OperationCallback callback) {
        CoreErrorCode error = check(roomId, true);
        if (error != null) {
            callback.onError(error);
            return;
        }
        ImService.leave(roomId, ImService.userId);
        callback.onSuccess();
    }

    public void getChatRoomInfo(String roomId, int count, ChatRoomInfo.ChatRoomMemberOrder order,
                                IRongCoreCallback.ResultCallback<ChatRoomInfo> callback) {
        CoreErrorCode error = check(roomId, false);
        if (error != null) {
            callback.onError(error);
            return;
        }
        ImService.Room room = ImService.rooms.get(roomId);
        List<ChatRoomMemberInfo> members = new ArrayList<>();
        for (Map.Entry<String, Long> member : room.members.entrySet()) {
            members.add(new ChatRoomMemberInfo(member.getKey(), member.getValue()));
        }
        members.sort(Comparator.comparingLong(ChatRoomMemberInfo::getJoinTime));
        if (order == ChatRoomInfo.ChatRoomMemberOrder.RC_CHAT_ROOM_MEMBER_DESC) {
            Collections.reverse(members);
        }
        // Here count is kept only between 0 and the member total, while the SDK returns no more
        // than 20 members.
        callback.onSuccess(new ChatRoomInfo(room.members.size(), first(members, count)));
    }

    private static <T> List<T> first(List<T> list, int count) {
        return new ArrayList<>(list.subList(0, Math.min(Math.max(0, count), list.size())));
    }

    /** descending: sent before timestamp (0 = now), newest first; ascending: sent after it, oldest first */
    public void getChatroomHistoryMessages(String roomId, long timestamp, int count, TimestampOrder order,
                                           IRongCoreCallback.IChatRoomHistoryMessageCallback callback) {
        CoreErrorCode error = check(roomId, false);
        if (error != null) {
            callback.onError(error);
            return;
        }
        boolean ascending = order == TimestampOrder.RC_TIMESTAMP_ASC;
        List<Message> found = new ArrayList<>();
        for (Message message : ImService.rooms.get(roomId).messages) {
            long sent = message.getSentTime();
            if (ascending ? sent > timestamp : timestamp == 0 || sent < timestamp) {
                found.add(message);
            }
        }
        if (!ascending) {
            Collections.reverse(found);
        }
        List<Message> list = first(found, count);
        callback.onSuccess(list, list.isEmpty() ? 0 : list.get(list.size() - 1).getSentTime());
    }

    private static CoreErrorCode put(ImService.Room room, String key, String value, boolean autoDelete,
                                     boolean force, Map<String, String> applied) {
        ImService.Entry old = room.entries.get(key);
        if (old != null && !force && !old.owner.equals(ImService.userId)) {
            return CoreErrorCode.KEY_SET_BY_OTHER;
        }
        room.entries.put(key, new ImService.Entry(value, ImService.userId, autoDelete));
        applied.put(key, value);
        return null;
    }

    private static CoreErrorCode delete(ImService.Room room, String key, boolean force, Map<String, String> applied) {
        ImService.Entry old = room.entries.get(key);
        if (old == null) {
            return CoreErrorCode.KEY_NOT_FOUND;
        }
        if (!force && !old.owner.equals(ImService.userId)) {
            return CoreErrorCode.KEY_SET_BY_OTHER;
        }
        room.entries.remove(key);
        applied.put(key, old.value);
        return null;
    }

    private static void finish(String roomId, Map<String, String> applied, boolean removed, CoreErrorCode error,
                               boolean sendNotification, String notificationExtra,
                               IRongCoreCallback.OperationCallback callback) {
        if (error != null) {
            callback.onError(error);
            return;
        }
        ImService.kvChanged(roomId, applied, removed);
        if (sendNotification) {
            ImService.post(roomId, ImService.userId, notificationExtra);
        }
        callback.onSuccess();
    }

    private static void setEntry(String roomId, String key, String value, boolean sendNotification, boolean autoDelete,
                                 String notificationExtra, boolean force, IRongCoreCallback.OperationCallback callback) {
        Map<String, String> applied = new HashMap<>();
        CoreErrorCode error = check(roomId, true);
        if (error == null) {
            error = put(ImService.rooms.get(roomId), key, value, autoDelete, force, applied);
        }
        finish(roomId, applied, false, error, sendNotification, notificationExtra, callback);
    }

    public void setChatRoomEntry(String roomId, String key, String value, boolean sendNotification, boolean autoDelete,
                                 String notificationExtra, IRongCoreCallback.OperationCallback callback) {
        setEntry(roomId, key, value, sendNotification, autoDelete, notificationExtra, false, callback);
    }

    public void forceSetChatRoomEntry(String roomId, String key, String value, boolean sendNotification,
                                      boolean autoDelete, String notificationExtra,
                                      IRongCoreCallback.OperationCallback callback) {
        setEntry(roomId, key, value, sendNotification, autoDelete, notificationExtra, true, callback);
    }

    private static void removeEntry(String roomId, String key, boolean sendNotification, String notificationExtra,
                                    boolean force, IRongCoreCallback.OperationCallback callback) {
        Map<String, String> applied = new HashMap<>();
        CoreErrorCode error = check(roomId, true);
        if (error == null) {
            error = delete(ImService.rooms.get(roomId), key, force, applied);
        }
        finish(roomId, applied, true, error, sendNotification, notificationExtra, callback);
    }

    public void removeChatRoomEntry(String roomId, String key, boolean sendNotification, String notificationExtra,
                                    IRongCoreCallback.OperationCallback callback) {
        removeEntry(roomId, key, sendNotification, notificationExtra, false, callback);
    }

    public void forceRemoveChatRoomEntry(String roomId, String key, boolean sendNotification, String notificationExtra,
                                         IRongCoreCallback.OperationCallback callback) {
        removeEntry(roomId, key, sendNotification, notificationExtra, true, callback);
    }

    /** one change of an entry key: null when applied (and put into applied), else why it was refused */
    private interface KeyChange {
        CoreErrorCode apply(ImService.Room room, String key, Map<String, String> applied);
    }

    /** key by key: the refused go into the error map, one event carries the applied ones */
    private static void batch(String roomId, Iterable<String> keys, boolean removed, KeyChange change,
                              IRongCoreCallback.SetChatRoomKVCallback callback) {
        CoreErrorCode error = check(roomId, true);
        if (error != null) {
            callback.onError(error, new HashMap<String, CoreErrorCode>());
            return;
        }
        Map<String, String> applied = new HashMap<>();
        Map<String, CoreErrorCode> errors = new HashMap<>();
        for (String key : keys) {
            CoreErrorCode refused = change.apply(ImService.rooms.get(roomId), key, applied);
            if (refused != null) {
                errors.put(key, refused);
            }
        }
        ImService.kvChanged(roomId, applied, removed);
        if (errors.isEmpty()) {
            callback.onSuccess();
        } else {
            callback.onError(CoreErrorCode.SOME_KEYS_REFUSED, errors);
        }
    }

    public void setChatRoomEntries(String roomId, Map<String, String> entries, boolean autoDelete, boolean force,
                                   IRongCoreCallback.SetChatRoomKVCallback callback) {
        batch(roomId, entries.keySet(), false,
                (room, key, applied) -> put(room, key, entries.get(key), autoDelete, force, applied), callback);
    }

    public void deleteChatRoomEntries(String roomId, List<String> keys, boolean force,
                                      IRongCoreCallback.SetChatRoomKVCallback callback) {
        batch(roomId, keys, true, (room, key, applied) -> delete(room, key, force, applied), callback);
    }

    public void getChatRoomEntry(String roomId, String key, IRongCoreCallback.ResultCallback<Map<String, String>> callback) {
        CoreErrorCode error = check(roomId, false);
        ImService.Entry entry = error == null ? ImService.rooms.get(roomId).entries.get(key) : null;
        if (error == null && entry == null) {
            error = CoreErrorCode.KEY_NOT_FOUND;
        }
        if (error != null) {
            callback.onError(error);
            return;
        }
        Map<String, String> result = new HashMap<>();
        result.put(key, entry.value);
        callback.onSuccess(result);
    }

    public void getAllChatRoomEntries(String roomId, IRongCoreCallback.ResultCallback<Map<String, String>> callback) {
        CoreErrorCode error = check(roomId, false);
        if (error != null) {
            callback.onError(error);
            return;
        }
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, ImService.Entry> entry : ImService.rooms.get(roomId).entries.entrySet()) {
            result.put(entry.getKey(), entry.getValue().value);
        }
        callback.onSuccess(result);
    }
}
