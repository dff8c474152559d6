// Stand-in for the FancyShowCaseView library (me.toptas.fancyshowcase), used by Tutorial:
// a dimmed overlay over the activity with one clear rounded rect and a custom card view.
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.FrameLayout;

public class FancyShowCaseView extends FrameLayout {

    private static final int BACKDROP_COLOR = 0xB3000000; // black at 70 %

    private final Activity activity;
    private final boolean hasFocusRect;
    private final RectF focusRect = new RectF();
    private final int roundRectRadius;
    private final boolean closeOnTouch;
    private final int customLayout;
    private final OnViewInflateListener inflateListener;

    private final Paint backdropPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path backdropPath = new Path();
    private boolean inflated;

    private FancyShowCaseView(Builder b) {
        super(b.activity);
        activity = b.activity;
        hasFocusRect = b.hasFocusRect;
        if (hasFocusRect) {
            focusRect.set(b.centerX - b.width / 2f, b.centerY - b.height / 2f,
                    b.centerX + b.width / 2f, b.centerY + b.height / 2f);
        }
        roundRectRadius = b.roundRectRadius;
        closeOnTouch = b.closeOnTouch;
        customLayout = b.customLayout;
        inflateListener = b.inflateListener;
        backdropPaint.setColor(BACKDROP_COLOR);
        backdropPaint.setStyle(Paint.Style.FILL);
        setWillNotDraw(false);
    }

    /** Adds the overlay on top of the activity's window; does nothing if it is already shown. */
    public void show() {
        if (getParent() != null) {
            return;
        }
        if (!inflated && customLayout != 0) {
            View card = LayoutInflater.from(activity).inflate(customLayout, this, false);
            addView(card);
            inflated = true;
            if (inflateListener != null) {
                inflateListener.onViewInflated(card);
            }
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Removes the overlay from its parent; does nothing if it is not shown. */
    public void hide() {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The overlay fills the decor view, so its coordinates are window coordinates, the same
        // ones the focus rect is given in.
        backdropPath.reset();
        backdropPath.setFillType(Path.FillType.EVEN_ODD);
        backdropPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (hasFocusRect) {
            backdropPath.addRoundRect(focusRect, roundRectRadius, roundRectRadius, Path.Direction.CW);
        }
        canvas.drawPath(backdropPath, backdropPaint);
    }

    /** Touches that no child handled land on the backdrop and are consumed here. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (closeOnTouch && event.getActionMasked() == MotionEvent.ACTION_UP) {
            hide();
        }
        return true;
    }

    public static class Builder {
        private final Activity activity;
        private boolean hasFocusRect;
        private int centerX, centerY, width, height;
        private int roundRectRadius;
        private boolean closeOnTouch;
        private int customLayout;
        private OnViewInflateListener inflateListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** Accepted for compatibility; the focus area comes from focusRectAtPosition only. */
        public Builder focusOn(View view) {
            return this;
        }

        /** The clear area, given by its centre and size in window coordinates. */
        public Builder focusRectAtPosition(int centerX, int centerY, int width, int height) {
            this.hasFocusRect = true;
            this.centerX = centerX;
            this.centerY = centerY;
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder roundRectRadius(int radius) {
            this.roundRectRadius = radius;
            return this;
        }

        /** Accepted for compatibility; the overlay always covers the whole decor view. */
        public Builder fitSystemWindows(boolean fit) {
            return this;
        }

        public Builder closeOnTouch(boolean closeOnTouch) {
            this.closeOnTouch = closeOnTouch;
            return this;
        }

        /** Accepted for compatibility; hide() removes the overlay without animation. */
        public Builder exitAnimation(Animation animation) {
            return this;
        }

        public Builder customView(int layout, OnViewInflateListener listener) {
            this.customLayout = layout;
            this.inflateListener = listener;
            return this;
        }

        public FancyShowCaseView build() {
            return new FancyShowCaseView(this);
        }
    }
}
