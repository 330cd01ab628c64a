/*
 * Walks the first launch: StartActivity's privacy dialog with its links and buttons, then
 * LauncherActivity, then MainActivity with its two fragment tabs. go asserts that the activity's
 * next started intent targets the given class, and starts that class from it; MineActivityTest
 * reuses it.
 */
package com.calrezo.dzxc.asix.activity;

import static com.calrezo.dzxc.asix.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import com.calrezo.dzxc.asix.MainActivity;
import com.calrezo.dzxc.asix.fragment.*;
import com.zhima.yingshi.asix.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    static <T extends Activity> T go(Activity a, Class<T> c) {
        var i = next(a);
        assertEquals(c.getName(), i.getComponent().getClassName());
        return start(c, i);
    }

    // Links; decline closes, asks again; accept: Launcher, Main, tabs, showHome; later launch goes on.
    @Test
    public void launch() {
        var s = start(StartActivity.class, null);
        var d = ShadowDialog.getLatestDialog();
        var t = d.<android.widget.TextView>findViewById(R.id.tv_privacy_content);
        var i = 0;
        // Takes the spans within the first 99 characters. Link n must start an intent with type n,
        // and the default of 2 catches a missing extra.
        for (var c : ((Spanned) t.getText()).getSpans(0, 99, ClickableSpan.class)) {
            c.onClick(t);
            assertEquals(i++, next(s).getIntExtra("type", 2));
        }
        d.findViewById(R.id.btn_privacy_disagree).performClick();
        // There must be exactly two links, and declining finishes the screen without starting
        // anything.
        assertTrue(i == 2 && s.isFinishing() && next(s) == null);
        s = start(StartActivity.class, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_privacy_agree).performClick();
        var m = go(go(s, LauncherActivity.class), MainActivity.class);
        var f = m.getSupportFragmentManager().getFragments();
        assertTrue(f.get(0) instanceof TranslateFragment && f.get(1) instanceof CastMenuFragment);
        click(m.getWindow().getDecorView(), "投屏");
        // The 投屏 tab resumes the cast fragment and pauses the first one.
        assertTrue(f.get(1).isResumed() && !f.get(0).isResumed());
        f.get(1).requireView().findViewById(R.id.btnHome).performClick();
        idle();
        assertTrue(f.get(0).isResumed() && !f.get(1).isResumed());
        // No log line may mention resource, in any letter case.
        assertFalse(ShadowLog.getLogs().toString().toLowerCase().contains("resource"));
        // A later launch reaches LauncherActivity without the dialog being answered.
        go(start(StartActivity.class, null), LauncherActivity.class);
    }
}
