// Stand-in for the phone's native PDF renderer behind android.graphics.pdf.PdfDocument, which
// Robolectric lacks. A Robolectric shadow (test scope, registered in robolectric.properties):
// each page is drawn on a bitmap-backed Canvas of the page's size (NATIVE graphics mode), and
// writeTo hands the finished pages to PDFBox, which writes a real PDF of those pictures.
package stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import java.awt.image.BufferedImage
import java.io.OutputStream
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private val finished = mutableListOf<Bitmap>()
    private var open: Pair<PdfDocument.Page, Bitmap>? = null
    private var closed = false

    @Implementation
    protected fun __constructor__() {}

    @Implementation
    protected fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page {
        check(!closed) { "document is closed!" }
        check(open == null) { "Previous page not finished!" }
        val bitmap = Bitmap.createBitmap(info.pageWidth, info.pageHeight, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(android.graphics.Color.WHITE)
        val ctor = PdfDocument.Page::class.java.getDeclaredConstructor(Canvas::class.java, PdfDocument.PageInfo::class.java)
        ctor.isAccessible = true
        val page = ctor.newInstance(Canvas(bitmap), info)
        open = page to bitmap
        return page
    }

    @Implementation
    protected fun finishPage(page: PdfDocument.Page) {
        val (current, bitmap) = checkNotNull(open) { "current page not started" }
        require(page === current) { "invalid page" }
        finished += bitmap
        open = null
    }

    @Implementation
    protected fun writeTo(out: OutputStream) {
        // Unlike the platform's PdfDocument.writeTo, which also throws an IllegalStateException
        // while a page is started but not finished, this stub goes on and writes only the finished
        // pages, leaving the open one out.
        check(!closed) { "document is closed!" }
        PDDocument().use { pdf ->
            for (bitmap in finished) {
                val image = BufferedImage(bitmap.width, bitmap.height, BufferedImage.TYPE_INT_RGB)
                val pixels = IntArray(bitmap.width * bitmap.height)
                bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
                image.setRGB(0, 0, bitmap.width, bitmap.height, pixels, 0, bitmap.width)
                val box = PDRectangle(bitmap.width.toFloat(), bitmap.height.toFloat())
                val page = PDPage(box)
                pdf.addPage(page)
                PDPageContentStream(pdf, page).use {
                    it.drawImage(LosslessFactory.createFromImage(pdf, image), 0f, 0f, box.width, box.height)
                }
            }
            pdf.save(out)
        }
    }

    @Implementation
    protected fun close() {
        closed = true
        open = null
    }
}
