/*
 * Turns a decoded SVG into a PictureDrawable by recording it into an android Picture. SvgModule
 * registers it as the step that runs after SvgDecoder.
 */
package bo.oei.lenguas.lenguas.helpers.svg;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.caverock.androidsvg.SVG;

class SvgDrawableTranscoder implements ResourceTranscoder<SVG, PictureDrawable> {

    @Override
    public Resource<PictureDrawable> transcode(Resource<SVG> toTranscode,
                                                     Options options) {
        SVG svg = toTranscode.get();
        // No size is passed here, so the request options have no effect on rendering.
        Picture picture = svg.renderToPicture();
        PictureDrawable drawable = new PictureDrawable(picture);
        return new SimpleResource<>(drawable);
    }

}
