/*
 * Starts SimplePlayer from a host activity with title T and source v, which ShadowMediaPlayer
 * knows as 5000 ms long. It checks playback, the full-screen back step and the player's release on
 * destroy.
 */
package com.calrezo.dzxc.asix.activity;
import static com.calrezo.dzxc.asix.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.media.MediaPlayer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SimplePlayerTest {
    @Test // plays with its title; back leaves full screen first; leaving releases
    public void plays() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("v"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        var h = start(WebInputActivity.class, null);
        SimplePlayer.start(h, "T", "v");
        var c = Robolectric.buildActivity(SimplePlayer.class, next(h)).setup();
        var a = c.get();
        var v = a.videoPlayer;
        // The private mediaPlayer field is read by reflection, so renaming it breaks this test.
        MediaPlayer mp = ReflectionHelpers.getField(v, "mediaPlayer");
        until(mp::isPlaying);
        assertNotNull(find(v, "T"));
        click(v, "全屏");
        assertTrue(v.isFullScreen());
        a.onBackPressed();
        // The first back only leaves full screen.
        assertFalse(v.isFullScreen() || a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
        // END is the state a released MediaPlayer reaches.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
    }
}
