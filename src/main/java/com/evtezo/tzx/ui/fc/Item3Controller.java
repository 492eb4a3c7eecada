/*
 * Hosts a two-tab pager of Item3_1Controller and Item3_2Controller, plus a "more" button that
 * opens a drop-down menu. The menu offers two actions: one signals SearchController in friend mode
 * and opens it, and the other opens FriendController. Each action dismisses the menu afterwards.
 */
package com.evtezo.tzx.ui.fc;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtezo.tzx.R;
import com.evtezo.tzx.common.BaseFController;
import com.evtezo.tzx.ui.FriendController;
import com.evtezo.tzx.ui.SearchController;
import com.tp.evtezo.annotation.C;
import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.common.signal.SignalManager;
import com.tp.evtezo.util.DisplayUtils;
import com.tp.evtezo.widget.smarttablayout.SmartTabLayout;
import com.tp.evtezo.widget.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.tp.evtezo.widget.smarttablayout.utils.v4.FragmentPagerItems;

@C(Layout = R.layout.fc_item3)
public class Item3Controller extends BaseFController{
    private ViewPager TT_viewpager;
    private SmartTabLayout TT_tab;
    private ImageView TT_more;
    /**
     * Refers to the most recently shown menu; each press of TT_more builds a new one and
     * overwrites this field.
     */
    private PopupWindow popMenu;

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setHasOptionsMenu(true);

        // The pages are child fragments, so they are managed by this fragment's child fragment
        // manager.
        FragmentPagerItemAdapter pagerAdapter = new FragmentPagerItemAdapter(
                getChildFragmentManager(), FragmentPagerItems.with(getActivity())
                .add(R.string.home_item3_1_title, Item3_1Controller.class)
                .add(R.string.home_item3_2_title, Item3_2Controller.class)
                .create());

        TT_viewpager.setAdapter(pagerAdapter);
        TT_tab.setViewPager(TT_viewpager);

        TT_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              ShowPopMenu();
            }
        });
    }

    /**
     * 弹出菜单
     *
     */
    private void ShowPopMenu(){
        View menuView = getActivity().getLayoutInflater().inflate(R.layout.v_popmenu, null);
        final TextView add = (TextView) menuView.findViewById(R.id.pop_add);
        final TextView create = (TextView) menuView.findViewById(R.id.pop_create);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到添加好友
                SignalManager.sendSignal(new Signal.Bulider()
                        .setTarget("SearchController")
                        .setIntValue(SearchController.FRIEND)
                        .Build());
                pushController(SearchController.class);
                // popMenu is read when the item is tapped, by which point the assignment below has
                // already run, so it refers to this menu.
                popMenu.dismiss();
            }
        });

        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到创建会话
                pushController(FriendController.class);
                popMenu.dismiss();
            }
        });

        // The third argument makes the window focusable, which the setFocusable call below
        // repeats.
        popMenu = new PopupWindow(menuView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popMenu.setFocusable(true);
        popMenu.setTouchable(true);
        popMenu.setOutsideTouchable(true);
        // A background is set together with outside-touchable because on older Android versions a
        // PopupWindow without a background does not close on an outside touch.
        popMenu.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.abc_popup_background_mtrl_mult));
        // The menu is anchored under TT_more and shifted left by dip2px of 110, with no vertical
        // offset.
        popMenu.showAsDropDown(TT_more, -DisplayUtils.dip2px(getActivity(), 110.0F) , 0);
    }

}
