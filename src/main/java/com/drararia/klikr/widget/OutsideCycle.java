/*
 * Holds the paint and geometry of a stroked arc and draws it from a fixed start angle of -180,
 * sweeping endAngle degrees clockwise. setWidth derives the stroke and the bounding square from
 * the width and the current off, so off must be set first; changing off later moves nothing until
 * setWidth runs again.
 */
package com.drararia.klikr.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class OutsideCycle {
    private int strokeWidth;
    private int width;
    private int off;
    /**
     * the circle outside
     */
    private Paint paintOut = new Paint();
    private RectF rectF;
    private float startAngle;
    private float endAngle;

    public int getOff() {
        return off;
    }

    public void setOff(int off) {
        this.off = off;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Stores the value only; the paint's stroke is unchanged, and the next setWidth overwrites it.
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
        // Example width 600: stroke 20 and a rectangle from 10 + off to 590 - off, inset by half
        // the stroke so the stroke stays inside the width.
        strokeWidth = width / 30;
        paintOut.setStrokeWidth(strokeWidth);
        int all = width - strokeWidth/2-off;
        rectF.set(strokeWidth/2+off, strokeWidth/2+off,  all, all);
    }

    public OutsideCycle(){
        paintOut.setAntiAlias(true);
        paintOut.setColor(0xff7dcfff);
        paintOut.setStyle(Paint.Style.STROKE);
        rectF = new RectF();
        startAngle = -180;
        endAngle = 0;
    }

    public float getEndAngle() {
        return endAngle;
    }

    public void addEndAngle(float endAngle) {
        this.endAngle += endAngle;

    }

    public void setEndAngle(float endAngle) {
        this.endAngle = endAngle;
    }

    public void draw(Canvas canvas){
        // With useCenter false, only the curve is drawn, not a pie wedge.
        canvas.drawArc(rectF, startAngle, endAngle, false, paintOut);
    }
}
