package bo.oei.lenguas.lenguas.helpers.svg;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

/**
 * The overrides return SvgRequestBuilder, so chains stay typed.
 * Each cast relies on the base method returning this builder type.
 */
public class SvgRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    // Base builder methods forward to the typed variants below.

    @Override
    public SvgRequestBuilder<TranscodeType> clone() {
        return cloneBuilder();
    }

    /**
     * Package-private: only code in this package, such as SvgRequestManager.as, can create these
     * builders.
     */
    SvgRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    public SvgRequestBuilder<TranscodeType> apply(RequestOptions requestOptions) {
        return (SvgRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    public SvgRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        return (SvgRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    public SvgRequestBuilder<TranscodeType> load(Object model) {
        return (SvgRequestBuilder<TranscodeType>) super.load(model);
    }

    public SvgRequestBuilder<TranscodeType> load(String uri) {
        return (SvgRequestBuilder<TranscodeType>) super.load(uri);
    }

    public SvgRequestBuilder<TranscodeType> load(Uri uri) {
        return (SvgRequestBuilder<TranscodeType>) super.load(uri);
    }

    /**
     * clone() and cloneBuilder() both copy through super.clone(), so the copy keeps the subclass type only if the
     * base copy does.
     */
    public SvgRequestBuilder<TranscodeType> cloneBuilder() {
        return (SvgRequestBuilder<TranscodeType>) super.clone();
    }

}
