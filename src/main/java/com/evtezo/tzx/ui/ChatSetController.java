/*
 * A chat settings screen for a RongIM conversation, which reads the conversation type and target
 * id from the intent's data URI. For a discussion it fetches the member ids into targetIds; for
 * any other type it hides the member section. When a member is to be selected, it sends
 * FriendController a signal carrying whether this is a discussion, the target id and targetIds,
 * and then pushes FriendController. A signal with intValue -1 closes this screen.
 */
package com.evtezo.tzx.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.evtezo.tzx.R;
import com.evtezo.tzx.common.BaseController;
import com.tp.evtezo.annotation.C;
import com.tp.evtezo.annotation.S;
import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.common.signal.SignalManager;
import com.tp.evtezo.util.L;
import com.tp.evtezo.util.ToastUtil;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationAddMemberFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;

import java.util.ArrayList;
import java.util.List;

@C(Layout = R.layout.c_chat_set)
public class ChatSetController extends BaseController
{
	public static final String TAG = "ChatSetController";
	private ConversationAddMemberFragment TT_member;

	private Conversation.ConversationType mConversationType;
	private String targetId = null;

	/**
	 * Filled only after getDiscussion succeeds, so a member selection made before that sends an
	 * empty list.
	 */
	private List<String> targetIds = new ArrayList<>();



	@S(name = "ChatSetController")
	@Override
	public boolean handleSignal(Signal signal)
	{
		if(signal.intValue == -1) {
			popController();
		}
		return super.handleSignal(signal);
	}

	@Override
	public void init(Bundle savedInstanceState)
	{
		super.init(savedInstanceState);

		setToolbar(R.mipmap.ic_arrow_back,"聊天设置");
		Intent intent = getIntent();
		// The last path segment of the URI names the type, e.g. a path ending in "discussion"
		// becomes DISCUSSION; valueOf throws if the segment matches no type.
		mConversationType = Conversation.ConversationType.valueOf(getIntent().getData().getLastPathSegment().toUpperCase());
		targetId = intent.getData().getQueryParameter("targetId");


		// getName is compared with the lower-case "discussion".
		if(mConversationType.getName().equals("discussion")) {
			if(targetId != null) {
				RongIM.getInstance().getRongIMClient().getDiscussion(targetId, new RongIMClient.ResultCallback<Discussion>() {
					@Override
					public void onSuccess(Discussion discussion)
					{
						for(String memberId : discussion.getMemberIdList()) {
							targetIds.add(memberId);
						}
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode)
					{
						// An error only shows a toast, leaving targetIds empty.
						ToastUtil.toast(ChatSetController.this, errorCode.getMessage(), Gravity.CENTER);
					}
				});
			}
		} else {
			findViewById(R.id.ui_member).setVisibility(View.GONE);
		}


		// The listener is set on the shared RongContext instance rather than on a view of this
		// screen.
		RongContext.getInstance().setOnMemberSelectListener(new RongIM.OnSelectMemberListener() {
			@Override
			public void startSelectMember(Context context, Conversation.ConversationType conversationType, String s)
			{
				L.e(TAG,"member click s --> " + s);
				// The two branches differ only in booleanValue, which is true for a discussion.
				if(mConversationType.getName().equals("discussion")) {
					SignalManager.sendSignal(new Signal.Bulider().setTarget("FriendController")
							.setBooleanValue(true)
							.setAction(targetId)
							.setObjectValue(targetIds)
							.Build());
				} else {
					SignalManager.sendSignal(new Signal.Bulider().setTarget("FriendController")
							.setBooleanValue(false)
							.setAction(targetId)
							.setObjectValue(targetIds)
							.Build());
				}

				// The signal goes out before FriendController is pushed.
				pushController(FriendController.class);
			}
		});
	}

}
