package com.calrezo.dzxc.asix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.calrezo.dzxc.asix.stub.PolicyServer;
import com.calrezo.dzxc.asix.stub.TranslationServer;
import com.calrezo.dzxc.asix.translate.BaiduTranslator;
import com.toupin.lib.screening.StandInRenderer;
import com.zhima.yingshi.asix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import media.StandInMediaProvider;

/**
 * The start command (README): launches the app from its launcher intent under Robolectric with the stand-ins
 * running, answers the first-launch privacy dialog as -Dprivacy says (accept, decline, or leave it open), follows
 * each screen the app opens, and writes a screenshot of the screen it reaches to -Dscreen (target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        App app = App.getContext();
        PolicyServer policy = new PolicyServer(new File("src/main/assets/privacy_policy.html"));
        System.setProperty("app.server", policy.baseUrl());
        System.setProperty("toupin.renderers", new StandInRenderer("客厅电视").start());
        BaiduTranslator.baseUrl = new TranslationServer(BaiduTranslator.appId, BaiduTranslator.secretKey).getBaseUrl();
        System.setProperty("media.root", app.getRootDirectory().getPath());
        // The provider is registered under the authority "media" for the whole run.
        Robolectric.buildContentProvider(StandInMediaProvider.class).create("media");

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        String privacy = System.getProperty("privacy", "");
        while (intent != null) {
            // setup() takes the activity through create, start and resume. Idling the looper then
            // runs work those steps posted, such as showing the dialog.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // A click is made only when the newest dialog is the privacy one, is still showing and
            // -Dprivacy is non-empty. Any value other than "accept" clicks decline.
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_privacy_agree) != null
                    && ShadowDialog.getLatestDialog().isShowing() && !privacy.isEmpty()) {
                ShadowDialog.getLatestDialog().findViewById("accept".equals(privacy) ? R.id.btn_privacy_agree : R.id.btn_privacy_disagree).performClick();
            }
            // getNextStartedActivity consumes the intent, and the loop ends when the activity
            // started nothing.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        View root = activity.getWindow().getDecorView();
        // Exact specs force the fixed phone size, whatever the decor view would ask for.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        root.draw(canvas);
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            // a dialog has its own window: dim the screen and draw it centred on top
            View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            // AT_MOST lets the dialog take its own size, capped at 960 px wide.
            d.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            d.layout(0, 0, d.getMeasuredWidth(), d.getMeasuredHeight());
            canvas.drawColor(0x99000000);
            // This centres the dialog. A 960×600 dialog is shifted by (60, 660).
            canvas.translate((1080 - d.getWidth()) / 2f, (1920 - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        // Making the path absolute gives it a non-null parent even for a bare file name, so mkdirs
        // can run.
        File png = new File(System.getProperty("screen", "target/screen.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Reached " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (closed)" : "") + ", screenshot " + png);
    }
}
