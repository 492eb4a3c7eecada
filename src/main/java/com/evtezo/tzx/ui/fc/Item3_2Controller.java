/*
 * Shows the friend list in a ListView and redraws it when signalled with -1. When the fragment
 * arguments carry select=true, the adapter is built in its select variant and rows get no tap
 * action. Otherwise, tapping a row sends that friend to UserController and opens it.
 */
package com.evtezo.tzx.ui.fc;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evtezo.tzx.R;
import com.evtezo.tzx.adapter.FriendsAdapter;
import com.evtezo.tzx.common.AppContext;
import com.evtezo.tzx.common.BaseFController;
import com.evtezo.tzx.ui.UserController;
import com.tp.evtezo.annotation.C;
import com.tp.evtezo.annotation.S;
import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.common.signal.SignalManager;

@C(Layout = R.layout.fc_item3_2)
public class Item3_2Controller extends BaseFController {

    public static final String TAG = "Item3_2Controller";
    private ListView TT_list;
    private FriendsAdapter adapter;

    @Override
    @S(name = TAG)
    public boolean handleSignal(Signal signal) {
        // This only redraws, and it needs both the list and the adapter, which exist only after
        // init.
        if(signal.intValue == -1 && TT_list != null && adapter != null)
            adapter.notifyDataSetChanged();
        return super.handleSignal(signal);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        TT_list.setDividerHeight(0);
        // Missing arguments and a missing select key both fall to the else branch, since
        // getBoolean returns false for an absent key.
        if(getArguments() != null && getArguments().getBoolean("select"))
            adapter = new FriendsAdapter(getActivity(), true);
        else {
            adapter = new FriendsAdapter(getActivity(), false);
            TT_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //跳转到个人信息页
                    SignalManager.sendSignal(
                            new Signal.Bulider()
                                    .setTarget("UserController")
                                    .setIntValue(UserController.FRIEND)
                                    .setObjectValue(AppContext.getInstance().getFriendList().get(position))
                                    .Build()
                    );
                    pushController(UserController.class);
                }
            });
        }
        TT_list.setAdapter(adapter);
    }

}
