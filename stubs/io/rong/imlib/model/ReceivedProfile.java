/*
 * Stand-in for the IM SDK (see shared/im-stand-in.md and README): written from RongCloudIMHelper's
 * calls, not from the maker's SDK. What comes with a received message; the helper reads nothing of it.
 */
package io.rong.imlib.model;

public class ReceivedProfile {
}
