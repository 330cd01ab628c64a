/*
 * Runs the two-page main screen: a ViewPager whose pages come from a FragmentPagerAdapter, and a
 * RadioGroup of tabs kept in step with it in both directions. At the end of init, if no cast
 * device has been connected yet in this process, it starts BaseActivity's device search.
 */
package com.calrezo.dzxc.asix;

import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calrezo.dzxc.asix.base.BaseActivity;
import com.calrezo.dzxc.asix.fragment.CastMenuFragment;
import com.calrezo.dzxc.asix.fragment.TranslateFragment;
import com.zhima.yingshi.asix.R;

/** Two tabs: 首页 (TranslateFragment) and 投屏 (CastMenuFragment). */
public class MainActivity extends BaseActivity {
    private ViewPager pager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void init() {
        pager = findViewById(R.id.main_pager);
        RadioGroup tabs = findViewById(R.id.main_tabs);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed; the page
        // next to it may be built but stays unresumed until it is shown.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // The pager asks for a page only when it holds no fragment for that position; any
                // position other than 0 gets the cast page.
                return position == 0 ? new TranslateFragment() : new CastMenuFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabs.check(position == 0 ? R.id.main_tab_home : R.id.main_tab_cast);
            }
        });
        // The listeners do not loop: checking the tab that is already checked fires no change, and
        // moving to the page already shown fires no selection.
        tabs.setOnCheckedChangeListener((group, id) -> pager.setCurrentItem(id == R.id.main_tab_home ? 0 : 1));
        // This check fires the listener above, which puts the pager on page 0.
        tabs.check(R.id.main_tab_home);
        if (!App.getContext().deviceConnected) connectDevice();
    }

    public void showHome() {
        pager.setCurrentItem(0);
    }
}
