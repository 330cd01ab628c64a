/*
 * Covers the document list and the folder picker. Files are made under real directories, the
 * screens are started and rows are tapped through holders that row forces into existence. Its
 * static helpers are reused by other tests.
 */
package com.calrezo.dzxc.asix.activity;

import static com.calrezo.dzxc.asix.TestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.calrezo.dzxc.asix.App;
import com.calrezo.dzxc.asix.util.FileCache;
import com.zhima.yingshi.asix.R;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {
    /**
     * Scrolling first, then laying out, makes sure a holder is bound for position i. Without it,
     * findViewHolderForAdapterPosition could return null.
     */
    public static View row(RecyclerView v, int i) {
        v.scrollToPosition(i);
        lay(v);
        return v.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * The looper is idled so pending adapter updates land before a fixed layout pass.
     */
    static void lay(RecyclerView v) {
        idle();
        v.measure(1000, 640);
        v.layout(0, 0, 1000, 640);
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    // Scan finds the 8 document types by the last dot, not hidden ones, and caches them; tabs filter; delete; tap.
    @Test
    public void scanAndFilter() throws Exception {
        grantAll();
        File r = App.getContext().getRootDirectory();
        new File(r, "s/.h").mkdirs();
        // Nine files count: the eight extensions, plus m.v2.pdf matched by its last dot. .i.pdf,
        // anything under s/.h, k.jpg and the extension-less l are left out.
        for (String n : "a.doc s/b.docx c.ppt d.pptx e.pdf f.txt g.xls h.xlsx m.v2.pdf .i.pdf s/.h/j.txt k.jpg l".split(" "))
            new File(r, n).createNewFile();
        FileTPActivity f = start(FileTPActivity.class, null);
        RecyclerView l = f.findViewById(R.id.fileListId), t = f.findViewById(R.id.titleListId);
        until(() -> l.getAdapter().getItemCount() == 9);
        assertEquals(9, FileCache.getFiles().size());
        // (i + 1) % 6 visits tabs 1 to 5 and then tab 0, which shows all nine again.
        int[] n = {2, 2, 2, 1, 2, 9};
        for (int i = 0; i < 6; i++) {
            row(t, (i + 1) % 6).performClick();
            assertEquals(n[i], l.getAdapter().getItemCount());
        }
        row(l, 0).findViewById(R.id.iv_delete).performClick();
        assertEquals(8, l.getAdapter().getItemCount());
        row(l, 0).performClick();
        // The toast names the tapped file's path, which starts with the root directory.
        assertTrue(toast().startsWith("文件暂时无法投屏" + r));
    }

    // Folders only, no hidden/Android; down two levels, up restores the scroll; 请先选择, also without access.
    @Test
    public void pickerBackUp() throws Exception {
        // MODE_DEFAULT withdraws all-files access, and confirming with nothing chosen still gives
        // the prompt.
        allFiles(android.app.AppOpsManager.MODE_DEFAULT);
        start(SelectActivity.class, null).findViewById(R.id.btnConfirm).performClick();
        assertEquals("请先选择", toast());
        grantAll();
        File r = new File(App.getContext().getCacheDir(), "r");
        // r holds f10 to f29, an Android folder, a hidden .h and a.txt. Only the twenty f-folders
        // are listed.
        for (String n : "f25/x/.h Android .h".split(" ")) new File(r, n).mkdirs();
        for (int i = 10; i < 30; i++) new File(r, "f" + i).mkdir();
        new File(r, "a.txt").createNewFile();
        FileCache.rootPath = r.getPath();
        SelectActivity s = start(SelectActivity.class, null);
        RecyclerView v = s.findViewById(R.id.recyclerView);
        TextView p = s.findViewById(R.id.tvPath);
        View e = s.findViewById(R.id.emptyView);
        assertEquals(20, v.getAdapter().getItemCount());
        // Row 15 is f25, whose only visible entry is x, so its size reads "1项".
        assertEquals("1项", text(row(v, 15), R.id.tv_size));
        row(v, 15).performClick();
        assertEquals("返回上一级\n" + r + "/f25", p.getText().toString());
        // x holds only a hidden folder, so entering it shows the empty view.
        row(v, 0).performClick();
        assertEquals(View.VISIBLE, e.getVisibility());
        click(e, "返回上级目录");
        assertEquals("x", text(row(v, 0), R.id.tv_name));
        p.performClick();
        assertEquals(r.getPath(), p.getText().toString());
        lay(v);
        // After returning to r, a holder at 15 exists without scrolling, so the earlier scroll
        // position came back.
        assertNotNull(v.findViewHolderForAdapterPosition(15));
        s.findViewById(R.id.btnConfirm).performClick();
        assertEquals("请先选择", toast());
    }
}
