/*
 * The phone's files, their picker and its camera for the device stand-in (stubs/device, Device.kt). The files app
 * takes the system's photo picker (ACTION_PICK_IMAGES) and document picker (ACTION_OPEN_DOCUMENT); `pick <file> ...`
 * answers the open picker with content URIs of files the device holds (`content://device.files/<name>`, with their
 * size and MIME type), each made when first picked: pictures (.png, .jpg) drawn, a PDF, other files as text, and
 * `<name>:<bytes>` a file of that size. The camera (FEATURE_CAMERA_ANY) takes IMAGE_CAPTURE: it writes a picture to
 * the EXTRA_OUTPUT URI and returns at once, as a tap on its shutter does.
 */
package device

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Answers the system photo and document pickers and the camera without their screens. pick takes
 * files by name whatever the request's MIME type or EXTRA_ALLOW_MULTIPLE, so any number of files
 * of any type can come back, unlike the system pickers.
 */
class DeviceFiles(private val context: Context) {
    /** The picker that the app opened and waits for: the activity and its request. */
    private var picking: Pair<Activity, Intent>? = null

    init {
        folder = java.nio.file.Files.createTempDirectory("device-files").toFile()
        Robolectric.setupContentProvider(Provider::class.java, AUTHORITY)
        val pm = shadowOf(context.packageManager)
        pm.setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, true)
        fun app(name: String, vararg filters: IntentFilter) = filters.forEach { f ->
            val c = android.content.ComponentName("device.$name", "device.$name.Main")
            pm.addActivityIfNotPresent(c); f.addCategory(Intent.CATEGORY_DEFAULT); pm.addIntentFilterForActivity(c, f)
        }
        app("files", IntentFilter(MediaStore.ACTION_PICK_IMAGES).apply { addDataType("*/*") }, IntentFilter(MediaStore.ACTION_PICK_IMAGES),
            IntentFilter(Intent.ACTION_OPEN_DOCUMENT).apply { addDataType("*/*") })
        app("camera", IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE))
    }

    /** The files app or the camera got the app's request (Device.otherApp). */
    fun open(activity: Activity, app: String, intent: Intent) {
        if (app == "device.files") { println("  files: picker open (" + (intent.type ?: "*/*") + ")"); picking = activity to intent; return }
        @Suppress("DEPRECATION") val output = intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
        if (output != null) context.contentResolver.openOutputStream(output)!!.use { picture(0x3366aa).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        println("  camera: picture taken" + (output?.let { " to $it" } ?: ""))
        // With no EXTRA_OUTPUT the result is RESULT_CANCELED with no data, whereas a real camera
        // app returns RESULT_OK with a small thumbnail Bitmap in the result's "data" extra.
        shadowOf(activity).receiveResult(intent, if (output != null) Activity.RESULT_OK else Activity.RESULT_CANCELED, null)
    }

    /** The user picks the files in the open picker: the app gets their content URIs. */
    fun pick(names: List<String>) {
        val (activity, request) = picking ?: error("no picker open")
        picking = null
        val uris = names.map { Uri.parse("content://$AUTHORITY/" + make(it).name) }
        val data = Intent().setData(uris.first())
        data.clipData = android.content.ClipData.newRawUri(null, uris.first()).apply { uris.drop(1).forEach { addItem(android.content.ClipData.Item(it)) } }
        println("  files: picked " + uris.joinToString(", "))
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data)
    }

    /** The device's file of the name (`name:bytes` one of that size), made when missing. */
    private fun make(spec: String): File {
        val file = File(folder, spec.substringBefore(':'))
        if (file.exists()) return file
        val size = spec.substringAfter(':', "").toLongOrNull()
        when {
            size != null -> java.io.RandomAccessFile(file, "rw").use { it.setLength(size) }
            file.extension in listOf("png", "jpg") -> file.outputStream().use {
                picture(0xaa6633).compress(if (file.extension == "png") Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 90, it) }
            file.extension == "pdf" -> file.writeText("%PDF-1.4\n1 0 obj <</Type /Catalog /Pages 2 0 R>> endobj\n" +
                "2 0 obj <</Type /Pages /Kids [3 0 R] /Count 1>> endobj\n3 0 obj <</Type /Page /Parent 2 0 R /MediaBox [0 0 200 100]>> endobj\n" +
                "trailer <</Root 1 0 R>>\n%%EOF\n")
            else -> file.writeText("File ${file.name} of the device\n")
        }
        return file
    }

    private fun picture(color: Int) = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(0xff000000.toInt() or color) }

    /** The files app's content provider: each file's name, size and MIME type, and its bytes. */
    class Provider : ContentProvider() {
        override fun onCreate() = true
        override fun getType(uri: Uri) = type(file(uri).name)
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            val file = file(uri)
            val values = mapOf(android.provider.OpenableColumns.DISPLAY_NAME to file.name, android.provider.OpenableColumns.SIZE to file.length(),
                MediaStore.MediaColumns.MIME_TYPE to type(file.name))
            val columns = projection ?: values.keys.toTypedArray()
            return MatrixCursor(columns).apply { addRow(columns.map { values[it] }) }
        }
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

        private fun file(uri: Uri) = File(folder, uri.lastPathSegment!!).takeIf { it.exists() } ?: throw java.io.FileNotFoundException(uri.toString())
        private fun type(name: String) = mapOf("png" to "image/png", "jpg" to "image/jpeg", "pdf" to "application/pdf", "mp4" to "video/mp4",
            "txt" to "text/plain")[name.substringAfterLast('.').lowercase()] ?: "application/octet-stream"
    }

    companion object {
        const val AUTHORITY = "device.files"
        /** Where the device keeps its files. */
        lateinit var folder: File
    }
}
