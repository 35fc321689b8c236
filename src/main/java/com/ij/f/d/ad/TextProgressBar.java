package com.ij.f.d.ad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar that draws a label centred on itself: over the filled part in one
 * colour, over the rest in another.
 */
public class TextProgressBar extends ProgressBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private int filledTextColor;
    private int textColor;

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressText(String text, int progress) {
        this.text = text;
        setProgress(progress);
        invalidate();
    }

    public void setTextDimen(int px) {
        paint.setTextSize(px);
    }

    public void setTextColor(int color) {
        textColor = color;
        filledTextColor = color;
    }

    public void setTextColors(int filledColor, int color) {
        filledTextColor = filledColor;
        textColor = color;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        float x = (getWidth() - bounds.width()) / 2f;
        float y = (getHeight() + bounds.height()) / 2f;
        int split = getMax() == 0 ? 0 : getWidth() * getProgress() / getMax();
        canvas.save();
        canvas.clipRect(0, 0, split, getHeight());
        paint.setColor(filledTextColor);
        canvas.drawText(text, x, y, paint);
        canvas.restore();
        canvas.save();
        canvas.clipRect(split, 0, getWidth(), getHeight());
        paint.setColor(textColor);
        canvas.drawText(text, x, y, paint);
        canvas.restore();
    }
}
