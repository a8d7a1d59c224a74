/*
 * A short video made by code for the backend stand-in's seed (stubs/server, Media.kt): an MP4 file (ISO base media)
 * with one H.264 track, as a phone records one, that media3's MP4 extractor reads: the parameter sets (SPS, PPS) of a
 * small Baseline picture in its avcC box, one key frame and then plain frames, their sizes, times and offsets in the
 * sample tables. The frames hold no picture: the device's decoder (stubs/device/Player.kt) passes them through.
 */
package server

/**
 * Assembles the file from box and full, each prefixing a big-endian 32-bit size; full also adds
 * version 0 and the flags. moov is built twice because stco must hold the offset of the first
 * frame inside mdat, which follows ftyp and moov. The first build, with 0, only measures moov's
 * size, and mdatAt then adds ftyp and mdat's own 8-byte header.
 */
object Mp4 {
    /** A width x height video (multiples of 16) of `frames` frames at `fps` frames a second. */
    fun video(width: Int, height: Int, frames: Int, fps: Int): ByteArray {
        val samples = (0 until frames).map { if (it == 0) byteArrayOf(0, 0, 0, 2, 0x65, 0x88.toByte()) else byteArrayOf(0, 0, 0, 2, 0x41, 0x9a.toByte()) }
        val millis = frames * 1000 / fps
        val ftyp = box("ftyp", "isom".toByteArray() + int(0x200) + "isomiso2avc1mp41".toByteArray())
        val avcC = box("avcC", byteArrayOf(1, 66, 0xc0.toByte(), 10, 0xff.toByte(), 0xe1.toByte()) + short(sps(width, height).size) + sps(width, height) +
            byteArrayOf(1) + short(PPS.size) + PPS)
        val avc1 = box("avc1", ByteArray(6) + short(1) + ByteArray(16) + short(width) + short(height) + int(0x480000) + int(0x480000) + int(0) +
            short(1) + ByteArray(32) + short(0x18) + short(-1) + avcC)
        fun moov(mdatAt: Int) = box("moov", full("mvhd", int(0) + int(0) + int(1000) + int(millis) + int(0x10000) + short(0x100) + ByteArray(10) +
                MATRIX + ByteArray(24) + int(2)) +
            box("trak", full("tkhd", int(0) + int(0) + int(1) + int(0) + int(millis) + ByteArray(8) + int(0) + int(0) + MATRIX +
                    int(width shl 16) + int(height shl 16), flags = 7) +
                box("mdia", full("mdhd", int(0) + int(0) + int(1000) + int(millis) + short(0x55c4) + short(0)) +
                    full("hdlr", int(0) + "vide".toByteArray() + ByteArray(12) + "Video\u0000".toByteArray()) +
                    box("minf", full("vmhd", ByteArray(8), flags = 1) + box("dinf", full("dref", int(1) + full("url ", ByteArray(0), flags = 1))) +
                        box("stbl", full("stsd", int(1) + avc1) + full("stts", int(1) + int(frames) + int(1000 / fps)) +
                            full("stsc", int(1) + int(1) + int(frames) + int(1)) + full("stsz", int(0) + int(frames) + samples.fold(ByteArray(0)) { a, s -> a + int(s.size) }) +
                            full("stco", int(1) + int(mdatAt)))))))
        val mdatAt = ftyp.size + moov(0).size + 8
        return ftyp + moov(mdatAt) + box("mdat", samples.fold(ByteArray(0)) { a, s -> a + s })
    }

    /** The sequence parameter set: Baseline, level 1, one reference frame, the picture in macroblocks, no VUI. */
    private fun sps(width: Int, height: Int): ByteArray {
        val bits = StringBuilder()
        fun ue(v: Int) { val s = Integer.toBinaryString(v + 1); bits.append("0".repeat(s.length - 1)).append(s) }
        ue(0); ue(0); ue(2); ue(1); bits.append('0'); ue(width / 16 - 1); ue(height / 16 - 1); bits.append("110"); bits.append('0'); bits.append('1')
        while (bits.length % 8 != 0) bits.append('0')
        return byteArrayOf(0x67, 66, 0xc0.toByte(), 10) + bits.chunked(8).map { it.toInt(2).toByte() }.toByteArray()
    }

    /** The picture parameter set: CAVLC, one slice group, one reference, QP 26, deblocking control present. */
    private val PPS = byteArrayOf(0x68, 0xce.toByte(), 0x3c, 0x80.toByte())

    private val MATRIX = int(0x10000) + int(0) + int(0) + int(0) + int(0x10000) + int(0) + int(0) + int(0) + int(0x40000000)

    private fun int(v: Int) = byteArrayOf((v ushr 24).toByte(), (v ushr 16).toByte(), (v ushr 8).toByte(), v.toByte())
    private fun short(v: Int) = byteArrayOf((v ushr 8).toByte(), v.toByte())
    private fun box(type: String, body: ByteArray) = int(8 + body.size) + type.toByteArray() + body
    private fun full(type: String, body: ByteArray, flags: Int = 0) = box(type, int(flags) + body)
}
