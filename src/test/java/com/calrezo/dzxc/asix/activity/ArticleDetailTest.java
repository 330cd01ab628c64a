/*
 * Opens the article screen with each kind of model and checks both the title bar and the HTML the
 * WebView was given.
 */
package com.calrezo.dzxc.asix.activity;
import static com.calrezo.dzxc.asix.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import com.calrezo.dzxc.asix.entity.ArticleModel;
import com.calrezo.dzxc.asix.entity.DataModel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ArticleDetailTest {
    /**
     * Returns the title followed by the loaded HTML. The wait is needed because the data reaches
     * the WebView after start returns.
     */
    static String show(Intent i) throws Exception {
        var a = start(ArticleDetailActivity.class, i);
        var w = shadowOf(a.webView);
        until(() -> w.getLastLoadDataWithBaseURL() != null);
        return a.topBar.getTopBar().getTitle() + w.getLastLoadDataWithBaseURL().data;
    }

    @Test // type 1 DataModel, type 2 ArticleModel + file; images widened, links removed
    public void showsArticles() throws Exception {
        var h = show(new Intent().putExtra("type", 1).putExtra("model",
                new DataModel("T1", "<img src=a style=x><a href=b>c</a>", "")));
        // The style attribute is dropped, width and height are added to img, and href is stripped
        // from the link.
        assertTrue(h.startsWith("T1") && h.contains("<img src=\"a\" width=\"100%\" height=\"auto\"><a>c</a>"));
        // Type 2 reads its body from the file named by filePath, so a real temp file is written.
        var f = Files.writeString(Files.createTempFile("a", ""), "<p>hi</p>");
        var m = new ArticleModel();
        m.title = "T2";
        h = show(new Intent().putExtra("type", 2).putExtra("model", m).putExtra("filePath", f.toString()));
        assertTrue(h.startsWith("T2") && h.contains("<p>hi</p>"));
    }
}
