/*
 * Stand-in for the IM SDK (see shared/im-stand-in.md and README): written from RongCloudIMHelper's
 * calls, not from the maker's SDK. This is the in-process IM service behind the client classes:
 * it really keeps the app's connection, chat rooms, members, messages and entries, and hands events
 * to the listeners registered at that moment, on the caller's thread, before the call returns.
 * join, quit, sendText, setEntry and destroy let a run or a test act as another user.
 */
package io.rong.imlib;

import io.rong.imlib.chatroom.base.RongChatRoomClient;
import io.rong.imlib.listener.OnReceiveMessageWrapperListener;
import io.rong.imlib.model.ChatRoomMemberAction;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.ReceivedProfile;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ImService {
    public static final class Entry {
        public final String value;
        public final String owner;
        public final boolean autoDelete;

        public Entry(String value, String owner, boolean autoDelete) {
            this.value = value;
            this.owner = owner;
            this.autoDelete = autoDelete;
        }
    }

    public static final class Room {
        /** user id to join time, in join order */
        public final Map<String, Long> members = new LinkedHashMap<>();
        /** in sent order */
        public final List<Message> messages = new ArrayList<>();
        public final Map<String, Entry> entries = new LinkedHashMap<>();
    }

    public static final Map<String, Room> rooms = new HashMap<>();
    public static final List<IRongCoreListener.ConnectionStatusListener> statusListeners = new CopyOnWriteArrayList<>();
    public static final List<OnReceiveMessageWrapperListener> receiveListeners = new CopyOnWriteArrayList<>();
    public static final List<RongChatRoomClient.KVStatusListener> kvListeners = new CopyOnWriteArrayList<>();
    public static RongChatRoomClient.ChatRoomAdvancedActionListener actionListener;
    public static RongChatRoomClient.ChatRoomMemberActionListener memberListener;
    static String appKey;
    /** the app's connected user, null while not connected */
    public static String userId;
    private static long lastTime;

    private ImService() {
    }

    /** a clock that never gives the same time twice, so join and sent times keep their order */
    public static synchronized long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    public static Room room(String roomId) {
        Room room = rooms.get(roomId);
        if (room == null) {
            room = new Room();
            rooms.put(roomId, room);
        }
        return room;
    }

    /** the user becomes a member with its join time, once however often it joins; true when new */
    public static boolean addMember(Room room, String user) {
        if (room.members.containsKey(user)) {
            return false;
        }
        room.members.put(user, now());
        return true;
    }

    private static boolean appIn(Room room) {
        return room != null && userId != null && room.members.containsKey(userId);
    }

    static void setStatus(IRongCoreListener.ConnectionStatusListener.ConnectionStatus status) {
        for (IRongCoreListener.ConnectionStatusListener listener : statusListeners) {
            listener.onChanged(status);
        }
    }

    /** the app's user leaves every room it is in, then listeners hear the new status */
    static void endConnection(IRongCoreListener.ConnectionStatusListener.ConnectionStatus status) {
        if (userId == null) {
            return;
        }
        for (Map.Entry<String, Room> room : new ArrayList<>(rooms.entrySet())) {
            if (room.getValue().members.containsKey(userId)) {
                leave(room.getKey(), userId);
            }
        }
        userId = null;
        setStatus(status);
    }

    /** the member goes and its autoDelete entries with it; who stays in the room hears of it */
    public static void leave(String roomId, String user) {
        Room room = rooms.get(roomId);
        room.members.remove(user);
        Map<String, String> removed = new HashMap<>();
        for (Map.Entry<String, Entry> entry : new ArrayList<>(room.entries.entrySet())) {
            if (entry.getValue().autoDelete && entry.getValue().owner.equals(user)) {
                room.entries.remove(entry.getKey());
                removed.put(entry.getKey(), entry.getValue().value);
            }
        }
        if (user.equals(userId)) {
            if (actionListener != null) {
                actionListener.onQuited(roomId);
            }
        } else if (appIn(room)) {
            memberChange(roomId, user, ChatRoomMemberAction.ChatRoomMemberActionType.CHAT_ROOM_MEMBER_QUIT);
            kvChanged(roomId, removed, true);
        }
    }

    private static void memberChange(String roomId, String user, ChatRoomMemberAction.ChatRoomMemberActionType type) {
        if (memberListener != null) {
            memberListener.onMemberChange(Collections.singletonList(new ChatRoomMemberAction(user, type)), roomId);
        }
    }

    /** one update (or remove) event for the entries changed, none when nothing changed */
    public static void kvChanged(String roomId, Map<String, String> changed, boolean removed) {
        if (changed.isEmpty()) {
            return;
        }
        for (RongChatRoomClient.KVStatusListener listener : kvListeners) {
            if (removed) {
                listener.onChatRoomKVRemove(roomId, changed);
            } else {
                listener.onChatRoomKVUpdate(roomId, changed);
            }
        }
    }

    public static Message post(String roomId, String sender, String text) {
        Message message = new Message(roomId, sender, now(), new TextMessage(text));
        room(roomId).messages.add(message);
        return message;
    }

    public static void deliver(Message message) {
        for (OnReceiveMessageWrapperListener listener : receiveListeners) {
            listener.onReceivedMessage(message, new ReceivedProfile());
        }
    }

    // ---- another user's actions, as the service sees them

    public static void join(String roomId, String user) {
        Room room = room(roomId);
        if (addMember(room, user) && appIn(room)) {
            memberChange(roomId, user, ChatRoomMemberAction.ChatRoomMemberActionType.CHAT_ROOM_MEMBER_JOIN);
        }
    }

    public static void quit(String roomId, String user) {
        Room room = rooms.get(roomId);
        if (room != null && room.members.containsKey(user)) {
            leave(roomId, user);
        }
    }

    public static void sendText(String roomId, String user, String text) {
        Message message = post(roomId, user, text);
        if (appIn(rooms.get(roomId))) {
            deliver(message);
        }
    }

    public static void setEntry(String roomId, String user, String key, String value, boolean autoDelete) {
        Room room = room(roomId);
        room.entries.put(key, new Entry(value, user, autoDelete));
        if (appIn(room)) {
            kvChanged(roomId, Collections.singletonMap(key, value), false);
        }
    }

    public static void destroy(String roomId) {
        Room room = rooms.remove(roomId);
        if (appIn(room) && actionListener != null) {
            actionListener.onDestroyed(roomId, IRongCoreEnum.ChatRoomDestroyType.BY_SERVICE);
        }
    }
}
