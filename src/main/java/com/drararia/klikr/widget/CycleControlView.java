/*
 * Draws a circular dial with a faint inner ring, an outer arc from OutsideCycle that starts at the
 * left and sweeps clockwise, MIN and MAX labels at the two ends and a centred title. Dragging
 * around the centre grows or shrinks the arc between 0 and 180 degrees. onLayout derives every
 * size from the width, and onTouchEvent turns finger motion into steps of unit = 360/28 degrees.
 * Each change is reported to the ProgressLisnter as whole steps plus 16, during the drag and again
 * on release, and setProgress maps such a value back to an angle. Touches that start above the Y
 * line are left to the parent.
 */
package com.drararia.klikr.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drararia.klikr.R;

/**
 * <p>
 *  a control for thermometer
 * </p>
 */
public class CycleControlView extends View {
    private int strokeWidth;
    private int width;
    private Paint mPaint;
    private int off;
    private Paint mTextPaint;
    private int cX;
    private int cY;
    private OutsideCycle outsideCycle;

    private int startX;
    private int startY;
    private int tempSX;
    private int tempSY;
    /**
     * Whole 90-degree finger swings counted since the reference point was last reset; tempCycles
     * holds the fraction of the current swing.
     */
    private float cycles;
    private float tempCycles;
    private boolean clockwise;
    private boolean preClockwise;
    /**
     * Arc angle at the start of the gesture or at the last direction change; each new angle is an
     * offset from it.
     */
    private float tempAngle;
    private float unit;
    private int fontWidth;
    private String MAX = null;
    private String MIN = null;
    private String TEMPERATURE = "";
    private int fontHeight;
    private ProgressLisnter progressLisnter;
    /**
     * Vertical threshold set in onLayout; a gesture whose start point lies above it is not treated
     * as a drag.
     */
    private int Y;
    /**
     * When false, touches get the default View handling and the arc does not change.
     */
    private boolean enable;

    public void setProgressLisnter(ProgressLisnter progressLisnter) {
        this.progressLisnter = progressLisnter;
    }

    public interface ProgressLisnter{
        void progress(int progress);
        void finish(int progress);
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public CycleControlView(Context context) {
        super(context);
        init(context);
    }

    public CycleControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CycleControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void  init(Context context) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(0x66ffffff);
        mPaint.setStyle(Paint.Style.STROKE);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(0xffffffff);
        outsideCycle = new OutsideCycle();
        // 360/28 is about 12.86 degrees per step, so the full 180-degree sweep is about 14 steps.
        unit = 360.0f/28;

        TEMPERATURE = context.getString(R.string.device_ac_temp);
        MIN = getResources().getString(R.string.device_ac_min);
        MAX = getResources().getString(R.string.device_ac_max);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inner ring radius: half the width minus its own stroke, the gap, half the outer stroke
        // and the outer inset, so the ring sits inside the arc.
        int len = width / 2 - strokeWidth - off - outsideCycle.getStrokeWidth()/2 - outsideCycle.getOff();
        canvas.drawCircle(cX, cY, len, mPaint);
        outsideCycle.draw(canvas);
        canvas.drawText(MIN, 0, width/2+fontHeight, mTextPaint);
        canvas.drawText(MAX, width - fontWidth, width/2+fontHeight, mTextPaint);
        canvas.drawText(TEMPERATURE, (width-getTextLength(TEMPERATURE))/2, width / 2 , mTextPaint);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Sizes are recomputed only when the bounds changed. Example width 600: strokeWidth 5,
        // text size 40, off 24, and the outer arc stroke 20.
        if(changed){
            width = getWidth();
            strokeWidth = width / 120;
            mPaint.setStrokeWidth(strokeWidth);
            mTextPaint.setTextSize(width / 15);
            off = width / 25;
            fontWidth = (int)getTextLength(MAX);
            // setOff must come before setWidth, because setWidth uses off to build the arc
            // rectangle; the inset leaves room for the side labels.
            outsideCycle.setOff(fontWidth - off-strokeWidth);
            outsideCycle.setWidth(width);
            fontHeight = getFontHeight();
            cX = width/ 2;
            cY = width / 2;
            Y = (fontWidth - off- strokeWidth) + width / 30;

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!enable){
            return    super.onTouchEvent(event);
        }
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                startX = (int)event.getX();
                startY = (int)event.getY();
                tempSX = startX;
                tempSY = startY;
                cycles = 0;
                tempAngle = outsideCycle.getEndAngle();
                // For a start point above Y the parent may intercept, and UP and MOVE repeat the
                // same test and return early.
                if(startY < Y){
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return true;
                }
                // Otherwise the parent is barred from intercepting, so the drag is not taken over
                // as a scroll.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if(startY < Y){
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return true;
                }
                if(progressLisnter != null){
                    // Example: an end angle of 100 gives (int)(100 / 12.86) = 7 steps, reported as
                    // 23.
                    int end = (int)(outsideCycle.getEndAngle() / unit);
                    progressLisnter.finish(end+16);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(startY < Y){
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return true;
                }
                int tempX = (int)event.getX();
                int tempY = (int)event.getY();
                // a is the chord from the reference point to the finger, while b and c are their
                // distances from the centre; the law of cosines then gives the angle at the centre
                // between the two points.
                int a = calcaulateLength(tempX-startX, tempY-startY);
                int b = calcaulateLength(tempX-cX, tempY-cY);
                int c = calcaulateLength(startX-cX, startY-cY);
                double degree = calculateDegree(a,b,c);
                // Under 90 degrees the swing counts as a fraction, e.g. 45 degrees gives 0.5. At
                // 90 or more a whole count is added and the reference moves to the finger, so each
                // 90 degrees of finger travel moves the arc by one unit.
                if(degree < 90){
                    tempCycles = (float)(degree / 90);
                }
                if(degree >= 90){
                    cycles += 1;
                    tempCycles = 0;
                    startX = tempX;
                    startY = tempY;
                }

                // When the direction flips, the counts are cleared and tempAngle is rebased to the
                // current arc, so the arc continues from where it is instead of jumping.
                clockwise = isClockwise(startX, startY, tempX, tempY);
                if(clockwise){
                    if(clockwise != preClockwise){
                        preClockwise = clockwise;
                        tempCycles = 0;
                        cycles = 0;
                        tempAngle = outsideCycle.getEndAngle();
                    }
                }else {
                    if(clockwise != preClockwise){
                        preClockwise = clockwise;
                        tempCycles = 0;
                        cycles = 0;
                        tempAngle = outsideCycle.getEndAngle();
                    }

                }
                float tempA = 0;
                if(clockwise){
                    // Clockwise motion adds steps, clamped at 180; counter-clockwise motion
                    // subtracts them and is clamped at 0.
                    tempA = tempAngle + unit * (tempCycles + cycles);
                    if(tempA <= 180){
                        outsideCycle.setEndAngle(tempA);
                        invalidate();
                    }else{
                        outsideCycle.setEndAngle(180);
                        invalidate();
                    }
                }else{
                    tempA = tempAngle + (-unit) * (tempCycles + cycles);
                    if(tempA >= 0){
                        outsideCycle.setEndAngle(tempA);
                        invalidate();
                    }else{
                        outsideCycle.setEndAngle(0);
                        invalidate();
                    }
                }
                int progress = (int)(outsideCycle.getEndAngle() / unit);
                if(progressLisnter != null){
                    progressLisnter.progress(progress + 16);
                }
                break;
            default:break;
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Always returns true, so this view claims every event whatever super returned.
        super.dispatchTouchEvent(event);
        return true;
    }

    public void setProgress(int temp){
        // Inverse of the reported value: 23 gives 7 * 12.86, about 90 degrees.
        outsideCycle.setEndAngle((temp-16) * unit);
        invalidate();
    }

    /**
     * check if the second point is clockwise by first point;
     * <notice> first point and second point must be adjacent
     */
    private boolean isClockwise(int sX, int sY, int eX, int eY){
        // Sorts both points into quadrants around (width/2, width/2) and judges the direction only
        // for a move within one quadrant or into the next quadrant clockwise. Every other pair
        // returns false, which the caller treats as counter-clockwise. Example: from top-left into
        // top-right is clockwise when eX >= sX.
        if(sX <= width/2 && sY <= width/2){            //left-top
            if(eX <= width/2 && eY <= width/2){        //left-top
                return sY - eY >= 0;
            }else if(eX >= width/2 && eY <= width/2){  // right-top
                return sX - eX > 0 ? false : true;
            }

        }
        if(sX >= width/2 && sY <= width/2){  // right-top
            if(eX >= width/2 && eY <= width/2){  // right-top
                return sX - eX > 0 ? false : true;
            }else if(eX >= width/2 && eY >= width/2){ // right-bottom
                return sY - eY > 0 ? false : true;
            }
        }
        if(sX >= width/2 && sY >= width/2){ // right-bottom
            if(eX >= width/2 && eY >= width/2) { // right-bottom
                return sY - eY > 0 ? false : true;
            }else if(eX <= width/2 && eY >= width/2){  // left-bottom
                return sX - eX < 0 ? false : true;
            }
        }
        if(sX <= width/2 && sY >= width/2){ // left-bottom
            if(eX <= width/2 && eY >= width/2){     // left-bottom
                return sX - eX < 0 ? false : true;
            }else if(eX <= width/2 && eY <= width/2){  // left-top
                return sY - eY < 0 ? false : true;
            }
        }
        return false;
    }

    public float calculateTan(float x, float y){
        // When x equals cX the float division gives an infinite or NaN value rather than throwing.
        float temp = (float)(y - cY)/(x - cX);
        return temp;
    }
    // law of cosines: a^2 = b^2 + c^2 - 2*b*c*cos(x), x is the angle opposite a
    private double calculateDegree(int a, int b, int c){
        // Rounded integer lengths can push cos slightly outside [-1, 1], and a zero b or c divides
        // by zero. Math.acos then yields NaN, which fails both degree tests in onTouchEvent, so
        // the counts stay as they were.
        double cos = (double)(b*b+c*c-a*a) / (2.0*b*c);
        double acos = Math.acos(cos);
        return Math.toDegrees(acos);
    }

    private int calcaulateLength(int x, int y){
        int powSum = x*x + y*y;
        return (int)Math.sqrt(powSum);

    }

    /**
     * <p>
     *     get text width
     * </p>
     */
    private float getTextLength(String displayText){
        return mTextPaint.measureText(displayText);
    }

    /**
     * <p>
     *     get the text  height
     * </p>
     */
    public int getFontHeight()
    {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Height from the top of the tallest glyph to the descent, rounded up, plus 2 pixels.
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }
}
