// Stands for StickerView of the "magicshow" sticker library (com.zero.magicshow.stickers), which no registry serves.
// A small replacement: it holds image stickers, draws them over its area, lets a finger move the one it touches
// (unless locked), clears them and flattens them into one bitmap of the view's size. No rotate/zoom handles.
package com.zero.magicshow.stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends View {

    private final List<Bitmap> bitmaps = new ArrayList<>();
    private final List<Matrix> matrices = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int current = -1;
    private float lastX, lastY;
    private boolean locked;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
    }

    /** Adds a sticker in the middle of the view, scaled down to at most half of its width and height. */
    public void addSticker(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        if (getWidth() > 0 && getHeight() > 0) {
            float scale = Math.min(1f, Math.min(getWidth() / 2f / bitmap.getWidth(), getHeight() / 2f / bitmap.getHeight()));
            matrix.postScale(scale, scale);
            matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        }
        bitmaps.add(bitmap);
        matrices.add(matrix);
        current = bitmaps.size() - 1;
        invalidate();
    }

    /** True while the view holds no sticker. */
    public boolean isNoneSticker() {
        return bitmaps.isEmpty();
    }

    /** The stickers alone, drawn on a transparent bitmap of the view's size. */
    public Bitmap createBitmap() {
        Bitmap result = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawStickers(new Canvas(result));
        return result;
    }

    /** Removes every sticker. */
    public void removeAllStickers() {
        bitmaps.clear();
        matrices.clear();
        current = -1;
        invalidate();
    }

    /** A locked view ignores touches and shows no selection border; callable from any thread. */
    public void setLocked(boolean locked) {
        this.locked = locked;
        postInvalidate();
    }

    private RectF bounds(int i) {
        RectF rect = new RectF(0, 0, bitmaps.get(i).getWidth(), bitmaps.get(i).getHeight());
        matrices.get(i).mapRect(rect);
        return rect;
    }

    private void drawStickers(Canvas canvas) {
        for (int i = 0; i < bitmaps.size(); i++) {
            canvas.drawBitmap(bitmaps.get(i), matrices.get(i), null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStickers(canvas);
        if (!locked && current >= 0) {
            canvas.drawRect(bounds(current), borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = -1;
                for (int i = bitmaps.size() - 1; i >= 0 && current < 0; i--) {
                    if (bounds(i).contains(event.getX(), event.getY())) {
                        current = i;
                    }
                }
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return current >= 0;
            case MotionEvent.ACTION_MOVE:
                if (current >= 0) {
                    matrices.get(current).postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                }
                return true;
            default:
                return current >= 0;
        }
    }
}
