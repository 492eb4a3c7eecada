/*
 * A RelativeLayout that joins pull-to-refresh, a linear RecyclerView and a tip view into a list
 * paged over HTTP. After set() supplies the adapter, url and query pairs, a pull or onRefresh
 * requests page 1, and the adapter's load-more callback requests page + 1. Responses come back
 * through onSucceed or onFailed, where STATE_TYPE, written by whichever call started the request,
 * decides whether rows replace or extend the adapter's list. Each success caches the whole list as
 * JSON, so a refresh that fails on an empty list can refill it from that cache. set() must come
 * before any refresh, since every request path uses adapter.
 */
package com.tp.evtezo.widget.recycler;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.tp.evtezo.R;
import com.tp.evtezo.common.cache.Preference;
import com.tp.evtezo.common.http.parser.JDIDataParser;
import com.tp.evtezo.common.http.parser.ParameterMap;
import com.tp.evtezo.common.http.util.ActionUtils;
import com.tp.evtezo.controller.Controller;
import com.tp.evtezo.util.L;
import com.tp.evtezo.util.ToastUtil;
import com.tp.evtezo.widget.TipView;
import com.tp.evtezo.widget.progressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用 SwipeRefreshLayout、RecyclerView 封装 Adapter 快速完成列表布局
 */
public class SwipeRecyclerView extends RelativeLayout implements SwipeRefreshLayout.OnRefreshListener, BaseAdapter.OnLoadMoreListener, ActionUtils.OnResponse {

    private static final String TAG = "SwipeRecyclerView";

    private TipView tipView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private SmoothProgressBar progressBar;

    private BaseAdapter adapter;
    /** ********* 通知加载状态 *********  */
    public static final int page_size = 10;
    private static final int STATE_REFRESH = 0;// 下拉刷新
    private static final int STATE_MORE = 1;// 加载更多
    /**
     * Written when a request starts and read when its response arrives.
     */
    private int STATE_TYPE = STATE_REFRESH;// 加载状态
    /**
     * Last page loaded; a successful refresh resets it to 1, so the next load more asks for page
     * 2.
     */
    private int page = 1;
    private String url = "";
    private ParameterMap parameterMap;

    private Context mContext;

    private boolean hasTipView  = true;

    public SwipeRecyclerView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public SwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        // Inflation must come first so the findViewById calls below find the child views.
        LayoutInflater.from(getContext()).inflate(R.layout.library_swipe_recycler, this);
        tipView = (TipView) findViewById(R.id.tip_view);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // 加入线性布局控件
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        progressBar = (SmoothProgressBar) findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        parameterMap = new ParameterMap();
        // The tip view stays in loading state until the first response calls showContent.
        tipView.showLoading();
    }

    public void setRefreshCircleColor( int color) {
        // Takes a color resource id, not a color value, since it goes to setColorSchemeResources.
        swipeRefreshLayout.setColorSchemeResources(color);
    }

    /**
     * Only wires things up and loads nothing; call onRefresh to fetch the first page.
     */
    public void set(BaseAdapter adapter, String url, String... pair) {
        this.adapter = adapter;
        this.url = url;
        this.adapter.setOnLoadMoreListener(this);
        this.recyclerView.setAdapter(adapter);
        // Replaces any earlier parameters, including those given to select.
        this.parameterMap = new ParameterMap(pair);
    }

    /**
     * Replaces all query parameters, dropping the earlier ones and the rows they brought, then
     * reloads from page 1.
     */
    public void select(String... pair) {
        this.parameterMap = new ParameterMap(pair);
        adapter.setDataList(new ArrayList());
        onRefresh();
    }

    private void queryData(int page) {
        // The map is changed in place, so page and page_size stay in it and are overwritten by the
        // next request.
        parameterMap.put("page", page + "");
        parameterMap.put("page_size", "" + page_size);
        // mContext must be a Controller; the response is parsed into the adapter's dataClass.
        ActionUtils.getInstance((Controller) mContext).request(
                this,
                adapter.getDataClass(),
                true,
                url,
                parameterMap);
    }

    /**
     * Only replaces the adapter field; unlike set(), it neither attaches this adapter to the
     * RecyclerView nor registers for load more.
     */
    public void onRefresh(BaseAdapter adapter) {
        this.adapter = adapter;
        onRefresh();
    }

    @Override
    public void onRefresh() {
        STATE_TYPE = STATE_REFRESH;
        swipeRefreshLayout.setRefreshing(true);
        queryData(1);
    }

    @Override
    public void onLoadMore() {
        STATE_TYPE = STATE_MORE;
        // For example, after page 1 this asks for page 2; page rises only on success, so a failed
        // load more asks for the same page next time.
        queryData(page + 1);
    }

    @Override
    public void onSucceed(Object data) {
        // The response must be a List, or the cast throws.
        List dataList = (List) data;
        L.e(TAG, "STATE --> " + (STATE_TYPE == STATE_REFRESH ? 0 : 1));
        // A null or empty result is handled as the server's "暂无数据" failure.
        if (dataList != null && dataList.size() > 0) {
            if (STATE_TYPE == STATE_REFRESH) {
                if (tipView.getState() != TipView.State.CONTENT)
                    tipView.showContent();
                // Resetting to 1 keeps the page count right after a refresh that follows several
                // load mores.
                page = 1;
                swipeRefreshLayout.setRefreshing(false);
                adapter.setDataList(dataList);
                L.e(TAG, "adapter --> " + adapter);
            } else {
                // Appends to what is shown; page rises only after rows actually arrived.
                adapter.addDataList(dataList);
                // request data successed, then page add 1
                page++;
            }
            progressBar.setVisibility(View.GONE);
            // The whole current list is cached as JSON under the list's key (url and parameters,
            // page aside). onFailed reads it back when a refresh fails on an empty list.
            Preference.set(cacheKey(), JSON.toJSONString(adapter.getDataList()));
        } else {
            // On load more this failure shows the no-data message as a toast; on refresh it can
            // refill from the cache.
            onFailed(JDIDataParser.NO_DATA, 0);
        }
    }

    @Override
    public void onFailed(String msg, int code) {
        // The tip view leaves its loading state on every failure, whatever follows.
        tipView.showContent();
        progressBar.setVisibility(View.GONE);
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (STATE_TYPE == STATE_REFRESH) {
            // Only an empty list is refilled from the cache; a list already showing rows keeps
            // them and the message is toasted.
            if (adapter.getDataList().size() == 0) {
                if (Preference.get(cacheKey()) != null) {
                    L.e(TAG, "Preference get url  " + url);
                    tipView.showContent();
                    // The cached JSON is parsed back into the adapter's dataClass.
                    adapter.setDataList(JSON.parseArray(Preference.get(cacheKey()), adapter.getDataClass()));
                }else{
                    // With hasTipView false, an empty list with no cache shows nothing but the
                    // empty RecyclerView.
                    if(hasTipView)
                        tipView.showEmpty(null, "", "暂无数据");
                }
            } else {
                tipView.showContent();
                progressBar.setVisibility(View.GONE);
                ToastUtil.toast(mContext, msg, Gravity.CENTER);
            }
        } else {
            // A load-more failure keeps the rows and page, so binding the last row again asks for
            // the same page.
            ToastUtil.toast(mContext, msg, Gravity.CENTER);
        }
    }

    /**
     * The key of this list's cached copy: the url and the list's own parameters, page aside.
     */
    private String cacheKey() {
        // For example, pairs type=1, page=3, page_size=10 give the url plus the map's text without
        // page, so every page of one query shares a key while other pairs use another.
        ParameterMap pairs = new ParameterMap();
        pairs.putAll(parameterMap);
        pairs.remove("page");
        return url + pairs;
    }

    public void hasTipView(boolean hasTipView) {
        // Must be set before a refresh fails for it to decide whether the empty message shows.
        this.hasTipView = hasTipView;
    }
}
