/*
 * Stand-in for the IM SDK (see shared/im-stand-in.md and README): written from RongCloudIMHelper's
 * calls, not from the maker's SDK. Codes and texts are this stand-in's own.
 */
package io.rong.imlib;

public interface IRongCoreEnum {
    enum CoreErrorCode {
        NOT_CONNECTED(2001, "not connected to the IM service"),
        ROOM_NOT_FOUND(2002, "no such chat room"),
        NOT_IN_ROOM(2003, "not a member of the chat room"),
        KEY_NOT_FOUND(2004, "no such entry in the chat room"),
        KEY_SET_BY_OTHER(2005, "the entry was set by another user"),
        SOME_KEYS_REFUSED(2006, "some entries were refused");

        private final int value;
        private final String message;

        CoreErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }

    enum ChatRoomDestroyType {
        BY_SERVICE(1, "the chat room was destroyed by the service");

        private final int type;
        private final String message;

        ChatRoomDestroyType(int type, String message) {
            this.type = type;
            this.message = message;
        }

        public int getType() {
            return type;
        }

        public String getMessage() {
            return message;
        }
    }

    enum TimestampOrder {
        RC_TIMESTAMP_DESC, RC_TIMESTAMP_ASC
    }
}
