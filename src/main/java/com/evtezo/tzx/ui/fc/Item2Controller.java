/*
 * Lists notices from the GongGao lists endpoint in a refreshable list; each row gets an icon by
 * its label and opens NoticeController on tap. A search button opens SearchController in notice
 * mode. A sort button shows a dialog of three tags, and the chosen tag is stored in label and
 * passed to the list as a label filter.
 */
package com.evtezo.tzx.ui.fc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.evtezo.tzx.R;
import com.evtezo.tzx.adapter.TagAdapter;
import com.evtezo.tzx.bean.Notice;
import com.evtezo.tzx.bean.Tag;
import com.evtezo.tzx.common.BaseFController;
import com.evtezo.tzx.ui.NoticeController;
import com.evtezo.tzx.ui.SearchController;
import com.tp.evtezo.annotation.C;
import com.tp.evtezo.common.cache.Preference;
import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.common.signal.SignalManager;
import com.tp.evtezo.widget.dialog.MaterialDialog;
import com.tp.evtezo.widget.imageview.CircleImageView;
import com.tp.evtezo.widget.recycler.BindAdapter;
import com.tp.evtezo.widget.recycler.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

@C(Layout = R.layout.fc_item2)
public class Item2Controller extends BaseFController {

    public static final String TAG = "Item2Controller";
    private BindAdapter adapter;
    private ImageView TT_search;
    private ImageView TT_sort;
    private SwipeRecyclerView TT_list;
    /**
     * Holds the last chosen tag id; -1 stands for the first ("all") entry and is also the value
     * before any choice.
     */
    private int label = -1;

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        adapter = new BindAdapter(getActivity(), R.layout.i_2,
                Notice.class,
                new String[]{"title", "create_time", "des"});
        TT_list.setRefreshCircleColor(R.color.second_color);
        // The extra pair query_type=0 is handed to the list along with the URL.
        TT_list.set(adapter, "http://api.example/dxxt/api.php?_R=Modules&_M=JDI&_C=GongGao&_A=lists", "query_type", "0");
        TT_list.onRefresh();

        // Saves the current time in whole seconds, as a string, under TAG.
        Preference.set(TAG, System.currentTimeMillis() / 1000 + "");

        adapter.setDoSomeForView(new BindAdapter.DoSomeForView() {
            @Override
            public void doSome(final int position, final View view, View itemView) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //发出跳转信号
                        SignalManager.sendSignal(
                                new Signal.Bulider()
                                        .setTarget("NoticeController")
                                        .setObjectValue(adapter.getDataList().get(position))
                                        .Build()
                        );
                        pushController(NoticeController.class);
                    }
                });
                // Label 1 gets ic_tag1; every other label, including 2, gets ic_tag2.
                Notice notice = (Notice) adapter.getDataList().get(position);
                CircleImageView tagView = (CircleImageView) itemView.findViewById(R.id.item_tag);
                tagView.setImageResource(notice.getLabel() == 1 ? R.mipmap.ic_tag1 : R.mipmap.ic_tag2);
            }
        });

        TT_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              //跳转到搜索
                SignalManager.sendSignal(new Signal.Bulider().setTarget("SearchController").setIntValue(SearchController.NOTICE).Build());
                pushController(SearchController.class);
            }
        });

        TT_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showSortDialog();
            }
        });
    }

    /**
     * 分类菜单
     */
    private void showSortDialog() {
        final MaterialDialog dialog = new MaterialDialog(getActivity());
        dialog.setTitle("筛选公告");
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.v_tag_picker, null);
        GridView gridView = (GridView) dialogView.findViewById(R.id.tag_picker);
        // The tag ids here are the values sent as the label filter: -1, 1 and 2, in grid order.
        final List<Tag> tagList = new ArrayList<>();
        tagList.add(new Tag(-1, "全部", R.mipmap.ic_tag0));
        tagList.add(new Tag(1, "通告", R.mipmap.ic_tag1));
        tagList.add(new Tag(2, "会议", R.mipmap.ic_tag2));
        TagAdapter tagAdapter = new TagAdapter(getActivity(), tagList);
        gridView.setAdapter(tagAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes tagList directly. For example, tapping the third cell
                // gives label 2 and calls select("label", "2"), while the first cell sends "-1".
                label = tagList.get(position).getId();
                TT_list.select("label", label + "");

                // The dialog closes here only after a pick; tapping outside also closes it,
                // without changing label.
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
