package com.calrezo.dzxc.asix.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;

import com.calrezo.dzxc.asix.ViewIds;
import com.calrezo.dzxc.asix.base.BaseActivity;
import com.calrezo.dzxc.asix.fragment.FileListFragment;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zhima.yingshi.asix.R;

/**
 * The file manager: the storage root's files and folders. Extra "type" is the list's pick mode
 * (1 file actions, 2 open on tap).
 */
public class WjActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // FileListFragment takes its settings in its constructor, so a restored one is built here
        getSupportFragmentManager().setFragmentFactory(new FragmentFactory() {
            @NonNull
            @Override
            public Fragment instantiate(@NonNull ClassLoader classLoader, @NonNull String className) {
                if (className.equals(FileListFragment.class.getName())) return newListFragment();
                return super.instantiate(classLoader, className);
            }
        });
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wj;
    }

    @Override
    protected void init() {
        ((QMUITopBarLayout) findViewById(ViewIds.topBar)).setTitle("文件管理");
        ((QMUITopBarLayout) findViewById(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(v -> finish());
        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, newListFragment()).commit();
        }
    }

    private FileListFragment newListFragment() {
        return new FileListFragment(0, getIntent().getIntExtra("type", 0));
    }
}
