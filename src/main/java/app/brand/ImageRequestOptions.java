package app.brand;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.bitmap.n_2;

/**
 * Each override only narrows the return type to ImageRequestOptions, so chained option calls keep
 * this type. Every body delegates to the superclass and casts the result; the cast throws
 * ClassCastException if the superclass returns an instance of another class.
 */
public final class ImageRequestOptions extends k0.g_2 implements Cloneable {
    @Override
    @CheckResult
    public ImageRequestOptions clone() {
        // The copy comes from super.clone() and must still be an ImageRequestOptions for the cast
        // to succeed.
        return (ImageRequestOptions) super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestOptions a(@NonNull k0.a_2<?> other) {
        // Any k0.a_2 subtype is accepted as the argument, not only this class. Only the result
        // type is narrowed.
        return (ImageRequestOptions) super.a(other);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestOptions c0(@Nullable Drawable drawable) {
        return (ImageRequestOptions) super.c0(drawable);
    }

    @Override
    @NonNull
    public ImageRequestOptions c() {
        return (ImageRequestOptions) super.c();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestOptions d() {
        return (ImageRequestOptions) super.d();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestOptions e() {
        return (ImageRequestOptions) super.e();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestOptions g(@NonNull Class<?> resourceClass) {
        return (ImageRequestOptions) super.g(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestOptions i(@NonNull v.a_2 strategy) {
        return (ImageRequestOptions) super.i(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestOptions j() {
        return (ImageRequestOptions) super.j();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestOptions k(@NonNull n_2 downsampleStrategy) {
        return (ImageRequestOptions) super.k(downsampleStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestOptions m(@DrawableRes int errorId) {
        return (ImageRequestOptions) super.m(errorId);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestOptions n() {
        return (ImageRequestOptions) super.n();
    }

    @NonNull
    @Override
    public ImageRequestOptions S() {
        return (ImageRequestOptions) super.S();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions T() {
        return (ImageRequestOptions) super.T();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions U() {
        return (ImageRequestOptions) super.U();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions V() {
        return (ImageRequestOptions) super.V();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions W() {
        return (ImageRequestOptions) super.W();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions Z(@NonNull t.k_2<Bitmap> transformation) {
        return (ImageRequestOptions) super.Z(transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions a0(int overrideWidth, int overrideHeight) {
        return (ImageRequestOptions) super.a0(overrideWidth, overrideHeight);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions b0(@DrawableRes int drawableRes) {
        return (ImageRequestOptions) super.b0(drawableRes);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions d0(@NonNull com.bumptech.glide.h_2 priority) {
        return (ImageRequestOptions) super.d0(priority);
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> ImageRequestOptions j0(@NonNull t.f<Y> option, @NonNull Y value) {
        return (ImageRequestOptions) super.j0(option, value);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions k0(@NonNull t.e_2 key) {
        return (ImageRequestOptions) super.k0(key);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions l0(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // The annotation limits sizeMultiplier to 0.0 through 1.0 for lint only. This override
        // adds no runtime check.
        return (ImageRequestOptions) super.l0(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions m0(boolean skipMemoryCache) {
        return (ImageRequestOptions) super.m0(skipMemoryCache);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions n0(@Nullable Resources.Theme theme) {
        return (ImageRequestOptions) super.n0(theme);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions q0(@NonNull t.k_2<Bitmap> transformation) {
        return (ImageRequestOptions) super.q0(transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions s0(boolean isTransformationRequired) {
        return (ImageRequestOptions) super.s0(isTransformationRequired);
    }
}
