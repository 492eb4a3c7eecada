/*
 * Base RecyclerView adapter that holds a raw list of rows, inflates the one layout in layoutId for
 * every row and wraps each row in a BaseViewHolder. Binding the last position asks a registered
 * OnLoadMoreListener for more rows, but only once the list holds at least ten rows, so a short
 * first page never pages. setDataList replaces the list and addDataList appends to it, and both
 * redraw the whole list.
 */
package com.tp.evtezo.widget.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class BaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**数据 List**/
    public List dataList = new ArrayList<>();
    private OnLoadMoreListener onLoadMoreListener = null;
    public Context mContext;
    public int layoutId = 0;
    public Class dataClass;

    public void setDataList(List dataList) {
        // The given list itself is kept, not copied, so later changes the caller makes to it show
        // up here.
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public void addDataList(List dataList) {
        // Appends into the list held now, so a list given to setDataList must accept addAll.
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public List getDataList() {
        return dataList;
    }

    public Class getDataClass() {
        return dataClass;
    }

    public BaseAdapter(Context mContext, int layoutId, Class dataClass) {
        this.mContext = mContext;
        this.layoutId = layoutId;
        this.dataClass = dataClass;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        return BaseViewHolder.newInstance(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // 绑定到最后一项且数据不少于10条时，调用 onLoadMore() 加载更多
        if (position == getItemCount() - 1 && dataList.size() >= 10 && onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return dataList == null ? 0 : dataList.size();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
