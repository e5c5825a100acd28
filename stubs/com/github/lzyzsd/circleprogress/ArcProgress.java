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
 * An open arc of 270 degrees, filled in proportion to the progress, with the value and its
 * suffix in the middle.
 */
public class ArcProgress extends View {
    private static final float ARC_ANGLE = 270f;
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private int mProgress = 0;
    private int mMax = 100;
    private String mSuffixText = "";

    /**
     * The attributes only reach View in this stub, while the library's own view also reads its
     * styled attributes such as colors and sizes from them.
     */
    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.WHITE);
    }

    public void setSuffixText(String suffixText) {
        mSuffixText = suffixText;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = Math.min(progress, mMax);
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setMax(int max) {
        if (max > 0) {
            mMax = max;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        mArcPaint.setStrokeWidth(stroke);
        mBounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        float start = 270f - ARC_ANGLE / 2f;
        mArcPaint.setColor(Color.argb(90, 255, 255, 255));
        canvas.drawArc(mBounds, start, ARC_ANGLE, false, mArcPaint);
        mArcPaint.setColor(Color.WHITE);
        canvas.drawArc(mBounds, start, ARC_ANGLE * mProgress / mMax, false, mArcPaint);
        mTextPaint.setTextSize(getHeight() / 4f);
        canvas.drawText(mProgress + mSuffixText, getWidth() / 2f,
                (getHeight() - mTextPaint.ascent() - mTextPaint.descent()) / 2f, mTextPaint);
    }
}
