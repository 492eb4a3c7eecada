/*
 * Follows the same flow as Item1_1Controller but is fed by the friendLists endpoint: a refreshable
 * list of Circle rows where signal -1 reloads the list. Any other value besides -2 and 0 is taken
 * as a Circle id whose row gets a new-content badge until tapped. Unlike Item1_1Controller, it
 * stores no timestamp in Preference.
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
import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.common.signal.SignalManager;
import com.tp.evtezo.widget.recycler.BindAdapter;
import com.tp.evtezo.widget.recycler.SwipeRecyclerView;

import java.util.List;

@C(Layout = R.layout.fc_item1_2)
public class Item1_2Controller extends BaseFController {

    public static final String TAG = "Item1_2Controller";
    private BindAdapter adapter;
    private SwipeRecyclerView TT_list;
    private Signal signal = null;

    @S(name = TAG)
    @Override
    public boolean handleSignal(Signal signal) {
        this.signal = signal;
        // This is skipped until init has set TT_list, so early signals only have their value
        // reset.
        if(signal.intValue == -1 && TT_list != null)
            TT_list.onRefresh(adapter);
        if(signal.intValue != -1 && signal.intValue != -2 && signal.intValue != 0 && TT_list != null){
            for (Circle c : (List<Circle>)adapter.getDataList()){
                if(c.getId() == signal.intValue)
                    c.setHasNew(true);
            }
            // One redraw after the loop covers all matching Circles; if none matches, the rows are
            // redrawn unchanged.
            adapter.notifyDataSetChanged();
        }
        // Clearing intValue here means the Signal object forwarded to the base class carries 0,
        // not the id or -1.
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
        TT_list.set(adapter, "http://api.example/dxxt/api.php?_R=Modules&_M=JDI&_C=Quan&_A=friendLists");
        TT_list.onRefresh();

        adapter.setDoSomeForView(new BindAdapter.DoSomeForView() {
            @Override
            public void doSome(final int position, final View view, final View itemView) {
                // The Circle is read once per bind and captured by the click listener below, so a
                // tap clears the flag on the item bound at that time.
                final Circle c = (Circle) adapter.getDataList().get(position);
                if(c.isHasNew())
                    itemView.findViewById(R.id.item_new_comment).setVisibility(View.VISIBLE);
                else
                    itemView.findViewById(R.id.item_new_comment).setVisibility(View.GONE);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag and badge are cleared at tap time, so the row is already
                        // unmarked before CircleController opens.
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
