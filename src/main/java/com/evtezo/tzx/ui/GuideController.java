/*
 * Builds the guide pages from a string array, one centered TextView per text, with backgrounds
 * taken in turn from pageColors. It pages them with ViewPagerAdapter and ties a CircleIndicator to
 * the pager. The start button is shown only on the last page. Tapping it writes the preference and
 * moves on to the login screen.
 */
package com.evtezo.tzx.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evtezo.tzx.R;
import com.evtezo.tzx.adapter.ViewPagerAdapter;
import com.evtezo.tzx.common.BaseController;
import com.tp.evtezo.annotation.C;
import com.tp.evtezo.common.cache.Preference;
import com.tp.evtezo.widget.CircleIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导界面：首次运行时由 SplashController 打开。最后一页的按钮记下首次运行已完成
 * (Preference "FIRST" = "0") 并进入登录界面。
 */
@C(Layout = R.layout.c_guide)
public class GuideController extends BaseController {

    public static final String TAG = "GuideController";

    private ViewPager TT_viewpager;
    private CircleIndicator TT_indicator;
    private Button TT_start;

    private int[] pageColors = {R.color.screens_guide_1, R.color.screens_guide_2, R.color.screens_guide_3};

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        String[] texts = getResources().getStringArray(R.array.screens_guide_pages);
        // Final so the page listener can read its size.
        final List<View> views = new ArrayList<View>();
        for (int i = 0; i < texts.length; i++) {
            TextView page = new TextView(this);
            page.setGravity(Gravity.CENTER);
            page.setTextSize(22);
            page.setTextColor(getResources().getColor(R.color.screens_white));
            // Colors repeat when there are more texts than colors, e.g. the fourth page takes the
            // first color again.
            page.setBackgroundResource(pageColors[i % pageColors.length]);
            page.setText(texts[i]);
            views.add(page);
        }
        TT_viewpager.setAdapter(new ViewPagerAdapter(views));
        TT_indicator.setViewPager(TT_viewpager);

        // 只有最后一页显示进入按钮
        TT_viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only page changes run this, so the button's state before any swipe comes from
                // the layout. With three pages, the button shows at position 2.
                TT_start.setVisibility(position == views.size() - 1 ? View.VISIBLE : View.GONE);
            }
        });

        TT_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preference.set("FIRST", "0");
                pushController(LoginController.class);
                popController();
            }
        });
    }
}
