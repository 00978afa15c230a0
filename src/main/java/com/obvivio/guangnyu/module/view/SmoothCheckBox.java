/*
 * Keeps the state in checked and the drawn look in progress, which onDraw turns into the alpha of
 * the fill and check mark over a fixed grey outline. setChecked changes the state, jumps progress
 * to its end value and tells the listener; toggle calls it, then animates progress from where it
 * was to that end value over 200 ms.
 */
package com.obvivio.guangnyu.module.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * A round-cornered check box drawn in code: a grey outline when unchecked, a filled box with a
 * white check mark when checked. A click toggles it (also through callOnClick, even when it is
 * not clickable), and the new state is readable at once; the fill fades in or out after a toggle.
 * The listener hears every change, also those made with setChecked.
 */
public class SmoothCheckBox extends View implements Checkable {
    private static final int COLOR_CHECKED = Color.parseColor("#ff1d6c");
    private static final int COLOR_UNCHECKED = Color.parseColor("#c2c2c2");
    private boolean checked;
    /**
     * How far the checked look is shown, from 0 to 1.
     */
    private float progress;
    /**
     * The running fade, if any; setChecked cancels it so an old fade cannot keep changing progress
     * after a new state is set.
     */
    private ValueAnimator animator;
    private OnCheckedChangeListener onCheckedChangeListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set here, so a click listener set later by the host replaces this toggling.
        setOnClickListener(v -> toggle());
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // An unchanged state makes no redraw and no listener call.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        if (animator != null) {
            animator.cancel();
        }
        progress = checked ? 1f : 0f;
        invalidate();
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public void toggle() {
        // Read before setChecked, which moves progress to its end value; e.g. unchecking at 0.4
        // during a fade-in animates from 0.4 down to 0.
        float from = progress;
        setChecked(!checked);
        animator = ValueAnimator.ofFloat(from, progress).setDuration(200);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wished size is 20 dp on each side, e.g. 60 pixels at density 3, unless the parent's
        // spec demands otherwise.
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The box is a square of the smaller content side, centred in the padding; e.g. side 60
        // gives stroke 5 and corner radius 12, and the rect is inset by half the stroke so the
        // outline lies inside the square.
        float side = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float stroke = side / 12;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - side) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - side) / 2;
        rect.set(left + stroke / 2, top + stroke / 2, left + side - stroke / 2, top + side - stroke / 2);
        float radius = side / 5;

        paint.setStrokeWidth(stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(COLOR_UNCHECKED);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // The fill and the check mark share this alpha, e.g. progress 0.5 gives 127.
        int alpha = (int) (255 * progress);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(COLOR_CHECKED);
        paint.setAlpha(alpha);
        // Filling and stroking the same rect covers the grey outline fully once alpha reaches 255.
        canvas.drawRoundRect(rect, radius, radius, paint);

        path.reset();
        // The check mark's three points are fractions of the side, so it scales with the box.
        path.moveTo(left + side * 0.25f, top + side * 0.52f);
        path.lineTo(left + side * 0.43f, top + side * 0.70f);
        path.lineTo(left + side * 0.76f, top + side * 0.35f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha);
        canvas.drawPath(path, paint);
    }
}
