/*
 * Embeds the RongIM conversation list in this fragment. On a -1 signal, it removes the private
 * conversation whose target id arrives in signal.action.
 */
package com.evtezo.tzx.ui.fc;

import android.net.Uri;
import android.os.Bundle;

import com.evtezo.tzx.R;
import com.evtezo.tzx.common.BaseFController;
import com.tp.evtezo.annotation.C;
import com.tp.evtezo.annotation.S;
import com.tp.evtezo.common.signal.Signal;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

@C(Layout = R.layout.fc_item3_1)
public class Item3_1Controller extends BaseFController {

    public static final String TAG = "Item3_1Controller";
    private ConversationListFragment conversationListFragment = null;

    @Override
    @S(name = TAG)
    public boolean handleSignal(Signal signal) {
        //-1为删除会话
        if(signal.intValue == -1 && conversationListFragment != null){
            RongIM.getInstance().getRongIMClient().removeConversation(Conversation.ConversationType.PRIVATE, signal.action);
        }
        return super.handleSignal(signal);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        conversationListFragment = ConversationListFragment.getInstance();
        Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist").build();
        conversationListFragment.setUri(uri);
        // replace swaps out any list already in the container, so running init again still leaves
        // a single list.
        getChildFragmentManager().beginTransaction().replace(R.id.fc_list_container, conversationListFragment).commit();

    }

}
