/*
 * Searches notices or classmates by keyword, with the mode taken from the signal's intValue. init
 * builds a BindAdapter for that mode, whose data class also tells the request how to parse the
 * reply, and gives each bound row a click handler. search posts the trimmed keyword to the
 * matching endpoint and places the returned list in the adapter. open sends the clicked item by
 * signal to its detail screen and then pushes that screen.
 */
package com.evtezo.tzx.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtezo.tzx.R;
import com.evtezo.tzx.api.Api;
import com.evtezo.tzx.bean.Notice;
import com.evtezo.tzx.bean.User;
import com.evtezo.tzx.common.BaseController;
import com.tp.evtezo.annotation.C;
import com.tp.evtezo.annotation.S;
import com.tp.evtezo.common.http.util.ActionUtils;
import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.common.signal.SignalManager;
import com.tp.evtezo.util.ToastUtil;
import com.tp.evtezo.widget.recycler.BindAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索界面。信号 intValue 1：搜索公告，点击打开公告详情；2：搜索同学，点击打开其资料。
 */
@C(Layout = R.layout.c_search)
public class SearchController extends BaseController {

    public static final String TAG = "SearchController";
    /** 搜索公告 */
    public static final int NOTICE = 1;
    /** 搜索同学 */
    public static final int FRIEND = 2;

    private EditText TT_keyword;
    private TextView TT_search;
    private RecyclerView TT_list;

    /**
     * Used when no signal sets the mode before init.
     */
    private int type = NOTICE;
    private BindAdapter adapter;

    @Override
    @S(name = TAG)
    public boolean handleSignal(Signal signal) {
        // Only FRIEND is ever compared, so any other value searches notices.
        type = signal.intValue;
        return super.handleSignal(signal);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setToolbar(R.mipmap.ic_arrow_back, "");

        // The mode is fixed here; a signal handled after init changes the endpoint and the open
        // target but not the adapter's layout or class.
        if (type == FRIEND) {
            TT_keyword.setHint("搜索同学");
            adapter = new BindAdapter(this, R.layout.i_search_user, User.class,
                    new String[]{"head_path", "nickname"});
        } else {
            TT_keyword.setHint("搜索公告");
            adapter = new BindAdapter(this, R.layout.i_search_notice, Notice.class,
                    new String[]{"title", "create_time", "des"});
        }
        TT_list.setLayoutManager(new LinearLayoutManager(this));
        TT_list.setAdapter(adapter);

        adapter.setDoSomeForView(new BindAdapter.DoSomeForView() {
            @Override
            public void doSome(final int position, View view, View itemView) {
                // The position is captured when the row is bound; the item is looked up in the
                // adapter's current list when the row is clicked.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        open(adapter.getDataList().get(position));
                    }
                });
            }
        });

        TT_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    private void search() {
        // Trimmed first, so input made only of spaces counts as empty.
        String keyword = TT_keyword.getText().toString().trim();
        if (keyword.equals("")) {
            ToastUtil.toast(this, "请输入搜索内容", Gravity.CENTER);
            return;
        }
        showWaitDialog("正在搜索...", false);
        // The reply is parsed as a list of the adapter's data class, User or Notice.
        ActionUtils.getInstance(this).request(new ActionUtils.OnResponse<List>() {
            @Override
            public void onSucceed(List data) {
                hideWaitDialog();
                // Replaces the previous results rather than adding to them.
                adapter.setDataList(data);
            }

            @Override
            public void onFailed(String msg, int code) {
                hideWaitDialog();
                // 没有结果时清空上次的结果
                adapter.setDataList(new ArrayList());
                ToastUtil.toast(SearchController.this, msg, Gravity.CENTER);
            }
        }, adapter.getDataClass(), true,
                Api.API_URL + (type == FRIEND ? Api.SEARCH_FRIEND : Api.SEARCH_NOTICE), "keyword", keyword);
    }

    private void open(Object item) {
        if (type == FRIEND) {
            // The item and FRIEND mode are sent before the push, the same order this screen relies
            // on to receive its own mode before init.
            SignalManager.sendSignal(new Signal.Bulider()
                    .setTarget("UserController")
                    .setIntValue(UserController.FRIEND)
                    .setObjectValue(item)
                    .Build());
            pushController(UserController.class);
        } else {
            // No intValue is set for notices; the item alone is passed.
            SignalManager.sendSignal(new Signal.Bulider()
                    .setTarget("NoticeController")
                    .setObjectValue(item)
                    .Build());
            pushController(NoticeController.class);
        }
    }
}
