/*
 * Captures a handwritten signature on a touch surface. Each touch event draws straight segments
 * into an off-screen white bitmap made in surfaceChanged, and also extends a smoothed Path. onDraw
 * paints the bitmap and then the path over it. surfaceChanged must run before any touch arrives or
 * clearCanvas is called, since both use the canvas or bitmap it creates. Drag moves set the signed
 * flag, and clearCanvas or clearSign reset it.
 */
package com.zalvolia.sfelite.utilities.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zalvolia.sfelite.utilities.DateUtils;

public class SignatureArea extends SurfaceView implements SurfaceHolder.Callback
{

    /**
     * Minimum movement on either axis before a drag adds a curve; at zero the check in
     * onTouchEvent always passes, since both distances are absolute values.
     */
    private static final float TOUCH_TOLERANCE = 0F;
    private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Off-screen copy of the strokes on a white background; it is null until surfaceChanged first
     * runs, and onDraw draws nothing while it is null.
     */
    private Bitmap signatureAreaContent = null;

    private Canvas drawCanvas;
    private Paint black;
    private Path path;
    /**
     * Text for printTimestamp, taken once at construction and refreshed by clearCanvas.
     */
    private String timestamp = DateUtils.getCurrentStringDateByHost(TIMESTAMP_FORMAT);

    /**
     * Previous touch point, used as the start of the next segment and as the control point of the
     * next curve.
     */
    private float lastPointX;
    private float lastPointY;

    private boolean signed = false;

    public SignatureArea(Context context)
    {
        this(context, null);
    }

    public SignatureArea(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        getHolder().addCallback(this);
        setFocusable(true);

        this.path = new Path();
        this.black = new Paint();
        this.black.setAntiAlias(true);
        this.black.setDither(true);
        this.black.setColor(Color.BLACK);
        this.black.setStyle(Paint.Style.STROKE);
        this.black.setStrokeJoin(Paint.Join.ROUND);
        this.black.setStrokeCap(Paint.Cap.ROUND);
        this.black.setStrokeWidth(8F);

        // SurfaceView skips onDraw by default; clearing this flag lets the invalidate calls reach
        // onDraw.
        setWillNotDraw(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        Log.d(getClass().getSimpleName(), "Surface Touched");

        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // start the path and mark the touch point so a single tap leaves a dot
            this.path.moveTo(event.getX(), event.getY());
            this.drawCanvas.drawLine(event.getX(), event.getY(), event.getX() + 1, event.getY() + 1, this.black);

            saveLastCoordinates(event.getX(), event.getY());
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
            // The segment from the last point to this one goes straight into the bitmap, so
            // getBitmap shows the stroke.
            this.drawCanvas.drawLine(this.lastPointX, this.lastPointY, event.getX(), event.getY(), this.black);

            final float dx = (Math.abs(event.getX() - this.lastPointX));
            final float dy = (Math.abs(event.getY() - this.lastPointY));
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE)
            {
                // Curves through the previous point to the midpoint. For example, last (10,20) and
                // now (30,40) give control (10,20) and end (20,30), which smooths the on-screen
                // path.
                this.path.quadTo(this.lastPointX, this.lastPointY, (event.getX() + this.lastPointX) / 2,
                        (event.getY() + this.lastPointY) / 2);
            }

            saveLastCoordinates(event.getX(), event.getY());
            postInvalidate();

            // Only a drag counts as signing; a tap alone draws a dot but leaves this false.
            this.signed = true;
        }
        else if (event.getAction() == MotionEvent.ACTION_UP)
        {
            // Closes the stroke to the lift point in the bitmap; the path gets no final segment
            // here.
            this.drawCanvas.drawLine(this.lastPointX, this.lastPointY, event.getX(), event.getY(), this.black);

            saveLastCoordinates(event.getX(), event.getY());
            postInvalidate();
        }

        return true;
    }

    private void saveLastCoordinates(final float lastPointX, final float lastPointY)
    {
        this.lastPointX = lastPointX;
        this.lastPointY = lastPointY;
    }

    @Override
    public void surfaceChanged(final SurfaceHolder surfaceHolder, final int format, final int width, final int height)
    {

        Log.d(getClass().getSimpleName(), "Size Changed");

        final Paint background = new Paint();
        background.setColor(Color.WHITE);

        // Each size change replaces the bitmap with a blank one, dropping earlier strokes from it
        // while the path is kept.
        this.signatureAreaContent = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        this.drawCanvas = new Canvas(this.signatureAreaContent);
        this.drawCanvas.drawRect(0, 0, width, height, background);

        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (this.signatureAreaContent != null)
        {
            canvas.drawBitmap(this.signatureAreaContent, 0, 0, null); // draw bitmap
            canvas.drawPath(this.path, this.black); // draw path
        }

        super.onDraw(canvas);
    }

    @Override
    public void surfaceCreated(final SurfaceHolder surfaceHolder)
    {
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder surfaceHolder)
    {
    }

    /**
     * Returns the field itself, which is null before surfaceChanged and holds the segments but not
     * the smoothed path, which exists only on screen.
     */
    public Bitmap getBitmap()
    {
        return this.signatureAreaContent;
    }

    public void clearCanvas()
    {
        clearSign();
        this.path.reset();

        final Paint background = new Paint();
        background.setColor(Color.WHITE);

        // Reuses the current bitmap's size, so this needs surfaceChanged to have run first.
        this.signatureAreaContent = Bitmap.createBitmap(this.signatureAreaContent.getWidth(),
                this.signatureAreaContent.getHeight(), Bitmap.Config.ARGB_8888);
        this.drawCanvas = new Canvas(this.signatureAreaContent);
        this.drawCanvas.drawRect(0, 0, this.signatureAreaContent.getWidth(), this.signatureAreaContent.getHeight(),
                background);
        this.timestamp = DateUtils.getCurrentStringDateByHost(TIMESTAMP_FORMAT);

        invalidate();
    }

    public void clearSign()
    {
        this.signed = false;
    }

    public boolean isSigned()
    {
        return this.signed;
    }

    private void printTimestamp()
    {
        final Paint timeColor = new Paint();
        timeColor.setTextSize(20);
        timeColor.setColor(Color.RED);

        // The red timestamp starts at the horizontal centre and 150 pixels below the vertical
        // centre. It is drawn into the bitmap, so it becomes part of what getBitmap returns.
        this.drawCanvas.drawText(this.timestamp, this.drawCanvas.getWidth() / 2, this.drawCanvas.getHeight() / 2 + 150, timeColor);

        invalidate();
    }
}
