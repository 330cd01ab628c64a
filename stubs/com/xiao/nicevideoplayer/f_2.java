// Stands for NiceVideoPlayerManager (com.xiao.nicevideoplayer), under the shortened name SimplePlayer uses:
// a() = the one instance, b() = release the current player. It keeps the one player that plays at a time.
package com.xiao.nicevideoplayer;

public final class f_2 {
    private static final f_2 INSTANCE = new f_2();
    private NiceVideoPlayer current;

    private f_2() {
    }

    public static f_2 a() {
        return INSTANCE;
    }

    /** A player that starts releases the one playing before it. */
    void setCurrent(NiceVideoPlayer player) {
        if (current != null && current != player) {
            current.release();
        }
        current = player;
    }

    public void b() {
        if (current != null) {
            current.release();
            current = null;
        }
    }
}
