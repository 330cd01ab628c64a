package com.calrezo.dzxc.asix.util;

import com.zhima.yingshi.asix.R;

public class ThisUtils {

    /** The watermark images offered as stickers, in the order the watermark panel shows them. */
    public static int[] getWatermark2() {
        return new int[]{R.mipmap.ic_watermark_1, R.mipmap.ic_watermark_2, R.mipmap.ic_watermark_3,
                R.mipmap.ic_watermark_4, R.mipmap.ic_watermark_5};
    }
}
