/*
 * Supplies thumbnail bytes for platform links by returning a bundled sport icon instead of
 * downloading one. extractId accepts a key only when NavigationHolder classifies it as 4.
 * fetchBytes then picks a raw resource from the active account's tenant sport type and reads it
 * fully into memory. When a file id is given, it also records link info for that id in
 * DownloadMetadataCache.
 */
package app.font

import app.account.AccountRecord
import app.feed.media.DownloadMetadataCache
import app.media.ThumbnailSource
import app.account.server.NavigationHolder
import com.sap.sports.mobile.android.util.StreamUtil
import app.sync.SyncManagerBase
import java.io.ByteArrayOutputStream
import java.io.IOException

/**
 * Thumbnail source for platform links: a sport icon chosen by the tenant of the active account.
 */
open class FontHelper : ThumbnailSource {
    override fun extractId(key: String): String? {
        val matcher = NavigationHolder.instance

        var result = matcher.classifyServerUrl(key)

        // Any other classification yields null, so this source does not handle the key.
        return if (result == 4) key else null
    }

    companion object {
        @JvmField
        var instance:FontHelper?=null
    }

    @Throws(IOException::class)
    override fun fetchBytes(
        activeAccount: AccountRecord, icon: String?, any: String?, prefix: String
    ): ByteArray {
        var sportType: String? = null
        // The tenant sport applies only when the link lies under the active account's server URL;
        // otherwise sportType stays null and the default icon is used.
        if (prefix.startsWith(activeAccount.serverUrlPrefix)) {
            sportType = activeAccount.tenantSportsType
        }
        val resource = when (sportType) {
            "Basketball" -> R.raw.sports_basketball
            "IceHockey" -> R.raw.sports_hockey
            "Soccer" -> R.raw.sports_soccer
            "Handball" -> R.raw.sports_handball
            else -> R.raw.sports_default
        }

        val logoDownload = ByteArrayOutputStream()
        val inputStream = SyncManagerBase.appContext.resources.openRawResource(resource)
        StreamUtil.copyStream(inputStream, logoDownload)
        logoDownload.close()
        val logoDownloadBytes = logoDownload.toByteArray()

        icon?.let {
            DownloadMetadataCache.forFileId(activeAccount, it).setLinkInfo(any, false,true)
        }

        return logoDownloadBytes
    }
}
