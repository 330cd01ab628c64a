// Stands for the helper of the "magicshow" sticker library that turns a drawable or a styled text
// into a sticker on a StickerView; the library is served by no registry.
package com.zero.magicshow.stickers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class StickerHelper {

    /** Adds the image drawableId as a sticker. */
    public static void addImageSticker(StickerView view, int drawableId) {
        view.addSticker(BitmapFactory.decodeResource(view.getResources(), drawableId));
    }

    /** Adds text, one line per "\n", in color and typeface at alpha (0..1), as a sticker. */
    public static void addTextSticker(StickerView view, String text, int color, Typeface typeface, float alpha) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setAlpha(Math.round(Color.alpha(color) * alpha));
        paint.setTypeface(typeface);
        paint.setTextSize(24 * view.getResources().getDisplayMetrics().scaledDensity);
        String[] lines = text.split("\n");
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float width = 1;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(width), Math.max(1, (int) Math.ceil(lineHeight * lines.length)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 0, i * lineHeight - fm.ascent, paint);
        }
        view.addSticker(bitmap);
    }
}
