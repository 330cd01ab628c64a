/*
 * A bottom popup that records audio into one file while the user holds the record button. A long
 * press starts recording through RecordUtils into a file named from the dialog's creation time in
 * the app's record directory. Lifting the finger while recording stops it, posts a RecordEvent
 * with the path, name and displayed duration on the default EventBus, then dismisses. A single
 * Timer runs for the dialog's lifetime and refreshes the duration label; dismiss cancels it.
 */
package com.calrezo.dzxc.asix.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.calrezo.dzxc.asix.App;
import com.calrezo.dzxc.asix.ViewIds;
import com.calrezo.dzxc.asix.entity.RecordEvent;
import com.calrezo.dzxc.asix.util.FileUtils;
import com.calrezo.dzxc.asix.utils.RecordUtils;
import com.lxj.xpopup.core.BottomPopupView;
import com.zhima.yingshi.asix.R;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.AsyncKt;

public final class RecordDialog extends BottomPopupView {

    private final RecordUtils recordUtils = new RecordUtils();
    private String path;
    private String name;
    /**
     * Written on the UI thread and read by the timer thread; it gates both the label refresh and
     * whether a finger lift stops recording.
     */
    private boolean isRecord;
    /**
     * Epoch millis taken only after start() succeeds; the label shows now minus this, so 65,000 ms
     * formats as 01:05 in a whole-hour time zone.
     */
    long startTime;
    private Timer timer = new Timer();
    // While recording, refreshes the elapsed time label on the UI thread
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            if (isRecord) {
                // TimerTask runs on the Timer's background thread, so the view update is posted to
                // the UI thread.
                AsyncKt.runOnUiThread(getContext(), new Function1<Context, Unit>() {
                    @Override
                    public Unit invoke(Context context) {
                        ((TextView) findViewById(ViewIds.tvRecordTime)).setText(TimeUtils.millis2String(System.currentTimeMillis() - startTime, "mm:ss"));
                        return Unit.INSTANCE;
                    }
                });
            }
        }
    };

    public RecordDialog(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_record;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        ((ImageView) findViewById(ViewIds.ivClose)).setOnClickListener(v -> dismiss());
        // Ticks every 300 ms from creation until dismissal whether or not recording; the task only
        // updates the label while isRecord is true.
        timer.schedule(task, 0, 300);

        // Computed once per onCreate, so every recording made in this dialog targets the same
        // file.
        name = System.currentTimeMillis() + ".mp3";
        path = App.getContext().getRecordDir() + "/" + name;
        final File file = FileUtils.getFileByPath(path);

        ((ImageView) findViewById(ViewIds.ivRecord)).setOnLongClickListener(v -> {
            startRecord(file);
            return true;
        });

        ((ImageView) findViewById(ViewIds.ivRecord)).setOnTouchListener((v, event) -> {
            // Returning false leaves the event unconsumed so the long-click detector still sees
            // it; the isRecord check ignores lifts when start failed or never happened.
            if (event.getAction() == MotionEvent.ACTION_UP && isRecord) {
                stopRecord();
            }
            return false;
        });
    }

    @Override
    public void dismiss() {
        // A cancelled Timer accepts no further schedules.
        timer.cancel();
        super.dismiss();
    }

    private void startRecord(File file) {
        try {
            // If prepare or start throws, the catch shows a toast and isRecord stays false, so no
            // stop is attempted.
            recordUtils.prepare(file);
            if (recordUtils.start()) {
                isRecord = true;
                startTime = System.currentTimeMillis();
                ((ImageView) findViewById(ViewIds.ivRecord)).setImageResource(R.mipmap.ic_record_stop);
                ((TextView) findViewById(ViewIds.tvRecordHint)).setText("松开结束录音");
            } else {
                ToastUtils.showShort("启动录音失败");
            }
        } catch (Exception e) {
            ToastUtils.showShort("录音机已被占用或录音权限被禁止");
            e.printStackTrace();
        }
    }

    private void stopRecord() {
        recordUtils.stop();
        isRecord = false;
        ((ImageView) findViewById(ViewIds.ivRecord)).setImageResource(R.mipmap.ic_record_play);
        ((TextView) findViewById(ViewIds.tvRecordHint)).setText("按住结束录音");

        ToastUtils.showShort("录音完成");
        // The duration is whatever the last timer tick wrote, so it can lag the real length by up
        // to about 300 ms.
        EventBus.getDefault().post(new RecordEvent(path, name, ((TextView) findViewById(ViewIds.tvRecordTime)).getText().toString()));

        dismiss();
    }
}
