package com.calrezo.dzxc.asix.fragment;

import static com.calrezo.dzxc.asix.TestSupport.*;
import static org.junit.Assert.*;

import android.content.ClipboardManager;
import android.widget.TextView;

import com.calrezo.dzxc.asix.MainActivity;
import com.calrezo.dzxc.asix.base.AppConfig;
import com.calrezo.dzxc.asix.stub.TranslationServer;
import com.calrezo.dzxc.asix.translate.BaiduTranslator;
import com.zhima.yingshi.asix.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TranslateTextTest {
    TranslationServer s;
    MainActivity a;
    TextView et;

    @Before
    public void setUp() throws Exception {
        s = new TranslationServer(BaiduTranslator.appId, BaiduTranslator.secretKey);
        BaiduTranslator.baseUrl = s.getBaseUrl();
        a = start(MainActivity.class, null);
        et = a.findViewById(R.id.et_translate);
    }

    @After
    public void tearDown() {
        s.stop();
        AppConfig.isVip = false;
        AppConfig.setUserType("0");
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    boolean pick(int id, String title) {
        a.findViewById(id).performClick();
        idle();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), title);
        // True means the pick was refused and the dialog is still showing.
        return ShadowDialog.getLatestDialog().isShowing();
    }

    void result(String r) throws Exception {
        until(() -> r.equals(text(R.id.tv_result)));
    }

    @Test // job: a VIP types two sentences, picks a target, reads the result, swaps, copies
    public void translate() throws Exception {
        AppConfig.isVip = true;
        et.setText("a.\nb.");
        // The default target is Korean, so each of the two lines comes back as "[kor] ...".
        result("[kor] a.\n[kor] b.");
        pick(R.id.tv_target_language, "日语");
        result("[jp] a.\n[jp] b.");
        pick(R.id.tv_source_language, "中文");
        // After the source is set to 中文 and the target to 日语, the swap gives 日语 → 中文, so the
        // result becomes "[zh] ...".
        a.findViewById(R.id.btn_swap).performClick();
        assertEquals("日语中文", text(R.id.tv_source_language) + text(R.id.tv_target_language));
        result("[zh] a.\n[zh] b.");
        a.findViewById(R.id.btn_copy).performClick();
        assertEquals("[zh] a.\n[zh] b.", a.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test // job: a non-VIP gets no request; user type "1" does
    public void gate() throws Exception {
        et.setText("hello");
        // The sleep gives any request time to answer; the result staying empty shows none was
        // sent.
        Thread.sleep(500);
        idle();
        assertEquals("", text(R.id.tv_result));
        // User type "1" is enough to translate even with isVip false.
        AppConfig.setUserType("1");
        et.setText("hi");
        result("[kor] hi");
    }

    @Test // a pick equal to the other side is refused, the dialog stays open; no swap while the source is auto
    public void pickers() {
        // The source starts as auto, so this swap changes nothing and the target stays 韩语.
        a.findViewById(R.id.btn_swap).performClick();
        // 韩语 equals the target, so the pick is refused and its dialog stays open.
        assertTrue(pick(R.id.tv_source_language, "韩语"));
        assertEquals("请选择不同语言进行翻译！", toast());
        ShadowDialog.getLatestDialog().dismiss();
        assertFalse(pick(R.id.tv_source_language, "英语"));
        // English is now the source, so choosing it as the target is refused too, leaving "英语韩语".
        assertTrue(pick(R.id.tv_target_language, "英语"));
        assertEquals("英语韩语", text(R.id.tv_source_language) + text(R.id.tv_target_language));
    }

    @Test // an empty field clears the result (nothing to copy); a down server is toasted
    public void failures() throws Exception {
        AppConfig.isVip = true;
        et.setText("a");
        result("[kor] a");
        // Clearing the field clears the result immediately, so copy has nothing to put on the
        // clipboard.
        et.setText("");
        assertEquals("", text(R.id.tv_result));
        a.findViewById(R.id.btn_copy).performClick();
        assertFalse(a.getSystemService(ClipboardManager.class).hasPrimaryClip());
        s.stop();
        et.setText("b");
        // With the server stopped, the connection error is shown in a toast prefixed with "翻译失败：".
        until(() -> String.valueOf(toast()).startsWith("翻译失败：Connection refused"));
    }
}
