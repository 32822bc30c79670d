/*
 * Parses an SVG document from a byte stream into a Glide resource. SvgModule routes InputStream
 * sources here, and SvgDrawableTranscoder turns the result into a PictureDrawable.
 */
package bo.oei.lenguas.lenguas.helpers.svg;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

class SvgDecoder implements ResourceDecoder<InputStream, SVG> {

    @Override
    public Resource<SVG> decode(InputStream stream,
                                        int width,
                                        int height,
                                        Options options)
            throws IOException {
        // Parse failures are rethrown as IOException, the checked type the decode signature
        // allows. The width, height and options arguments are ignored.
        try {
            SVG svg = SVG.getFromInputStream(stream);
            return new SimpleResource<>(svg);
        } catch (SVGParseException e) {
            throw new IOException("Cannot load SVG from stream", e);
        }
    }

    @Override
    public boolean handles(InputStream source, Options options) throws IOException {
        // Accepts every stream without inspecting it.
        return true;
    }

}
