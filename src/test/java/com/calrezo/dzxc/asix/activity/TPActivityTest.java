/*
 * Tests TPActivity against the renderer tv, which is started before each test and made known to
 * the cast library through the toupin.renderers property. connect links it through the app's
 * CastManager and blocks until the search callback has connected the first device it gets, so
 * every test begins connected. cast starts the screen for one MODEL with a TYPE (2 for video, 3
 * for audio here) and IS_MUTE set. Assertions read the renderer's URL, name, mute flag and state.
 */
package com.calrezo.dzxc.asix.activity;

import static com.calrezo.dzxc.asix.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.calrezo.dzxc.asix.App;
import com.calrezo.dzxc.asix.ViewIds;
import com.calrezo.dzxc.asix.entity.MediaModel;
import com.toupin.lib.screening.CastManager;
import com.toupin.lib.screening.StandInRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TPActivityTest {
    StandInRenderer tv = new StandInRenderer("TV");

    @Before
    public void connect() throws Exception {
        System.setProperty("toupin.renderers", tv.start());
        CastManager c = App.getContext().getCastManager();
        boolean[] ok = {false};
        // Assumes the callback's list holds at least one device.
        c.searchDevices(d -> { c.connect(d.get(0)); ok[0] = true; });
        until(() -> ok[0]);
    }

    static MediaModel m(String p) {
        MediaModel m = new MediaModel();
        m.setPath(p);
        // Drops the first three characters, so /v/v.mp4 gives v.mp4.
        m.setName(p.substring(3));
        return m;
    }

    static TPActivity cast(int type, String p) {
        return start(TPActivity.class, new Intent().putExtra("TYPE", type).putExtra("MODEL", m(p)).putExtra("IS_MUTE", true));
    }

    static void after(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // Two pictures with AUTO_PLAY 1: the second after 3 s, then back to the first.
    @Test
    public void slideshow() throws Exception {
        ArrayList<MediaModel> l = new ArrayList<>();
        l.add(m("/p/1.jpg"));
        l.add(m("/p/2.jpg"));
        // t marks the moment before start; the clock is later moved relative to it.
        long t = SystemClock.uptimeMillis();
        start(TPActivity.class, new Intent().putExtra("TYPE", 1).putExtra("AUTO_PLAY", 1).putParcelableArrayListExtra("MODEL_LIST", l));
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("/p/1.jpg PLAYING", tv.getMediaUrl() + " " + tv.getState());
        long s = SystemClock.uptimeMillis();
        // Moves the clock to t + 2999, just under 3 s from t: if s is t + 200, this advances 2799
        // ms.
        after(t + 2999 - s);
        // Real time lets other threads act before checking that nothing switched.
        Thread.sleep(300);
        assertEquals("/p/1.jpg", tv.getMediaUrl());
        // Adds s - t + 1, which brings the clock to s + 3000.
        after(s - t + 1);
        until(() -> "/p/2.jpg".equals(tv.getMediaUrl()));
        // Advances 1 s per poll until the show wraps back to the first picture.
        until(() -> { after(1000); return "/p/1.jpg".equals(tv.getMediaUrl()); });
    }

    // A video cast muted; pause and unmute reach the renderer.
    @Test
    public void video() throws Exception {
        TPActivity a = cast(2, "/v/v.mp4");
        // IS_MUTE leaves the renderer muted once playing.
        until(() -> tv.isMute() && "PLAYING".equals(tv.getState()));
        assertEquals("v.mp4", tv.getMediaName());
        after(3000);
        // Waits for a logged RelTime position reply after 3 s of clock.
        until(() -> ShadowLog.getLogs().stream().anyMatch(g -> g.msg.contains("RelTime: 0:00:")));
        a.findViewById(ViewIds.iv_play).performClick();
        until(() -> "PAUSED".equals(tv.getState()));
        a.findViewById(ViewIds.iv_mute).performClick();
        until(() -> !tv.isMute());
        assertEquals("取消静音", toast());
    }

    // An audio cast plays and pauses.
    @Test
    public void audio() throws Exception {
        TPActivity a = cast(3, "/a/a.mp3");
        until(() -> "/a/a.mp3".equals(tv.getMediaUrl()) && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("PLAYING", tv.getState());
        a.findViewById(ViewIds.iv_play).performClick();
        until(() -> "PAUSED".equals(tv.getState()));
    }

    // Back while casting asks, and 确定 stops the cast and closes; before casting back just closes.
    @Test
    public void backStops() throws Exception {
        TPActivity a = cast(3, "/a/a.mp3");
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        a.onBackPressed();
        idle();
        // With a cast running, back opens a confirm dialog.
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是否退出投屏？"));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        until(() -> "STOPPED".equals(tv.getState()) && a.isFinishing());
        // TYPE 2 with no MODEL has not cast, so back closes at once.
        TPActivity b = start(TPActivity.class, new Intent().putExtra("TYPE", 2));
        b.onBackPressed();
        assertTrue(b.isFinishing());
    }

    // A refused cast and an unreachable renderer both toast and close.
    @Test
    public void fails() throws Exception {
        // With a refusing renderer the video is never set, which leaves an empty URL.
        tv.setRefusing(true);
        TPActivity a = cast(2, "/v/v.mp4");
        until(a::isFinishing);
        assertEquals("投屏错误，请重试", toast());
        assertEquals("", tv.getMediaUrl());
        // Stopping tv makes it unreachable for the audio attempt.
        tv.stop();
        TPActivity b = cast(3, "/a/a.mp3");
        until(b::isFinishing);
        assertEquals("投屏错误，请重试", toast());
    }
}
