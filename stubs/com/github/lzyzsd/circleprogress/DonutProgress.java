/*
 * Stand-in for com.github.lzyzsd:circleprogress: the version whose members this app calls is not
 * served. A view that draws its progress arc and its text.
 */
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A full ring filled clockwise from the top in proportion to the progress, with a text inside.
 */
public class DonutProgress extends View {
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private float mProgress = 0;
    private int mMax = 100;
    private String mText = "";

    /**
     * The attributes only reach View in this stub, while the library's own view also reads its
     * styled attributes such as colors and sizes from them.
     */
    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.WHITE);
    }

    public void setMax(int max) {
        if (max > 0) {
            mMax = max;
            invalidate();
        }
    }

    public void setProgress(float progress) {
        mProgress = Math.min(progress, mMax);
        invalidate();
    }

    public float getProgress() {
        return mProgress;
    }

    public void setText(String text) {
        mText = text;
        invalidate();
    }

    public String getText() {
        return mText;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        mRingPaint.setStrokeWidth(stroke);
        mBounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        mRingPaint.setColor(Color.argb(90, 255, 255, 255));
        canvas.drawArc(mBounds, 0, 360, false, mRingPaint);
        mRingPaint.setColor(Color.rgb(255, 179, 0));
        canvas.drawArc(mBounds, -90, 360 * mProgress / mMax, false, mRingPaint);
        mTextPaint.setTextSize(getHeight() / 6f);
        canvas.drawText(mText, getWidth() / 2f,
                (getHeight() - mTextPaint.ascent() - mTextPaint.descent()) / 2f, mTextPaint);
    }
}
