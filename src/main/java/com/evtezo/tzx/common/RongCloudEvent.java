package com.evtezo.tzx.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.evtezo.tzx.ui.UserController;
import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.common.signal.SignalManager;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

/**
 * The chat SDK's hooks: user infos come from RongCloudContext (which fetches unknown users), and a
 * tap on a portrait in a conversation opens that user's page. Other taps keep the SDK's own
 * handling.
 */
public class RongCloudEvent implements RongIM.UserInfoProvider, RongIM.ConversationBehaviorListener {

    private static RongCloudEvent mRongCloudInstance;

    private RongCloudEvent() {
        RongIM.setUserInfoProvider(this, true);
        RongIM.setConversationBehaviorListener(this);
    }

    /**
     * Sets the listeners on the chat kit that RongIM.init made; like RongCloudContext.init, every
     * call replaces the instance.
     */
    public static void init(Context context) {
        mRongCloudInstance = new RongCloudEvent();
    }

    /**
     * Null until init has run.
     */
    public static RongCloudEvent getInstance() {
        return mRongCloudInstance;
    }

    /**
     * Ids are "school_uid". An unknown user gives null now and is fetched for the next call.
     */
    @Override
    public UserInfo getUserInfo(String userId) {
        return RongCloudContext.getInstance().getUserInfoById(userId);
    }

    /**
     * Opens UserController, which loads the user by the "school_uid" id (signal intValue 0).
     */
    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        SignalManager.sendSignal(new Signal.Bulider().setTarget("UserController").setIntValue(0).setAction(userInfo.getUserId()).Build());
        Intent intent = new Intent(context, UserController.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        return false;
    }

    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        return false;
    }

    @Override
    public boolean onMessageLinkClick(Context context, String link) {
        return false;
    }

    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {
        return false;
    }
}
