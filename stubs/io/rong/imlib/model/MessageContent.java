/*
 * Stand-in for the IM SDK (see shared/im-stand-in.md and README): written from RongCloudIMHelper's
 * calls, not from the maker's SDK. The content of a message.
 */
package io.rong.imlib.model;

public abstract class MessageContent {
}
