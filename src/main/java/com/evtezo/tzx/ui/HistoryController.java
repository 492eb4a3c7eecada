/*
 * Shows the user's publishing history as a pull-to-refresh list loaded from the HISTORY endpoint.
 * Tapping a row sends that Circle object to CircleController and opens it.
 */
package com.evtezo.tzx.ui;

import android.os.Bundle;
import android.view.View;

import com.evtezo.tzx.R;
import com.evtezo.tzx.api.Api;
import com.evtezo.tzx.bean.Circle;
import com.evtezo.tzx.common.BaseController;
import com.tp.evtezo.annotation.C;
import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.common.signal.SignalManager;
import com.tp.evtezo.widget.recycler.BindAdapter;
import com.tp.evtezo.widget.recycler.SwipeRecyclerView;

@C(Layout = R.layout.c_history)
public class HistoryController extends BaseController {


    private SwipeRecyclerView TT_list;


    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setToolbar(R.mipmap.ic_arrow_back, "发布记录");


        // Rows are Circle objects bound into layout i_1 using the four listed keys.
        final BindAdapter adapter = new BindAdapter(this, R.layout.i_1, Circle.class, new
                String[]{"head_path", "title", "create_time", "nickname"});


        TT_list.setRefreshCircleColor(R.color.second_color);
        TT_list.set(adapter, Api.API_URL + Api.HISTORY);
        // Starts the first load, since set only attaches the adapter and URL.
        TT_list.onRefresh();
        adapter.setDoSomeForView(new BindAdapter.DoSomeForView() {
            @Override
            public void doSome(final int position, View view, View itemView) {
                // position is captured per bound row, and the click looks up the current data list
                // at that index.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SignalManager.sendSignal(new Signal.Bulider().setTarget("CircleController")
                                        .setObjectValue(adapter.getDataList().get(position))
                                        .Build()
                        );
                        pushController(CircleController.class);
                    }
                });
                // The new-comment marker in the shared row layout is always hidden on this screen.
                itemView.findViewById(R.id.item_new_comment).setVisibility(View.GONE);
            }
        });
    }
}
