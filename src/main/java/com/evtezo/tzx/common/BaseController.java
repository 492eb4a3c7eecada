/*
 * Base for the app's activity screens. init registers the screen with ActivityManager, adds a push
 * listener to SignalManager, and makes the screen the controller RongCloudContext sends requests
 * from. onDestroy removes the listener and that controller, and popController removes the screen
 * from ActivityManager. The class also passes pause and resume to JPush, sets up a toolbar and
 * sends the home button to popController. The inner listener parses the JSON extra of each
 * PushMessage and, by its type field, either signals the target screen and then opens it, or
 * starts an update check.
 */
package com.evtezo.tzx.common;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import cn.jpush.android.api.JPushInterface;

import com.evtezo.tzx.R;
import com.evtezo.tzx.api.HttpUtils;
import com.evtezo.tzx.bean.PushMessage;
import com.evtezo.tzx.ui.MainController;
import com.evtezo.tzx.ui.MessageController;
import com.evtezo.tzx.ui.MoreDetailController;
import com.evtezo.tzx.ui.NoticeController;
import com.evtezo.tzx.utils.CheckUpdate;
import com.tp.evtezo.annotation.S;
import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.common.signal.SignalListener;
import com.tp.evtezo.common.signal.SignalManager;
import com.tp.evtezo.controller.AController;
import com.tp.evtezo.util.ActivityManager;
import com.tp.evtezo.util.L;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseController extends AController {

	public static final String PUSH_LISTENER = "pushListener";
    /**
     * The same object is removed again in onDestroy, so it must stay the one added in init.
     */
    private SignalListener jPushListener = new JPushListener();
	@Override
	public boolean handleSignal(Signal signal) {
		return true;
	}

	@Override
	public void beforeInitView() {

	}

	/**
	 * Each new controller replaces the one RongCloudContext holds, so chat lookups run on the most
	 * recently initialised screen while it is open.
	 */
	@Override
	public void init(Bundle savedInstanceState) {

		ActivityManager.getInstance().pushActivity(this);
		SignalManager.addSignalListener(jPushListener);
		RongCloudContext.getInstance().setController(this);

	}
	
	public Toolbar toolbar;
	/**
	 * An ico or title of 0 clears the icon or gives an empty title. The current layout must
	 * contain R.id.toolbar, or the next call on the null view fails.
	 */
	public void setToolbar(int ico,int title){
		toolbar = (Toolbar)findViewById(R.id.toolbar);
		toolbar.setTitleTextColor(getResources().getColor(R.color.secondary_text));
		toolbar.setNavigationIcon(ico==0?null:getResources().getDrawable(ico));
		toolbar.setTitle(title==0?"":getString(title));
		setSupportActionBar(toolbar);
	}
	
	public void setToolbar(int ico,String title){
		toolbar = (Toolbar)findViewById(R.id.toolbar);
		toolbar.setTitleTextColor(getResources().getColor(R.color.secondary_text));
		toolbar.setNavigationIcon(ico==0?null:getResources().getDrawable(ico));
		toolbar.setTitle(title);
		setSupportActionBar(toolbar);
	}

	@Override
	public void popController() {
		ActivityManager.getInstance().popActivity(this);
		super.popController();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// AppContext.logOut stops push, and any screen coming to the front restarts it here.
		if (JPushInterface.isPushStopped(this)) {
			JPushInterface.resumePush(this);
		}
		
		JPushInterface.onResume(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        SignalManager.removeSignalListener(jPushListener);
        // Clears the shared controller only if it is still this screen, so a newer screen that has
        // already taken its place keeps it.
        if (RongCloudContext.getInstance().getAController() == this) {
            RongCloudContext.getInstance().setController(null);
        }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId()==android.R.id.home) {
			popController();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class JPushListener implements SignalListener {

		@S(name = PUSH_LISTENER)
		@Override
		public boolean handleSignal(Signal signal) {

			// The signal's object must be a PushMessage. An extra that is not JSON, or has no int
			// type field, ends in the catch and nothing is opened.
			PushMessage pushMessage = (PushMessage) signal.objectValue;

			if (pushMessage.getExtra() != null) {
				String jsonStr = pushMessage.getExtra();
				JSONObject json;
				try {
					json = new JSONObject(jsonStr);

					L.e(L.TAG, "json + " + jsonStr);
					

					// For example, the extra {"type":1,"id":42} sends 42 to NoticeController and
					// then opens that screen. Each branch signals before pushing, and a type
					// outside 1 to 5 does nothing.
					if (json.getInt("type") == 1) {
						SignalManager.sendSignal(new Signal.Bulider().setTarget(NoticeController.class.getSimpleName()).setIntValue(json.getInt("id")).Build());
						pushController(NoticeController.class);
					} else if (json.getInt("type") == 2) {
						// Type 2 also resets MainController's badge to NO_NEW_MESSAGE and signals
						// MoreController before opening messages.
						SignalManager.sendSignal(new Signal.Bulider().setTarget(MessageController.class.getSimpleName()).setIntValue(-1).Build());
						SignalManager.sendSignal(new Signal.Bulider().setTarget(MainController.class.getSimpleName()).setIntValue(MainController.NO_NEW_MESSAGE).Build());
						SignalManager.sendSignal(new Signal.Bulider().setTarget("MoreController").setIntValue(-9).Build());
						pushController(MessageController.class);
					} else if (json.getInt("type") == 3) {
						CheckUpdate checkUpdate = new CheckUpdate(BaseController.this, MainController.class);
						checkUpdate.check();
					} else if (json.getInt("type") ==4) {
						// Type 4 opens messages like type 2 but leaves the badge alone, then
						// reloads friends from the server.
						SignalManager.sendSignal(new Signal.Bulider().setTarget(MessageController.class.getSimpleName()).setIntValue(-1).Build());
						pushController(MessageController.class);
					    HttpUtils.GetFriends(BaseController.this);
                    }else if (json.getInt("type") ==5) {
						SignalManager.sendSignal(new Signal.Bulider().setTarget(MoreDetailController.class.getSimpleName()).setIntValue(json.getInt("id")).Build());
						pushController(MoreDetailController.class);
                    }


				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return true;
		}
	}
}
