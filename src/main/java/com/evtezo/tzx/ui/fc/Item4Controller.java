/*
 * Builds the "我" tab as a twelve-entry icon grid and sends each tap to another page. init fills
 * moreList in a fixed order, and both the adapter and the click switch index into that list by
 * grid position. Positions 0 to 4 each have their own case, and every later position goes to
 * MoreController through a signal. The messages entry shows a dot while AppContext reports new
 * messages, and opening that entry clears both the count and the dot. The settings image opens
 * SettingController, and handleSignal keeps the last signal it received before passing it to the
 * base class.
 */
package com.evtezo.tzx.ui.fc;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtezo.tzx.R;
import com.evtezo.tzx.common.AppContext;
import com.evtezo.tzx.common.BaseFController;
import com.evtezo.tzx.ui.CourseController;
import com.evtezo.tzx.ui.HistoryController;
import com.evtezo.tzx.ui.MessageController;
import com.evtezo.tzx.ui.MoreController;
import com.evtezo.tzx.ui.SettingController;
import com.evtezo.tzx.ui.UserController;
import com.tp.evtezo.annotation.C;
import com.tp.evtezo.annotation.S;
import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.common.signal.SignalManager;
import com.tp.evtezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：我
 */
@C(Layout = R.layout.fc_item4)
public class Item4Controller extends BaseFController {
    public static final String TAG = "Item4Controller";
    /**
     * Filled once in init, in display order; the list index equals the grid position that the
     * click handler switches on.
     */
    private List<More> moreList;
    private GridView TT_grid;
    private ImageView TT_set;
    private MoreAdapter adapter;
    /**
     * Holds the most recent signal delivered to this controller; it stays null until one arrives.
     */
    private Signal signal = null;

    @Override
    @S(name = "Item4Controller")
    public boolean handleSignal(Signal signal) {
        // The signal is stored before the base class handles it, so the field is already set
        // whatever the base call returns.
        this.signal = signal;
        return super.handleSignal(signal);
    }

    @Override
    public void onResume() {

        super.onResume();

    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);


        // The order here is load-bearing: moving an entry changes which page its position opens in
        // the click handler below.
        moreList = new ArrayList<More>();
        moreList.add(new More("个人信息", R.mipmap.ic_more_personal));
        moreList.add(new More("发布记录", R.mipmap.ic_more_record));
        moreList.add(new More("消息", R.mipmap.ic_more_message));
        moreList.add(new More("课程表", R.mipmap.ic_more_curriculum));
        moreList.add(new More("自习室", R.mipmap.ic_more_zixishi));
        moreList.add(new More("美食", R.mipmap.ic_more_gastronomic));
        moreList.add(new More("娱乐", R.mipmap.ic_more_recreation));
        moreList.add(new More("兼职", R.mipmap.ic_more_moonlighting));
        moreList.add(new More("驾校", R.mipmap.ic_more_poa));
        moreList.add(new More("交通", R.mipmap.ic_more_traffic));
        moreList.add(new More("生活", R.mipmap.ic_more_living));
        moreList.add(new More("购物", R.mipmap.ic_more_shopping));
        // Index 2 is the "消息" entry; any nonzero new-message count turns its dot on, and zero
        // leaves it off.
        moreList.get(2).setShowDian(AppContext.getInstance().getNewMessage() != 0);

        adapter = new MoreAdapter(getActivity());

        TT_grid.setAdapter(adapter);
        TT_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only positions 0 to 4 have cases here; position 4 ("自习室") just shows a toast and
                // opens nothing.
                switch (i) {
                    case 0:
                        // UserController is sent a signal carrying UserController.CURRENT before
                        // the page is pushed.
                        SignalManager.sendSignal(new Signal.Bulider()
                                .setTarget("UserController")
                                .setIntValue(UserController.CURRENT)
                                .Build());
                        pushController(UserController.class);
                        break;
                    case 1:
                        pushController(HistoryController.class);
                        break;
                    case 2:
                        // The count in AppContext and the entry's flag are both cleared, and the
                        // adapter is notified, so the dot disappears at once and stays off if init
                        // runs again.
                        AppContext.getInstance().setNewMessage(0);
                        moreList.get(2).setShowDian(false);
                        adapter.notifyDataSetChanged();

                        pushController(MessageController.class);
                        break;

                    case 3:
                        pushController(CourseController.class);
                        break;
                    case 4:
                        ToastUtil.toast(getActivity(), "努力开发中...", Gravity.CENTER);
                        break;
                }

                // entries after the fifth open the generic category page
                if (i > 4) {
                    SignalManager.sendSignal(new Signal.Bulider()
                            .setTarget("MoreController")
                            .setIntValue(i - 4)
                            .setAction(moreList.get(i).getTitle())
                            .Build());
                    pushController(MoreController.class);
                }
            }
        });
        // The settings icon is separate from the grid and always opens SettingController.
        TT_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pushController(SettingController.class);
            }
        });
    }

    /**
     * Serves moreList directly with no copy, so changes to an entry show after
     * notifyDataSetChanged; item ids are simply the positions.
     */
    private class MoreAdapter extends BaseAdapter {
        private Context mContext;

        public MoreAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return moreList.size();
        }

        @Override
        public Object getItem(int i) {
            return moreList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Every call inflates a fresh i_4 row and overwrites the passed-in view, so no icon,
            // title or dot state carries over from another position.
            view = LayoutInflater.from(mContext).inflate(R.layout.i_4, null);

            More more = moreList.get(i);


            ImageView ico = (ImageView) view.findViewById(R.id.item_ico);
            TextView title = (TextView) view.findViewById(R.id.item_title);

            View dian = view.findViewById(R.id.item_dian);
            // GONE rather than INVISIBLE, so a hidden dot takes no space in the row.
            dian.setVisibility(more.isShowDian() ? View.VISIBLE : View.GONE);

            ico.setImageResource(more.getIco());
            title.setText(more.getTitle());
            return view;
        }
    }

    /**
     * One grid entry: a drawable resource id, a title, and a dot flag that starts false.
     */
    private class More {
        private int ico;
        private String title;
        private boolean showDian = false;

        /**
         * The arguments come title first, then icon, which is the reverse of the field order.
         */
        public More(String title, int ico) {
            this.title = title;
            this.ico = ico;
        }

        public int getIco() {
            return ico;
        }

        public void setIco(int ico) {
            this.ico = ico;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public boolean isShowDian() {
            return showDian;
        }

        public void setShowDian(boolean showDian) {
            this.showDian = showDian;
        }
    }
}
