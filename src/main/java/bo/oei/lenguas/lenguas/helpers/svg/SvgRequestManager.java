/*
 * Glide request manager that keeps requests typed with the SVG helpers: builders come out as
 * SvgRequestBuilder and stored options as SvgRequestOptions, so chained calls keep the subclass
 * types. The casts in asBitmap, asDrawable and load succeed as long as those base methods create
 * their builder through as(Class).
 */
package bo.oei.lenguas.lenguas.helpers.svg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class SvgRequestManager extends RequestManager {

    public SvgRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    // Options that are not SvgRequestOptions are wrapped so builders keep the typed options.
    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        if (requestOptions instanceof SvgRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            // Plain options are copied into a new SvgRequestOptions through apply, so the stored
            // object always has the typed class.
            super.setRequestOptions(new SvgRequestOptions().apply(requestOptions));
        }
    }

    /**
     * Every call returns a new builder. Calls to the base as(Class) also land here through the
     * override.
     */
    public <ResourceType> SvgRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new SvgRequestBuilder<>(glide, this, resourceClass, context);
    }

    public SvgRequestBuilder<Bitmap> asBitmap() {
        return (SvgRequestBuilder<Bitmap>) super.asBitmap();
    }

    public SvgRequestBuilder<Drawable> asDrawable() {
        return (SvgRequestBuilder<Drawable>) super.asDrawable();
    }

    public SvgRequestBuilder<Drawable> load(String url) {
        // The base load(String) builds through asDrawable, which is why the result is cast to a
        // Drawable builder.
        return (SvgRequestBuilder<Drawable>) super.load(url);
    }

}
