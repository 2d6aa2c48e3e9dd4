/*
 * Stand-in for the IM SDK (see shared/im-stand-in.md and README): written from RongCloudIMHelper's
 * calls, not from the maker's SDK. The callbacks that the chat room calls answer through.
 */
package io.rong.imlib;

import io.rong.imlib.model.Message;

import java.util.List;
import java.util.Map;

public interface IRongCoreCallback {
    abstract class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(IRongCoreEnum.CoreErrorCode code);
    }

    abstract class ResultCallback<T> {
        public abstract void onSuccess(T result);

        public abstract void onError(IRongCoreEnum.CoreErrorCode code);
    }

    interface IChatRoomHistoryMessageCallback {
        void onSuccess(List<Message> messages, long syncTime);

        void onError(IRongCoreEnum.CoreErrorCode code);
    }

    abstract class SetChatRoomKVCallback {
        public abstract void onSuccess();

        public abstract void onError(IRongCoreEnum.CoreErrorCode code, Map<String, IRongCoreEnum.CoreErrorCode> errorMap);
    }
}
