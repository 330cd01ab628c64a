/*
 * Checks the mine screen reached from both pages of MainActivity's pager, and the feedback form's
 * submit rule on each of its three fields.
 */
package com.calrezo.dzxc.asix.activity;

import static com.calrezo.dzxc.asix.TestSupport.*;
import static org.junit.Assert.*;

import android.widget.EditText;
import com.calrezo.dzxc.asix.MainActivity;
import com.zhima.yingshi.asix.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MineActivityTest {
    // Both tabs open mine; its entries open feedback, policy, agreement.
    @Test
    public void mine() {
        var m = start(MainActivity.class, null);
        for (var i = 0; i < 2; i++) {
            m.<androidx.viewpager.widget.ViewPager>findViewById(R.id.main_pager).setCurrentItem(i);
            idle();
            // Fragment i's top-bar right image opens MineActivity, which go checks and starts.
            m.getSupportFragmentManager().getFragments().get(i).requireView().findViewById(R.id.top_bar_right_image).performClick();
            idle();
            var a = StartActivityTest.go(m, MineActivity.class);
            // Each entry packs the label to click (its first four characters) with the expected
            // class's simple name and type extra, which is -1 when there is none.
            for (var e : new String[]{"问题反馈FeedbackActivity-1", "隐私政策PrivacyActivity0", "用户协议PrivacyActivity1"}) {
                click(a.getWindow().getDecorView(), e.substring(0, 4));
                var n = next(a);
                // The regex strips the package, so FeedbackActivity with no type reads
                // FeedbackActivity-1.
                assertEquals(e.substring(4), n.getComponent().getClassName().replaceAll(".*\\.", "") + n.getIntExtra("type", -1));
            }
        }
    }

    // Feedback: all blank: 未输入内容, stays; text in any field: 提交成功, closes.
    @Test
    public void feedback() {
        for (int id : new int[]{R.id.etContent1, R.id.etContent, R.id.etContent2}) {
            var a = start(FeedbackActivity.class, null);
            var v = a.getWindow().getDecorView();
            EditText e = v.findViewById(id);
            // A fresh screen is used per field. A lone space counts as blank, and one nonblank
            // field is enough to submit.
            e.setText(" ");
            click(v, "提交");
            assertEquals("未输入内容", toast());
            assertFalse(a.isFinishing());
            e.setText("x");
            click(v, "提交");
            assertEquals("提交成功", toast());
            assertTrue(a.isFinishing());
        }
    }
}
