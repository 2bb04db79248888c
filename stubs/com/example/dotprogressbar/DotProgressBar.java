/* Stand-in for the DotProgressBar library (not served here): a row of dots that light up in turn. See README. */
package com.example.dotprogressbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DotProgressBar extends View {
    private static final int DOTS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private int activeDot;

    public DotProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Lights the dots one after the other until the view is detached. */
    public void startAnimation() {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(0, DOTS);
        animator.setDuration(900);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            int dot = Math.min(DOTS - 1, (int) animation.getAnimatedValue());
            if (dot != activeDot) {
                activeDot = dot;
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / (float) DOTS;
        float radius = Math.min(step, getHeight()) / 4f;
        for (int i = 0; i < DOTS; i++) {
            paint.setColor(i == activeDot ? 0xFFFF6D00 : 0xFFFFFFFF);
            canvas.drawCircle(step * (i + 0.5f), getHeight() / 2f, i == activeDot ? radius * 1.4f : radius, paint);
        }
    }
}
