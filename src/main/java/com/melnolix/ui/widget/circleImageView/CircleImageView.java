/*
 * Replaces ImageView's own drawing. onDraw fits a circle into the padded content box and fills it
 * either with the drawable through a bitmap shader or with light gray, then paints the chosen mask
 * on top. getBitmap caches the bitmap and its shader for each drawable instance, turning
 * non-bitmap drawables into a bitmap at their intrinsic or view size. The two mask setters store a
 * state and invalidate; once set, a mask stays until the other setter replaces it, as nothing here
 * returns to MASK_NONE.
 */
package com.melnolix.ui.widget.circleImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melnolix.R;

/**
 * ImageView that draws its drawable center-cropped inside a circle. With no drawable it draws a
 * light-gray filled circle so an empty slot still shows. An optional mask marks a student avatar
 * as pending review (orange overlay with a ring) or reviewed (light white overlay).
 */
public class CircleImageView extends ImageView {

    /**
     * Mask states picked by the two public setters; MASK_NONE is the starting state.
     */
    private static final int MASK_NONE = 0;
    private static final int MASK_PENDING_REVIEW = 1;
    private static final int MASK_LIGHT = 2;

    /**
     * These paints are reused on every draw. One holds the bitmap shader, one the solid fills (the
     * gray placeholder and both overlays), and one the ring stroke.
     */
    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mShaderMatrix = new Matrix();
    /**
     * The drawable that mBitmap and the shader were built from, compared by identity to decide
     * when to rebuild them.
     */
    private Drawable mShaderDrawable;
    private Bitmap mBitmap;
    private int mMask = MASK_NONE;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The ring paint only strokes; its color and width are set on each draw.
        mRingPaint.setStyle(Paint.Style.STROKE);
    }

    /** Marks the avatar of a student who has not been reviewed yet. */
    public void onDrawPendingReviewMask() {
        mMask = MASK_PENDING_REVIEW;
        invalidate();
    }

    /** Marks the avatar of a student who has already been reviewed. */
    public void onDrawLightMask() {
        mMask = MASK_LIGHT;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int w = getWidth() - left - getPaddingRight();
        int h = getHeight() - top - getPaddingBottom();
        // Nothing is drawn when padding leaves no room.
        if (w <= 0 || h <= 0) {
            return;
        }
        float cx = left + w / 2f;
        float cy = top + h / 2f;
        // The radius comes from the smaller side. For example, 100x80 of content gives a circle of
        // radius 40 centered in the box.
        float radius = Math.min(w, h) / 2f;

        Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            mFillPaint.setColor(ContextCompat.getColor(getContext(), R.color.haha_gray_light));
            canvas.drawCircle(cx, cy, radius, mFillPaint);
        } else {
            // center-crop the bitmap onto the circle's bounding square
            float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
            // The larger ratio makes the bitmap's shorter side cover the diameter. With radius 40
            // and a 200x100 bitmap, scale is max(0.4, 0.8) = 0.8, giving 160x80. The translate
            // then centers it, cropping 40 px from each side.
            mShaderMatrix.setScale(scale, scale);
            mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f,
                    cy - bitmap.getHeight() * scale / 2f);
            // The shader is present here because getBitmap sets one whenever it returns a non-null
            // bitmap.
            mBitmapPaint.getShader().setLocalMatrix(mShaderMatrix);
            canvas.drawCircle(cx, cy, radius, mBitmapPaint);
        }

        if (mMask == MASK_PENDING_REVIEW) {
            int orange = ContextCompat.getColor(getContext(), R.color.app_theme_color);
            // The ring width grows with the avatar at radius/12 but never drops below 2 px; radius
            // 40 gives about 3.33 px.
            float ring = Math.max(2f, radius / 12f);
            // Keeps the theme color's RGB and sets alpha to 0x80, about half opaque, so the avatar
            // still shows through.
            mFillPaint.setColor((orange & 0x00FFFFFF) | 0x80000000);
            canvas.drawCircle(cx, cy, radius, mFillPaint);
            mRingPaint.setColor(orange);
            mRingPaint.setStrokeWidth(ring);
            // A stroke is centered on its path, so pulling the radius in by half the width keeps
            // the ring inside the circle's edge.
            canvas.drawCircle(cx, cy, radius - ring / 2f, mRingPaint);
        } else if (mMask == MASK_LIGHT) {
            // White at alpha 0x99, which is 60%, washes out a reviewed avatar.
            mFillPaint.setColor(Color.argb(0x99, 0xFF, 0xFF, 0xFF));
            canvas.drawCircle(cx, cy, radius, mFillPaint);
        }
    }

    /** Bitmap of the current drawable, re-rendered only when the drawable changes. */
    private Bitmap getBitmap() {
        Drawable drawable = getDrawable();
        // Any new drawable instance rebuilds the cache, including a change to null. A drawable
        // whose content changes in place keeps the old bitmap.
        if (drawable != mShaderDrawable) {
            mShaderDrawable = drawable;
            mBitmap = toBitmap(drawable);
            mBitmapPaint.setShader(mBitmap == null ? null
                    : new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        return mBitmap;
    }

    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // The drawable's own bitmap is used directly, with no new bitmap drawn.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Falls back to the view's size when the drawable reports no intrinsic size, as a
        // ColorDrawable does with -1.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
        // A null here makes onDraw paint the gray placeholder, for example when the view still has
        // zero size.
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Saves and then restores the drawable's bounds, because ImageView relies on them to lay
        // it out.
        Rect bounds = new Rect(drawable.getBounds());
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        drawable.setBounds(bounds);
        return bitmap;
    }
}
