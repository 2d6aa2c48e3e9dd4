/*
 * Stand-in for the IM SDK (see shared/im-stand-in.md and README): written from RongCloudIMHelper's
 * calls, not from the maker's SDK. init records the app key; connect signs the token's user
 * in (the user id is the token's text); disconnect and logout end the connection.
 */
package io.rong.imlib;

import android.content.Context;

import io.rong.imlib.IRongCoreListener.ConnectionStatusListener.ConnectionStatus;

public class RongIMClient {
    private static final RongIMClient sInstance = new RongIMClient();

    public enum DatabaseOpenStatus {
        DATABASE_OPEN_SUCCESS, DATABASE_OPEN_ERROR
    }

    public enum ConnectionErrorCode {
        APP_KEY_MISSING(1001, "init was not given an app key"),
        TOKEN_EMPTY(1002, "the token is empty");

        private final int value;
        private final String message;

        ConnectionErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onDatabaseOpened(DatabaseOpenStatus status);

        public abstract void onError(ConnectionErrorCode code);
    }

    public static RongIMClient getInstance() {
        return sInstance;
    }

    public static void init(Context context, String appKey, boolean enablePush) {
        ImService.appKey = appKey;
    }

    public static void connect(String token, ConnectCallback callback) {
        if (ImService.appKey == null || ImService.appKey.isEmpty()) {
            callback.onError(ConnectionErrorCode.APP_KEY_MISSING);
            return;
        }
        if (token == null || token.isEmpty()) {
            callback.onError(ConnectionErrorCode.TOKEN_EMPTY);
            return;
        }
        ImService.setStatus(ConnectionStatus.CONNECTING);
        ImService.userId = token;
        ImService.setStatus(ConnectionStatus.CONNECTED);
        callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
        callback.onSuccess(token);
    }

    /** the service is in-process, so any time limit is met */
    public static void connect(String token, int timeLimit, ConnectCallback callback) {
        connect(token, callback);
    }

    public void disconnect() {
        ImService.endConnection(ConnectionStatus.DISCONNECTED);
    }

    public void logout() {
        ImService.endConnection(ConnectionStatus.SIGNED_OUT);
    }
}
