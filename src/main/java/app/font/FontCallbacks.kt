/*
 * Gathers callbacks of several unrelated library interfaces in one open class. Only font
 * resolution, inset padding, list-preference summaries, decoder creation and signature lookup do
 * real work; the rest return constants. resolveTypeface builds a weight-suffixed family name,
 * tries it through createTypeface and falls back to the bare prefix, while getDefaultTypeface
 * calls createTypeface with no family. @JvmStatic lets Java call createTypeface without an
 * instance.
 */
package app.font

import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import androidx.compose.ui.text.font.C_2
import androidx.compose.ui.text.font.D_2
import androidx.compose.ui.text.font.x_2
import androidx.compose.ui.text.font.z_2
import androidx.core.view.v0_2
import androidx.preference.ListPreference
import androidx.preference.Preference
import clock.Clock
import codec.CodecDecoder
import codec.CodecFormat
import codec.CodecLifecycle
import codec.CryptoInfo
import decoder.Decoder
import decoder.DecoderFactory
import insets.InsetsListener
import insets.RelativePadding
import subtitle.SubtitleParser
import subtitle.SubtitleParserFactory
import summary.SummaryProvider

/**
 * Library callbacks (media3 renderer capabilities, Clock, SubtitleParser.Factory and decoder factory; Material
 * ViewUtils insets listener; compose ui-text PlatformTypefaces; androidx.preference ListPreference
 * SimpleSummaryProvider) that the shrinker merged into FontHelper, moved here unchanged.
 *
 * Implements many unrelated callbacks at once; most overrides are fixed no-ops or constants, so
 * behaviour lives in the few that do real work.
 */
open class FontCallbacks : InsetsListener, CodecLifecycle,
    Clock, DecoderFactory, SummaryProvider, C_2,
    SubtitleParserFactory {
    override fun release() {
    }

    /**
     * Returns the same value for every format, without inspecting it.
     */
    override fun getCapabilities(format: androidx.media3.common.n_2): Int {
        return 1
    }

    override fun currentTimeMillis(): Long {
        return System.currentTimeMillis()

    }

    /**
     * Both bounds are ignored; the scale is always 1.0.
     */
    fun getScale(minValue: Float, maxValue: Float): Float {
        return 1.0f
    }

    /**
     * Example: padding start 16 and end 0, with insets.b() 24 and insets.c() 8, gives start 40 and
     * end 8 in a left-to-right layout, and start 24 and end 24 in right-to-left. Top padding is
     * never changed, and the insets are returned as received.
     */
    override fun applyInsets(view: View, insets: v0_2, padding: RelativePadding): v0_2 {
        // Bottom inset is added to whatever padding the view already had, so repeated calls
        // accumulate.
        padding.bottom += insets.a()
        val rtl = view.layoutDirection == View.LAYOUT_DIRECTION_RTL
        val startPadding = insets.b()
        val endPadding = insets.c()
        // In right-to-left layouts the start edge is on the right, so the end inset goes to start
        // and the start inset to end.
        padding.start += if (rtl) endPadding else startPadding
        padding.end += if (rtl) startPadding else endPadding
        view.setPaddingRelative(padding.start, padding.top, padding.end, padding.bottom)
        return insets
    }

    companion object {
        /**
         * @param familyName familyName like two below
         * "sans-serif-medium"
         * "sans-serif"
         * @param weight Font weight
         * @param style Font italic/regular style
         *
         * @return Typeface.DEFAULT for the normal style and weight without a family, otherwise a
         * Typeface of the given family, or of the default family when none is given
         */
        @JvmStatic
        fun createTypeface(familyName: String?, weight: x_2, style: Int): Typeface {
            // The normal style with weight B and no family short-circuits to the shared default
            // instance, which lets callers compare against Typeface.DEFAULT by identity.
            if ((style == 0 &&  weight == x_2.B) &&
                (familyName.isNullOrEmpty())){
                return Typeface.DEFAULT
            }
            // Reached whenever style is not 0, the weight is not x_2.B, or a family name is given;
            // an empty family name is treated like null.
            val androidStyle = androidx.compose.ui.text.font.D_2.c(weight, style)
            return if (familyName.isNullOrEmpty()){
                Typeface.defaultFromStyle(androidStyle)
            }else{
                Typeface.create(familyName, androidStyle)
            }
        }
    }

    override fun getSummary(preference:Preference): CharSequence? {
        // The cast throws ClassCastException when this provider is attached to any other
        // preference type.
        val listPreference = preference as ListPreference
        // The lookup runs twice; the first pass only decides whether to fall back to the string
        // resource when the selected entry is missing or empty.
        val entryIndexSelected = listPreference.y(listPreference.k0)
        // A negative index from the lookup leaves entrySelected null, which the empty check below
        // treats like an empty entry.
        var entrySelected = entryIndexSelected.takeIf { it >= 0 }?.let {
            listPreference.i0?.get(it)
        }

        if (TextUtils.isEmpty(entrySelected)) {
            val context = listPreference.a
            // With no selected entry, or with an empty one, the summary shows this string resource
            // instead of null.
            return context.getString(R.string.telekom_sans)
        }
        val index = listPreference.y(listPreference.k0)
        // After the check above this normally returns the selected entry; it returns null only
        // when this second lookup gives a negative index or the entries are null.
        return  if (index >= 0 && listPreference.i0 != null) listPreference.i0!![index] else null

    }

    override fun onStop() {

    }

    override fun onAttach() {
    }

    override fun getDefaultTypeface(weight: x_2, style: Int): Typeface {
        // Example: style 0 with weight x_2.B gives Typeface.DEFAULT itself; any other pair gives
        // Typeface.defaultFromStyle for the mapped style.
        return createTypeface(null, weight, style)
    }

    /**
     * Custom logic for resolving font based on what type fontFamily is obtained.
     */
    override fun resolveTypeface(fontFamily: androidx.compose.ui.text.font.z_2, fontWeight: x_2, fontStyle: Int): Typeface {
        val fontPrefix = fontFamily.u

        // Weight is bucketed by hundreds, e.g. 550 gives 5 and "<prefix>-medium"; 600 and 700 keep
        // the bare prefix, and 800 to 1099 map to "-black".
        val fontTypefaceName = when (fontWeight.a / 100) {
            // Example: prefix "body" with weight 100 gives "body-thin", and with 300 gives
            // "body-light". Weights of 1100 or more reach the else branch and keep the bare
            // prefix.
            0, 1 -> "$fontPrefix-thin"

            2, 3 -> "$fontPrefix-light"

            4 -> fontPrefix

            5 -> "$fontPrefix-medium"

            in 6..7 -> fontPrefix

            in 8..10 -> "$fontPrefix-black"

            else -> fontPrefix
        }.let {
            // An empty prefix with a weight that keeps the bare name produces an empty string here
            // and skips straight to the fallback.
            if (it.isNotEmpty()) {
                // The named family is kept only if it differs, by equals, from Typeface.DEFAULT
                // restyled for this weight and style and from what createTypeface gives with no
                // family.
                createTypeface(
                    familyName = it,
                    weight = fontWeight,
                    style = fontStyle
                ).takeIf { configuredFont ->
                    when (configuredFont) {
                        // A result equal to a default typeface means the named family was not
                        // found, so it is discarded and the plain prefix is tried instead.
                        Typeface.create(Typeface.DEFAULT, D_2.c(fontWeight, fontStyle)) -> false
                        createTypeface(null, fontWeight, fontStyle) -> false
                        else -> true
                    }
                }
            } else {
                null
            }
        }

        // The fallback uses the unsuffixed prefix, so an unknown weight variant degrades to the
        // base family.
        return fontTypefaceName ?:  createTypeface(fontFamily.u, fontWeight, fontStyle)
    }

    override fun createParser(format: androidx.media3.common.n_2): SubtitleParser {
        // supportsFormat is always false, so callers that check it first never reach this throw.
        throw IllegalStateException("This SubtitleParser.Factory doesn't support any formats.")
    }

    override fun supportsFormat(mimeType: androidx.media3.common.n_2): Boolean {
        return false
    }

    override fun createDefaultDecoder(): Decoder {
        // Each call returns a new decoder; nothing is cached or shared between calls.
        return CodecDecoder(CodecFormat.DEFAULT, null)
    }

    override fun createDecoder(format: CodecFormat, cryptoInfo: CryptoInfo?): Decoder {
        return CodecDecoder(format, cryptoInfo)
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun getSignatures(pm: PackageManager, packageName: String): Array<Signature>? {
        // getPackageInfo throws NameNotFoundException when the package is not installed;
        // GET_SIGNATURES asks for the signatures array in the returned info.
        return pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
    }
}
