package bo.oei.lenguas.lenguas.helpers.svg;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Each untyped override forwards to a named method, and that method calls the base method
 * and casts the result back. This keeps chained calls typed as SvgRequestOptions. The cast throws
 * if the base method returns any other RequestOptions type.
 */
public final class SvgRequestOptions extends RequestOptions implements Cloneable {

    // Base option methods forward to the typed variants below.

    @Override
    public RequestOptions error(int value) {
        return typedError(value);
    }

    @Override
    public RequestOptions skipMemoryCache(boolean flag) {
        return typedSkipMemoryCache(flag);
    }

    /**
     * This does not use Object.clone. It copies through super.clone(), the same path as cloneOptions(), so both
     * return the same kind of copy.
     */
    @Override
    public SvgRequestOptions clone() {
        return cloneOptions();
    }

    @Override
    public RequestOptions placeholder(int value) {
        return typedPlaceholder(value);
    }

    @Override
    public RequestOptions useAnimationPool(boolean flag) {
        return typedUseAnimationPool(flag);
    }

    @Override
    public RequestOptions autoClone() {
        return typedAutoClone();
    }

    @Override
    public RequestOptions lock() {
        return typedLock();
    }

    @Override
    public RequestOptions optionalCenterInside() {
        return typedOptionalCenterInside();
    }

    @Override
    public RequestOptions optionalFitCenter() {
        return typedOptionalFitCenter();
    }

    @Override
    public RequestOptions optionalCenterCrop() {
        return typedOptionalCenterCrop();
    }

    /**
     * Named methods must call super, never the untyped override. Otherwise the override
     * and the named method would call each other until the stack overflows.
     */
    public final SvgRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (SvgRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    public final SvgRequestOptions typedUseAnimationPool(boolean flag) {
        return (SvgRequestOptions) super.useAnimationPool(flag);
    }

    public final SvgRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (SvgRequestOptions) super.diskCacheStrategy(strategy);
    }

    public final SvgRequestOptions priority(Priority priority) {
        return (SvgRequestOptions) super.priority(priority);
    }

    public final SvgRequestOptions typedPlaceholder(int value) {
        return (SvgRequestOptions) super.placeholder(value);
    }

    public final SvgRequestOptions typedError(int value) {
        return (SvgRequestOptions) super.error(value);
    }

    public final SvgRequestOptions typedSkipMemoryCache(boolean flag) {
        return (SvgRequestOptions) super.skipMemoryCache(flag);
    }

    public final SvgRequestOptions override(int width, int height) {
        return (SvgRequestOptions) super.override(width, height);
    }

    public final SvgRequestOptions signature(Key signature) {
        return (SvgRequestOptions) super.signature(signature);
    }

    public final SvgRequestOptions cloneOptions() {
        return (SvgRequestOptions) super.clone();
    }

    /**
     * The generic T ties the value type to the option. The raw b(Option, Object) override passes
     * values through unchecked.
     */
    public final <T> SvgRequestOptions set(Option<T> option, T value) {
        return (SvgRequestOptions) super.set(option, value);
    }

    public final SvgRequestOptions decode(Class<?> resourceClass) {
        return (SvgRequestOptions) super.decode(resourceClass);
    }

    public final SvgRequestOptions downsample(DownsampleStrategy strategy) {
        return (SvgRequestOptions) super.downsample(strategy);
    }

    public final SvgRequestOptions typedOptionalCenterCrop() {
        return (SvgRequestOptions) super.optionalCenterCrop();
    }

    public final SvgRequestOptions typedOptionalFitCenter() {
        return (SvgRequestOptions) super.optionalFitCenter();
    }

    public final SvgRequestOptions typedOptionalCenterInside() {
        return (SvgRequestOptions) super.optionalCenterInside();
    }

    public final SvgRequestOptions transform(Transformation<Bitmap> transformation) {
        return (SvgRequestOptions) super.transform(transformation);
    }

    public final SvgRequestOptions apply(RequestOptions options) {
        return (SvgRequestOptions) super.apply(options);
    }

    public final SvgRequestOptions typedLock() {
        return (SvgRequestOptions) super.lock();
    }

    public final SvgRequestOptions typedAutoClone() {
        return (SvgRequestOptions) super.autoClone();
    }

}
