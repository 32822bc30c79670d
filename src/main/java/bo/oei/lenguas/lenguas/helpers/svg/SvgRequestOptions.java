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
    public RequestOptions b(float sizeMultiplier) {
        return sizeMultiplier(sizeMultiplier);
    }

    @Override
    public RequestOptions b(int width, int height) {
        return override(width, height);
    }

    @Override
    public RequestOptions b(RequestOptions options) {
        return apply(options);
    }

    @Override
    public RequestOptions b(Priority priority) {
        return priority(priority);
    }

    @Override
    public RequestOptions b(DownsampleStrategy strategy) {
        return downsample(strategy);
    }

    @Override
    public RequestOptions b(DiskCacheStrategy strategy) {
        return diskCacheStrategy(strategy);
    }

    @Override
    public RequestOptions b(Key signature) {
        return signature(signature);
    }

    @Override
    public RequestOptions b(Option option, Object value) {
        return set(option, value);
    }

    @Override
    public RequestOptions b(Transformation transformation) {
        return transform(transformation);
    }

    @Override
    public RequestOptions b(Class resourceClass) {
        return decode(resourceClass);
    }

    @Override
    public RequestOptions c(int value) {
        return secondIntOption(value);
    }

    @Override
    public RequestOptions c(boolean flag) {
        return secondFlag(flag);
    }

    /**
     * This does not use Object.clone. It copies through super.l(), the same path as l(), so both
     * return the same kind of copy.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return cloneOptions();
    }

    @Override
    public RequestOptions d(int value) {
        return firstIntOption(value);
    }

    @Override
    public RequestOptions d(boolean flag) {
        return firstFlag(flag);
    }

    @Override
    public RequestOptions g() {
        return fifthPreset();
    }

    @Override
    public RequestOptions h() {
        return fourthPreset();
    }

    @Override
    public RequestOptions i() {
        return thirdPreset();
    }

    @Override
    public RequestOptions j() {
        return secondPreset();
    }

    @Override
    public RequestOptions k() {
        return firstPreset();
    }

    @Override
    public RequestOptions l() {
        return cloneOptions();
    }

    /**
     * Named methods must call super, never the overridden letter method. Otherwise the override
     * and the named method would call each other until the stack overflows.
     */
    public final SvgRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (SvgRequestOptions) super.b(sizeMultiplier);
    }

    public final SvgRequestOptions firstFlag(boolean flag) {
        return (SvgRequestOptions) super.d(flag);
    }

    public final SvgRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (SvgRequestOptions) super.b(strategy);
    }

    public final SvgRequestOptions priority(Priority priority) {
        return (SvgRequestOptions) super.b(priority);
    }

    public final SvgRequestOptions firstIntOption(int value) {
        return (SvgRequestOptions) super.d(value);
    }

    public final SvgRequestOptions secondIntOption(int value) {
        return (SvgRequestOptions) super.c(value);
    }

    public final SvgRequestOptions secondFlag(boolean flag) {
        return (SvgRequestOptions) super.c(flag);
    }

    public final SvgRequestOptions override(int width, int height) {
        return (SvgRequestOptions) super.b(width, height);
    }

    public final SvgRequestOptions signature(Key signature) {
        return (SvgRequestOptions) super.b(signature);
    }

    public final SvgRequestOptions cloneOptions() {
        return (SvgRequestOptions) super.l();
    }

    /**
     * The generic T ties the value type to the option. The raw b(Option, Object) override passes
     * values through unchecked.
     */
    public final <T> SvgRequestOptions set(Option<T> option, T value) {
        return (SvgRequestOptions) super.b(option, value);
    }

    public final SvgRequestOptions decode(Class<?> resourceClass) {
        return (SvgRequestOptions) super.b(resourceClass);
    }

    public final SvgRequestOptions downsample(DownsampleStrategy strategy) {
        return (SvgRequestOptions) super.b(strategy);
    }

    /**
     * Preset names run in reverse letter order: firstPreset uses k and fifthPreset uses g. Keep
     * each override paired with the same base letter.
     */
    public final SvgRequestOptions firstPreset() {
        return (SvgRequestOptions) super.k();
    }

    public final SvgRequestOptions secondPreset() {
        return (SvgRequestOptions) super.j();
    }

    public final SvgRequestOptions thirdPreset() {
        return (SvgRequestOptions) super.i();
    }

    public final SvgRequestOptions transform(Transformation<Bitmap> transformation) {
        return (SvgRequestOptions) super.b(transformation);
    }

    public final SvgRequestOptions apply(RequestOptions options) {
        return (SvgRequestOptions) super.b(options);
    }

    public final SvgRequestOptions fourthPreset() {
        return (SvgRequestOptions) super.h();
    }

    public final SvgRequestOptions fifthPreset() {
        return (SvgRequestOptions) super.g();
    }

}
