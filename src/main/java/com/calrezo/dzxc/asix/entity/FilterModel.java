/*
 * Lists the album's colour filters and turns a chosen one into a MovieFilter, using the icon
 * resource id as the key between them. getAlbumModel returns five models in a fixed order,
 * starting with the unfiltered one, and initFilter maps an icon back to a ColorMatrix, the
 * unfiltered icon keeping the identity matrix.
 */
package com.calrezo.dzxc.asix.entity;

import android.graphics.ColorMatrix;

import com.hw.photomovie.moviefilter.MovieFilter;
import com.zhima.yingshi.asix.R;

import java.util.ArrayList;
import java.util.List;

/** A colour filter of the album video: its name and icon; the icon tells the filter. */
public class FilterModel {
    private final String name;
    private final int icon;

    public FilterModel(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public static List<FilterModel> getAlbumModel() {
        List<FilterModel> list = new ArrayList<>();
        list.add(new FilterModel("原图", R.mipmap.ic_filter_none));
        list.add(new FilterModel("黑白", R.mipmap.ic_filter_gray));
        list.add(new FilterModel("怀旧", R.mipmap.ic_filter_sepia));
        list.add(new FilterModel("暖色", R.mipmap.ic_filter_warm));
        list.add(new FilterModel("冷色", R.mipmap.ic_filter_cool));
        return list;
    }

    /** The movie filter of the model with this icon. */
    public static MovieFilter initFilter(int icon) {
        ColorMatrix matrix = new ColorMatrix();
        if (icon == R.mipmap.ic_filter_gray) {
            matrix.setSaturation(0f);
        } else if (icon == R.mipmap.ic_filter_sepia) {
            // Sepia greys first, then tints: a grey level of 200 ends as red 200, green 180, blue
            // 140.
            matrix.setSaturation(0f);
            ColorMatrix tint = new ColorMatrix();
            tint.setScale(1f, 0.9f, 0.7f, 1f);
            matrix.postConcat(tint);
        } else if (icon == R.mipmap.ic_filter_warm) {
            // Warm raises red 10% and lowers blue 15%, so (100, 100, 100) becomes (110, 100, 85);
            // cool does the reverse.
            matrix.setScale(1.1f, 1f, 0.85f, 1f);
        } else if (icon == R.mipmap.ic_filter_cool) {
            matrix.setScale(0.85f, 1f, 1.1f, 1f);
        } else if (icon != R.mipmap.ic_filter_none) {
            throw new IllegalArgumentException("no filter for icon " + icon);
        }
        return new MovieFilter(matrix);
    }
}
