/*
 * Stand-in for the IM SDK (see shared/im-stand-in.md and README): written from RongCloudIMHelper's
 * calls, not from the maker's SDK. Hears the messages that reach the app's user.
 */
package io.rong.imlib.listener;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.ReceivedProfile;

public abstract class OnReceiveMessageWrapperListener {
    public abstract void onReceivedMessage(Message message, ReceivedProfile profile);
}
