/*
 * Supplies user profiles to the chat layer and keeps the current user and a friend list.
 * getUserInfoById searches a shared list of UserInfo. On a miss for an id of the form school_uid,
 * it signals ChatSetController with the two parts and asks the server for that person, and the
 * answer is appended to the list so a later lookup succeeds. init replaces the singleton with one
 * holding a Context, while getInstance creates one without a Context if none exists.
 */
package com.evtezo.tzx.common;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evtezo.tzx.App;
import com.evtezo.tzx.bean.User;
import com.tp.evtezo.common.cache.Preference;
import com.tp.evtezo.common.http.util.ActionUtils;
import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.common.signal.SignalManager;
import com.tp.evtezo.controller.AController;
import com.tp.evtezo.util.L;

import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class RongCloudContext {

    private static RongCloudContext rongCloudContext;
    public Context mContext;
    private User user;
    private List<User> mFriendInfos;
    /**
     * Static, so it outlives the instance that init replaces. setUserInfos swaps in a whole new
     * list, and a fetch that finishes later appends to whichever list is held at that point.
     */
    private static ArrayList<UserInfo> mUserInfos = new ArrayList<>();


    private RongCloudContext() {
    }

    private RongCloudContext(Context mContext) {
        this.mContext = mContext;
        rongCloudContext = this;
    }

    public static void init(Context mContext) {
        rongCloudContext =  new RongCloudContext(mContext);
    }

    public static RongCloudContext getInstance() {
        if (rongCloudContext == null) {
            rongCloudContext = new RongCloudContext();
        }
        return rongCloudContext;
    }

    /**
     * While the field is null, this reads Preference on every call and does not keep the result.
     */
    public User getUser() {
        return user==null?Preference.get(User.class):user;
    }

    public void setUser(User user) {
        Preference.set(user);
        this.user = user;
    }

    public ArrayList<UserInfo> getUserInfos() {
        return mUserInfos;
    }

    public void setUserInfos(ArrayList<UserInfo> mUserInfos) {
        RongCloudContext.mUserInfos = mUserInfos;
    }

    public UserInfo getUserInfoById(String userId) {
        if (!TextUtils.isEmpty(userId)&&mUserInfos!=null) {
            for (UserInfo userInfo : mUserInfos) {
                if (userId.equals(userInfo.getUserId())) {
                    return userInfo;
                }
            }
        }
        //从服务器拉取好友信息
        if (userId.indexOf("_") > 0) {
                // For example, a miss on 3_15 sends [3, 15] to ChatSetController, requests
                // school_id 3 and id 15, and this call returns null. Extra parts, as in 3_15_x,
                // are ignored. An id with no underscore, or one starting with it, fetches nothing.
                // Each miss before the answer arrives sends another request.
                String[] ids = userId.split("_");
            SignalManager.sendSignal(new Signal.Bulider().setTarget("ChatSetController").setObjectValue(ids).Build());
            getUserInfoAction(ids[0], ids[1]);
        }
        return null;
    }

    public List<User> getFriendInfos() {
        return mFriendInfos;
    }

    public void setFriendInfos(List<User> mFriendInfos) {
        this.mFriendInfos = mFriendInfos;
    }

    /**
     * Static, so it survives instance replacement by init; BaseController.init sets it on each new
     * screen and BaseController.onDestroy clears it when that screen goes. Lookups run on the App
     * while it is null.
     */
    private static AController ac;

    public void setController(AController ac){
        RongCloudContext.ac = ac;
    }

    public AController getAController(){
        return ac;
    }



    /**
     * On success the user is appended to the held list (the one given to setUserInfos), so the
     * next getUserInfoById for that id finds it. Failures are ignored.
     */
    private void getUserInfoAction(String school_id,String id) {
        L.e(L.TAG,"getUserInfoById   action");

        ActionUtils.getInstance(ac != null ? ac : App.getInstance()).request(new ActionUtils.OnResponse<User>() {
            @Override
            public void onSucceed(User data) {
                L.e(L.TAG,"new " + data.getSchool_id()+"_"+data.getUid());
                // The key is built as school_id_uid, the same form getUserInfoById splits, so that
                // lookup matches it.
                mUserInfos.add(new UserInfo(data.getSchool_id()+"_"+data.getUid(), data.getNickname(), Uri.parse(data.getHead_path())));
            }
            @Override
            public void onFailed(String msg, int code) {
            }
        }, User.class, false, "http://www.campus-app.example/dxxt/api.php?_R=Modules&_M=JDI&_C=Person&_A=getUserById", "school_id", school_id, "id", id);
    }
}
