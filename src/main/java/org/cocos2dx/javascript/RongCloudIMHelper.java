/*
 * Bridges the RongCloud IM and chat-room SDK to the JavaScript layer of a Cocos2d-x app. JS-facing
 * methods take ids and JSON option strings and call the SDK. SDK outcomes and selected listener
 * events become a {code, data} object, which _callbackToJS sends back as a script run on the
 * stored activity. One shared instance holds the activity and the listener references. The order
 * of calls is: init stores the activity, login initializes the SDK with an app key and registers
 * five listeners, connect authenticates with a token, and logout detaches three of those
 * listeners. Code 0 marks success throughout; failures carry the SDK error value.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.chatroom.base.RongChatRoomClient;
import io.rong.imlib.listener.OnReceiveMessageWrapperListener;
import io.rong.imlib.model.ChatRoomInfo;
import io.rong.imlib.model.ChatRoomMemberAction;
import io.rong.imlib.model.ChatRoomMemberInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.ReceivedProfile;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 融云SDK 封装，结果与事件通过 _callbackToJS 回调到 js 层
 */
public class RongCloudIMHelper {

    /**
     * Created lazily by getInstance on first use and then shared, so the activity and listener
     * fields below persist across all JS calls.
     */
    private static RongCloudIMHelper sInstance;

    /**
     * Kept so logout can unregister the same listener object that login registered; it stays null
     * until login runs, and the remove helper checks for that.
     */
    private IRongCoreListener.ConnectionStatusListener mConnectionStatusListener;
    /**
     * Held for the same reason as the connection listener: _removeOnReceiveMessageListener needs
     * the registered object and skips the call while this is null.
     */
    private OnReceiveMessageWrapperListener mReceiveListener;
    /**
     * The only chat room listener kept in a field; the lifecycle and member listeners are created
     * as locals in login and are not referenced again here.
     */
    private RongChatRoomClient.KVStatusListener mKVStatusListener;

    /**
     * Set only by init. It is passed to the SDK as the init context in login and is the target of
     * every script run in _callbackToJS, so init must be called before login and before any
     * callback fires.
     */
    private AppActivity mAppActivity;

    /**
     * Returns the single instance, creating it on the first call. Later calls get the same object
     * with whatever state init and login left in it.
     */
    public static RongCloudIMHelper getInstance() {
        if (sInstance == null) {
            sInstance = new RongCloudIMHelper();
        }

        return sInstance;
    }

    private void _addConnectionStatusListener() {
        mConnectionStatusListener = new IRongCoreListener.ConnectionStatusListener() {
            @Override
            public void onChanged(ConnectionStatus status) {
                Log.i("imsdk", "[native][listener] 连接状态改变 " + status.getMessage());

                // The status value goes in the code slot and the plain message string is the data,
                // not a JSON object, so JS receives {code: statusValue, data: "message"} for every
                // state change.
                _callbackToJS("IMConnectEvents", status.getValue(), status.getMessage());
            }
        };
        RongCoreClient.addConnectionStatusListener(mConnectionStatusListener);
    }

    private void _removeConnectionStatusListener() {
        // This is a no-op when login never ran, because the field is still null.
        if (mConnectionStatusListener != null) {
            RongCoreClient.removeConnectionStatusListener(mConnectionStatusListener);
        }
    }

    /**
     * Only text messages whose content is itself a JSON object reach JS, wrapped as {content:
     * parsedObject} under "IMReceiveMessages". Other content types are ignored. Text that is not a
     * JSON object throws JSONException, which is printed, and that message is dropped.
     */
    private void _addOnReceiveMessageListener() {
        mReceiveListener = new OnReceiveMessageWrapperListener() {
            @Override
            public void onReceivedMessage(Message message, ReceivedProfile receivedProfile) {
                Log.i("imsdk", "[native][listener] 接收到聊天消息 " + message.toString());

                try {
                    MessageContent messageContent = message.getContent();
                    if (messageContent instanceof TextMessage) {
                        TextMessage textMessage = (TextMessage) messageContent;
                        String content = textMessage.getContent();
                        // For example, content '{"cmd":"move"}' is sent as data
                        // {"content":{"cmd":"move"}}, while plain content such as 'hello' fails
                        // here and nothing is sent.
                        JSONObject jsonObject = new JSONObject(content);

                        JSONObject data = new JSONObject();
                        data.put("content", jsonObject);

                        // Code is always 0 here; nothing in the message is checked before
                        // forwarding beyond its type and parseability.
                        _callbackToJS("IMReceiveMessages", 0, data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        RongCoreClient.addOnReceiveMessageListener(mReceiveListener);
    }

    private void _removeOnReceiveMessageListener() {
        if (mReceiveListener != null) {
            RongCoreClient.removeOnReceiveMessageListener(mReceiveListener);
        }
    }

    /**
     * Installs the chat room lifecycle listener. Only onJoined and onDestroyed send events to JS;
     * reset, quit, error and joining are only logged. The listener is not stored, so logout does
     * not detach it.
     */
    private void _addChatRoomAdvancedActionListener() {
        RongChatRoomClient.ChatRoomAdvancedActionListener listener =
                new RongChatRoomClient.ChatRoomAdvancedActionListener() {
                    @Override
                    public void onJoined(String chatRoomId) {
                        Log.i("imsdk", "[native][listener] 成功加入聊天室 chatRoomId: " + chatRoomId);

                        try {
                            JSONObject data = new JSONObject();
                            data.put("chatroomId", chatRoomId);
                            // A completed join is reported under "IMRejoinedRoom" with only the
                            // room id as data, separate from the direct result that joinChatRoom
                            // reports.
                            _callbackToJS("IMRejoinedRoom", 0, data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onReset(String chatRoomId) {
                        Log.i("imsdk", "[native][listener] 重置聊天室 chatRoomId: " + chatRoomId);
                    }

                    @Override
                    public void onQuited(String chatRoomId) {
                        Log.i("imsdk", "[native][listener] 退出聊天室 chatRoomId: " + chatRoomId);
                    }

                    @Override
                    public void onError(String chatRoomId, IRongCoreEnum.CoreErrorCode code) {
                        Log.i("imsdk", "[native][listener] 聊天室操作异常 chatRoomId: " + chatRoomId);
                    }

                    @Override
                    public void onDestroyed(String chatRoomId, IRongCoreEnum.ChatRoomDestroyType type) {
                        Log.i("imsdk", "[native][listener] 销毁聊天室 chatRoomId: " + chatRoomId);

                        try {
                            JSONObject data = new JSONObject();
                            data.put("chatroomId", chatRoomId);
                            // Both the numeric destroy type and its message are passed on, so JS
                            // can tell why the room ended without mapping the enum itself.
                            data.put("type", type.getType());
                            data.put("message", type.getMessage());

                            _callbackToJS("IMChatroomDestroyed", 0, data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onJoining(String chatRoomId) {
                        Log.i("imsdk", "[native][listener] 正在加入聊天室 chatRoomId: " + chatRoomId);
                    }
                };
        RongChatRoomClient.setChatRoomAdvancedActionListener(listener);
    }

    /**
     * Each callback's whole list of actions becomes one "IMUserChange" event: every action turns
     * into {userId, changeType} inside the users array, and an empty list yields an empty array
     * for that room.
     */
    private void _addChatRoomMemberListener() {
        RongChatRoomClient.ChatRoomMemberActionListener listener =
                new RongChatRoomClient.ChatRoomMemberActionListener() {
                    //    加入/退出
                    @Override
                    public void onMemberChange(
                            List<ChatRoomMemberAction> actions, String chatRoomId) {
                        Log.i("imsdk", "[native][listener] 用户加入/退出 chatRoomId: " + chatRoomId);

                        try {
                            JSONArray users = new JSONArray();
                            for (ChatRoomMemberAction action : actions) {
                                JSONObject user = new JSONObject();
                                user.put("userId", action.getUserId());
                                // changeType is the numeric value of the SDK member action enum,
                                // so JS must map those values to join or leave itself.
                                user.put("changeType", action.getChatRoomMemberAction().getValue());
                                users.put(user);
                            }

                            JSONObject data = new JSONObject();
                            data.put("chatroomId", chatRoomId);
                            data.put("users", users);

                            _callbackToJS("IMUserChange", 0, data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
        RongChatRoomClient.setChatRoomMemberListener(listener);
    }

    /**
     * KV updates and removals are converted into the same "IMUpdatedEntries" event shape, one
     * array element per map entry. They are told apart only by type 1 for update and 2 for
     * removal. Sync completion is only logged.
     */
    private void _addKVStatusListener() {
        mKVStatusListener =
                new RongChatRoomClient.KVStatusListener() {
                    //    同步完成
                    @Override
                    public void onChatRoomKVSync(String chatRoomId) {
                        Log.i("imsdk", "[native][listener] 属性列表同步完成 chatRoomId: " + chatRoomId);
                    }

                    //   更新属性
                    @Override
                    public void onChatRoomKVUpdate(String chatRoomId, Map<String, String> entry) {
                        Log.i("imsdk", "[native][listener] 更新属性 chatRoomId: " + chatRoomId);

                        try {
                            JSONArray entries = new JSONArray();

                            for (Map.Entry<String, String> r : entry.entrySet()) {
                                JSONObject data = new JSONObject();
                                data.put("key", r.getKey());
                                data.put("value", r.getValue());
                                // timestamp is always an empty string because this callback
                                // receives only the room id and the key/value map, with no time
                                // per entry.
                                data.put("timestamp", "");
                                data.put("chatroomId", chatRoomId);
                                data.put("type", 1);

                                entries.put(data);
                            }

                            // The array itself is the data, not wrapped in an object. For example,
                            // an update of {score: "10"} in room r1 sends data [{key: "score",
                            // value: "10", timestamp: "", chatroomId: "r1", type: 1}].
                            _callbackToJS("IMUpdatedEntries", 0, entries);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    //    删除属性
                    @Override
                    public void onChatRoomKVRemove(String chatRoomId, Map<String, String> entry) {
                        Log.i("imsdk", "[native][listener] 删除属性 chatRoomId: " + chatRoomId);

                        try {
                            JSONArray entries = new JSONArray();

                            for (Map.Entry<String, String> r : entry.entrySet()) {
                                JSONObject data = new JSONObject();
                                data.put("key", r.getKey());
                                data.put("value", r.getValue());
                                data.put("timestamp", "");
                                data.put("chatroomId", chatRoomId);
                                // Same element shape as in onChatRoomKVUpdate, with only type set
                                // to 2, so JS handlers of "IMUpdatedEntries" must branch on type
                                // to tell a removal from an update.
                                data.put("type", 2);

                                entries.put(data);
                            }

                            _callbackToJS("IMUpdatedEntries", 0, entries);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
        // Unlike the two chat room listeners above, this one is added on the client instance and
        // kept in a field, so _removeKVStatusListener can detach it.
        RongChatRoomClient.getInstance().addKVStatusListener(mKVStatusListener);
    }

    private void _removeKVStatusListener() {
        if (mKVStatusListener != null) {
            RongChatRoomClient.getInstance().removeKVStatusListener(mKVStatusListener);
        }
    }

    /**
     * Connects with the token and reports the outcome as "IMConnectResult". Success sends code 0
     * with an empty object; failure sends the connection error value with {errMsg}. The database
     * open status is only logged and never sent to JS.
     */
    private void _connect(String token) {
        RongIMClient.connect(
                token,
                new RongIMClient.ConnectCallback() {
                    @Override
                    public void onSuccess(String userId) {
                        //        连接成功，
                        // 如果 onDatabaseOpened() 时没有页面跳转，也可在此时进行跳转
                        Log.i(
                                "imsdk",
                                "[native] 连接成功，如果 onDatabaseOpened() 时没有页面跳转，也可在此时进行跳转");

                        // The user id given to onSuccess is not forwarded; JS only learns that the
                        // connection succeeded.
                        _callbackToJS("IMConnectResult", 0, new JSONObject());
                    }

                    @Override
                    public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus status) {
                        //        数据库打开，此时可跳转到会话列表页面
                        Log.i(
                                "imsdk",
                                RongIMClient.DatabaseOpenStatus.DATABASE_OPEN_SUCCESS.equals(status)
                                        ? "[native] 本地数据库打开，跳转到会话列表页面"
                                        : "[native] 数据库打开失败，可以弹出 toast 提示");
                    }

                    @Override
                    public void onError(RongIMClient.ConnectionErrorCode e) {
                        //        连接到融云出现异常，错误码交给 JS 层处理

                        _callbackToJS("IMConnectResult", e.getValue(), _createErrData("JS层根据错误码做业务处理"));
                    }
                });
    }

    /**
     * Same flow and events as the one-argument overload, but timeLimit is passed through to the
     * SDK connect. connect chooses this form whenever the options contain a timeLimit key.
     */
    private void _connect(String token, int timeLimit) {
        RongIMClient.connect(
                token,
                timeLimit,
                new RongIMClient.ConnectCallback() {
                    @Override
                    public void onSuccess(String userId) {
                        //        连接成功，
                        // 如果 onDatabaseOpened() 时没有页面跳转，也可在此时进行跳转
                        Log.i(
                                "imsdk",
                                "[native] 连接成功，如果 onDatabaseOpened() 时没有页面跳转，也可在此时进行跳转");

                        _callbackToJS("IMConnectResult", 0, new JSONObject());
                    }

                    @Override
                    public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus status) {
                        //        数据库打开，此时可跳转到会话列表页面
                        Log.i(
                                "imsdk",
                                RongIMClient.DatabaseOpenStatus.DATABASE_OPEN_SUCCESS.equals(status)
                                        ? "[native] 本地数据库打开，跳转到会话列表页面"
                                        : "[native] 数据库打开失败，可以弹出 toast 提示");
                    }

                    @Override
                    public void onError(RongIMClient.ConnectionErrorCode e) {
                        //        连接到融云出现异常，错误码交给 JS 层处理
                        Log.i("imsdk", "[native] 连接失败，errorCode: " + e.getValue());

                        // The error value is the SDK connection error code, so JS handles every
                        // failure case by that number, with the same fixed errMsg text each time.
                        _callbackToJS("IMConnectResult", e.getValue(), _createErrData("JS层根据错误码做业务处理"));
                    }
                });
    }

    /**
     * This builds the data for error callbacks as {errMsg: ...}. null is returned only when the put
     * throws, and then JS receives a null data.
     */
    private Object _createErrData(String errMsg) {
        try {
            JSONObject err = new JSONObject();
            err.put("errMsg", errMsg);
            return err;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds {code: errCode, data: data}, asks JSInterfaceUtil for a script for actionName,
     * appends the object as its argument, and runs it on the stored activity. Callers pass a
     * JSONObject, JSONArray or String as data. A JSONException is printed and that event is
     * dropped.
     */
    private void _callbackToJS(String actionName, int errCode, Object data) {
        try {
            JSONObject kvObj = new JSONObject();
            kvObj.put("code", errCode);
            kvObj.put("data", data);

            String script = JSInterfaceUtil.createScript(actionName);
            script = JSInterfaceUtil.addArgsForObject(script, kvObj);

            JSInterfaceUtil.executeJSScript(mAppActivity, script);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //    初始化
    public void init(AppActivity appActivity) {
        Log.i("imsdk", "[native] init");

        // This must run before login, which hands this activity to the SDK init, and before any
        // callback, which runs its scripts on it.
        mAppActivity = appActivity;
    }

    //    token 登录
    public void connect(String jsonArgs) {
        Log.i("imsdk", "[native] connect jsonArgs: " + jsonArgs);

        // Parses {token, timeLimit?}. A missing token, or a timeLimit that cannot be read as an
        // int, throws JSONException, which is only printed, so JS gets no "IMConnectResult" at all
        // in that case.
        try {
            JSONObject jsonObject = new JSONObject(jsonArgs);
            String token = jsonObject.getString("token");

            // The key alone picks the overload: '{"token":"t"}' uses the one-argument form, and
            // '{"token":"t","timeLimit":10}' passes 10 to the two-argument form.
            if (jsonObject.has("timeLimit")) {
                int timeLimit = jsonObject.getInt("timeLimit");
                _connect(token, timeLimit);
            } else {
                _connect(token);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //    appkey 登录
    public void login(String jsonArgs) {
        Log.i("imsdk", "[native] login jsonArgs: " + jsonArgs);

        // Parses {appKey}. Without it, JSONException is printed and neither the SDK init nor any
        // listener registration happens.
        try {
            JSONObject jsonObject = new JSONObject(jsonArgs);
            String appKey = jsonObject.getString("appKey");

            //   初始化
            RongIMClient.init(mAppActivity, appKey, true);

            // Listeners are registered only after the SDK is initialized. The connection, message
            // and KV listeners are kept in fields for logout; the two chat room listeners are not.
            _addConnectionStatusListener();
            _addOnReceiveMessageListener();
            _addChatRoomAdvancedActionListener();
            _addChatRoomMemberListener();
            _addKVStatusListener();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //    断开
    public void logout() {
        Log.i("imsdk", "[native] logout");

        // Logs out through the SDK first, then detaches the three stored listeners. The chat room
        // lifecycle and member listeners stay installed.
        RongIMClient.getInstance().logout();

        _removeConnectionStatusListener();
        _removeOnReceiveMessageListener();
        _removeKVStatusListener();
    }

    /**
     * Disconnects through the SDK and, unlike logout, removes no listener and sends nothing to JS
     * itself.
     */
    public void disconnect() {
        Log.i("imsdk", "[native] disconnect");

        RongIMClient.getInstance().disconnect();
    }

    //    加入聊天室
    public void joinChatRoom(String chatRoomId, int defaultMessageCount) {
        Log.i("imsdk", "[native] 加入聊天室 chatRoomId: " + chatRoomId);

        // defaultMessageCount is passed straight to the SDK. The result goes to
        // "IMJoinChatRoomResult": code 0 with an empty object, or the error value with {errMsg:
        // SDK message}.
        RongChatRoomClient.getInstance()
                .joinChatRoom(
                        chatRoomId,
                        defaultMessageCount,
                        new IRongCoreCallback.OperationCallback() {
                            @Override
                            public void onSuccess() {
                                Log.i("imsdk", "[native] 加入聊天室返回成功");

                                _callbackToJS("IMJoinChatRoomResult", 0, new JSONObject());
                            }

                            @Override
                            public void onError(IRongCoreEnum.CoreErrorCode e) {
                                Log.i("imsdk", "[native] 加入聊天室返回失败");

                                _callbackToJS("IMJoinChatRoomResult", e.getValue(), _createErrData(e.getMessage()));
                            }
                        });
    }

    /**
     * Reads count and order from jsonOptions and reports "IMGetChatRoomInfoResult". A missing or
     * unreadable count or order is printed as an exception, and no callback is sent.
     */
    public void getChatRoomInfo(String chatRoomId, String jsonOptions) {
        Log.i(
                "imsdk",
                "[native] 获取聊天室信息 chatRoomId: " + chatRoomId + " jsonOptions: " + jsonOptions);

        try {
            JSONObject jsonObject = new JSONObject(jsonOptions);
            int count = jsonObject.getInt("count");
            int order = jsonObject.getInt("order");

            ChatRoomInfo.ChatRoomMemberOrder chatRoomMemberOrder =
                    ChatRoomInfo.ChatRoomMemberOrder.RC_CHAT_ROOM_MEMBER_ASC;
            // Only order 1 selects descending member order; 0 or any other number leaves the
            // ascending default.
            if (1 == order) {
                chatRoomMemberOrder = ChatRoomInfo.ChatRoomMemberOrder.RC_CHAT_ROOM_MEMBER_DESC;
            }

            RongChatRoomClient.getInstance()
                    .getChatRoomInfo(
                            chatRoomId,
                            count,
                            chatRoomMemberOrder,
                            new IRongCoreCallback.ResultCallback<ChatRoomInfo>() {
                                @Override
                                public void onSuccess(ChatRoomInfo chatRoomInfo) {
                                    Log.i("imsdk", "[native] 获取聊天室信息返回成功");

                                    try {
                                        JSONArray userInfos = new JSONArray();

                                        // Each listed member becomes {id, time}, using the user id
                                        // and join time. userCount is taken from the total member
                                        // count, separately from how many members are listed.
                                        for (ChatRoomMemberInfo chatRoomMemberInfo : chatRoomInfo.getMemberInfo()) {
                                            JSONObject userInfo = new JSONObject();
                                            userInfo.put("id", chatRoomMemberInfo.getUserId());
                                            userInfo.put("time", chatRoomMemberInfo.getJoinTime());
                                            userInfos.put(userInfo);
                                        }

                                        JSONObject data = new JSONObject();
                                        data.put("userCount", chatRoomInfo.getTotalMemberCount());
                                        data.put("userInfos", userInfos);

                                        _callbackToJS("IMGetChatRoomInfoResult", 0, data);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(IRongCoreEnum.CoreErrorCode e) {
                                    Log.i("imsdk", "[native] 获取聊天室信息返回失败");

                                    // On error the data is the SDK message string rather than an
                                    // {errMsg} object, so JS must handle both shapes across
                                    // actions.
                                    _callbackToJS("IMGetChatRoomInfoResult", e.getValue(), e.getMessage());
                                }
                            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads timestamp, count and order, then reports {list, hasMore} under
     * "IMGetChatroomHistoryResult". Here order 1 selects ascending timestamps and any other value
     * selects descending, the reverse of how getChatRoomInfo maps order.
     */
    public void getChatroomHistoryMessages(String targetId, String jsonOptions) {
        Log.i(
                "imsdk",
                "[native] 获取聊天室历史消息 targetId: " + targetId + " jsonOptions: " + jsonOptions);

        try {
            JSONObject jsonObject = new JSONObject(jsonOptions);
            long timestamp = jsonObject.getLong("timestamp");
            int count = jsonObject.getInt("count");
            int order = jsonObject.getInt("order");

            IRongCoreEnum.TimestampOrder timestampOrder =
                    IRongCoreEnum.TimestampOrder.RC_TIMESTAMP_DESC;
            if (1 == order) {
                timestampOrder = IRongCoreEnum.TimestampOrder.RC_TIMESTAMP_ASC;
            }

            RongChatRoomClient.getInstance()
                    .getChatroomHistoryMessages(
                            targetId,
                            timestamp,
                            count,
                            timestampOrder,
                            new IRongCoreCallback.IChatRoomHistoryMessageCallback() {
                                @Override
                                public void onSuccess(List<Message> list, long timestamp) {
                                    Log.i("imsdk", "[native] 获取聊天室历史消息返回成功");

                                    try {
                                        JSONArray historyMsgs = new JSONArray();

                                        for (Message msg : list) {
                                            // Message.toString() 近似 JSON；org.json 也读 key=value，
                                            // 所以消息文本里的 "=" 原样保留
                                            String sMsg = msg.toString().replaceFirst("Message", "");

                                            JSONObject jObj = new JSONObject(sMsg);
                                            historyMsgs.put(jObj);
                                        }

                                        JSONObject data = new JSONObject();
                                        data.put("list", historyMsgs);
                                        // hasMore is inferred from size alone. With count 20, a
                                        // full page of 20 gives true and 15 gives false, so a
                                        // history that ends exactly on a full page still reports
                                        // true, and the next request returns an empty list.
                                        data.put("hasMore", list.size() >= count);

                                        _callbackToJS("IMGetChatroomHistoryResult", 0, data);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(IRongCoreEnum.CoreErrorCode e) {
                                    Log.i("imsdk", "[native] 获取聊天室历史消息返回失败");

                                    // As in getChatRoomInfo, the error data is the plain SDK
                                    // message string.
                                    _callbackToJS("IMGetChatroomHistoryResult", e.getValue(), e.getMessage());
                                }
                            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //    退出聊天室
    public void quitChatRoom(String chatRoomId) {
        Log.i("imsdk", "[native] 退出聊天室 chatRoomId: " + chatRoomId);

        // Reports "IMQuitChatRoomResult" in the same shape as joining: 0 with an empty object, or
        // the error value with {errMsg}.
        RongChatRoomClient.getInstance()
                .quitChatRoom(
                        chatRoomId,
                        new IRongCoreCallback.OperationCallback() {
                            @Override
                            public void onSuccess() {
                                Log.i("imsdk", "[native] 退出聊天室返回成功");

                                _callbackToJS("IMQuitChatRoomResult", 0, new JSONObject());
                            }

                            @Override
                            public void onError(IRongCoreEnum.CoreErrorCode e) {
                                Log.i("imsdk", "[native] 退出聊天室返回失败");

                                _callbackToJS("IMQuitChatRoomResult", e.getValue(), _createErrData(e.getMessage()));
                            }
                        });
    }

    //    设置单个属性
    public void setChatRoomEntry(String chatRoomId, String jsonOptions) {
        Log.i(
                "imsdk",
                "[native] 设置单个属性 chatRoomId: " + chatRoomId + " jsonOptions: " + jsonOptions);

        try {
            // All five fields (key, value, isSendNotification, isAutoDelete, notificationExtra)
            // are required. Any missing one throws JSONException before the SDK call, so no result
            // reaches JS.
            JSONObject jsonObject = new JSONObject(jsonOptions);
            String key = jsonObject.getString("key");
            String value = jsonObject.getString("value");
            boolean isSendNotification = jsonObject.getBoolean("isSendNotification");
            boolean isAutoDelete = jsonObject.getBoolean("isAutoDelete");
            String notificationExtra = jsonObject.getString("notificationExtra");

            RongChatRoomClient.getInstance()
                    .setChatRoomEntry(
                            chatRoomId,
                            key,
                            value,
                            isSendNotification,
                            isAutoDelete,
                            notificationExtra,
                            new IRongCoreCallback.OperationCallback() {
                                @Override
                                public void onSuccess() {
                                    Log.i("imsdk", "[native] 设置单个属性返回成功");

                                    _callbackToJS("IMSetChatRoomEntryResult", 0, new JSONObject());
                                }

                                @Override
                                public void onError(IRongCoreEnum.CoreErrorCode e) {
                                    Log.i("imsdk", "[native] 设置单个属性返回失败");

                                    // The error data here is the message string, unlike join and
                                    // quit, which wrap it in {errMsg}.
                                    _callbackToJS("IMSetChatRoomEntryResult", e.getValue(), e.getMessage());
                                }
                            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //    强制设置单个属性
    public void forceSetChatRoomEntry(String chatRoomId, String jsonOptions) {
        Log.i(
                "imsdk",
                "[native] 强制设置单个属性 chatRoomId: " + chatRoomId + " jsonOptions: " + jsonOptions);

        try {
            // Requires the same five fields and sends the same result shape as setChatRoomEntry,
            // but calls the SDK force variant and reports under "IMForceSetChatRoomEntryResult".
            JSONObject jsonObject = new JSONObject(jsonOptions);
            String key = jsonObject.getString("key");
            String value = jsonObject.getString("value");
            boolean isSendNotification = jsonObject.getBoolean("isSendNotification");
            boolean isAutoDelete = jsonObject.getBoolean("isAutoDelete");
            String notificationExtra = jsonObject.getString("notificationExtra");

            RongChatRoomClient.getInstance()
                    .forceSetChatRoomEntry(
                            chatRoomId,
                            key,
                            value,
                            isSendNotification,
                            isAutoDelete,
                            notificationExtra,
                            new IRongCoreCallback.OperationCallback() {
                                @Override
                                public void onSuccess() {
                                    Log.i("imsdk", "[native] 强制设置单个属性返回成功");

                                    _callbackToJS("IMForceSetChatRoomEntryResult", 0, new JSONObject());
                                }

                                @Override
                                public void onError(IRongCoreEnum.CoreErrorCode e) {
                                    Log.i("imsdk", "[native] 强制设置单个属性返回失败");

                                    _callbackToJS("IMForceSetChatRoomEntryResult", e.getValue(), e.getMessage());
                                }
                            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //    删除单个属性
    public void removeChatRoomEntry(String chatRoomId, String jsonOptions) {
        Log.i(
                "imsdk",
                "[native] 删除单个属性 chatRoomId: " + chatRoomId + " jsonOptions: " + jsonOptions);

        try {
            // Removing needs only key, isSendNotification and notificationExtra; value and
            // isAutoDelete are not read. A missing field means no SDK call and no callback.
            JSONObject jsonObject = new JSONObject(jsonOptions);
            String key = jsonObject.getString("key");
            boolean isSendNotification = jsonObject.getBoolean("isSendNotification");
            String notificationExtra = jsonObject.getString("notificationExtra");

            RongChatRoomClient.getInstance()
                    .removeChatRoomEntry(
                            chatRoomId,
                            key,
                            isSendNotification,
                            notificationExtra,
                            new IRongCoreCallback.OperationCallback() {
                                @Override
                                public void onSuccess() {
                                    Log.i("imsdk", "[native] 删除单个属性返回成功");

                                    _callbackToJS("IMRemoveChatRoomEntryResult", 0, new JSONObject());
                                }

                                @Override
                                public void onError(IRongCoreEnum.CoreErrorCode e) {
                                    Log.i("imsdk", "[native] 删除单个属性返回失败");

                                    _callbackToJS("IMRemoveChatRoomEntryResult", e.getValue(), e.getMessage());
                                }
                            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //    强制删除单个属性
    public void forceRemoveChatRoomEntry(String chatRoomId, String jsonOptions) {
        Log.i(
                "imsdk",
                "[native] 强制删除 chatRoomId: " + chatRoomId + " jsonOptions: " + jsonOptions);

        try {
            // Same required fields as removeChatRoomEntry, but calls the SDK force variant and
            // reports "IMForceRemoveChatRoomEntryResult".
            JSONObject jsonObject = new JSONObject(jsonOptions);
            String key = jsonObject.getString("key");
            boolean isSendNotification = jsonObject.getBoolean("isSendNotification");
            String notificationExtra = jsonObject.getString("notificationExtra");

            RongChatRoomClient.getInstance()
                    .forceRemoveChatRoomEntry(
                            chatRoomId,
                            key,
                            isSendNotification,
                            notificationExtra,
                            new IRongCoreCallback.OperationCallback() {
                                @Override
                                public void onSuccess() {
                                    Log.i("imsdk", "[native] 强制删除返回成功");

                                    _callbackToJS("IMForceRemoveChatRoomEntryResult", 0, new JSONObject());
                                }

                                @Override
                                public void onError(IRongCoreEnum.CoreErrorCode e) {
                                    Log.i("imsdk", "[native] 强制删除返回失败");

                                    _callbackToJS("IMForceRemoveChatRoomEntryResult", e.getValue(), e.getMessage());
                                }
                            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Batch set: entries is an array of {key, value} objects, and isAutoDelete and isForce apply
     * to the whole batch. The outcome goes to "IMSetChatRoomEntriesResult".
     */
    public void setChatRoomEntries(String chatRoomId, String jsonOptions) {
        Log.i(
                "imsdk",
                "[native] 批量设置属性 chatRoomId: " + chatRoomId + " jsonOptions: " + jsonOptions);

        try {
            JSONObject jsonObject = new JSONObject(jsonOptions);

            boolean isAutoDelete = jsonObject.getBoolean("isAutoDelete");
            boolean isForce = jsonObject.getBoolean("isForce");
            JSONArray jsonArray = jsonObject.getJSONArray("entries");

            Map<String, String> map = new HashMap<>();

            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject chatRoomEntry = jsonArray.getJSONObject(i);

                String key = chatRoomEntry.getString("key");
                String value = chatRoomEntry.getString("value");

                // A key repeated in the array keeps only its last value:
                // [{key:"a",value:"1"},{key:"a",value:"2"}] sends {a:"2"}. An empty array sends an
                // empty map.
                map.put(key, value);
            }

            RongChatRoomClient.getInstance()
                    .setChatRoomEntries(
                            chatRoomId,
                            map,
                            isAutoDelete,
                            isForce,
                            new IRongCoreCallback.SetChatRoomKVCallback() {
                                @Override
                                public void onSuccess() {
                                    Log.i("imsdk", "[native] 批量设置属性返回成功");

                                    _callbackToJS("IMSetChatRoomEntriesResult", 0, new JSONObject());
                                }

                                @Override
                                public void onError(
                                        IRongCoreEnum.CoreErrorCode errorCode,
                                        Map<String, IRongCoreEnum.CoreErrorCode> errorMap) {
                                    Log.i("imsdk", "[native] 批量设置属性返回失败");

                                    // Only the overall error code and message reach JS; the
                                    // per-key codes in errorMap are not forwarded.
                                    _callbackToJS("IMSetChatRoomEntriesResult", errorCode.getValue(), errorCode.getMessage());
                                }
                            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //    批量删除属性
    public void removeChatRoomEntries(String chatRoomId, String jsonOptions) {
        Log.i(
                "imsdk",
                "[native] 批量删除属性 chatRoomId: " + chatRoomId + " jsonOptions: " + jsonOptions);

        try {
            // Batch remove: entries here is an array of key strings, not the {key, value} objects
            // used by setChatRoomEntries. An empty array passes an empty list to the SDK.
            JSONObject jsonObject = new JSONObject(jsonOptions);

            boolean isForce = jsonObject.getBoolean("isForce");
            JSONArray jsonArray = jsonObject.getJSONArray("entries");

            List<String> list = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); ++i) {
                String chatRoomEntry = jsonArray.getString(i);
                list.add(chatRoomEntry);
            }

            RongChatRoomClient.getInstance()
                    .deleteChatRoomEntries(
                            chatRoomId,
                            list,
                            isForce,
                            new IRongCoreCallback.SetChatRoomKVCallback() {
                                @Override
                                public void onSuccess() {
                                    Log.i("imsdk", "[native] 批量删除属性返回成功");

                                    _callbackToJS("IMRemoveChatRoomEntriesResult", 0, new JSONObject());
                                }

                                @Override
                                public void onError(
                                        IRongCoreEnum.CoreErrorCode errorCode,
                                        Map<String, IRongCoreEnum.CoreErrorCode> errorMap) {
                                    Log.i("imsdk", "[native] 批量删除属性返回失败");

                                    // As with batch set, only the overall error reaches JS and
                                    // errorMap is dropped.
                                    _callbackToJS("IMRemoveChatRoomEntriesResult", errorCode.getValue(), errorCode.getMessage());
                                }
                            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //    获取所有属性
    public void getAllChatRoomEntries(String chatRoomId) {
        Log.i("imsdk", "[native] 获取所有属性 chatRoomId: " + chatRoomId);

        // Success sends the returned map as one JSON object of key to value, for example
        // {"a":"1","b":"2"}. No try block is needed because building a JSONObject from a map
        // declares no checked exception.
        RongChatRoomClient.getInstance()
                .getAllChatRoomEntries(
                        chatRoomId,
                        new IRongCoreCallback.ResultCallback<Map<String, String>>() {
                            @Override
                            public void onSuccess(Map<String, String> stringStringMap) {
                                Log.i("imsdk", "[native] 获取所有属性返回成功");

                                JSONObject jsonObject = new JSONObject(stringStringMap);

                                _callbackToJS("IMGetAllChatRoomEntriesResult", 0, jsonObject);
                            }

                            @Override
                            public void onError(IRongCoreEnum.CoreErrorCode e) {
                                Log.i("imsdk", "[native] 获取所有属性返回失败");

                                _callbackToJS("IMGetAllChatRoomEntriesResult", e.getValue(), e.getMessage());
                            }
                        });
    }

    //    获取单个属性
    public void getChatRoomEntry(String chatRoomId, String key) {
        Log.i("imsdk", "[native] 获取单个属性 chatRoomId: " + chatRoomId + " key: " + key);

        // The SDK returns a map even for one key, and it is forwarded as an object, so JS reads
        // the value by key, for example {"score":"10"}, instead of getting a bare string.
        RongChatRoomClient.getInstance()
                .getChatRoomEntry(
                        chatRoomId,
                        key,
                        new IRongCoreCallback.ResultCallback<Map<String, String>>() {
                            @Override
                            public void onSuccess(Map<String, String> stringStringMap) {
                                Log.i("imsdk", "[native] 获取单个属性返回成功");

                                JSONObject jsonObject = new JSONObject(stringStringMap);

                                _callbackToJS("IMGetChatRoomEntryResult", 0, jsonObject);
                            }

                            @Override
                            public void onError(IRongCoreEnum.CoreErrorCode e) {
                                Log.i("imsdk", "[native] 获取单个属性返回失败");

                                _callbackToJS("IMGetChatRoomEntryResult", e.getValue(), e.getMessage());
                            }
                        });
    }
}
