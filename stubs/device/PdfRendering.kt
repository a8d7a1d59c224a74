/*
 * Part of the device stand-in (stubs/device): Android's PDF renderer (android.graphics.pdf.PdfRenderer), whose native
 * part Robolectric lacks. These shadows (installed by src/test/resources/robolectric.properties) read the document
 * from the descriptor: its pages in the order of the page tree, each page's size from its MediaBox, and a page's
 * bitmap shows the text that its content stream draws (`(...) Tj`), black on the white page, at its place.
 */
package device

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers

@Implements(PdfRenderer::class)
class PdfRendering {
    @RealObject lateinit var real: PdfRenderer

    /** A page: width and height in points, the texts with their positions (x, y from the bottom). */
    class Page(val width: Int, val height: Int, val texts: List<Triple<Float, Float, String>>)

    var pages: List<Page> = emptyList()
    private var input: ParcelFileDescriptor? = null

    @Implementation
    fun __constructor__(input: ParcelFileDescriptor) {
        this.input = input
        val pdf = java.io.FileInputStream(input.fileDescriptor).readBytes().toString(Charsets.ISO_8859_1)
        val objects = Regex("(?s)(\\d+) 0 obj(.*?)endobj").findAll(pdf).associate { it.groupValues[1] to it.groupValues[2] }
        fun pagesOf(id: String): List<String> = objects[id].orEmpty().let { o ->
            if (Regex("/Type\\s*/Pages\\b").containsMatchIn(o)) Regex("(\\d+) 0 R").findAll(o.substringAfter("/Kids").substringBefore("]")).flatMap { pagesOf(it.groupValues[1]) }.toList()
            else listOf(id) }
        val root = Regex("/Root (\\d+) 0 R").find(pdf)?.groupValues?.get(1) ?: throw java.io.IOException("not a PDF")
        val tree = Regex("/Pages (\\d+) 0 R").find(objects[root].orEmpty())?.groupValues?.get(1) ?: throw java.io.IOException("no page tree")
        pages = pagesOf(tree).map { id ->
            val o = objects[id].orEmpty()
            val box = Regex("/MediaBox\\s*\\[([^\\]]*)]").find(o)?.groupValues?.get(1)?.trim()?.split(Regex("\\s+"))?.map { it.toFloat() } ?: listOf(0f, 0f, 612f, 792f)
            val content = Regex("/Contents (\\d+) 0 R").find(o)?.groupValues?.get(1)?.let { objects[it] }.orEmpty()
            val texts = Regex("([\\d.]+) ([\\d.]+) Td \\((.*?)\\) Tj").findAll(content).map { Triple(it.groupValues[1].toFloat(), it.groupValues[2].toFloat(), it.groupValues[3]) }.toList()
            Page((box[2] - box[0]).toInt(), (box[3] - box[1]).toInt(), texts)
        }
    }

    @Implementation fun getPageCount(): Int = pages.size

    @Implementation
    fun openPage(index: Int): PdfRenderer.Page = ReflectionHelpers.callConstructor(PdfRenderer.Page::class.java,
        ReflectionHelpers.ClassParameter.from(PdfRenderer::class.java, real), ReflectionHelpers.ClassParameter.from(Int::class.javaPrimitiveType, index))

    @Implementation fun close() { input?.close(); input = null }

    /**
     * Always false in this stub, unlike the platform, which reads the document's print-scaling
     * preference.
     */
    @Implementation fun shouldScaleForPrinting() = false

    @Implementation fun finalize() {}
}

@Implements(PdfRenderer.Page::class)
class PdfPageRendering {
    private lateinit var page: PdfRendering.Page
    private var index = 0

    @Implementation
    fun __constructor__(renderer: PdfRenderer, index: Int) {
        page = Shadow.extract<PdfRendering>(renderer).pages[index]
        this.index = index
    }

    @Implementation fun getIndex() = index
    @Implementation fun getWidth() = page.width
    @Implementation fun getHeight() = page.height

    /** Draws the page's texts into the bitmap (or the clip), scaled from points to its pixels. */
    @Implementation
    fun render(destination: Bitmap, clip: Rect?, transform: Matrix?, mode: Int) {
        val area = clip ?: Rect(0, 0, destination.width, destination.height)
        val canvas = Canvas(destination)
        val scale = area.width().toFloat() / page.width
        val paint = Paint().apply { color = android.graphics.Color.BLACK; textSize = 18 * scale; isAntiAlias = true }
        page.texts.forEach { (x, y, text) -> canvas.drawText(text, area.left + x * scale, area.top + (page.height - y) * scale, paint) }
    }

    @Implementation fun close() {}

    @Implementation fun finalize() {}
}
