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
 * Each single-letter override forwards to a named method, and that method calls the base method
 * and casts the result back. This keeps chained calls typed as SvgRequestOptions. The cast throws
 * if the base method returns any other RequestOptions type.
 */
public final class SvgRequestOptions extends RequestOptions implements Cloneable {

    // Base option methods forward to the typed variants below.

    @Override
    public RequestOptions error(int value) {
        return secondIntOption(value);
    }

    @Override
    public RequestOptions skipMemoryCache(boolean flag) {
        return secondFlag(flag);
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
        return firstIntOption(value);
    }

    @Override
    public RequestOptions useAnimationPool(boolean flag) {
        return firstFlag(flag);
    }

    @Override
    public RequestOptions autoClone() {
        return fifthPreset();
    }

    @Override
    public RequestOptions lock() {
        return fourthPreset();
    }

    @Override
    public RequestOptions optionalCenterInside() {
        return thirdPreset();
    }

    @Override
    public RequestOptions optionalFitCenter() {
        return secondPreset();
    }

    @Override
    public RequestOptions optionalCenterCrop() {
        return firstPreset();
    }

    /**
     * Named methods must call super, never the overridden letter method. Otherwise the override
     * and the named method would call each other until the stack overflows.
     */
    public final SvgRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (SvgRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    public final SvgRequestOptions firstFlag(boolean flag) {
        return (SvgRequestOptions) super.useAnimationPool(flag);
    }

    public final SvgRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (SvgRequestOptions) super.diskCacheStrategy(strategy);
    }

    public final SvgRequestOptions priority(Priority priority) {
        return (SvgRequestOptions) super.priority(priority);
    }

    public final SvgRequestOptions firstIntOption(int value) {
        return (SvgRequestOptions) super.placeholder(value);
    }

    public final SvgRequestOptions secondIntOption(int value) {
        return (SvgRequestOptions) super.error(value);
    }

    public final SvgRequestOptions secondFlag(boolean flag) {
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

    /**
     * Preset names run in reverse letter order: firstPreset uses k and fifthPreset uses g. Keep
     * each override paired with the same base letter.
     */
    public final SvgRequestOptions firstPreset() {
        return (SvgRequestOptions) super.optionalCenterCrop();
    }

    public final SvgRequestOptions secondPreset() {
        return (SvgRequestOptions) super.optionalFitCenter();
    }

    public final SvgRequestOptions thirdPreset() {
        return (SvgRequestOptions) super.optionalCenterInside();
    }

    public final SvgRequestOptions transform(Transformation<Bitmap> transformation) {
        return (SvgRequestOptions) super.transform(transformation);
    }

    public final SvgRequestOptions apply(RequestOptions options) {
        return (SvgRequestOptions) super.apply(options);
    }

    public final SvgRequestOptions fourthPreset() {
        return (SvgRequestOptions) super.lock();
    }

    public final SvgRequestOptions fifthPreset() {
        return (SvgRequestOptions) super.autoClone();
    }

}
