/*
 * Picks friends to start a private chat, create a discussion, or add members to an existing
 * discussion. handleSignal records the mode, target id and current members. init marks the
 * matching users in the friend list held by AppContext, then shows Item3_2Controller with the
 * "select" flag. The create action reads the selection flags back from that same list and decides
 * which chat to open.
 */
package com.evtezo.tzx.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.evtezo.tzx.R;
import com.evtezo.tzx.bean.User;
import com.evtezo.tzx.common.AppContext;
import com.evtezo.tzx.common.BaseController;
import com.evtezo.tzx.ui.fc.Item3_2Controller;
import com.tp.evtezo.annotation.C;
import com.tp.evtezo.annotation.S;
import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.common.signal.SignalManager;
import com.tp.evtezo.util.L;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

@C(Layout = R.layout.c_friend)
public class FriendController extends BaseController {


    public static final String TAG = "FriendController";

    /**
     * True when adding members to an existing discussion. targetId is then the discussion id;
     * otherwise it is one friend's member id.
     */
    private boolean isDiscussion = false;
    private String targetId = "";
    /**
     * Member ids have the form school_id + "_" + uid. For example school 3 and uid 42 give "3_42".
     */
    private List<String> targetIds;
    private List<String> selectIds = new ArrayList<>();
    private List<String> selectNames = new ArrayList<>();

    @Override
    @S(name = "FriendController")
    public boolean handleSignal(Signal signal) {
        if (signal != null) {
            isDiscussion = signal.booleanValue;
            targetId = signal.action;
            targetIds = (List<String>) signal.objectValue;
        }
        return super.handleSignal(signal);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setToolbar(R.mipmap.ic_arrow_back, "发起聊天");
        // In discussion mode, existing members are marked and other flags are left untouched.
        // Otherwise only the target is marked and every other friend is cleared.
        if (isDiscussion) {
            for (String memberId : targetIds) {
                for (User u : AppContext.getInstance().getFriendList()) {
                    if (memberId.equals(u.getSchool_id() + "_" + u.getUid())) {
                        u.setIsSelect(true);
                    }
                }
            }
        } else {
            for (User u : AppContext.getInstance().getFriendList()) {
                if (targetId.equals(u.getSchool_id() + "_" + u.getUid())) {
                    u.setIsSelect(true);
                } else {
                    u.setIsSelect(false);
                }
            }
        }
        Item3_2Controller fragment = new Item3_2Controller();
        Bundle bundle = new Bundle();
        bundle.putBoolean("select", true);
        fragment.setArguments(bundle);
        this.getSupportFragmentManager().beginTransaction().replace(R.id.ui_content, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_friend, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_create:
                // Cleared because the lists are reused on each tap of the action.
                selectIds.clear();
                selectNames.clear();
                for (User user : AppContext.getInstance().getFriendList()) {
                    if (user.isSelect()) {
                        selectIds.add(user.getSchool_id() + "_" + user.getUid());
                        selectNames.add(user.getNickname());
                    }
                }
                // Exactly one selection opens a private chat even in discussion mode, and it
                // returns before the discussion logic runs.
                if (selectIds.size() == 1) {
                    RongIM.getInstance().startPrivateChat(this, selectIds.get(0), selectNames.get(0));
                    AppContext.getInstance().setUnSelectedFriend();
                    popController();
                    return true;
                }
                // On success, ChatSetController is signalled with -1, the selection is cleared and
                // the screen closes. On error the failure is only logged and the screen stays
                // open.
                if (isDiscussion) {
                    RongIM.getInstance().getRongIMClient().addMemberToDiscussion(targetId, selectIds, new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            L.e(TAG, "onSuccess");
                            AppContext.getInstance().setUnSelectedFriend();
                            SignalManager.sendSignal(new Signal.Bulider().setTarget("ChatSetController").setIntValue(-1).Build());
                            popController();
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            L.e(TAG, "onError" + errorCode.getMessage());
                        }
                    });
                } else {
                    // The title is each selected name followed by a comma, then the current user's
                    // nickname. Selecting "A" and "B" gives "A,B,Me".
                    String title = "";
                    for (String name : selectNames) {
                        title += name + ",";
                    }
                    title += AppContext.getInstance().getCurrentUser().getNickname();
                    AppContext.getInstance().setUnSelectedFriend();
                    RongIM.getInstance().createDiscussionChat(this, selectIds, title);
                    popController();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
