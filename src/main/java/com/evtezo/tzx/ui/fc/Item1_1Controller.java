/*
 * Shows a pull-to-refresh list of Circle items loaded from the lists endpoint and reacts to
 * signals sent to it: -1 reloads the list, and any other value except -2 and 0 marks the matching
 * Circle as having news, so its row shows a badge. Tapping a row clears that badge, sends the
 * Circle to CircleController by signal and opens it.
 */
package com.evtezo.tzx.ui.fc;

import android.os.Bundle;
import android.view.View;

import com.evtezo.tzx.R;
import com.evtezo.tzx.bean.Circle;
import com.evtezo.tzx.common.BaseFController;
import com.evtezo.tzx.ui.CircleController;
import com.tp.evtezo.annotation.C;
import com.tp.evtezo.annotation.S;
import com.tp.evtezo.common.cache.Preference;
import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.common.signal.SignalManager;
import com.tp.evtezo.widget.recycler.BindAdapter;
import com.tp.evtezo.widget.recycler.SwipeRecyclerView;

import java.util.List;

@C(Layout = R.layout.fc_item1_1)
public class Item1_1Controller extends BaseFController {

    public static final String TAG = "Item1_1Controller";
    private BindAdapter adapter;
    private SwipeRecyclerView TT_list;
    private Signal signal = null;

    @S(name = TAG)
    @Override
    public boolean handleSignal(Signal signal) {
        this.signal = signal;
        // The TT_list null checks skip all list work when a signal arrives before init has set up
        // the list.
        if(signal.intValue == -1 && TT_list != null)
            TT_list.onRefresh(adapter);
        // The values -1, -2 and 0 are reserved, and any other value is read as a Circle id. For
        // example, 42 flags every Circle whose id is 42, then redraws so doSome shows its badge.
        if(signal.intValue != -1 && signal.intValue != -2 && signal.intValue != 0 && TT_list != null){
            for (Circle c : (List<Circle>)adapter.getDataList()){
                if(c.getId() == signal.intValue)
                    c.setHasNew(true);
            }
            adapter.notifyDataSetChanged();
        }
        // intValue is reset to 0 on the shared Signal before it is passed on, so a later reader
        // sees neither a pending refresh nor an id.
        signal.intValue = 0;
        return super.handleSignal(signal);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // The adapter is replaced on every init.
        adapter = new BindAdapter(getActivity(), R.layout.i_1,
                        Circle.class,
                        new String[]{"head_path", "title", "create_time", "nickname"});
        TT_list.setRefreshCircleColor(R.color.second_color);
        TT_list.set(adapter, "http://api.example/dxxt/api.php?_R=Modules&_M=JDI&_C=Quan&_A=lists");
        // Stores the current time in whole seconds as a string under this controller's TAG; for
        // example, 5250 ms becomes "5".
        Preference.set(Item1_1Controller.TAG, System.currentTimeMillis() / 1000 + "");
        TT_list.onRefresh();

        adapter.setDoSomeForView(new BindAdapter.DoSomeForView() {
            @Override
            public void doSome(final int position, final View view, final View itemView) {
                final Circle c = (Circle) adapter.getDataList().get(position);
                // Both visibility states are set explicitly, so the badge follows only this item's
                // hasNew flag, whatever the view showed before.
                if(c.isHasNew())
                    itemView.findViewById(R.id.item_new_comment).setVisibility(View.VISIBLE);
                else
                    itemView.findViewById(R.id.item_new_comment).setVisibility(View.GONE);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        c.setHasNew(false);
                        itemView.findViewById(R.id.item_new_comment).setVisibility(View.GONE);
                        //发出跳转信号
                        SignalManager.sendSignal(
                                new Signal.Bulider()
                                        .setTarget("CircleController")
                                        .setObjectValue(adapter.getDataList().get(position))
                                        .Build()
                        );
                        pushController(CircleController.class);
                    }
                });
            }
        });
    }
}
