/*
 * Stand-in for the IM SDK (see shared/im-stand-in.md and README): written from RongCloudIMHelper's
 * calls, not from the maker's SDK. A message sent to a chat room. toString gives
 * Message{key=value, ...} with string values in single quotes.
 */
package io.rong.imlib.model;

import io.rong.message.TextMessage;

public class Message {
    private final String targetId;
    private final String senderUserId;
    private final long sentTime;
    private final MessageContent content;

    public Message(String targetId, String senderUserId, long sentTime, MessageContent content) {
        this.targetId = targetId;
        this.senderUserId = senderUserId;
        this.sentTime = sentTime;
        this.content = content;
    }

    public MessageContent getContent() {
        return content;
    }

    public long getSentTime() {
        return sentTime;
    }

    private static String quote(String text) {
        return "'" + text.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }

    @Override
    public String toString() {
        String text = content instanceof TextMessage ? ((TextMessage) content).getContent() : "";
        return "Message{targetId=" + quote(targetId) + ", senderUserId=" + quote(senderUserId)
                + ", sentTime=" + sentTime + ", objectName=" + quote(content.getClass().getSimpleName())
                + ", content=" + quote(text) + "}";
    }
}
