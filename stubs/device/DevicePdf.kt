/*
 * The phone's PDF renderer for the device stand-in (stubs/device): Robolectric has none (PdfRenderer's native part
 * fails on the JVM). A plain stand-in that reads the document's pages and their sizes (/MediaBox in points) and
 * renders each page blank, as white paper. Installed as shadows by src/test/resources/robolectric.properties.
 */
package device

import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.FileInputStream
import java.io.IOException
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(PdfRenderer::class)
class DevicePdfRenderer {
    @RealObject lateinit var real: PdfRenderer

    /** Width and height in points of each page. */
    var pages: List<Pair<Int, Int>> = emptyList()

    @Implementation
    fun __constructor__(input: ParcelFileDescriptor) {
        val text = FileInputStream(input.fileDescriptor).readBytes().toString(Charsets.ISO_8859_1)
        if (!text.startsWith("%PDF-")) throw IOException("not a PDF document")
        val box = Regex("/MediaBox\\s*\\[\\s*[-\\d.]+\\s+[-\\d.]+\\s+([\\d.]+)\\s+([\\d.]+)").find(text)?.groupValues
        val size = (box?.get(1)?.toDouble()?.toInt() ?: 612) to (box?.get(2)?.toDouble()?.toInt() ?: 792)
        pages = List(Regex("/Type\\s*/Page(?!s)").findAll(text).count()) { size }
    }

    @Implementation
    fun getPageCount() = pages.size

    @Implementation
    fun openPage(index: Int): PdfRenderer.Page {
        if (index !in pages.indices) throw IllegalArgumentException("Invalid page index")
        return ReflectionHelpers.callConstructor(PdfRenderer.Page::class.java, ClassParameter(PdfRenderer::class.java, real), ClassParameter(Int::class.java, index))
    }

    @Implementation
    fun close() {}
}

@Implements(PdfRenderer.Page::class)
class DevicePdfPage {
    private var size = 0 to 0

    @Implementation
    fun __constructor__(renderer: PdfRenderer, index: Int) {
        size = Shadow.extract<DevicePdfRenderer>(renderer).pages[index]
    }

    @Implementation
    fun getWidth() = size.first

    @Implementation
    fun getHeight() = size.second

    /** A blank page: the bitmap stays as the app prepared it. */
    @Implementation
    fun render(bitmap: android.graphics.Bitmap, clip: android.graphics.Rect?, transform: android.graphics.Matrix?, mode: Int) {}

    @Implementation
    fun close() {}
}
