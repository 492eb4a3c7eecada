/*
 * Lists announcements of one kind. init reads the kind from intValue and the toolbar title from
 * action on the static signal stored by handleSignal, so a signal to TAG must arrive before this
 * screen starts. Rows bind four More fields, and tapping one sends that row's More to
 * MoreDetailController and then pushes it.
 */
package com.evtezo.tzx.ui;

import android.os.Bundle;
import android.view.View;

import com.evtezo.tzx.R;
import com.evtezo.tzx.api.Api;
import com.evtezo.tzx.bean.More;
import com.evtezo.tzx.common.BaseController;
import com.tp.evtezo.annotation.C;
import com.tp.evtezo.annotation.S;
import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.common.signal.SignalManager;
import com.tp.evtezo.widget.recycler.BindAdapter;
import com.tp.evtezo.widget.recycler.SwipeRecyclerView;

/**
 * 更多(公告)-->列表
 */
@C(Layout = R.layout.c_more)
public class MoreController extends BaseController {
    public static final String TAG = "MoreController";
    private SwipeRecyclerView TT_list;
    /**
     * Static so the signal sent before the push is still here when init runs; init reads it
     * without a null check.
     */
    private static Signal signal = null;
    private int kind;

    @Override
    @S(name = TAG)
    public boolean handleSignal(Signal signal) {
        MoreController.signal = signal;
        return super.handleSignal(signal);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // A null action gives a title of a single space.
        setToolbar(R.mipmap.ic_arrow_back, signal.action == null ? " " : signal.action);
        kind = signal.intValue;
        // These are the names of More fields that BindAdapter fills into each i_more row.
        final BindAdapter adapter = new BindAdapter(this, R.layout.i_more, More.class, new String[]{"cover_path", "title", "create_time", "des"});
        TT_list.setRefreshCircleColor(R.color.second_color);
        // The kind is sent as the "kind" request parameter on every load.
        TT_list.set(adapter, Api.API_URL + Api.MORE, "kind", "" + kind);
        TT_list.onRefresh();
        //点击监听
        adapter.setDoSomeForView(new BindAdapter.DoSomeForView() {
            @Override
            public void doSome(final int position, View view, View itemView) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The signal is sent before the push, so the detail screen finds
                        // objectValue set in init and needs no extra request.
                        SignalManager.sendSignal(new Signal.Bulider()
                                .setTarget("MoreDetailController")
                                .setObjectValue(adapter.getDataList().get(position))
                                .Build());
                        pushController(MoreDetailController.class);
                    }
                });
            }
        });
    }
}
