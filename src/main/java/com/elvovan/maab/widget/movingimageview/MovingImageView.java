/*
 * Image that slowly pans back and forth across its view (Settings shows it while a motion-mode
 * interval is active). The image is scaled to cover the view with some overhang, and
 * getMovingAnimator() moves it along the side that overhangs most.
 */
package com.elvovan.maab.widget.movingimageview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.elvovan.maab.R;

public class MovingImageView extends AppCompatImageView {

    private final boolean mLoadOnCreate;
    private final float mMaxRelativeSize;
    private final float mMinRelativeOffset;
    private final float mSpeed;
    private final ValueAnimator mAnimator;

    private final Matrix mMatrix = new Matrix();
    private float mScale;
    private boolean mHorizontal;

    public MovingImageView(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.movingImageViewStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MovingImageView,
                R.attr.movingImageViewStyle, 0);
        mLoadOnCreate = a.getBoolean(R.styleable.MovingImageView_miv_load_on_create, true);
        mMaxRelativeSize = a.getFloat(R.styleable.MovingImageView_miv_max_relative_size, 3f);
        mMinRelativeOffset = a.getFloat(R.styleable.MovingImageView_miv_min_relative_offset, 0.2f);
        int repetitions = a.getInt(R.styleable.MovingImageView_miv_repetitions, -1);
        // dp per second -> pixels per second
        mSpeed = a.getFloat(R.styleable.MovingImageView_miv_speed, 50f)
                * getResources().getDisplayMetrics().density;
        int startDelay = a.getInt(R.styleable.MovingImageView_miv_start_delay, 0);
        a.recycle();

        setScaleType(ScaleType.MATRIX);

        mAnimator = ValueAnimator.ofFloat(0f, 0f);
        mAnimator.setRepeatCount(repetitions < 0 ? ValueAnimator.INFINITE : repetitions);
        mAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mAnimator.setStartDelay(startDelay);
        mAnimator.addUpdateListener(animation -> applyOffset((float) animation.getAnimatedValue()));
    }

    /**
     * The animator that pans the image; start() and cancel() run and stop it. Started before the
     * view has its size, it begins moving once the size is known.
     */
    public ValueAnimator getMovingAnimator() {
        return mAnimator;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Drawable drawable = getDrawable();
        if (drawable == null || w == 0 || h == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();

        // Cover the view, then grow until one side overhangs by the minimum offset, but never
        // past the maximum relative size.
        float scale = Math.max(w / dw, h / dh);
        float neededScale = Math.min((w * (1 + mMinRelativeOffset)) / dw,
                (h * (1 + mMinRelativeOffset)) / dh);
        scale = Math.max(scale, neededScale);
        scale = Math.min(scale, Math.min((w * mMaxRelativeSize) / dw, (h * mMaxRelativeSize) / dh));
        // Covering the view wins over the maximum size.
        scale = Math.max(scale, Math.max(w / dw, h / dh));
        mScale = scale;

        float overhangX = dw * scale - w;
        float overhangY = dh * scale - h;
        mHorizontal = overhangX >= overhangY;
        float distance = mHorizontal ? overhangX : overhangY;

        boolean running = mAnimator.isStarted();
        mAnimator.cancel();
        mAnimator.setFloatValues(0f, -distance);
        mAnimator.setDuration(Math.max(1L, (long) (distance / mSpeed * 1000)));
        applyOffset(0f);
        if (running || (mLoadOnCreate && oldw == 0 && oldh == 0)) {
            mAnimator.start();
        }
    }

    private void applyOffset(float offset) {
        mMatrix.setScale(mScale, mScale);
        if (mHorizontal) {
            mMatrix.postTranslate(offset, 0);
        } else {
            mMatrix.postTranslate(0, offset);
        }
        setImageMatrix(mMatrix);
    }
}
