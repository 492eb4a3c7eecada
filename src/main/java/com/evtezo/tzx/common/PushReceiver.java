package com.evtezo.tzx.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.evtezo.tzx.bean.PushMessage;
import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.common.signal.SignalManager;

/**
 * Receives the push client's broadcasts. An opened notification goes to the screens' push listener
 * (BaseController.PUSH_LISTENER) as a PushMessage with its title, text and JSON extra.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            PushMessage pushMessage = new PushMessage(
                    bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE),
                    bundle.getString(JPushInterface.EXTRA_ALERT),
                    bundle.getString(JPushInterface.EXTRA_EXTRA));
            SignalManager.sendSignal(new Signal.Bulider().setTarget(BaseController.PUSH_LISTENER).setObjectValue(pushMessage).Build());
        }
    }
}
