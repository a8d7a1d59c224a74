/*
 * Models one attachment of a feed item and manages the files behind it. An attachment is built
 * from a picked URI, a bitmap, raw bytes, a video offset or a server JSON object. New local
 * content goes to a temporary file named by the file ID, which assignToAccount later moves into
 * the account's attachment storage. attachmentType derives and caches a type from the MIME type
 * and the nested questionnaire, info package or scouting request, and most query methods branch on
 * it. Shared files are reference counted in per-file download metadata that
 * allocateContentMetadata, releaseContentMetadata and deleteContent walk recursively, while
 * toBeDownloaded and getContentFile decide whether content must be fetched and request it.
 */
package com.sap.sports.teamone.v2.feed;

import com.sap.sports.teamone.R;
import storage.FileStore;

import app.account.server.NavigationHolder;

import app.persistence.FileMetadataHandle;

import app.account.AccountRecord;
import app.account.server.Attachment;
import app.core.AppBootstrap;
import app.feed.media.DownloadMetadataCache;
import app.feed.ui.AttachmentParser;
import app.feed.ui.QuestionnaireFactory;
import app.sync.SyncManagerBase;
import app.util.BitmapUtils;
import app.util.DateUtils2;
import app.util.JsonUtils;
import app.util.Logger;

import android.graphics.Bitmap;
import android.net.Uri;

import com.sap.sports.mobile.android.network.ex.ProcessingException;
import com.sap.sports.mobile.android.util.StreamUtil;
import com.sap.sports.teamone.v2.attachment.SportsFileMetadata;
import com.sap.sports.teamone.v2.attachment.video.Drawing;
import com.sap.sports.teamone.v2.backend.ex.DownloadNotAllowedException;

import support.Setting;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable; the transient fields come back empty after deserialization, so thumbnail is null
 * again and the attachment type is recomputed on first use.
 */
public class FeedItemAttachment implements Serializable {

    /**
     * Indexed directly by an attachment type value, with one entry for each value from AT_INITIAL
     * (0) to AT_FILE (12). Entries are true for image, video, PDF, scouting request, voice
     * message, audio and file.
     */
    public static final boolean[] mediaTypeFlags;

    /**
     * AT_UNKNOWN is the result for a null MIME type or for content that does not match its type.
     * AT_INITIAL only marks the type cache as not yet computed and is never stored as a computed
     * type.
     */
    public static final int AT_UNKNOWN = -1;
    public static final int AT_INITIAL = 0;
    public static final int AT_IMAGE = 1;
    public static final int AT_VIDEO = 2;
    public static final int AT_PDF = 3;
    public static final int AT_LINK = 4;
    public static final int AT_QUESTIONNAIRE = 5;
    public static final int AT_INFO_PACKAGE = 6;
    public static final int AT_SCOUTING_REQUEST = 7;
    public static final int AT_MATCH = 8;
    public static final int AT_MATCH_VIDEO = 9;
    public static final int AT_VOICE_MESSAGE = 10;
    public static final int AT_AUDIO = 11;
    public static final int AT_FILE = 12;

    /**
     * VIDEO_BOTH equals PREVIEW plus STREAM numerically, but toBeDownloaded matches these values
     * in a switch, not as bit flags.
     */
    public static final int VIDEO_PREVIEW = 1;
    public static final int VIDEO_STREAM = 2;
    public static final int VIDEO_BOTH = 3;

    private static final long serialVersionUID = -4854079651652632184L;

    /**
     * Identity for equals and hashCode. Equals fileId for attachments built from a URI, bitmap,
     * bytes or flat JSON; a video scene gets its own ID while sharing the video's fileId.
     */
    public String attachmentId;

    /**
     * Names the content file in the temporary directory and in the account storages, and keys the
     * download metadata that carries the reference count.
     */
    public String fileId;

    /**
     * True for content created on this device. Such attachments are never reported as needing
     * download, and getContentFile fails when their file is unreadable.
     */
    public boolean isLocal;

    public DateTime createdAt;

    public String text;

    public boolean isVideoScene;

    /**
     * Offset into the video in milliseconds. Any value above zero makes isVideoScene() true even
     * when the flag is false.
     */
    public int startAtMillis;

    /**
     * Only the JSON constructor lowercases this value; the other constructors keep the caller's
     * case, and the type mapping compares case-sensitively.
     */
    public String mimeType;

    public String roomId;

    /**
     * Null until the attachment belongs to a feed; contentFileDescriptor uses it to choose between
     * the temporary and the permanent file.
     */
    public String feedId;

    // This field is not persisted.
    public transient Bitmap thumbnail;

    public transient String originalPath;

    // Persisted objects:
    public Questionnaire questionnaire;

    public InfoPackage infoPackage;

    public ScoutingRequest scoutingRequest;

    // Cached result of attachmentType(), AT_INITIAL until computed
    public transient int cachedAttachmentType;

    public static AttachmentParser jsonParser;

    static {
        mediaTypeFlags = new boolean[] { false, true, true, true, false, false, false, true, false, false, true, true, true };
    }

    static {
        jsonParser = new AttachmentParser();
    }

    public FeedItemAttachment() {
    }

    /**
     * Generate a reasonably random ID string of 32 uppercase hexadecimal
     * digits.
     */
    public static String generateId() {
        // Removing the four hyphens from the 36-character random UUID string leaves 32 hexadecimal
        // digits, which are then uppercased.
        return ( UUID.randomUUID().toString().replace( "-", "" ).toUpperCase() );
    }

    /**
     * Adds one reference to a file's download metadata, creating the metadata first if none is
     * stored. A null fileId is ignored, so callers can pass optional IDs such as team logos
     * directly.
     */
    public static void allocateFileMetadata( final AccountRecord account, final String fileId ) {
        if ( fileId != null ) {
            final DownloadMetadataCache stored = DownloadMetadataCache.forFileId( account, fileId );
            // The handle stays locked across load, increment and save, so concurrent allocate,
            // release and delete calls on the same handle do not interleave their updates.
            synchronized( stored ) {
                final SportsFileMetadata metadata = stored.getOrCreateMetadata();
                metadata.referenceCount ++;
                stored.save( metadata );
            }
        }
    }

    /**
     * Counterpart of allocateFileMetadata: removes one reference when metadata exists and does
     * nothing otherwise. The count has no lower bound, and deleteFile treats any count of zero or
     * less as unreferenced.
     */
    public static void releaseFileMetadata( final AccountRecord account, final String fileId ) {
        if ( fileId != null ) {
            final FileMetadataHandle stored = DownloadMetadataCache.forFileId( account, fileId );
            synchronized( stored ) {
                final SportsFileMetadata metadata = (SportsFileMetadata) stored.load();
                if ( metadata != null ) {
                    metadata.referenceCount --;
                    stored.save( metadata );
                }
            }
        }
    }

    /**
     * Invalidates metadata and deletes the attachment file.
     *
     * @param fileId
     *        File's identifier.
     * @param unconditional
     *        If true, deletes regardless of the reference count.
     */
    public static void deleteFile( final AccountRecord account,
                                   final String fileId,
                                   final boolean unconditional ) {
        if ( fileId != null ) {
            final DownloadMetadataCache stored = DownloadMetadataCache.forFileId( account, fileId );
            synchronized( stored ) {
                final SportsFileMetadata metadata = (SportsFileMetadata) stored.load();

                // The && binds tighter than ||. Without the unconditional flag, deletion needs
                // stored metadata with no remaining references; a file with no stored metadata is
                // then left in place.
                if ( unconditional || metadata != null && metadata.referenceCount <= 0 ) {
                    // The ID and owner come from the handle rather than the parameters. The file
                    // is removed from the short cache and from both the preview and attachment
                    // storages of the handle's account.
                    final String id = stored.fileId;
                    AppBootstrap.shortCache.remove( id );
                    final AccountRecord owner = (AccountRecord) stored.record;
                    owner.previewStorage.remove( id );
                    owner.attachmentStorage.remove( id );

                    // Drawings made on a video have their own files, listed in the video's
                    // metadata, and are removed together with the video.
                    if ( metadata != null && metadata.videoDrawings != null ) {
                        for ( final Drawing v : metadata.videoDrawings  ) {
                            final String idThumb = v.fileId;
                            AppBootstrap.shortCache.remove( idThumb );
                            final AccountRecord drawingOwner = (AccountRecord) stored.record;
                            drawingOwner.previewStorage.remove( idThumb );
                            drawingOwner.attachmentStorage.remove( idThumb );
                        }
                    }

                    // Saving null clears the stored metadata, so a later allocateFileMetadata
                    // starts from freshly created metadata.
                    stored.save( null );
                }
            }
        }
    }

    /*
     * Copies the content of the URI into a new temporary file.
     */
    public FeedItemAttachment( final Uri uri,
                               final String mimeType,
                               final String text ) {
        // The generated ID serves as both file and attachment ID, and the content goes to the
        // temporary file named by it.
        this.fileId = generateId();

        attachmentId = fileId;

        // keep it local
        isLocal = true;

        createdAt = DateTime.now();
        this.mimeType = ( mimeType != null ? mimeType : "application/octet-stream" );
        this.text = text;

        // The descriptor is non-null here because fileId was just generated. Any existing file of
        // that name is deleted before copying.
        final File target = temporaryFileDescriptor();
        final Map mimeExtensions = StreamUtil.MIME_EXTENSIONS;
        if ( uri != null && target != null ) {
            if ( target.exists() ) {
                target.delete();
            }

            try {
                // Copy failures are logged, not rethrown, so the object is still built. Its
                // temporary file may then be missing or partial, and getContentFile will reject an
                // unreadable one as a local attachment without content.
                final InputStream stream = SyncManagerBase.contentResolver.openInputStream( uri );
                if ( stream == null ) {
                    throw new ProcessingException( "Input stream is null" );
                }

                StreamUtil.writeStreamToFile( target, stream );
                stream.close();

                if ( Logger.isDebugEnabled() ) {
                    Logger.debug( StreamUtil.class,
                                  "did copy uri " + uri.getPath() + " to " + target.getAbsolutePath() );
                }
            } catch ( Exception e ) {
                Logger.error( StreamUtil.class,
                              "cannot copy uri " + uri.getPath() + " to " + target.getAbsolutePath(), e );
            }
        }
    }

    public FeedItemAttachment( final Bitmap bitmap,
                               final String text ) {
        fileId = generateId();

        attachmentId = fileId;

        // keep it local
        isLocal = true;

        createdAt = DateTime.now();
        this.text = text;

        // The MIME type is whatever saveBitmap returns after writing the temporary file, not a
        // value given by the caller.
        mimeType = BitmapUtils.saveBitmap( bitmap, temporaryFileDescriptor(), 92 );
    }

    public FeedItemAttachment( final byte[] bytes,
                               final String mimeType,
                               final String text ) {
        fileId = generateId();

        attachmentId = fileId;

        // keep it local
        isLocal = true;

        createdAt = DateTime.now();
        this.mimeType = ( mimeType != null ? mimeType : "application/octet-stream" );
        this.text = text;

        // Unlike the URI constructor, no existing file is deleted first; the bytes go straight to
        // the temporary file named by the new ID.
        StreamUtil.saveBytes( bytes, temporaryFileDescriptor() );
    }

    /**
     * Create a scene within a video.
     */
    public FeedItemAttachment( final String fileId,
                               final int startAtMillis,
                               final String mimeType,
                               final String text ) {
        // A scene gets a new attachment ID but reuses the video's fileId, so several scenes share
        // one file and its reference count. With isLocal false, its content is downloaded rather
        // than read from a temporary file.
        attachmentId = generateId();
        this.fileId = fileId;
        isVideoScene = true;
        isLocal = false;
        createdAt = DateTime.now();
        this.startAtMillis = startAtMillis;
        this.mimeType = mimeType;
        this.text = text;
    }

    public FeedItemAttachment( final JSONObject item,
                               final String roomId,
                               final String feedId,
                               final DateTime createdAt ) throws JSONException {
        // Handles two server shapes. Without "assetId", description, MIME type and file ID are
        // read flat, and the file ID doubles as the attachment ID. With it, everything comes from
        // the "assetContent" object.
        this.roomId = roomId;
        this.feedId = feedId;
        this.createdAt = createdAt;

        attachmentId = JsonUtils.optString(item, "assetId", null);

        if ( attachmentId == null ) {
            text = JsonUtils.optString( item, "description", null );
            mimeType = JsonUtils.optString( item, "mimeType", null );

            attachmentId = ( fileId = JsonUtils.optString( item, "fileId", null ) );
        } else {
            final JSONObject m = JsonUtils.optJSONObject( item, "assetContent" );
            text = JsonUtils.optString( m, "text", null );

            // The assetContent MIME type is the default. It is replaced by the type from a
            // "sapSportsFile" object or, if that is absent, from a "sapSportsScene" object.
            final String altMime = JsonUtils.optString( m, "mimeType", null );
            mimeType = altMime;

            JSONObject content = JsonUtils.optJSONObject( m, "sapSportsFile" );
            if ( content != null ) {
                fileId = JsonUtils.optString( content, "fileId", null );
                mimeType = JsonUtils.optString( content, "mimeType", null );
            } else {
                content = JsonUtils.optJSONObject( m, "sapSportsScene" );
                if ( content != null ) {
                    fileId = JsonUtils.optString( content, "fileId", null );
                    mimeType = JsonUtils.optString( content, "mimeType", null );

                    // The offset defaults to 0 when missing, but the scene flag is set whenever
                    // the scene object exists.
                    startAtMillis = JsonUtils.optInt( content, "startAtMillis", 0 );
                    isVideoScene = true;
                }
            }

            // The "feedback" object is passed to the questionnaire factory together with room ID,
            // feed ID and creation time.
            final JSONObject metadata = JsonUtils.optJSONObject( m, "feedback" );

            content = JsonUtils.optJSONObject( m, "sapSportsQuestionnaire" );
            if ( content != null ) {
                questionnaire = QuestionnaireFactory.create( content, new Object[] { metadata, roomId, feedId, createdAt } );
            }

            content = JsonUtils.optJSONObject( m, "sapSportsInfoPackage" );
            if ( content != null ) {
                infoPackage = new InfoPackage( content, roomId, feedId, createdAt );
            }

            // The three keys are tried in order, and the first one present fills scoutingRequest.
            // The MIME type, not the key, later decides whether the attachment counts as scouting
            // request, match or match video.
            content = JsonUtils.optJSONObject( m, "sapSportsScoutingRequest" );
            if ( content != null ) {
                scoutingRequest = new ScoutingRequest( content );
            } else {
                content =  JsonUtils.optJSONObject( m, "sapSportsMatchInsightsMatch" );
                if ( content != null ) {
                    scoutingRequest = new ScoutingRequest( content );
                } else {
                    content =  JsonUtils.optJSONObject( m, "sapSportsMatchInsightsMatchVideo" );
                    if ( content != null ) {
                        scoutingRequest = new ScoutingRequest( content );
                    }
                }
            }

            // Keep the voice message MIME type given by the asset content.
            if ( altMime != null && altMime.startsWith( "application/vnd.sap.sports.voicemessage" ) ) {
                // Example: an assetContent type of "application/vnd.sap.sports.voicemessage" with
                // a "sapSportsFile" type of "audio/mp4" ends as the voice message type, giving
                // AT_VOICE_MESSAGE. fileMimeType() still reports "audio/mp4". This prefix test
                // runs before lowercasing, so it is case-sensitive.
                mimeType = altMime;
            }
        }

        // Lowercasing lets the exact comparisons in attachmentType(String), isGif and isText match
        // server values such as "Image/GIF".
        if ( mimeType != null ) {
            mimeType = mimeType.toLowerCase();
        }
    }

    /**
     * Allocate data but do not store references from fields, just increment
     * the referenceCount field values of the backing metadata objects.
     */
    public void allocateContentMetadata( final AccountRecord account ) {
        // Counts this attachment's own file, then recurses into the questionnaire cover, the info
        // package cover and the info package attachments. It also counts the four team file and
        // logo IDs of a scouting request; null IDs are skipped. releaseContentMetadata and
        // deleteContent walk the same set of files, which keeps the counts balanced.
        allocateFileMetadata( account, fileId );

        if ( questionnaire != null
          && questionnaire.cover != null ) {
            questionnaire.cover.allocateContentMetadata( account );
        }

        if ( infoPackage != null ) {
            if ( infoPackage.cover != null ) {
                infoPackage.cover.allocateContentMetadata( account );
            }

            if ( infoPackage.attachments != null
              && ! infoPackage.attachments.isEmpty() ) {
                for ( final FeedItemAttachment att : infoPackage.attachments ) {
                    att.allocateContentMetadata( account );
                }
            }
        }

        if ( scoutingRequest != null  ) {
            allocateFileMetadata( account, scoutingRequest.homeTeamFileId );
            allocateFileMetadata( account, scoutingRequest.homeTeamLogoId );
            allocateFileMetadata( account, scoutingRequest.awayTeamFileId );
            allocateFileMetadata( account, scoutingRequest.awayTeamLogoId );
        }
    }

    /**
     * Moves the temporary content file into this account's attachment storage and does nothing
     * when there is no temporary file. The boolean result of renameTo is ignored, so a failed move
     * leaves the file where it was without any report.
     */
    public void assignToAccount( final AccountRecord owner ) {
        final File src = temporaryFileDescriptor();
        if ( src != null && src.exists() ) {
            final File dst = permanentFileDescriptor( owner );
            src.renameTo( dst );
        }
    }

    public int attachmentType() {
        // The cache is never reset. MIME type, IDs and nested objects must therefore be in place
        // before the first call; later changes do not alter the reported type.
        if ( cachedAttachmentType == AT_INITIAL ) {
            int result = attachmentType( mimeType );

            // the type is only valid when the content it needs is present
            switch ( result ) {
                case AT_IMAGE:
                case AT_VIDEO:
                case AT_PDF:
                case AT_LINK:
                case AT_VOICE_MESSAGE:
                case AT_AUDIO:
                case AT_FILE:
                    // Example: an "image/png" attachment parsed without a fileId becomes
                    // AT_UNKNOWN, so isValid() is false and isMedia() looks up index -1.
                    if ( attachmentId == null || fileId == null ) {
                        result = AT_UNKNOWN;
                    }
                    break;

                case AT_QUESTIONNAIRE:
                    if ( attachmentId == null || questionnaire == null ) {
                        result = AT_UNKNOWN;
                    }
                    break;

                case AT_INFO_PACKAGE:
                    if ( attachmentId == null || infoPackage == null ) {
                        result = AT_UNKNOWN;
                    }
                    break;

                case AT_SCOUTING_REQUEST:
                case AT_MATCH:
                case AT_MATCH_VIDEO:
                    if ( attachmentId == null || scoutingRequest == null ) {
                        result = AT_UNKNOWN;
                    }
                    break;

                // The MIME mapping never yields AT_INITIAL. Mapping it, and AT_UNKNOWN, to
                // AT_UNKNOWN means the cache never holds 0 after the first call, so each instance
                // computes its type once.
                case AT_INITIAL:
                default:
                    result = AT_UNKNOWN;
                    break;
            }

            cachedAttachmentType = result;
        }

        return ( cachedAttachmentType );
    }

    public File permanentFileDescriptor( final AccountRecord account ) {
        return permanentFileDescriptor( account, fileId );
    }

    public File temporaryFileDescriptor() {
        return temporaryFileDescriptor( fileId );
    }

    /**
     * Convert a MIME string to an internal numerical attachment type.
     *
     * @param mimeType
     *        MIME string.
     *
     * @return Integer value in the AT_ constant range.
     */
    public static int attachmentType( final String mimeType ) {
        // Checks run in order: prefix tests for image, video and audio, and exact tests for the
        // SAP Sports types and PDF. Any other non-null value becomes AT_FILE, so only a null MIME
        // type yields AT_UNKNOWN. Examples: "text/plain" maps to AT_FILE, "video/mp4" to AT_VIDEO,
        // and "application/vnd.sap.sports.voicemessage;x" to AT_FILE because that test is exact.
        if ( mimeType == null ) {
            return ( AT_UNKNOWN );
        }

        if ( mimeType.startsWith( "image/" ) ) {
            // The literals returned below equal the AT_ constants (1 image, 2 video, 3 PDF, 4
            // link, 5 questionnaire, 6 info package, 10 voice message, 11 audio, 9 match video, 8
            // match, 7 scouting request). Renumbering a constant means changing its literal here
            // as well.
            return 1;
        }

        if ( mimeType.startsWith( "video/" )
          || mimeType.startsWith( "application/vnd.sap.sports.video" ) ) {
            return 2;
        }

        if ( mimeType.equals( "application/pdf" ) ) {
            return 3;
        }

        if ( mimeType.equals( "application/vnd.sap.sports.link" ) ) {
            return 4;
        }

        if ( mimeType.equals( "application/vnd.sap.sports.questionnaire" ) ) {
            return 5;
        }

        if ( mimeType.equals( "application/vnd.sap.sports.infopackage" ) ) {
            return 6;
        }

        if ( mimeType.equals( "application/vnd.sap.sports.voicemessage" ) ) {
            return 10;
        }

        if ( mimeType.startsWith( "audio/" )
          || mimeType.equals( "application/ogg" ) ) {
            return 11;
        }

        if ( mimeType.equals( "application/vnd.sap.sports.matchinsightsmatchvideo" ) ) {
            return 9;
        }

        if ( mimeType.equals( "application/vnd.sap.sports.matchinsightsmatch" ) ) {
            return 8;
        }

        if ( mimeType.equals( "application/vnd.sap.sports.scoutingrequest" ) ) {
            return 7;
        }

        return ( AT_FILE );
    }

    /**
     * Drops metadata and all cached files belonging to this object.
     */
    public void deleteContent( final AccountRecord account, final boolean unconditional ) {
        // Visits the same files that allocateContentMetadata counts. With unconditional false,
        // each file goes only when its count is zero or less, so releaseContentMetadata has to run
        // first. The in-memory thumbnail is dropped either way.
        deleteFile( account, fileId, unconditional );

        thumbnail = null;

        if ( questionnaire != null && questionnaire.cover != null ) {
            questionnaire.cover.deleteContent( account, unconditional );
        }

        if ( infoPackage != null ) {
            if ( infoPackage.cover != null ) {
                infoPackage.cover.deleteContent( account, unconditional );
            }

            if ( infoPackage.attachments != null && !infoPackage.attachments.isEmpty() ) {
                for ( final FeedItemAttachment att : infoPackage.attachments ) {
                    att.deleteContent( account, unconditional );
                }
            }
        }

        if ( scoutingRequest != null ) {
            deleteFile( account, scoutingRequest.homeTeamFileId, unconditional );
            deleteFile( account, scoutingRequest.homeTeamLogoId, unconditional );
            deleteFile( account, scoutingRequest.awayTeamFileId, unconditional );
            deleteFile( account, scoutingRequest.awayTeamLogoId, unconditional );
        }
    }

    /**
     * Attachments are equal when their attachment IDs are equal.
     */
    @Override
    public boolean equals( final Object o ) {
        // Two attachments with null IDs compare equal because Objects.equals treats two nulls as
        // equal; hashCode maps null to 0 to stay consistent.
        if ( o instanceof FeedItemAttachment
          && Objects.equals( attachmentId, ( (FeedItemAttachment)o ).attachmentId ) ) {
            return true;
        }

        return false;
    }

    /**
     * MIME type of the attachment file; voice messages are stored as MP4 audio.
     */
    public String fileMimeType() {
        // Pairs with masterMimeType(): for a voice message the container type and the file type
        // differ, and for all other types the stored MIME type is returned unchanged.
        return ( attachmentType() == FeedItemAttachment.AT_VOICE_MESSAGE
               ? "audio/mp4"
               : mimeType );
    }

    public int getActionTextId() {
        // attachmentType() yields AT_SCOUTING_REQUEST only when scoutingRequest is non-null, so
        // isRemoved() is reached without a null check. The same holds in getTileResId,
        // getTitleTextId and toBeDownloaded.
        if ( attachmentType() == AT_SCOUTING_REQUEST ) {
            if ( scoutingRequest.isRemoved() ) {
                return R.string.scouting_action_removed;
            } else {
                return R.string.scouting_action;
            }
        } else if ( attachmentType() == AT_MATCH ) {
            return R.string.attachment_match;
        } else if ( attachmentType() == AT_MATCH_VIDEO ) {
            return R.string.attachment_match_video;
        } else {
            return R.string.attachment_download;
        }
    }

    /**
     * Gets the attachment as file. If the file exists in the local storage it will be returned
     * right away, otherwise a download of the file is requested.
     *
     * @param fileSize requested download kind; 4 skips the download permission check
     */
    public File getContentFile( final AccountRecord account, final byte fileSize )
        throws ProcessingException {
        // The descriptor is null only when fileId is null.
        final File file = contentFileDescriptor( account );
        if ( file == null ) {
            throw new ProcessingException( "Content file is null" );
        }

        if ( file.canRead() ) {
            return ( file );
        }

        // A local attachment's content exists only on the device, so nothing can be downloaded for
        // it.
        if ( isLocal ) {
            throw new ProcessingException( "Local attachment without content" );
        }

        // Any fileSize other than 4 requires media download to be enabled in the sync monitor;
        // otherwise DownloadNotAllowedException is thrown before any request is made.
        if ( fileSize != 4 ) {
            final Setting setting = AppBootstrap.eulaPref;
            if ( ! SyncManagerBase.monitor.isMediaDownloadEnabled() ) {
                throw new DownloadNotAllowedException();
            }
        }

        // The request pairs the media service path for this fileId with the target file. The same
        // descriptor is returned after executeWithRetry without a recheck that it became readable.
        final Object[] request = {
            "/sap/sports/fnd/api/media/v1/service/rest/media/file/" + fileId + "/content",
            file
        };
        NavigationHolder.instance.fileRequest.executeWithRetry( account, request );

        return file;

    }

    /**
     * Title for a match insights match (or match video) report.
     *
     * @return
     *        Event name or composite match name, followed by the event date.
     */

    public String getMatchDescription() {
        if ( scoutingRequest == null ) {
            return null;
        }

        // Only a scouting request whose entityType is not "MATCH" uses the event name. Match and
        // match video attachments, and match-type requests, get "home : away, date"; teams "A" and
        // "B" give "A : B, " followed by the formatted event date.
        if ( attachmentType() == FeedItemAttachment.AT_SCOUTING_REQUEST
          && !"MATCH".equals( scoutingRequest.entityType ) ) {
            return scoutingRequest.eventName + ", " + DateUtils2.formatDateTime( scoutingRequest.eventDate );
        }

        return scoutingRequest.homeTeamName + " : " + scoutingRequest.awayTeamName + ", " + DateUtils2.formatDateTime( scoutingRequest.eventDate );
    }

    /**
     * Canonical symbolic icon for the attachment type.
     *
     * @return
     *         Drawable resource ID, or 0 if there is none.
     */
    public int getTileResId() {

        // Only scouting, voice, match and match video attachments have a tile; every other type,
        // including AT_UNKNOWN, falls through to 0.
        if ( attachmentType() == AT_SCOUTING_REQUEST ) {
            if (scoutingRequest.isRemoved()) {
                return R.drawable.tile_scouting_removed;
            } else {
                return R.drawable.tile_scouting;
            }
        }

        if ( attachmentType() == FeedItemAttachment.AT_VOICE_MESSAGE ) {
            return R.drawable.tile_voice;
        }

        if ( attachmentType() == AT_MATCH ) {
            return R.drawable.tile_match;
        }

        if ( attachmentType() == AT_MATCH_VIDEO ) {
            return R.drawable.tile_match_video;
        }

        return 0;
    }

    public int getTitleTextId() {
        if ( attachmentType() == AT_SCOUTING_REQUEST ) {
            if ( scoutingRequest.isRemoved() ) {
                return R.string.scouting_title_removed;
            } else {
                return R.string.scouting_title;
            }
        } else if ( attachmentType() == AT_MATCH ) {
            return R.string.attachment_match;
        } else if ( attachmentType() == AT_MATCH_VIDEO ) {
            return R.string.attachment_match_video;
        } else {
            return R.string.attachment_download;
        }
    }

    @Override
    public int hashCode() {
        // Uses only attachmentId, in line with equals.
        return ( attachmentId == null ? 0 : attachmentId.hashCode() );
    }

    public boolean isDownloadableVideo() {
        // A local video is already on the device, so only remote videos count as downloadable.
        if ( attachmentType() != FeedItemAttachment.AT_VIDEO
          || isLocal ) {
            return false;
        }

        return true;
    }

    /**
     * GIF images are recognized by MIME type only.
     */
    public boolean isGif() {
        // For AT_IMAGE the MIME type is non-null, since null maps to AT_UNKNOWN; the short-circuit
        // keeps equals from being called on null. isText relies on the same rule for AT_FILE.
        if ( attachmentType() != FeedItemAttachment.AT_IMAGE
          || !mimeType.equals( "image/gif" ) ) {
            return false;
        }

        return true;
    }

    /**
     * True for attachment types flagged as media.
     */
    public boolean isMedia() {
        // The array is indexed by the computed type, so it needs one entry for every value
        // attachmentType() returns.
        return ( mediaTypeFlags[ attachmentType() ] );
    }

    /**
     * Text attachments.
     *
     * @return True for file attachments with a "text/" MIME type.
     */
    public boolean isText() {
        if ( attachmentType() != FeedItemAttachment.AT_FILE
          || !mimeType.startsWith( "text/" ) ) {
            return false;
        }

        return true;
    }

    /**
     * @return
     *        True for attachments of a known and complete type.
     */
    public boolean isValid() {
        // Because the cache never holds AT_INITIAL, this is the same as attachmentType() !=
        // AT_UNKNOWN.
        return ( attachmentType() > AT_INITIAL );
    }

    public boolean isVideoScene() {
        return ( attachmentType() == AT_VIDEO && ( isVideoScene || startAtMillis > 0 ) );
    }

    /**
     * Like fileMimeType() but returns the SAP Sports MIME type
     * of the attachment container.
     *
     * @return
     *        Voice message MIME type for voice messages, file MIME type otherwise.
     */
    public String masterMimeType() {
        // Voice messages report their own container type; every other type, even a questionnaire
        // or link, reports the generic file container type.
        return ( attachmentType() == FeedItemAttachment.AT_VOICE_MESSAGE
               ? "application/vnd.sap.sports.voicemessage"
               : "application/vnd.sap.sports.file" );
    }

    /**
     * Un-allocate data but do not free resources.
     * Just decrement the referenceCount field values of the backing metadata objects.
     */
    public void releaseContentMetadata( final AccountRecord account ) {
        // Walks the same files as allocateContentMetadata and deleteContent. Metadata that is not
        // stored is skipped, and no file is removed here.
        releaseFileMetadata( account, fileId );

        if ( questionnaire != null
          && questionnaire.cover != null ) {
            questionnaire.cover.releaseContentMetadata( account );
        }

        if ( infoPackage != null ) {
            if ( infoPackage.cover != null ) {
                infoPackage.cover.releaseContentMetadata( account );
            }

            if ( infoPackage.attachments != null
              && ! infoPackage.attachments.isEmpty() ) {
                for ( final FeedItemAttachment att : infoPackage.attachments ) {
                    att.releaseContentMetadata( account );
                }
            }
        }

        if ( scoutingRequest != null ) {
            releaseFileMetadata( account, scoutingRequest.homeTeamFileId );
            releaseFileMetadata( account, scoutingRequest.homeTeamLogoId );
            releaseFileMetadata( account, scoutingRequest.awayTeamFileId );
            releaseFileMetadata( account, scoutingRequest.awayTeamLogoId );
        }
    }

    public Attachment toAttachment( final AccountRecord account )
    {
        // Returns null when the content file is not readable, so callers have to handle
        // attachments whose content is not yet present.
        final File file = contentFileDescriptor( account );

        if ( file.canRead() ) {
            return ( new Attachment( attachmentId, text, fileMimeType(), file ) );
        }

        return ( null );
    }

    /**
     * Checks whether files of this attachment still need to be downloaded.
     *
     * Creates a cache handle as a side effect.
     *
     * @param videoMode
     *        One of VIDEO_PREVIEW, VIDEO_STREAM or VIDEO_BOTH for video attachments.
     *
     * @return
     *        True if a download is needed.
     */
    public boolean toBeDownloaded( final AccountRecord account, final int videoMode ) {
        // Local content is already on the device.
        if ( isLocal ) {
            return false;
        }

        switch ( attachmentType() ) {
            case FeedItemAttachment.AT_IMAGE:
                // isFileReady returns true when the file must be fetched, so its result is passed
                // on unchanged for single-file types.
                return ( isFileReady( account, account.previewStorage, fileId, true ) );

            case FeedItemAttachment.AT_VIDEO:
                switch ( videoMode ) {
                    case FeedItemAttachment.VIDEO_PREVIEW:
                        return ( isFileReady( account, account.previewStorage, fileId, true ) );

                    case FeedItemAttachment.VIDEO_STREAM:
                        return ( isFileReady( account, account.attachmentStorage, fileId, true ) );

                    // For VIDEO_BOTH the method returns false only when neither storage needs the
                    // file. Otherwise it breaks out to the final true.
                    case FeedItemAttachment.VIDEO_BOTH:
                        if ( !isFileReady( account, account.attachmentStorage, fileId, true )
                          && !isFileReady( account, account.previewStorage, fileId, true ) ) {
                            return ( false );
                        }
                        break;

                    default:
                        return ( false );
                }
                break;

            case FeedItemAttachment.AT_LINK:
                // A link needs no download when its metadata lacks the thumbnail flag but holds a
                // target URL. Example: linkHasThumbnail false and linkTargetUrl set gives false;
                // otherwise the preview storage decides.
                final FileMetadataHandle stored = DownloadMetadataCache.forFileId( account, fileId );
                SportsFileMetadata metadata = (SportsFileMetadata) stored.load();
                if ( ( metadata == null || ! metadata.linkHasThumbnail )
                        && ( ( metadata = (SportsFileMetadata) stored.load() ) != null
                          && metadata.linkTargetUrl != null ) ) {
                    return false;
                }
                if ( ! isFileReady( account, account.previewStorage, fileId, true ) ) {
                    return ( false );
                }
                break;

            case FeedItemAttachment.AT_MATCH:
            case FeedItemAttachment.AT_SCOUTING_REQUEST:
            case FeedItemAttachment.AT_MATCH_VIDEO:
                // Each team uses its file ID and falls back to its logo ID. The attachment needs a
                // download when either team's image does.
                if ( ! isFileReady( account, account.profileStorage,
                                    ( scoutingRequest.homeTeamFileId == null ? scoutingRequest.homeTeamLogoId : scoutingRequest.homeTeamFileId ), true )
                   && ! isFileReady( account, account.profileStorage,
                                     ( scoutingRequest.awayTeamFileId == null ? scoutingRequest.awayTeamLogoId : scoutingRequest.awayTeamFileId ), true ) ) {
                    return ( false );
                }
                break;

            case FeedItemAttachment.AT_PDF:
                // PDFs pass isStrict false, so a cached preview in state 2 is kept instead of
                // removed.
                return ( isFileReady( account, account.previewStorage, fileId, false ) );

            case FeedItemAttachment.AT_VOICE_MESSAGE:
            case FeedItemAttachment.AT_AUDIO:
            case FeedItemAttachment.AT_FILE:
                return ( isFileReady( account, account.attachmentStorage, fileId, true ) );

            case FeedItemAttachment.AT_QUESTIONNAIRE:
            case FeedItemAttachment.AT_INFO_PACKAGE:
            case FeedItemAttachment.AT_INITIAL:
            default:
                return ( false );
        }

        // Reached only through a break, when a video, link or scouting-type attachment still has a
        // file to fetch.
        return ( true );
    }

    /**
     * Checks the download state of a file; creates a cache handle as a side effect.
     *
     * @param cache
     *        Storage holding the file.
     * @param isStrict
     *        Removes a cached file whose metadata is in state 2.
     *
     * @return
     *        True if the file needs to be downloaded.
     */
    public final boolean isFileReady( final AccountRecord account,
                                      final FileStore cache,
                                      final String fileId,
                                      final boolean isStrict ) {
        // A null fileId yields false. Otherwise true comes in two cases: the check is strict, the
        // state is 2 and the file is cached, in which case the file is removed first; or the file
        // is not cached and the state is 0. Example: not cached with state 1 gives false.
        if ( fileId != null ) {
            final FileMetadataHandle stored = DownloadMetadataCache.forFileId( account, fileId );
            int state = DownloadMetadataCache.getThrottleState( (SportsFileMetadata) stored.load() );
            if ( state != 0
              && Logger.level <= 2 ) {
                // Masking with 3 keeps the index to the low two bits of the state, 0 to 3.
                final String message = DownloadMetadataCache.statusMessages[ state & 3 ];
                Logger.verbose( FeedItemAttachment.class, message + " for file " + fileId + " " + mimeType );
            }

            if ( isStrict
             && state == 2
             && cache.contains( fileId ) ) {
                Logger.info( FeedItemAttachment.class, "Removing corpse for file " + fileId );
                cache.remove( fileId );
                return true;
            }

            if ( ! cache.contains( fileId )
             && state == 0 ) {
                return true;
            }
        }

        return false;
    }

    /**
     * Temporary file until the attachment belongs to a feed, permanent file afterwards.
     */
    public File contentFileDescriptor( final AccountRecord account ) {
        // Once feedId is set, content is looked up only in the permanent location, so
        // assignToAccount must have moved the temporary file by then.
        return ( feedId == null ? temporaryFileDescriptor( fileId ) : permanentFileDescriptor( account, fileId ) );
    }

    public static File temporaryFileDescriptor( final String fileId ) {
        // Temporary files sit directly under the external directory, named by the file ID; a null
        // ID gives no descriptor.
        return ( fileId == null ? null : new File( SyncManagerBase.externalDir, fileId ) );
    }

    public static File permanentFileDescriptor( final AccountRecord account,
                                                final String fileId ) {
        // The account's attachment storage decides the actual path; a null ID gives no descriptor.
        return ( fileId == null ? null : account.attachmentStorage.getFile( fileId ) );
    }
}
