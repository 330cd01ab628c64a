/*
 * Lays out the pictures from the "MODEL_LIST" extra in two pages, vertical (SplicingFragment) and
 * horizontal framed (SplicingFrameFragment), switched by two tabs. Saving requires a connected
 * device. The visible page's layout is rendered and written on a background thread. Back on the UI
 * thread, the first model takes the saved path and name, and the whole list goes to TPActivity
 * with TYPE 1 and AUTO_PLAY 0. A missing or empty list ends the screen with a toast.
 */
package com.calrezo.dzxc.asix.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.calrezo.dzxc.asix.App;
import com.calrezo.dzxc.asix.ViewIds;
import com.calrezo.dzxc.asix.base.BaseActivity;
import com.calrezo.dzxc.asix.adapter.TabPagerAdapter;
import com.calrezo.dzxc.asix.base.BaseFragment;
import com.calrezo.dzxc.asix.entity.MediaModel;
import com.calrezo.dzxc.asix.util.ImageUtils;
import com.calrezo.dzxc.asix.fragment.SplicingFrameFragment;
import com.calrezo.dzxc.asix.fragment.SplicingFragment;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.zhima.yingshi.asix.R;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.ArrayList;

import kotlin.Pair;
import kotlin.TuplesKt;

public final class SplicingActivity extends BaseActivity {

    private ArrayList<MediaModel> mediaList = new ArrayList<>();
    private SplicingFragment verticalFragment;
    private SplicingFrameFragment horizontalFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The two pages take the pictures in their constructors, so a recreated screen restores
        // none and init() builds them anew.
        super.onCreate(null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splicing;
    }

    @Override
    protected void init() {
        ((QMUITopBarLayout) findViewById(ViewIds.topBar)).setTitle("拼接图片");
        ((QMUITopBarLayout) findViewById(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(this::onBackClick);
        ((QMUITopBarLayout) findViewById(ViewIds.topBar)).addRightImageButton(R.mipmap.ic_tp, R.id.top_bar_right_image).setOnClickListener(this::onSaveClick);

        // An absent extra is treated as an empty list.
        ArrayList<MediaModel> list = getIntent().getParcelableArrayListExtra("MODEL_LIST");
        if (list == null) {
            list = new ArrayList<>();
        }
        mediaList = list;
        if (mediaList.size() == 0) {
            ToastUtils.showShort("请选择图片");
            // Returning right after finish keeps setupPager from building pages with no pictures.
            finish();
            return;
        } else {
            ((TextView) findViewById(ViewIds.tvVertical)).setSelected(true);
            ((TextView) findViewById(ViewIds.tvVertical)).setOnClickListener(this::onVerticalTabClick);
            ((TextView) findViewById(ViewIds.tvHorizontal)).setOnClickListener(this::onHorizontalTabClick);
            setupPager();
        }

    }

    private void onBackClick(View v) {
        finish();
    }

    private void onSaveClick(View v) {
        // Without a connected device this shows a toast, starts connectDevice and skips saving.
        // onSaveRequested saves without this check.
        if (!App.getContext().deviceConnected) {
            ToastUtils.showShort("请先连接设备");
            connectDevice();
            return;
        }
        saveImage();
    }

    @Override
    public void onSaveRequested() {
        saveImage();
    }

    private void onVerticalTabClick(View v) {
        // Tapping the tab that is already selected does nothing. Otherwise the tab selection and
        // the page index, 0 for vertical and 1 for horizontal, change together.
        if (((TextView) findViewById(ViewIds.tvVertical)).isSelected()) {
            return;
        }
        ((TextView) findViewById(ViewIds.tvVertical)).setSelected(true);
        ((TextView) findViewById(ViewIds.tvHorizontal)).setSelected(false);

        ((QMUIViewPager) findViewById(ViewIds.viewPager)).setCurrentItem(0);
    }

    private void onHorizontalTabClick(View v) {
        if (((TextView) findViewById(ViewIds.tvHorizontal)).isSelected()) {
            return;
        }
        ((TextView) findViewById(ViewIds.tvVertical)).setSelected(false);
        ((TextView) findViewById(ViewIds.tvHorizontal)).setSelected(true);

        ((QMUIViewPager) findViewById(ViewIds.viewPager)).setCurrentItem(1);
    }

    private void setupPager() {
        ArrayList<BaseFragment> fragments = new ArrayList<>();

        this.verticalFragment = new SplicingFragment(this.mediaList);
        this.horizontalFragment = new SplicingFrameFragment(this.mediaList);
        fragments.add(verticalFragment);
        fragments.add(horizontalFragment);

        ((QMUIViewPager) findViewById(ViewIds.viewPager)).setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments));
        ((QMUIViewPager) findViewById(ViewIds.viewPager)).setOffscreenPageLimit(fragments.size());
    }

    private void saveImage() {
        showLoading("正在保存图片");
        new Thread(() -> {
            Bitmap bitmap;
            // The page index picks the layout: 0 renders the vertical page, any other index the
            // horizontal one.
            if (((QMUIViewPager) findViewById(ViewIds.viewPager)).getCurrentItem() == 0) {
                bitmap = ImageUtils.viewToBitmap(this.verticalFragment.getSplicingLayout());
            } else {
                bitmap = ImageUtils.viewToBitmap(this.horizontalFragment.getSplicingLayout());
            }
            String path = ImageUtils.saveBitmap(this.mContext, bitmap);
            runOnUiThread(() -> {
                hideLoading();

                // Takes the text after the last "/", so ".../Pictures/a.jpg" gives "a.jpg".
                String fileName = path.substring(path.lastIndexOf("/") + 1);
                // Only the first model is overwritten with the saved image; the rest of the list
                // is passed on unchanged.
                this.mediaList.get(0).setPath(path);
                this.mediaList.get(0).setName(fileName);
                AnkoInternals.internalStartActivity(SplicingActivity.this, TPActivity.class, new Pair[]{
                    TuplesKt.to("MODEL_LIST", this.mediaList),
                    TuplesKt.to("TYPE", 1),
                    TuplesKt.to("AUTO_PLAY", 0)
                });
            });
        }).start();
    }
}
