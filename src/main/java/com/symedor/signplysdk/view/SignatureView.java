package com.symedor.signplysdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Signature pad. Strokes are drawn segment by segment onto a white bitmap, and every touch point
 * is kept with its pressure and time for the biometric data.
 */
public class SignatureView extends View {

    /** Number of points that gives progress 100. */
    public static final int MIN_POINTS = 60;

    public interface OnMinPointsOKListener {
        void onProgress(SignatureView view, int progress);
    }

    public interface OnMaxTimeListener {
        void onMaxTime(SignatureView view);
    }

    public static class Point {
        public float x;
        public float y;
        public float pressure;
        public long timestamp;

        public Point(float x, float y, float pressure, long timestamp) {
            this.x = x;
            this.y = y;
            this.pressure = pressure;
            this.timestamp = timestamp;
        }
    }

    public OnMinPointsOKListener progressListener;
    /** True while a stroke is in progress. */
    public boolean isDrawing;
    /** True once any point was drawn. */
    public boolean drawn;
    public long timestampSignature;

    private OnMaxTimeListener maxTimeListener;
    private final List<Point> points = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable maxTimeRunnable = new Runnable() {
        @Override
        public void run() {
            if (maxTimeListener != null) {
                maxTimeListener.onMaxTime(SignatureView.this);
            }
        }
    };
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private float lastX;
    private float lastY;
    // False once the pad is cleared: the next point starts a new capture.
    private boolean capturing;
    private long startCapture;
    private long endCapture;
    private int captureSignatureSeconds;

    public SignatureView(Context context) {
        super(context);
        init();
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(5f);
    }

    public void setOnMinPointsOKListener(OnMinPointsOKListener listener) {
        progressListener = listener;
    }

    public void setOnMaxTimeListener(OnMaxTimeListener listener) {
        maxTimeListener = listener;
    }

    public void setHexPenColor(String hex) {
        paint.setColor(Color.parseColor(hex));
    }

    public void setPenWidth(float px) {
        paint.setStrokeWidth(px);
    }

    /** Seconds from the first point until OnMaxTimeListener is called; 0 or less disables it. */
    public void setCaptureSignatureSeconds(int seconds) {
        captureSignatureSeconds = seconds;
    }

    /** The live list: callers may clear it. */
    public List<Point> getPoints() {
        return points;
    }

    /** The pad's bitmap, null before the view has a size. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Same bitmap as {@link #getBitmap()}. */
    public Bitmap getSignatureBitmap() {
        return bitmap;
    }

    public long getStartCapture() {
        return startCapture;
    }

    public long getEndCapture() {
        return endCapture;
    }

    public int getWidthSV() {
        return getWidth();
    }

    public int getHeightSV() {
        return getHeight();
    }

    /**
     * Ends the capture: the current stroke, isDrawing, drawn and the pending max-time callback are
     * cleared. The bitmap, the points list and the capture times are left as they are: the launcher
     * erases the first two itself in resetSignatureView, and the signing step run after
     * SignWidgetClickListener clears the pad still reads getBitmap(), getPoints() and the times.
     */
    public void clearSignature() {
        handler.removeCallbacks(maxTimeRunnable);
        isDrawing = false;
        drawn = false;
        capturing = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            bitmapCanvas = new Canvas(bitmap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        long now = System.currentTimeMillis();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isDrawing = true;
                lastX = x;
                lastY = y;
                if (bitmapCanvas != null) {
                    bitmapCanvas.drawPoint(x, y, paint);
                }
                addPoint(x, y, event.getPressure(), now);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Moves after a clear in the middle of a stroke are ignored until the next DOWN.
                if (!isDrawing) {
                    return true;
                }
                for (int i = 0; i < event.getHistorySize(); i++) {
                    // Historical points get the wall time shifted by their age in the event.
                    long time = now - (event.getEventTime() - event.getHistoricalEventTime(i));
                    lineTo(event.getHistoricalX(i), event.getHistoricalY(i),
                            event.getHistoricalPressure(i), time);
                }
                lineTo(x, y, event.getPressure(), now);
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    isDrawing = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                isDrawing = false;
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    private void lineTo(float x, float y, float pressure, long time) {
        if (bitmapCanvas != null) {
            bitmapCanvas.drawLine(lastX, lastY, x, y, paint);
        }
        lastX = x;
        lastY = y;
        addPoint(x, y, pressure, time);
    }

    private void addPoint(float x, float y, float pressure, long time) {
        // The first point after a clear starts the capture and the max-time countdown.
        if (!capturing) {
            capturing = true;
            startCapture = time;
            if (captureSignatureSeconds > 0) {
                handler.postDelayed(maxTimeRunnable, captureSignatureSeconds * 1000L);
            }
        }
        endCapture = time;
        drawn = true;
        points.add(new Point(x, y, pressure, time));
        if (progressListener != null) {
            progressListener.onProgress(this, Math.min(100, points.size() * 100 / MIN_POINTS));
        }
    }
}
