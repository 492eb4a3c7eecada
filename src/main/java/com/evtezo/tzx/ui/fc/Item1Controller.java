/*
 * Hosts a two-page tab screen: a pager holding Item1_1Controller and Item1_2Controller, a tab
 * strip linked to that pager, and a publish button that opens PublishController.
 */
package com.evtezo.tzx.ui.fc;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.evtezo.tzx.R;
import com.evtezo.tzx.common.BaseFController;
import com.evtezo.tzx.ui.PublishController;
import com.tp.evtezo.annotation.C;
import com.tp.evtezo.widget.smarttablayout.SmartTabLayout;
import com.tp.evtezo.widget.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.tp.evtezo.widget.smarttablayout.utils.v4.FragmentPagerItems;

@C(Layout = R.layout.fc_item1)
public class Item1Controller extends BaseFController{

    private ViewPager TT_viewpager;
    private SmartTabLayout TT_tab;
    private ImageView TT_publish;


    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setHasOptionsMenu(true);

            // The pages go through the child fragment manager because they live inside this
            // fragment rather than directly in the activity.
            FragmentPagerItemAdapter pagerAdapter = new FragmentPagerItemAdapter(
                    getChildFragmentManager(), FragmentPagerItems.with(getActivity())
                    .add(R.string.home_item1_1_title, Item1_1Controller.class)
                    .add(R.string.home_item1_2_title, Item1_2Controller.class)
                    .create());

        // The adapter is set before the tab strip is linked, so the pages are already in the pager
        // when the strip binds to it.
        TT_viewpager.setAdapter(pagerAdapter);
        TT_tab.setViewPager(TT_viewpager);

        TT_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushController(PublishController.class);
            }
        });
    }

}
