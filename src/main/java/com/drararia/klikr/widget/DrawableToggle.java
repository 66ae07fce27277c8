/*
 * Sizes the top compound drawable of a ToggleButton to a percentage of the screen width taken from
 * DrawableRadioButton attributes, then reapplies the drawables and makes the button clickable.
 * Only the two- and three-argument constructors do this; the one-argument constructor keeps the
 * defaults.
 */
package com.drararia.klikr.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.drararia.klikr.R;
import com.drararia.klikr.utils.PreferenceUtils;

/**
 * <p>
 *     顶部图片大小按屏幕宽度比例设置的toggleBtn
 * </p>
 *
 */

public class DrawableToggle extends ToggleButton {
    private int width;

    public DrawableToggle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public DrawableToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DrawableToggle(Context context) {
        super(context);
    }

    private void init(Context context, AttributeSet attrs){

        width = PreferenceUtils.getScreenWidth(context);
        // Attribute indexes 0 and 1 hold width and height. They are read as dimension pixel sizes
        // but used as percentage numbers, with -1 meaning absent.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DrawableRadioButton);
        // width相对于屏幕width的百分比
        int widthPx = ta.getDimensionPixelSize(0, -1);

        // height相对于屏幕width的百分比
        int heightPx = ta.getDimensionPixelSize(1, -1);

        if (widthPx != -1) {
            // Example: a screen width of 1080 and a value of 20 give 216 px.
            widthPx = width * widthPx / 100;
        }
        if (heightPx != -1) {
            heightPx = width * heightPx / 100;
        }

        Drawable[] drawables = this.getCompoundDrawables();
        Drawable drawable = null;
        for (int i = 0; i < drawables.length; i++) {
            if (drawables != null) {
                // Index 1 is the top drawable.
                drawable = drawables[1];
                break;
            }
        }
        // Bounds are set only when both sizes are present; setCompoundDrawables then uses the
        // drawable's own bounds.
        if (null != drawable && widthPx != -1 && heightPx != -1) {
            drawable.setBounds(0, 0, widthPx, heightPx);
        }
        this.setCompoundDrawables(drawables[0], drawables[1], drawables[2],
                drawables[3]);
        ta.recycle();
        this.setClickable(true);

    }
}
