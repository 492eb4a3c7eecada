/*
 * Keeps the logged-in user and the lists that several screens share: friends, schools, circles and
 * the unread-message count. init must run before getInstance, which returns null until then. The
 * user and friend getters load lazily from Preference and the circle getter from CacheManager,
 * while their setters write memory and storage together so values outlast a restart. Schools and
 * the count live in memory only. logOut clears the user, JDIParamParser.sid and the data cache,
 * stops JPush, and disconnects and logs out of RongIM.
 */
package com.evtezo.tzx.common;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.evtezo.tzx.App;
import com.evtezo.tzx.bean.Circle;
import com.evtezo.tzx.bean.School;
import com.evtezo.tzx.bean.User;
import com.evtezo.tzx.ui.MainController;
import com.tp.evtezo.common.cache.CacheManager;
import com.tp.evtezo.common.cache.Preference;
import com.tp.evtezo.common.http.parser.JDIParamParser;
import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.common.signal.SignalManager;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

public class AppContext {
    private Context mContext;
    private User currentUser = null;
    private static AppContext appContext;

    /**
     * Loaded by getFriendList or assigned by setFriendList. deleteFriend and setUnSelectedFriend
     * use the field directly, so one of those two calls must have run first.
     */
    private static List<User> friendList;
    private static String FRIEND = "FRIEND";

    private static List<School> schoolList = new ArrayList<>();
    private List<Circle> circleList;
    private static String CIRCLE_LIST = "CIRCLE_LIST";


    /**
     * Kept in memory only, so it starts again at zero with each new process.
     */
    private int newMessage = 0;


    /**
     * Only the first call's Context is kept, and later calls do nothing. The second null check
     * under the class lock stops two threads from each creating an instance.
     */
    public static void init(Context mContext) {
        if (appContext == null) {
            synchronized (AppContext.class) {
                if (appContext == null) {
                    appContext = new AppContext(mContext);
                }
            }
        }
    }

    public AppContext(Context mContext) {
        this.mContext = mContext;
    }

    public static AppContext getInstance() {
        return appContext;
    }


    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
        Preference.set(currentUser);
    }


    /**
     * After a restart the field is empty, so the user is read back from Preference. A null result
     * still means no one is logged in.
     */
    public User getCurrentUser() {
        if (currentUser == null) {
            this.currentUser = Preference.get(User.class);
        }
        return this.currentUser;
    }


    public void logOut() {
        currentUser = null;
        JDIParamParser.sid = null;
        CacheManager.clearDataCache();

        // With both the field and the stored copy gone, getCurrentUser returns null from here on.
        Preference.remove(User.class);
        JPushInterface.clearAllNotifications(App.getInstance());
        JPushInterface.stopPush(App.getInstance());

        RongIM.getInstance().disconnect();
        RongIM.getInstance().logout();
    }


    /**
     * The field starts unloaded, so the first call reads the stored JSON (an empty list when
     * nothing was stored).
     */
    public List<User> getFriendList() {
        if (friendList == null) {
            String saved = Preference.get(FRIEND);
            friendList = saved == null ? new ArrayList<User>() : JSON.parseArray(saved, User.class);
        }
        return friendList;
    }

    public void setFriendList(List<User> friendList) {
        AppContext.friendList = friendList;
        Preference.set(FRIEND, JSON.toJSONString(friendList));
    }

    /**
     * Removes only the first match on both school and uid, from the in-memory list and the stored
     * JSON.
     */
    public boolean deleteFriend(int school_id, int uid) {
        for (int i = 0; i < friendList.size(); i++) {
            if (friendList.get(i).getSchool_id() == school_id && friendList.get(i).getUid() == uid) {
                // Saving straight after the remove keeps the stored JSON in step. Returning at
                // once means the index shift caused by remove never affects the loop.
                friendList.remove(i);
                setFriendList(friendList);
                return true;
            }
        }
        return false;
    }

    /**
     * Matches on uid alone, unlike deleteFriend, which also compares school_id. It goes through
     * getFriendList, so it works even before the list has been loaded.
     */
    public boolean isFriend(int uid) {
        if (getFriendList() != null) {
            for (User friend : friendList) {
                if (uid ==friend.getUid()){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the objects in memory change. Nothing is saved, so the stored list keeps its old flags.
     */
    public void setUnSelectedFriend() {
        for (User user : friendList) {
            user.setIsSelect(false);
        }
    }


    public List<School> getSchoolList() {
        return schoolList;
    }

    /**
     * Memory only, unlike friends and circles, so the list is empty again after a restart.
     */
    public void setSchoolList(List<School> schoolList) {
        AppContext.schoolList = schoolList;
    }

    /**
     * As with friends, the field starts unloaded, so the first call reads the cache (null when
     * nothing was cached).
     */
    public List<Circle> getCircleList() {
        if (circleList == null) {
            circleList = (List<Circle>) CacheManager.getData(CIRCLE_LIST);
        }
        return circleList;
    }

    public void setCircleList(List<Circle> circleList) {
        this.circleList = circleList;
        CacheManager.putData(CIRCLE_LIST, circleList);
    }

    public int getNewMessage() {
        return newMessage;
    }

    /**
     * Signals MainController on every call, even if the value is unchanged: NO_NEW_MESSAGE when the
     * count is zero, NEW_MESSAGE otherwise.
     */
    public void setNewMessage(int newMessage) {
        this.newMessage = newMessage;
        SignalManager.sendSignal(new Signal.Bulider().setTarget("MainController").setIntValue(newMessage == 0 ? MainController.NO_NEW_MESSAGE : MainController.NEW_MESSAGE).Build());
    }
}
