/*
 * Tests the file manager in WjActivity against a small tree built under the cache dir.
 * FileCache.rootPath points at the tree. Actions check a row and then tap an action button. Copy
 * and move open SelectActivity for a result, which pick() runs and feeds back before reading the
 * toast. For type 1, row 0 is folder d and row 3 is x.txt.
 */
package com.calrezo.dzxc.asix.fragment;

import static com.calrezo.dzxc.asix.TestSupport.*;
import static com.calrezo.dzxc.asix.activity.DocumentsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import com.calrezo.dzxc.asix.App;
import com.calrezo.dzxc.asix.activity.*;
import com.calrezo.dzxc.asix.util.FileCache;
import com.zhima.yingshi.asix.R;
import java.io.File;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    File r;
    WjActivity w;
    RecyclerView v;

    /**
     * Builds r/d/e/n.txt and r/x.txt and waits for the 4 rows (d, e, n.txt, x.txt in the listing
     * openFile checks).
     */
    void open(int type) throws Exception {
        grantAll();
        r = new File(App.getContext().getCacheDir(), "w");
        new File(r, "d/e").mkdirs();
        new File(r, "d/e/n.txt").createNewFile();
        new File(r, "x.txt").createNewFile();
        FileCache.rootPath = r.getPath();
        w = start(WjActivity.class, new Intent().putExtra("type", type));
        v = w.findViewById(R.id.recyclerView);
        until(() -> v.getAdapter().getItemCount() == 4);
    }

    /**
     * An action button acts on the checked row, so the check box is clicked first.
     */
    void act(int pos, int id) {
        row(v, pos).findViewById(R.id.iv_item_home_file_check).performClick();
        row(v, pos).findViewById(id).performClick();
        idle();
    }

    /**
     * Sends back RESULT_OK (-1) with the result of confirming SelectActivity's row 0 (folder d),
     * or RESULT_CANCELED (0) with no data, then returns the latest toast.
     */
    String pick(int pos, int id, boolean ok) {
        act(pos, id);
        Intent in = shadowOf(w).getNextStartedActivityForResult().intent, res = null;
        if (ok) {
            SelectActivity s = start(SelectActivity.class, in);
            row(s.findViewById(R.id.recyclerView), 0).findViewById(R.id.iv_item_home_file_check).performClick();
            s.findViewById(R.id.btnConfirm).performClick();
            res = shadowOf(s).getResultIntent();
        }
        shadowOf(w).receiveResult(in, ok ? -1 : 0, res);
        idle();
        return toast();
    }

    // Copy into the folder picked in SelectActivity; never a folder into itself.
    @Test
    public void copy() throws Exception {
        open(1);
        assertEquals("copy成功！", pick(3, R.id.qtv1, true));
        assertTrue(new File(r, "d/x.txt").isFile() && new File(r, "x.txt").isFile());
        // Row 0 is d itself, and copying d into d must fail.
        assertEquals("copy失败！", pick(0, R.id.qtv1, true));
    }

    // Move drops the row; a cancelled pick changes nothing.
    @Test
    public void move() throws Exception {
        open(1);
        assertEquals("您取消了操作！", pick(3, R.id.qtv3, false));
        assertEquals("移动成功！", pick(3, R.id.qtv3, true));
        assertTrue(new File(r, "d/x.txt").isFile() && !new File(r, "x.txt").exists());
        // Moving x.txt leaves 3 rows.
        assertEquals(3, v.getAdapter().getItemCount());
    }

    // Details; a folder is deleted with its content once confirmed (cancelled first).
    @Test
    public void delete() throws Exception {
        open(1);
        act(0, R.id.qtv5);
        // The details action shows the row's full path.
        assertEquals(r + "/d", text(getLatestDialog().getWindow().getDecorView(), R.id.tv_path));
        // On the first pass "取消" must keep d/e; on the second pass "确定" deletes d together with
        // its contents.
        for (String b : new String[]{"取消", "确定"}) {
            assertTrue(new File(r, "d/e").exists());
            act(0, R.id.qtv4);
            click(getLatestDialog().getWindow().getDecorView(), b);
        }
        assertFalse(new File(r, "d").exists());
        assertEquals("删除成功！", toast());
        assertEquals(3, v.getAdapter().getItemCount());
    }

    // Cast tab's pickMode 2, also after a recreation: every file of the tree is listed, and a tap on one two
    // folders down opens it in a chooser with its MIME type.
    @Test
    public void openFile() throws Exception {
        open(2);
        // Recreating the activity checks that type 2 still lists the whole tree after a
        // configuration change.
        w = Robolectric.buildActivity(WjActivity.class, w.getIntent()).setup().recreate().get();
        // u is a final copy for the lambda, because v is reassigned.
        RecyclerView u = v = w.findViewById(R.id.recyclerView);
        until(() -> u.getAdapter().getItemCount() == 4);
        assertEquals("n.txt", text(row(v, 2), R.id.tv_name));
        row(v, 2).performClick();
        // The started intent is a chooser wrapping the view intent, whose MIME type comes from the
        // .txt extension.
        Intent i = next(w).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", i.getType());
        assertTrue(i.getData().getPath().endsWith("/d/e/n.txt"));
    }
}
