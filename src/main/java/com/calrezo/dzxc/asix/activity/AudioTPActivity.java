/*
 * Lists audio files and lets the user cast, rename, delete or record them. init builds the adapter
 * before MediaLoader.loadAudio, and the loaded list then replaces the adapter's data. The record
 * button asks for permissions before showing RecordDialog. Each finished recording arrives as a
 * RecordEvent on the main thread and is added at the top of the list. The cast button opens
 * TPActivity with the item and type 3. Static helpers taking the activity let the inner adapter's
 * lambdas reach private members.
 */
package com.calrezo.dzxc.asix.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calrezo.dzxc.asix.ViewIds;
import com.calrezo.dzxc.asix.base.BaseActivity;
import com.calrezo.dzxc.asix.core.BaseStartActivity;
import com.calrezo.dzxc.asix.entity.MediaModel;
import com.calrezo.dzxc.asix.entity.RecordEvent;
import com.calrezo.dzxc.asix.util.MediaLoader;
import com.calrezo.dzxc.asix.util.PermissionUtils;
import com.calrezo.dzxc.asix.view.RecordDialog;
import com.calrezo.dzxc.asix.view.RenameDialog;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zhima.yingshi.asix.R;

import kotlin.text.StringsKt;
import kotlin.TuplesKt;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class AudioTPActivity extends BaseActivity {
    /**
     * Created in setupAdapter; every list change, whether a load, a recording, a delete or a
     * rename, goes through it.
     */
    private com.chad.library.adapter.base.BaseQuickAdapter<MediaModel, BaseViewHolder> adapter;

    /**
     * Returns mActivity; the rename dialog in ItemAdapter is built with it.
     */
    public static final BaseStartActivity getContext(AudioTPActivity audioTPActivity) {
        return audioTPActivity.mActivity;
    }

    /**
     * Entry point for the item cast button; forwards to the private startTpActivity.
     */
    public static final void openItem(AudioTPActivity audioTPActivity, MediaModel mediaModel) {
        audioTPActivity.startTpActivity(mediaModel);
    }

    private static final void onBackClick(AudioTPActivity audioTPActivity, View view) {
        audioTPActivity.finish();
    }

    private static final void updateList(AudioTPActivity audioTPActivity, ArrayList<MediaModel> arrayList) {
        // Replaces the whole list with the loaded one rather than appending, so anything added
        // before the load returns is dropped.
        audioTPActivity.adapter.setNewInstance(arrayList);
    }

    private static final void onRecordClick(AudioTPActivity audioTPActivity, View view) {
        // The record dialog is shown only from the callback given to PermissionUtils, together
        // with the audio-record and external-storage permission names.
        PermissionUtils.requestPermissions(audioTPActivity.mActivity, () -> showRecordDialog(audioTPActivity),
                "android.permission.RECORD_AUDIO", "android.permission.MANAGE_EXTERNAL_STORAGE");
    }

    private static final void showRecordDialog(AudioTPActivity audioTPActivity) {
        XPopup.Builder builder = new XPopup.Builder(audioTPActivity.mContext);
        // Back closes the dialog, but a touch outside does not, so a stray tap cannot end a
        // recording session.
        builder.dismissOnBackPressed(true);
        builder.dismissOnTouchOutside(false);
        BasePopupView popupView = new RecordDialog(audioTPActivity.mContext);
        builder.asCustom(popupView);
        popupView.show();
    }

    /**
     * This must run before MediaLoader.loadAudio and before any RecordEvent arrives, because
     * updateList and doEventMessage both use adapter.
     */
    private final void setupAdapter() {
        adapter = new ItemAdapter();
        RecyclerView recyclerView = (RecyclerView) findViewById(ViewIds.recyclerView);
        recyclerView.setAdapter(adapter);
        ((RecyclerView) findViewById(ViewIds.recyclerView)).setLayoutManager(new LinearLayoutManager(mContext));
        ((RecyclerView) findViewById(ViewIds.recyclerView)).setHasFixedSize(true);
    }

    private final void startTpActivity(MediaModel mediaModel) {
        // TPActivity receives the item under "MODEL" and the number 3 under "TYPE".
        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, TPActivity.class, new kotlin.Pair[]{TuplesKt.to("MODEL", mediaModel), TuplesKt.to("TYPE", 3)});
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_tp;
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the adapter can be changed here
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void doEventMessage(RecordEvent recordEvent) {
        MediaModel mediaModel = new MediaModel();
        mediaModel.setName(recordEvent.name);
        mediaModel.setPath(recordEvent.path);
        mediaModel.setDuration(recordEvent.duration);
        // Index 0 puts the newest recording first, and the scroll that follows brings it into
        // view.
        adapter.addData(0, mediaModel);
        ((RecyclerView) findViewById(ViewIds.recyclerView)).scrollToPosition(0);
    }

    @Override
    protected void init() {
        //初始化顶部栏
        ((QMUITopBarLayout) findViewById(ViewIds.topBar)).setTitle("音频投屏");
        ((QMUITopBarLayout) findViewById(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(view -> onBackClick(this, view));
        setupAdapter();
        // The loader's callback replaces the list through updateList; the adapter must already
        // exist.
        MediaLoader.loadAudio(mActivity, list -> updateList(this, list));
        ((ImageView) findViewById(ViewIds.recordButton)).setOnClickListener(view -> onRecordClick(this, view));
        showBanner((FrameLayout) findViewById(ViewIds.bannerView), (ViewGroup) findViewById(R.id.bannerView2));
    }

    private final class ItemAdapter extends com.chad.library.adapter.base.BaseQuickAdapter<MediaModel, BaseViewHolder> {
        ItemAdapter() {
            // Starts with no data; rows appear once updateList or a RecordEvent supplies them.
            super(R.layout.item_audio, null);
        }

        @Override
        protected void convert(BaseViewHolder holder, MediaModel item) {
            holder.setText(R.id.tv_name, item.getName());
            holder.setText(R.id.tv_time, item.getDuration());

            // 设置删除按钮的点击事件
            ((ImageView) holder.getView(R.id.iv_delete)).setOnClickListener(view -> {
                // The position is read at click time, not bind time, so it stays correct after
                // rows were inserted above, for example by a new recording at index 0.
                removeAt(holder.getAdapterPosition());
            });

            // 设置投屏按钮的点击事件
            ((ImageView) holder.getView(R.id.iv_tp)).setOnClickListener(view -> {
                openItem(AudioTPActivity.this, item);
            });

            // 设置重命名按钮的点击事件
            ((ImageView) holder.getView(R.id.iv_rename)).setOnClickListener(view -> {
                String name = item.getName();
                // title and suffix are the parts before and after the last "."; a name without
                // one has no suffix.
                String title = StringsKt.substringBeforeLast(name, ".", name);
                String name2 = item.getName();
                String suffix = StringsKt.substringAfterLast(name2, ".", "");
                // Only the title is offered for editing. If the name "memo.v2.m4a" gives memo.v2
                // and m4a and the user enters "talk", the item becomes "talk.m4a".
                new RenameDialog(AudioTPActivity.getContext(AudioTPActivity.this), title, newName -> {
                    // An empty suffix means the old name had no ".", so no dot is added.
                    item.setName(suffix.isEmpty() ? newName : newName + '.' + suffix);
                    // setData replaces the row at the holder's current position, so it is redrawn
                    // with the new name.
                    setData(holder.getAdapterPosition(), item);
                }).show();
            });
        }
    }
}
