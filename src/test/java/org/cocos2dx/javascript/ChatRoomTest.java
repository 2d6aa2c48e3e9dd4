/*
 * Drives the chat-room calls that JS makes on RongCloudIMStatic, with the service's other users
 * played through ImService. Each outcome is checked by parsing the last script the JS bridge
 * received for the named action. Every test starts a fresh AppActivity and works in a new room,
 * and logout after each test ends the session. A result is {code, data}: code 0 with data on
 * success, or a nonzero code with either an errMsg object or a plain message string. Entry
 * updates, member changes and incoming messages reach JS as separate event scripts.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.rong.imlib.ImService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The chat jobs as JS calls them through RongCloudIMStatic; the service's other users act through ImService. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {
    /**
     * Static so the counter outlives each test instance; JUnit builds a new instance per test, so
     * an instance field would give every test the same room name.
     */
    private static int rooms;
    private String room;

    @Before
    public void start() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // The names run room1, room2 and so on, so a test does not see members or entries that an
        // earlier test left in its room.
        room = "room" + (++rooms);
    }

    @After
    public void logout() {
        // Ends the session after every test, so the connection and listeners do not carry over
        // into the next test.
        RongCloudIMStatic.logout();
    }

    private static JSONObject result(String action) throws Exception {
        // Null when no script for this action has been sent.
        return JsBridge.result(action);
    }

    private void signIn(String user) {
        // The user name serves as the token; the member ids seen later, such as ann, show that the
        // token decides who is signed in.
        RongCloudIMStatic.login("{\"appKey\":\"key\"}");
        RongCloudIMStatic.connect("{\"token\":\"" + user + "\"}");
    }

    private void joined(String user) {
        signIn(user);
        // The second argument is how many of the room's latest messages to deliver on joining;
        // joinAndQuitChatRoom passes 1 and receives only the newest message.
        RongCloudIMStatic.joinChatRoom(room, 0);
    }

    private static String entry(String key, String value) {
        // Key and value are pasted in raw, so a value that contains quotes must already be
        // escaped, as entryValuesWithQuotesReachJsIntact does.
        return "{\"key\":\"" + key + "\",\"value\":\"" + value
                + "\",\"isSendNotification\":false,\"isAutoDelete\":false,\"notificationExtra\":\"\"}";
    }

    private static String removal(String key) {
        // A removal carries no value, only the key and the notification fields.
        return "{\"key\":\"" + key + "\",\"isSendNotification\":false,\"notificationExtra\":\"\"}";
    }

    @Test
    public void loginRegistersTheConnectionListener() throws Exception {
        signIn("ann");
        // A connection event reaches JS only when a listener is installed, and signIn installs
        // none apart from login, so this event shows login did it.
        JSONObject event = result("IMConnectEvents");
        assertEquals(0, event.getInt("code"));
        assertEquals("connected", event.getString("data"));
    }

    @Test
    public void connectAnswersWithAndWithoutTimeLimit() throws Exception {
        RongCloudIMStatic.login("{\"appKey\":\"key\"}");
        // timeLimit is given here and left out below, and both forms are accepted.
        RongCloudIMStatic.connect("{\"token\":\"ann\",\"timeLimit\":5}");
        assertEquals("{\"code\":0,\"data\":{}}", result("IMConnectResult").toString());

        RongCloudIMStatic.connect("{\"token\":\"\"}");
        // This token is refused: the code is nonzero and data holds an errMsg.
        JSONObject error = result("IMConnectResult");
        assertNotEquals(0, error.getInt("code"));
        assertTrue(error.getJSONObject("data").has("errMsg"));
    }

    @Test
    public void disconnectEndsTheConnection() throws Exception {
        joined("ann");
        RongCloudIMStatic.disconnect();
        assertEquals("disconnected by the user", result("IMConnectEvents").getString("data"));

        // A room call after disconnect fails, so the connection has really ended and is not just
        // reported as ended.
        RongCloudIMStatic.getAllChatRoomEntries(room);
        assertNotEquals(0, result("IMGetAllChatRoomEntriesResult").getInt("code"));
    }

    @Test
    public void logoutRemovesTheListeners() throws Exception {
        signIn("ann");
        RongCloudIMStatic.logout();
        assertEquals("signed out", result("IMConnectEvents").getString("data"));
        int events = JsBridge.scripts().size();

        RongCloudIMStatic.connect("{\"token\":\"ann\"}");
        // Logout sent a last signed-out event and then removed the listener, so the reconnect adds
        // only its IMConnectResult script and no connection event, which makes exactly one new
        // script.
        assertEquals(events + 1, JsBridge.scripts().size());
        assertEquals(0, result("IMConnectResult").getInt("code"));
    }

    @Test
    public void joinAndQuitChatRoom() throws Exception {
        // Bob joins and posts two messages before Ann arrives, so both are already history when
        // she joins.
        ImService.join(room, "bob");
        ImService.sendText(room, "bob", "{\"n\":1}");
        ImService.sendText(room, "bob", "{\"n\":2}");
        signIn("ann");
        RongCloudIMStatic.joinChatRoom(room, 1);
        assertEquals(0, result("IMJoinChatRoomResult").getInt("code"));
        // Joining also emits a rejoined event that names the room.
        assertEquals(room, result("IMRejoinedRoom").getJSONObject("data").getString("chatroomId"));
        // With a count of 1 only the newest message, n=2, is delivered.
        assertEquals(2, result("IMReceiveMessages").getJSONObject("data").getJSONObject("content").getInt("n"));

        RongCloudIMStatic.quitChatRoom(room);
        assertEquals("{\"code\":0,\"data\":{}}", result("IMQuitChatRoomResult").toString());
        // Quitting a room already left fails with an errMsg.
        RongCloudIMStatic.quitChatRoom(room);
        JSONObject error = result("IMQuitChatRoomResult");
        assertNotEquals(0, error.getInt("code"));
        assertTrue(error.getJSONObject("data").has("errMsg"));
    }

    @Test
    public void chatRoomInfoOrdersMembersByJoinTime() throws Exception {
        ImService.join(room, "bob");
        ImService.join(room, "cat");
        joined("ann");

        // Order 1 lists the newest joiners first. With members joining as bob, cat, ann, count 2
        // returns ann then cat, and ann has the larger join time.
        RongCloudIMStatic.getChatRoomInfo(room, "{\"count\":2,\"order\":1}");
        JSONObject data = result("IMGetChatRoomInfoResult").getJSONObject("data");
        // userCount counts all three members even though count limits the list to two.
        assertEquals(3, data.getInt("userCount"));
        JSONArray users = data.getJSONArray("userInfos");
        assertEquals(2, users.length());
        assertEquals("ann", users.getJSONObject(0).getString("id"));
        assertTrue(users.getJSONObject(0).getLong("time") > users.getJSONObject(1).getLong("time"));

        // Order 0 lists the oldest joiners first, so count 1 gives bob.
        RongCloudIMStatic.getChatRoomInfo(room, "{\"count\":1,\"order\":0}");
        assertEquals("bob", result("IMGetChatRoomInfoResult").getJSONObject("data")
                .getJSONArray("userInfos").getJSONObject(0).getString("id"));

        // An unknown room fails with a plain string in data, not the errMsg object that connect
        // gives.
        RongCloudIMStatic.getChatRoomInfo("nowhere", "{\"count\":1,\"order\":0}");
        JSONObject error = result("IMGetChatRoomInfoResult");
        assertNotEquals(0, error.getInt("code"));
        assertTrue(error.get("data") instanceof String);
    }

    @Test
    public void historyPagesBothWays() throws Exception {
        ImService.join(room, "bob");
        for (int i = 1; i <= 3; i++) {
            // Every message carries a=b, so the test also sees that such characters reach JS
            // unchanged.
            ImService.sendText(room, "bob", "{\"n\":" + i + ",\"q\":\"a=b\"}");
        }
        joined("ann");

        // Timestamp 0 with order 0 pages back from the newest message. Of n=1..3, count 2 gives
        // n=3 then n=2, and hasMore is true because n=1 is left.
        RongCloudIMStatic.getChatroomHistoryMessages(room, "{\"timestamp\":0,\"count\":2,\"order\":0}");
        JSONObject data = result("IMGetChatroomHistoryResult").getJSONObject("data");
        JSONArray list = data.getJSONArray("list");
        assertEquals(2, list.length());
        assertEquals("{\"n\":3,\"q\":\"a=b\"}", list.getJSONObject(0).getString("content"));
        assertEquals("bob", list.getJSONObject(0).getString("senderUserId"));
        assertEquals(room, list.getJSONObject(0).getString("targetId"));
        assertTrue(data.getBoolean("hasMore"));

        // One millisecond before n=2 was sent. Order 1 pages forward from there and returns n=2
        // and n=3; hasMore is false because count 5 exceeds what remains.
        long first = list.getJSONObject(1).getLong("sentTime") - 1;
        RongCloudIMStatic.getChatroomHistoryMessages(room, "{\"timestamp\":" + first + ",\"count\":5,\"order\":1}");
        data = result("IMGetChatroomHistoryResult").getJSONObject("data");
        assertEquals("{\"n\":2,\"q\":\"a=b\"}", data.getJSONArray("list").getJSONObject(0).getString("content"));
        assertEquals(2, data.getJSONArray("list").length());
        assertFalse(data.getBoolean("hasMore"));
    }

    @Test
    public void setAndForceSetEntry() throws Exception {
        joined("ann");
        RongCloudIMStatic.setChatRoomEntry(room, entry("mine", "1"));
        assertEquals(0, result("IMSetChatRoomEntryResult").getInt("code"));
        // A set by the user emits an update event, with type 1 marking a set.
        JSONObject update = result("IMUpdatedEntries").getJSONArray("data").getJSONObject(0);
        assertEquals("mine", update.getString("key"));
        assertEquals(1, update.getInt("type"));
        assertEquals(room, update.getString("chatroomId"));

        // Bob owns the key his. A true last argument, as in otherUsersReachJs, makes the entry go
        // when bob quits; false keeps it.
        ImService.setEntry(room, "bob", "his", "b", false);
        // A plain set cannot overwrite another user's key, and the error carries a string in data.
        RongCloudIMStatic.setChatRoomEntry(room, entry("his", "2"));
        JSONObject error = result("IMSetChatRoomEntryResult");
        assertNotEquals(0, error.getInt("code"));
        assertTrue(error.get("data") instanceof String);

        // A force set overwrites bob's key, as the read-back shows.
        RongCloudIMStatic.forceSetChatRoomEntry(room, entry("his", "2"));
        assertEquals(0, result("IMForceSetChatRoomEntryResult").getInt("code"));
        RongCloudIMStatic.getChatRoomEntry(room, "his");
        assertEquals("2", result("IMGetChatRoomEntryResult").getJSONObject("data").getString("his"));
    }

    @Test
    public void removeAndForceRemoveEntry() throws Exception {
        joined("ann");
        RongCloudIMStatic.setChatRoomEntry(room, entry("mine", "1"));
        RongCloudIMStatic.removeChatRoomEntry(room, removal("mine"));
        assertEquals(0, result("IMRemoveChatRoomEntryResult").getInt("code"));
        // The removal event carries the removed value and type 2.
        JSONObject removed = result("IMUpdatedEntries").getJSONArray("data").getJSONObject(0);
        assertEquals("1", removed.getString("value"));
        assertEquals(2, removed.getInt("type"));

        ImService.setEntry(room, "bob", "his", "b", false);
        // A plain removal of bob's key is refused. The force removal then leaves the room with no
        // entries, so data is an empty object.
        RongCloudIMStatic.removeChatRoomEntry(room, removal("his"));
        assertNotEquals(0, result("IMRemoveChatRoomEntryResult").getInt("code"));
        RongCloudIMStatic.forceRemoveChatRoomEntry(room, removal("his"));
        assertEquals(0, result("IMForceRemoveChatRoomEntryResult").getInt("code"));
        RongCloudIMStatic.getAllChatRoomEntries(room);
        assertEquals("{\"code\":0,\"data\":{}}", result("IMGetAllChatRoomEntriesResult").toString());
    }

    @Test
    public void setEntriesAppliesAllOrReportsTheRefused() throws Exception {
        joined("ann");
        RongCloudIMStatic.setChatRoomEntries(room, "{\"isAutoDelete\":false,\"isForce\":false,"
                + "\"entries\":[{\"key\":\"a\",\"value\":\"1\"},{\"key\":\"b\",\"value\":\"2\"}]}");
        assertEquals(0, result("IMSetChatRoomEntriesResult").getInt("code"));
        // Both keys arrive together in one update event.
        assertEquals(2, result("IMUpdatedEntries").getJSONArray("data").length());

        ImService.setEntry(room, "bob", "his", "b", false);
        // The batch includes bob's key. The call reports a failure string, yet c is written and
        // his keeps bob's value: keys that can be set are applied and the refused ones are
        // reported.
        RongCloudIMStatic.setChatRoomEntries(room, "{\"isAutoDelete\":false,\"isForce\":false,"
                + "\"entries\":[{\"key\":\"his\",\"value\":\"x\"},{\"key\":\"c\",\"value\":\"3\"}]}");
        JSONObject error = result("IMSetChatRoomEntriesResult");
        assertNotEquals(0, error.getInt("code"));
        assertTrue(error.get("data") instanceof String);
        RongCloudIMStatic.getAllChatRoomEntries(room);
        JSONObject all = result("IMGetAllChatRoomEntriesResult").getJSONObject("data");
        assertEquals("b", all.getString("his"));
        assertEquals("3", all.getString("c"));
    }

    @Test
    public void removeEntriesAppliesAllOrReportsTheRefused() throws Exception {
        joined("ann");
        RongCloudIMStatic.setChatRoomEntries(room, "{\"isAutoDelete\":false,\"isForce\":false,"
                + "\"entries\":[{\"key\":\"a\",\"value\":\"1\"},{\"key\":\"b\",\"value\":\"2\"}]}");
        RongCloudIMStatic.removeChatRoomEntries(room, "{\"isForce\":false,\"entries\":[\"a\",\"b\"]}");
        assertEquals(0, result("IMRemoveChatRoomEntriesResult").getInt("code"));
        // A batch removal emits updates of type 2.
        assertEquals(2, result("IMUpdatedEntries").getJSONArray("data").getJSONObject(0).getInt("type"));

        // Removing a key that is already gone fails.
        RongCloudIMStatic.removeChatRoomEntries(room, "{\"isForce\":false,\"entries\":[\"a\"]}");
        assertNotEquals(0, result("IMRemoveChatRoomEntriesResult").getInt("code"));
    }

    @Test
    public void entryValuesWithQuotesReachJsIntact() throws Exception {
        joined("ann");
        // The Java literal puts {\"step\":2} into the JSON value, so the stored value is
        // {"step":2}. JsBridge.result throws on an unescaped quote, so this also checks the quotes
        // are escaped in the script.
        RongCloudIMStatic.setChatRoomEntry(room, entry("state", "{\\\"step\\\":2}"));
        RongCloudIMStatic.getChatRoomEntry(room, "state");
        assertEquals("{\"step\":2}", result("IMGetChatRoomEntryResult").getJSONObject("data").getString("state"));

        RongCloudIMStatic.getChatRoomEntry(room, "absent");
        // Reading a key that was never set fails.
        assertNotEquals(0, result("IMGetChatRoomEntryResult").getInt("code"));
    }

    @Test
    public void otherUsersReachJs() throws Exception {
        joined("ann");
        ImService.join(room, "bob");
        // Bob joining after Ann reaches her JS as a user change for this room.
        JSONObject change = result("IMUserChange").getJSONObject("data");
        assertEquals(room, change.getString("chatroomId"));
        assertEquals("bob", change.getJSONArray("users").getJSONObject(0).getString("userId"));
        int joinType = change.getJSONArray("users").getJSONObject(0).getInt("changeType");

        ImService.sendText(room, "bob", "{\"say\":\"hi\"}");
        assertEquals("hi", result("IMReceiveMessages").getJSONObject("data").getJSONObject("content").getString("say"));
        // True makes this entry be removed when bob quits, as checked below.
        ImService.setEntry(room, "bob", "turn", "bob", true);
        assertEquals("turn", result("IMUpdatedEntries").getJSONArray("data").getJSONObject(0).getString("key"));

        ImService.quit(room, "bob");
        // A quit reports a different changeType from a join.
        assertNotEquals(joinType, result("IMUserChange").getJSONObject("data").getJSONArray("users")
                .getJSONObject(0).getInt("changeType"));
        // Bob's quit removed his entry turn, which arrives as a type 2 update.
        assertEquals(2, result("IMUpdatedEntries").getJSONArray("data").getJSONObject(0).getInt("type"));

        ImService.destroy(room);
        // Destroying the room also reaches JS.
        assertEquals(room, result("IMChatroomDestroyed").getJSONObject("data").getString("chatroomId"));
    }

    @Test
    public void missingRequiredFieldSendsNothing() throws Exception {
        joined("ann");
        int before = JsBridge.scripts().size();
        // Each call lacks one required field (token, order, order, notificationExtra,
        // isSendNotification with notificationExtra, value) and must send no script at all, not
        // even an error.
        RongCloudIMStatic.connect("{}");
        RongCloudIMStatic.getChatRoomInfo(room, "{\"count\":1}");
        RongCloudIMStatic.getChatroomHistoryMessages(room, "{\"timestamp\":0,\"count\":1}");
        RongCloudIMStatic.setChatRoomEntry(room, "{\"key\":\"k\",\"value\":\"v\",\"isSendNotification\":false,\"isAutoDelete\":false}");
        RongCloudIMStatic.removeChatRoomEntry(room, "{\"key\":\"k\"}");
        RongCloudIMStatic.setChatRoomEntries(room, "{\"isAutoDelete\":false,\"isForce\":false,\"entries\":[{\"key\":\"k\"}]}");
        assertEquals(before, JsBridge.scripts().size());
        // No IMGetChatRoomInfoResult script exists, so the result is null rather than an error
        // object.
        assertNull(result("IMGetChatRoomInfoResult"));
    }
}
