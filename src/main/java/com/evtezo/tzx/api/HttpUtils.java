/*
 * Sends requests to the server actions in Api through ActionUtils and turns their results into
 * shared app state and signals. Login stores the returned user in AppContext and the session id in
 * JDIParamParser.sid; ConnectChat and GetFriends read that current user back from AppContext.
 * ConnectChat links the user to the RongIM chat service and watches unread counts and being logged
 * out from elsewhere, while GetUnRead, GetNewCircle and GetNewNotice report their outcome only as
 * signals addressed by name to MainController or MoreController. GetFriends sorts the friend list,
 * stores it in AppContext and hands chat profiles to RongCloudContext.
 */
package com.evtezo.tzx.api;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.evtezo.tzx.bean.User;
import com.evtezo.tzx.common.AppContext;
import com.evtezo.tzx.common.RongCloudContext;
import com.evtezo.tzx.ui.LoginController;
import com.evtezo.tzx.ui.MainController;
import com.evtezo.tzx.ui.RevisePasswordController;
import com.tp.evtezo.common.http.bean.NoData;
import com.tp.evtezo.common.http.parser.JDIParamParser;
import com.tp.evtezo.common.http.parser.ParameterMap;
import com.tp.evtezo.common.http.util.ActionUtils;
import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.common.signal.SignalManager;
import com.tp.evtezo.controller.AController;
import com.tp.evtezo.util.ActivityManager;
import com.tp.evtezo.util.L;
import com.tp.evtezo.util.ToastUtil;
import com.tp.evtezo.util.Trans2PinYin;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class HttpUtils {

    /**
     * Calls the activate action with no parameters; the response carries no data and both handlers
     * ignore the outcome.
     */
    public static void Active(final AController ac) {
        ActionUtils.getInstance(ac)
            .request(new ActionUtils.OnResponse<NoData>() {
                @Override
                public void onSucceed(NoData data) {
                }

                @Override
                public void onFailed(String msg, int code) {

                }
            }, NoData.class, false, Api.API_URL + Api.ACTIVE);
    }

    public static void ConnectChat(final AController controller) {

        // Uses the token of the user stored in AppContext, so a current user must already be set.
        RongIM.connect(AppContext.getInstance().getCurrentUser().getToken(), new RongIMClient.ConnectCallback() {

            @Override
            public void onTokenIncorrect() {
            }

            @Override
            public void onSuccess(String s) {

                // Registered only after a successful connect; any positive count for private or
                // discussion conversations signals NEW_CHAT to MainController, and zero or less
                // signals NO_NEW_CHAT.
                RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new RongIM.OnReceiveUnreadCountChangedListener() {
                    @Override
                    public void onMessageIncreased(int i) {
                        if(i > 0) {
                            SignalManager.sendSignal(new Signal.Bulider().setTarget("MainController").setIntValue(MainController.NEW_CHAT).Build());
                        } else {
                            SignalManager.sendSignal(new Signal.Bulider().setTarget("MainController").setIntValue(MainController.NO_NEW_CHAT).Build());
                        }
                    }
                }, Conversation.ConversationType.PRIVATE, Conversation.ConversationType.DISCUSSION);

                //设置连接状态监听器
                if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
                    RongIMClientWrapper client = RongIM.getInstance().getRongIMClient();
                    client.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {

                        @Override
                        public void onChanged(ConnectionStatus connectionStatus) {
                            // Only being kicked off by another client acts: the session is
                            // cleared, every open activity is popped, LoginController is signalled
                            // LOGOUT and then pushed from the controller that connected. Other
                            // status changes are ignored.
                            if (connectionStatus == ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
                                AppContext.getInstance().logOut();
                                ActivityManager.getInstance().popAllActivity();
                                SignalManager.sendSignal(new Signal.Bulider().setTarget("LoginController").setIntValue(LoginController.LOGOUT).Build());
                                controller.pushController(LoginController.class);
                            }
                        }

                    });

                }
            }

            // Each failure schedules a new connect call on the main thread after 5000 ms, with no
            // limit on attempts; the chain stops only when the controller is finishing at the
            // moment the delay runs out.
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // Tries again after a pause while the screen that connected is still open.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!controller.isFinishing()) {
                            ConnectChat(controller);
                        }
                    }
                }, 5000);
            }
        });
    }

    public static void Login(final AController ac, ParameterMap parameterMap) {

        // Shows a wait dialog that both handlers hide before doing anything else.
        ac.showWaitDialog("登陆中...", false);
        ActionUtils.getInstance(ac).request(new ActionUtils.OnResponse<User>() {

                @Override
                public void onSucceed(User data) {
                    ac.hideWaitDialog();

                    AppContext.getInstance().setCurrentUser(data);

                    // The session id is kept in a static field, so it holds for the whole process
                    // until the next login sets it again.
                    JDIParamParser.sid = data.getSid();

                    // The push alias is school id, underscore, user id; for example school 3 and
                    // uid 42 give "3_42". GetFriends builds chat user ids in the same form, and
                    // the alias callback only logs the result code and alias.
                    String tag = AppContext.getInstance().getCurrentUser().getSchool_id() + "_" + AppContext.getInstance().getCurrentUser().getUid();
                    JPushInterface.setAlias(ac, tag, new TagAliasCallback() {
                        @Override
                        public void gotResult(int i, String s, Set<String> set) {
                            L.e("Login", "i " + i);
                            L.e("Login", "s " + s);
                        }
                    });

                    // 根据标记进入修改密码界面或主页面
                    if (data.getTag() == 0) {
                        // 修改密码界面
                        SignalManager.sendSignal(new Signal.Bulider().setTarget("RevisePasswordController").setIntValue(RevisePasswordController.FIRST_LOGIN).Build());
                        // The signal reaches RevisePasswordController before it is pushed; after
                        // the push, popController removes the calling controller from the stack.
                        ac.pushController(RevisePasswordController.class);
                        ac.popController();
                    } else {
                        ac.pushController(MainController.class);
                        ac.popController();
                    }

                }

                @Override
                public void onFailed(String msg, int code) {
                    ac.hideWaitDialog();
                    ToastUtil.toast(ac, msg, Gravity.CENTER);
                }
            },
                User.class, false, Api.API_URL + Api.LOGIN, parameterMap);

    }

    /**
     * MaxRequestTimes and times limit GetFriends retries; times is static, so it is one counter
     * for all callers.
     */
    private static final int MaxRequestTimes = 6;
    private static int times = 0;

    public static void GetFriends(final AController ac) {
        ActionUtils.getInstance(ac).request(new ActionUtils.OnResponse() {

                @Override
                public void onSucceed(Object data) {
                    // A success resets the retry counter, so the next series of failures starts
                    // again from zero.
                    times = 0;

                    // GetFriends passes true to request, and the result is treated as a
                    // List<User>; this same list object is cleared and refilled below, so it ends
                    // up in sorted order.
                    List<User> friendList = (List<User>) data;

                    // 首字母排序
                    User[] contacts = new User[friendList.size()];
                    // First pass copies only friends with a nickname into contacts, then
                    // Arrays.copyOf trims the array to count; for example five friends with one
                    // null nickname give an array of four.
                    int j;
                    int count = 0;
                    for (j = 0; j < friendList.size(); j++) {
                        if (friendList.get(j).getNickname() != null) {
                            contacts[count++] = friendList.get(j);
                        }
                    }
                    contacts = Arrays.copyOf(contacts, count);
                    // Bubble sort on the string trans2PinYinFirst returns for each nickname,
                    // swapping only when strictly greater, so friends with equal keys keep their
                    // server order; for example keys "w", "l", "z" end as "l", "w", "z".
                    for (int i = 0; i < contacts.length; i++) {
                        for (j = 0; j < contacts.length - i - 1; j++) {
                            if (Trans2PinYin.trans2PinYinFirst(contacts[j].getNickname())
                                .compareTo(Trans2PinYin.trans2PinYinFirst(contacts[j + 1].getNickname())) > 0) {
                                User temp = contacts[j];
                                contacts[j] = contacts[j + 1];
                                contacts[j + 1] = temp;
                            }
                        }
                    }
                    // Friends dropped for lacking a nickname are gone from the stored list as
                    // well.
                    friendList.clear();
                    for (int i = 0; i < contacts.length; i++) {
                        friendList.add(contacts[i]);
                    }

                    AppContext.getInstance().setFriendList(friendList);

                    // 融云插入用户信息
                    ArrayList<UserInfo> userInfos = new ArrayList<>();
                    // Each friend becomes a chat UserInfo keyed by school id and uid, then the
                    // current user is added last, so the list holds one entry more than the friend
                    // list.
                    for (User u : friendList) {
                        UserInfo userInfo = new UserInfo(u.getSchool_id() + "_" + u.getUid(), u.getNickname(), Uri.parse(u.getHead_path()));
                        userInfos.add(userInfo);
                    }
                    UserInfo userInfo = new UserInfo(AppContext.getInstance().getCurrentUser().getSchool_id()
                        + "_" + AppContext.getInstance().getCurrentUser().getUid()
                        , AppContext.getInstance().getCurrentUser().getNickname()
                        , Uri.parse(AppContext.getInstance().getCurrentUser().getHead_path()));
                    userInfos.add(userInfo);
                    RongCloudContext.getInstance().setUserInfos(userInfos);
                }

                @Override
                public void onFailed(String msg, int code) {
                    // On failure the request is sent again while times is below MaxRequestTimes;
                    // once it reaches that value the counter resets to zero and no further request
                    // is made.
                    if (times < MaxRequestTimes) {
                        GetFriends(ac);
                        times++;
                    } else {
                        times = 0;
                    }
                }
            }, User.class, true, Api.API_URL + Api.FRIEND);
    }

    public static void GetUnRead(AController ac) {
        ActionUtils.getInstance(ac).request(new ActionUtils.OnResponse<String>() {

                @Override
                public void onSucceed(String data) {
                    // An empty or "0" reply means no unread messages and stores 0; MoreController
                    // gets -9 for none and -8 otherwise. Any other reply is parsed with
                    // Integer.parseInt for the stored count, so it must be a decimal number.
                    if (data.equals("") || data.equals("0")) {
                        AppContext.getInstance().setNewMessage(0);
                        SignalManager.sendSignal(new Signal.Bulider().setTarget("MoreController").setIntValue(-9).Build());
                    } else {
                        AppContext.getInstance().setNewMessage(Integer.parseInt(data));
                        SignalManager.sendSignal(new Signal.Bulider().setTarget("MoreController").setIntValue(-8).Build());
                    }
                }

                @Override
                public void onFailed(String msg, int code) {
                    // A failure sends NO_NEW_MESSAGE to MainController as well as -9 to
                    // MoreController, while a success signals only MoreController.
                    SignalManager.sendSignal(new Signal.Bulider().setTarget("MainController").setIntValue(MainController.NO_NEW_MESSAGE).Build());
                    SignalManager.sendSignal(new Signal.Bulider().setTarget("MoreController").setIntValue(-9).Build());
                    L.e("GetUnRead", msg);
                }
            }, String.class, false, Api.API_URL + Api.GET_UNREAD);
    }

    /**
     * Asks the new-message action about table "quan" since the given time, passed as key and value
     * pairs after the URL.
     */
    public static void GetNewCircle(AController ac, String time) {
        ActionUtils.getInstance(ac).request(new ActionUtils.OnResponse<String>() {
            @Override
            public void onSucceed(String data) {
                // Any successful reply signals NEW_CIRCLE without reading data, so only whether
                // the request succeeds decides the signal.
                SignalManager.sendSignal(new Signal.Bulider().setTarget("MainController").setIntValue(MainController.NEW_CIRCLE).Build());
            }

            @Override
            public void onFailed(String msg, int code) {
                SignalManager.sendSignal(new Signal.Bulider().setTarget("MainController").setIntValue(MainController.NO_CIRCLE).Build());
                L.e("GetNewCircle", msg);
            }
        }, String.class, false, Api.API_URL + Api.NEW_CIECLE_NOTICE, "table", "quan", "time", time);
    }

    /**
     * Same action as GetNewCircle with table "gonggao"; success signals NEW_NOTICE without reading
     * data, and failure signals NO_NOTICE and logs the message.
     */
    public static void GetNewNotice(AController ac, String time) {
        ActionUtils.getInstance(ac).request(new ActionUtils.OnResponse<String>() {
            @Override
            public void onSucceed(String data) {
                SignalManager.sendSignal(new Signal.Bulider().setTarget("MainController").setIntValue(MainController.NEW_NOTICE).Build());
            }

            @Override
            public void onFailed(String msg, int code) {
                SignalManager.sendSignal(new Signal.Bulider().setTarget("MainController").setIntValue(MainController.NO_NOTICE).Build());
                L.e("GetNewNotice", msg);
            }
        }, String.class, false, Api.API_URL + Api.NEW_CIECLE_NOTICE, "table", "gonggao", "time", time);
    }

}
