package com.calrezo.dzxc.asix.activity;
import static com.calrezo.dzxc.asix.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.widget.ImageView;
import com.calrezo.dzxc.asix.App;
import com.calrezo.dzxc.asix.entity.DataModel;
import com.calrezo.dzxc.asix.stub.PictureServer;
import com.zhima.yingshi.asix.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ImageDetailsTest {
    ImageDetailsActivity a;

    void download(String tip) throws Exception {
        a.findViewById(R.id.downloadButton).performClick();
        until(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), tip) != null);
    }

    @Test // shows the picture; saves it (media store), finds it there, or fails
    public void downloads() throws Exception {
        grantAll();
        var s = new PictureServer();
        var p = new File(picture("p.png", 9, 9, 0).getPath());
        var l = new ArrayList<DataModel>();
        // The picture is placed at index 1, after an entry whose third field is just "a".
        l.add(new DataModel("", "", "a"));
        l.add(new DataModel("", "", s.add(p)));
        var h = start(WebInputActivity.class, null);
        ImageDetailsActivity.companion.startActivity(h, 1, l);
        // next(h) replays the intent the companion started from the host activity.
        a = start(ImageDetailsActivity.class, next(h));
        ImageView v = a.findViewById(R.id.previewImage);
        until(() -> v.getDrawable() != null);
        download("下载成功~");
        var dir = new File(App.getContext().getDownloadDir());
        var f = dir.listFiles()[0];
        assertEquals(p.length(), f.length());
        // The saved file is also inserted into the media store, with its path as _data.
        assertEquals(f.getPath(), shadowOf(a.getContentResolver()).getInsertStatements().get(0).getContentValues().get("_data"));
        s.stop();
        download("下载失败！");
        // After the server stops, the failed download leaves no second file.
        assertEquals(1, dir.list().length);
        var df = new SimpleDateFormat("'IMG_'yyyyMMdd_HHmmss_SSS'.png'");
        // Every IMG_ name for the next 3000 ms is pre-created, so a save made in that window finds
        // its name taken, and 已下载！ is expected.
        for (long t = System.currentTimeMillis(), i = 0; i < 3000; i++) new File(dir, df.format(t + i)).createNewFile();
        download("已下载！");
    }
}
