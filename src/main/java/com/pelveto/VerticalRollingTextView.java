/*
 * Rolls a list of texts upward in one line. run() posts the roll runnable, which animates progress
 * from 0 to 1 over duration ms. onDraw lifts the current text by that fraction of the view height
 * and draws the next one below it. When the animation ends, current advances and the next roll is
 * posted after animInterval. Detaching cancels both the pending roll and the animation, and
 * attaching posts the roll again while running.
 */
package com.pelveto;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A one-line notice that rolls its texts upwards, one after another: each text stays animInterval
 * ms, then the next one slides in from below over duration ms; after the last comes the first. The
 * text size, colour, duration and animInterval come from its attributes. A tap reports the index
 * of the text shown.
 */
public class VerticalRollingTextView extends View {

    public interface OnItemClickListener {
        void onItemClick(VerticalRollingTextView view, int index);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int duration;
    private int animInterval;
    private DataSetAdapter<?> adapter;
    /**
     * Index of the text at rest; it changes only when a roll ends, so a tap mid-roll reports the
     * outgoing text.
     */
    private int current;
    /** How far the roll to the next text has gone, 0 to 1. */
    private float progress;
    /**
     * Only run() sets it and it stays set through detach, so reattaching resumes the loop.
     */
    private boolean running;
    private ValueAnimator animator;
    private OnItemClickListener listener;

    private final Runnable roll = new Runnable() {
        @Override
        public void run() {
            // With no adapter or fewer than two texts there is nothing to roll to, so the chain
            // stops here without posting itself again.
            if (!running || adapter == null || adapter.getCount() < 2) {
                return;
            }
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(duration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progress = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Resetting progress together with the advance leaves the new text where the
                    // roll left it; for three texts current 2 becomes (2 + 1) % 3 = 0, wrapping to
                    // the first.
                    progress = 0f;
                    current = (current + 1) % adapter.getCount();
                    invalidate();
                    // Posting itself after animInterval closes the loop: pause, roll, repeat.
                    postDelayed(roll, animInterval);
                }
            });
            animator.start();
        }
    };

    public VerticalRollingTextView(Context context) {
        this(context, null);
    }

    public VerticalRollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Unset attributes fall back to 14sp black text, a 1000 ms roll and a 3000 ms pause.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerticalRollingTextView);
        paint.setTextSize(a.getDimension(R.styleable.VerticalRollingTextView_android_textSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics())));
        paint.setColor(a.getColor(R.styleable.VerticalRollingTextView_android_textColor, Color.BLACK));
        duration = a.getInt(R.styleable.VerticalRollingTextView_android_duration, 1000);
        animInterval = a.getInt(R.styleable.VerticalRollingTextView_animInterval, 3000);
        a.recycle();
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && adapter != null && adapter.getCount() > 0) {
                    listener.onItemClick(VerticalRollingTextView.this, current);
                }
            }
        });
    }

    public void setDataSetAdapter(DataSetAdapter<?> adapter) {
        this.adapter = adapter;
        current = 0;
        progress = 0f;
        requestLayout();
        invalidate();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Starts rolling. */
    public void run() {
        // Repeated calls return here, so they post no extra roll chains.
        if (running) {
            return;
        }
        running = true;
        postDelayed(roll, animInterval);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps a reattach from leaving two pending rolls.
        if (running) {
            removeCallbacks(roll);
            postDelayed(roll, animInterval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Running stays true, so the next attach resumes the loop.
        removeCallbacks(roll);
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // One text line tall: descent minus ascent rounded up, plus vertical padding.
        int height = (int) Math.ceil(fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        int height = getHeight();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so (height - descent - ascent) / 2 centres the line, and subtracting
        // height * progress lifts it. With height 40 and progress 0.5, the current text is 20 px
        // up and the next text, drawn one height lower, is 20 px below centre.
        float baseline = (height - fm.descent - fm.ascent) / 2f - height * progress;
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), height);
        drawLine(canvas, adapter.getText(current), baseline, width);
        if (progress > 0f) {
            drawLine(canvas, adapter.getText((current + 1) % adapter.getCount()), baseline + height, width);
        }
        canvas.restore();
    }

    private void drawLine(Canvas canvas, String text, float baseline, int width) {
        // Each text is cut to the width inside the padding with an ellipsis at the end; a null
        // text draws as empty.
        CharSequence shown = TextUtils.ellipsize(text == null ? "" : text, new android.text.TextPaint(paint),
                Math.max(0, width), TextUtils.TruncateAt.END);
        canvas.drawText(shown, 0, shown.length(), getPaddingLeft(), baseline, paint);
    }
}
