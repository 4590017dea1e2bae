/*
 * Plugs SVG parsing into Glide's decoding pipeline. The source is read as an InputStream, parsed
 * into an SVG document, sized to the requested target and wrapped as a resource.
 */
package ch.altetor.glide.svg

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.caverock.androidsvg.SVG
import com.caverock.androidsvg.SVGParseException

import java.io.IOException
import java.io.InputStream

class SvgDecoder : ResourceDecoder<Any, SVG> {

    override fun handles(source: Any, options: Options): Boolean {
        // A source that is not an InputStream fails this cast with ClassCastException rather than
        // making the method return false.
        source as InputStream
        return true
    }

    @Throws(IOException::class)
    override fun decode(source: Any, width: Int, height: Int, options: Options): Resource<SVG> {
        source as InputStream
        val svg = try {
            SVG.getFromInputStream(source)
        } catch (e: SVGParseException) {
            throw IOException("Cannot load SVG from stream", e)
        }
        // The document's own size is replaced by Glide's requested target width and height.
        svg.setDocumentWidth(width.toFloat())
        svg.setDocumentHeight(height.toFloat())
        return SimpleResource(svg)
    }
}
