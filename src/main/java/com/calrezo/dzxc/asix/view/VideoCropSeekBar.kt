/*
 * Draws a row of evenly spaced video frames, dims the parts outside the kept range and draws two
 * white handles that the user drags. Setting videoUri loads the frames on a worker thread and
 * posts them back. Setting cropMaxInterval defines the millisecond scale that xOf and msOf map to
 * pixels across the track between the handle gutters.
 */
package com.calrezo.dzxc.asix.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A strip of the video's frames with a left and a right handle. leftSlideSecond..rightSlideSecond is the kept
 * range in ms, the whole video (0..cropMaxInterval) until a handle is dragged; the handles stay at least
 * MIN_RANGE_MS apart.
 */
class VideoCropSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * Each assignment starts a fresh background load, even for the same Uri.
     */
    var videoUri: Uri? = null
        set(value) {
            field = value
            loadFrames()
        }

    /** The video's length in ms; setting it resets the range to the whole video. */
    var cropMaxInterval = 0L
        set(value) {
            field = value
            leftSlideSecond = 0
            rightSlideSecond = value
            invalidate()
        }

    var leftSlideSecond = 0L
        private set

    var rightSlideSecond = 0L
        private set

    private val handleWidth = 12 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var frames = listOf<Bitmap>()
    /**
     * -1 while the left handle is dragged, 1 for the right, 0 when none is.
     */
    private var dragging = 0

    private fun loadFrames() {
        val uri = videoUri ?: return
        // MediaMetadataRetriever calls block, so they run off the UI thread.
        Thread {
            val retriever = MediaMetadataRetriever()
            val loaded = try {
                retriever.setDataSource(context, uri)
                val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
                (0 until FRAME_COUNT).mapNotNull {
                    // getFrameAtTime takes microseconds, hence ×1000. For a duration of 8000 ms,
                    // frame 3 is requested at 8000×1000×3/8 = 3,000,000 µs. mapNotNull drops
                    // frames the retriever cannot produce.
                    retriever.getFrameAtTime(duration * 1000 * it / FRAME_COUNT, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                }
            } catch (e: Exception) {
                // Any failure leaves the strip without frames instead of crashing the thread.
                listOf()
            } finally {
                retriever.release()
            }
            // Frames are swapped in on the UI thread, since onDraw reads them there.
            post {
                frames = loaded
                invalidate()
            }
        }.start()
    }

    private fun trackWidth() = width - 2 * handleWidth

    /**
     * With width 1000 px, handleWidth 12 and a length of 10000 ms, 5000 ms maps to 12 + 976×0.5 =
     * 500. A zero length puts every time at the left gutter.
     */
    private fun xOf(ms: Long) = handleWidth + if (cropMaxInterval > 0) trackWidth() * ms / cropMaxInterval else 0f

    /**
     * This is the inverse of xOf, clamped so that touches in the gutters map to 0 or the full
     * length.
     */
    private fun msOf(x: Float) = ((x - handleWidth) / trackWidth() * cropMaxInterval).toLong().coerceIn(0, cropMaxInterval)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val h = height.toFloat()
        frames.forEachIndexed { i, frame ->
            val w = trackWidth() / frames.size
            canvas.drawBitmap(frame, null, RectF(handleWidth + i * w, 0f, handleWidth + (i + 1) * w, h), null)
        }
        val left = xOf(leftSlideSecond)
        val right = xOf(rightSlideSecond)
        paint.color = 0x99000000.toInt()
        canvas.drawRect(handleWidth, 0f, left, h, paint)
        canvas.drawRect(right, 0f, width - handleWidth, h, paint)
        paint.color = Color.WHITE
        // The left handle sits outside the kept range, left of its edge, and the right handle sits
        // right of its edge, so the handles never cover kept frames.
        canvas.drawRect(left - handleWidth, 0f, left, h, paint)
        canvas.drawRect(right, 0f, right + handleWidth, h, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Touches are ignored until a length is known, since msOf would scale by zero.
        if (cropMaxInterval <= 0) return false
        // For a clip shorter than MIN_RANGE_MS, the whole clip is the minimum. A 600 ms video
        // keeps its handles 600 ms apart, so they cannot move.
        val minRange = minOf(MIN_RANGE_MS, cropMaxInterval)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The distance is measured to each handle's centre, half a handle width outside
                // the range edge.
                val toLeft = Math.abs(event.x - (xOf(leftSlideSecond) - handleWidth / 2))
                val toRight = Math.abs(event.x - (xOf(rightSlideSecond) + handleWidth / 2))
                dragging = when {
                    // A touch more than two handle widths from both handles starts no drag. Ties
                    // go to the left handle.
                    minOf(toLeft, toRight) > 2 * handleWidth -> 0
                    toLeft <= toRight -> -1
                    else -> 1
                }
                return dragging != 0
            }
            MotionEvent.ACTION_MOVE -> {
                // Shifting by half a handle maps the finger on a handle's centre to the range
                // edge. The clamp keeps at least minRange between the edges.
                if (dragging < 0) leftSlideSecond = msOf(event.x + handleWidth / 2).coerceAtMost(rightSlideSecond - minRange)
                if (dragging > 0) rightSlideSecond = msOf(event.x - handleWidth / 2).coerceAtLeast(leftSlideSecond + minRange)
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragging = 0
        }
        // Returning true while dragging keeps the following move and up events coming to this
        // view.
        return dragging != 0
    }

    companion object {
        private const val FRAME_COUNT = 8
        private const val MIN_RANGE_MS = 1000L
    }
}
