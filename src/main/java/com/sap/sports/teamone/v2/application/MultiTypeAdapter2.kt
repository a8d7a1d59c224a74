/*
 * A RecyclerView adapter that serves six kinds of owner. The constructor that is called fixes
 * mType, and every override switches on it. Counts, ids, view types and bound data are read live
 * from the owner at each call: its attachment list, its filtered list, its questionnaire counters,
 * or the shared AttachmentRegistry. So getItemCount, getItemViewType and onBindViewHolder must
 * agree on the same row layout. View types are layout resource ids, which onCreateViewHolder
 * inflates directly and maps to holder classes. Binding fills the views and starts image loads,
 * and holders reach the owner again through their adapter reference.
 */
package com.sap.sports.teamone.v2.application

import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.feed.ui.ActionButtonsViewHolder
import app.feed.ui.AttachmentOwner
import app.feed.ui.AttachmentRegistry
import app.feed.ui.AttachmentViewHolder
import app.feed.ui.ThumbnailLoader
import app.feed.ImageLoader
import listener.ButtonClickListener
import app.feed.media.AttachmentHelper
import app.sync.SyncManagerBase
import app.util2.BaseViewHolder
import app.util2.IconFactory
import app.util.BitmapUtils
import com.sap.sports.teamone.base.util.IconManager.ICON
import com.sap.sports.teamone.v2.application.fragment.PersonListFragment
import com.sap.sports.teamone.v2.application.fragment.PersonViewHolder
import com.sap.sports.teamone.v2.application.fragment.RoomListFragment2
import com.sap.sports.teamone.v2.application.fragment.RoomViewHolder2
import com.sap.sports.teamone.v2.feed.FeedItemAttachment

/**
 * Each constructor sets mType and mOwner together and neither changes afterwards. The casts of
 * mOwner in every branch therefore match the kind chosen at construction.
 */
class MultiTypeAdapter2 : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Kind of owner: 0 info package, 1 media browser, 2 questionnaire, 3 person list, 4 room list, 5 attachment owner
    @JvmField
    val mType: Int
    /**
     * The owner is held as Any and cast per branch, so mOwner must only be read through the branch
     * for the current mType.
     */
    @JvmField
    val mOwner: Any

    constructor(activity: InfoPackageActivity) : super() {
        mType = 0
        mOwner = activity
        // Every owner except the attachment owner passes true to setHasStableIds; the attachment constructor
        // passes false.
        setHasStableIds(true)
    }

    constructor(browser: MediaBrowser) : super() {
        mType = 1
        mOwner = browser
        setHasStableIds(true)
    }

    constructor(activity: QuestionnaireActivity) : super() {
        mType = 2
        mOwner = activity
        setHasStableIds(true)
    }

    constructor(fragment: PersonListFragment) : super() {
        mType = 3
        mOwner = fragment
        setHasStableIds(true)
    }

    constructor(fragment: RoomListFragment2) : super() {
        mType = 4
        mOwner = fragment
        setHasStableIds(true)
    }

    /**
     * Stable ids are off for this kind, so RecyclerView does not use the ids that getItemId
     * returns here to track rows.
     */
    constructor(owner: AttachmentOwner) : super() {
        mType = 5
        mOwner = owner
        setHasStableIds(false)
    }

    override fun getItemCount(): Int {
        when (mType) {
            0 -> {
                val activity = mOwner as InfoPackageActivity
                // The count starts at 1 for the header row, so 3 attachments give 4 rows, and null
                // attachments give only the header.
                var count = 1
                if (activity.infoPackage.attachments != null) {
                    count += activity.infoPackage.attachments!!.size
                }
                return count
            }
            1 -> {
                val browser = mOwner as MediaBrowser
                // A null attachment list gives 0 rows, so no later method reaches the non-null
                // assertion on it.
                return if (browser.attachments != null) browser.attachments!!.size else 0
            }
            2 -> {
                val activity = mOwner as QuestionnaireActivity
                // The trailing extra row is the closing row chosen in getItemViewType, for example 1 header, 5
                // questions and 1 footer give 8 rows.
                return activity.hasDescription + activity.questionCount + activity.canComment + 1
            }
            3 -> {
                val fragment = mOwner as PersonListFragment
                return fragment.filteredPersons.size
            }
            4 -> {
                val fragment = mOwner as RoomListFragment2
                return fragment.filteredRooms.size
            }
            else -> return AttachmentRegistry.attachments.size + 1
        }
    }

    override fun getItemId(position: Int): Long {
        when (mType) {
            // Header, attachment and questionnaire rows take their position as their id, so an id
            // follows the slot rather than the item.
            0, 2 -> return position.toLong()
            1 -> {
                val browser = mOwner as MediaBrowser
                // The id is the hash of the attachment id, so two attachments share an id only if
                // their ids hash alike.
                return (browser.attachments!!.get(position) as FeedItemAttachment).attachmentId.hashCode().toLong()
            }
            3 -> {
                val fragment = mOwner as PersonListFragment
                val person = fragment.filteredPersons.get(position)
                // Person and room ids come from hashes of their string ids, which keeps a row's id
                // fixed while filtering reorders the list.
                return person.personId.hashCode().toLong()
            }
            4 -> {
                val fragment = mOwner as RoomListFragment2
                val room = fragment.filteredRooms.get(position)
                return room.roomId.hashCode().toLong()
            }
            else -> return if (position >= AttachmentRegistry.attachments.size) -1L else position.toLong()
        }
    }

    override fun getItemViewType(position: Int): Int {
        when (mType) {
            // Position 0 is the header layout and every other position an attachment layout; onCreateViewHolder
            // maps these same layout ids back to holders, so the values here and in onCreateViewHolder must stay in
            // step.
            0 -> return if (position == 0) R.layout.item_info_package_header else R.layout.item_info_package_attachment
            1 -> return R.layout.item_media_cell
            2 -> {
                val activity = mOwner as QuestionnaireActivity
                // hasDescription is the number of description rows at the top. With 1, position 0
                // is the description.
                val headerCount = activity.hasDescription
                if (headerCount > 0 && headerCount > position) return R.layout.item_questionnaire_description
                val questions = activity.questionCount
                // The index is counted past the description rows. With 1 description, 5 questions
                // and canComment 1, position 6 gives index 5, which is the comment row. Position 7
                // gives index 6, and 6 - 5 = 1 is not below 1, so it falls through to the closing
                // row.
                val index = position - headerCount
                if (index < questions) return R.layout.item_questionnaire_question
                if (index - questions < activity.canComment) return R.layout.item_questionnaire_comment
                // The closing row is the send layout until feedbackPostedAt is set, then the done
                // layout.
                return if (activity.questionnaire.feedbackPostedAt == null) R.layout.item_questionnaire_send else R.layout.item_questionnaire_done
            }
            // Person and room lists share one row layout and differ only in the holder that
            // onCreateViewHolder builds.
            3 -> return R.layout.item_person_pick
            4 -> return R.layout.item_person_pick
            else -> return if (position >= AttachmentRegistry.attachments.size) R.layout.item_attachment_actions else R.layout.item_attachment_preview
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when (mType) {
            0 -> {
                val activity = mOwner as InfoPackageActivity
                // Inflating with a null root ignores the layout_ attributes on the row's root
                // view. Only kind 1 then sets explicit layout params.
                val view = activity.layoutInflater.inflate(viewType, null)
                when (viewType) {
                    R.layout.item_info_package_header -> holder = MediaHolder(this, view)
                    R.layout.item_info_package_attachment -> holder = AttachmentHolder(this, view)
                    else -> holder = PlainHolder(view)
                }
            }
            1 -> {
                val browser = mOwner as MediaBrowser
                val inflater = browser.layoutInflater
                val view = inflater.inflate(viewType, null)
                val size = browser.itemWidth
                // Cells are square, sized by the browser's itemWidth, so an itemWidth of 240 gives
                // 240 by 240.
                view.setLayoutParams(RecyclerView.LayoutParams(size, size))
                holder = MediaAttachmentViewHolder(this, view)
            }
            2 -> {
                val activity = mOwner as QuestionnaireActivity
                val view = activity.layoutInflater.inflate(viewType, null)
                when (viewType) {
                    // The third argument picks the holder's variant, and the same class serves the
                    // description, done and title rows.
                    R.layout.item_questionnaire_description -> holder = QuestionnaireTextHolder(this, view, 0)
                    R.layout.item_questionnaire_question -> holder = QuestionHolder(this, view)
                    R.layout.item_questionnaire_comment -> holder = ActionItemHolder(this, view, 1)
                    R.layout.item_questionnaire_send -> holder = ActionItemHolder(this, view, 0)
                    R.layout.item_questionnaire_done -> holder = QuestionnaireTextHolder(this, view, 1)
                    // This layout id is never returned by getItemViewType, so it is only reached if another view
                    // type source supplies it.
                    R.layout.item_questionnaire_title -> holder = QuestionnaireTextHolder(this, view, 2)
                    else -> holder = BaseViewHolder(view)
                }
            }
            3 -> {
                // requireActivity throws IllegalStateException if the fragment is not attached
                // when a row is created.
                val fragmentActivity = (mOwner as PersonListFragment).requireActivity()
                val inflater = fragmentActivity.layoutInflater
                val view = inflater.inflate(viewType, null)
                holder = PersonViewHolder(this, view)
            }
            4 -> {
                val fragmentActivity = (mOwner as RoomListFragment2).requireActivity()
                val inflater = fragmentActivity.layoutInflater
                val view = inflater.inflate(viewType, null)
                holder = RoomViewHolder2(this, view)
            }
            else -> {
                // The attachment owner's rows inflate from the parent's context, not from an owner
                // activity.
                val inflater = LayoutInflater.from(parent.getContext())
                val view = inflater.inflate(viewType, null)
                // Only the preview layout gets an AttachmentViewHolder; every other layout id, the
                // action row included, gets the button holder.
                if (viewType == R.layout.item_attachment_preview) {
                    holder = AttachmentViewHolder(this, view)
                } else {
                    holder = ActionButtonsViewHolder(this, view)
                }
            }
        }
        return holder
    }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (mType) {
            // Only the header and attachment holders are filled here, and a PlainHolder row is
            // left as inflated.
            0 -> if (holder is MediaHolder) {
                val adapter = holder.adapter
                val activity = adapter.mOwner as InfoPackageActivity
                holder.nameView.setText(activity.infoPackage.text)
                val cover = activity.infoPackage.cover
                // Only a cover whose attachmentType() is 1 is bound as a preview image; any other
                // or missing cover hides the image view.
                if (cover != null && cover.attachmentType() == 1) {
                    AttachmentHelper.bindPreviewImage(activity.account, cover, null, holder.imageLoader)
                } else {
                    holder.imageView.setVisibility(View.GONE)
                }
                // The progress bar is hidden on every header bind, whatever the cover path.
                holder.progressBar.setVisibility(View.GONE)
            } else if (holder is AttachmentHolder) {
                val adapter = holder.adapter
                val activity = adapter.mOwner as InfoPackageActivity
                // Position 0 is the header, so position 1 maps to attachment index 0.
                val attachment = activity.infoPackage.attachments!!.get(position - 1)
                holder.attachment = attachment

                val text = attachment.text
                val textView = holder.textView
                // Both a null and an empty text hide the view and clear its text, so a recycled
                // row keeps no earlier caption.
                if (text != null && !text.isEmpty()) {
                    textView.visibility = View.VISIBLE
                    textView.text = attachment.text
                } else {
                    textView.visibility = View.GONE
                    textView.text = null
                }

                val carousel = holder.carousel
                carousel.avatar.setClickListener(ButtonClickListener(holder, 7))
                // For downloadable videos, the image view is tagged with the fileId and recorded
                // in the activity's itemStates and itemCallbacks maps, keyed by fileId, with the
                // view and this row's position. A rebind for the same fileId replaces both
                // entries.
                if (attachment.isDownloadableVideo) {
                    val fileId = attachment.fileId
                    val imageView = carousel.imageView
                    imageView.tag = fileId
                    activity.itemStates[attachment.fileId] = imageView
                    activity.itemCallbacks[attachment.fileId] = position
                }
                AttachmentHelper.bindAttachment(activity.account, attachment, carousel, 0)

                // Size the row after the visible image: the second child, or the first when it is hidden
                val container = holder.container
                // Both children are cast to ImageView, so the container layout must hold image
                // views at indexes 0 and 1.
                var imageView = container.getChildAt(1) as ImageView
                if (imageView.visibility != View.VISIBLE) {
                    imageView = container.getChildAt(0) as ImageView
                }
                val drawable = imageView.drawable
                if (drawable != null) {
                    val size = BitmapUtils.getDisplayMetrics().widthPixels
                    // The height keeps the drawable's aspect ratio at full screen width. A 600 by
                    // 400 drawable on a 1080-pixel screen gives 400 * 1080 / 600 = 720, in integer
                    // arithmetic. With no drawable, the height set by an earlier bind of this
                    // recycled view stays.
                    BitmapUtils.setViewHeight(container, drawable.intrinsicHeight * size / drawable.intrinsicWidth)
                }
            }
            1 -> {
                // The cast relies on onCreateViewHolder building only MediaAttachmentViewHolder
                // for kind 1.
                val mediaHolder = holder as MediaAttachmentViewHolder
                val adapter = mediaHolder.adapter
                val browser = adapter.mOwner as MediaBrowser
                val size = browser.itemWidth
                // The cell is sized again at bind time from the current itemWidth, so a width
                // change after the holder was created reaches recycled cells.
                BitmapUtils.setViewSize(mediaHolder.itemView, size, size)

                val mBrowser = adapter.mOwner as MediaBrowser
                val mOptimalSize = mBrowser.itemWidth

                val binding = mediaHolder.binding
                binding.setSize(mOptimalSize)
                // The non-null assertion holds because getItemCount returns 0 rows when
                // attachments is null, so no position is bound then.
                val attachment = mBrowser.attachments!!.get(position) as FeedItemAttachment
                mediaHolder.attachment = attachment
                // Below ITEM_SIZE the browser passes mode 1 to bindAttachment, otherwise mode
                // 0.
                AttachmentHelper.bindAttachment(mBrowser.account, attachment, binding, if (mBrowser.itemWidth < MediaBrowser.ITEM_SIZE) 1 else 0)
            }
            2 ->
            if (holder is BaseViewHolder) {
                // Questionnaire holders compute their own content from the position. Holders that
                // are not BaseViewHolder get no bind call.
                holder.bind(position)
            }
            3 -> {
                val personHolder = holder as PersonViewHolder
                val adapter = personHolder.host
                val fragment = adapter.mOwner as PersonListFragment
                val person = fragment.filteredPersons.get(position)
                personHolder.person = person

                val name = person.fullName
                val label = personHolder.person.toString()
                personHolder.nameView.text = label
                // The second line is shown only when fullName differs from the person's toString
                // label. When the two are equal, it is hidden to avoid showing the same text
                // twice.
                personHolder.roomView.visibility = if (name == personHolder.person.toString()) View.GONE else View.VISIBLE
                personHolder.roomView.text = name
                // The divider on the last row is made INVISIBLE rather than GONE, so it still
                // takes up its space in the layout.
                personHolder.rowView.visibility = if (position == fragment.filteredPersons.size - 1) View.INVISIBLE else View.VISIBLE

                // A placeholder bitmap is built only when the picture is not already in
                // profileStorage. A cached picture gets a null placeholder.
                val map = if (fragment.account.profileStorage.contains(personHolder.person.pictureId)) null else IconFactory.getPlaceholderBitmap(personHolder.itemView.context, ICON.PERSON_PH)
                val avatarHolder = personHolder.avatarHolder
                avatarHolder.setPlaceholder(map)
                ImageLoader.loadAvatar(fragment.account, personHolder.person.pictureId, avatarHolder)
                // The image stack is set up after the avatar load has started, on the same
                // avatarHolder.
                PersonCardHelper.setupImageStack(fragment.account, avatarHolder, fragment.requireActivity(), personHolder.person, true)
            }
            4 -> {
                val roomHolder = holder as RoomViewHolder2
                val adapter = roomHolder.host
                val fragment = adapter.mOwner as RoomListFragment2
                val room = fragment.filteredRooms.get(position)
                roomHolder.room = room

                roomHolder.nameView.text = room.toString()
                // As in the person rows, the last row's divider stays invisible but keeps its
                // space.
                roomHolder.rowView.visibility = if (position == fragment.filteredRooms.size - 1) View.INVISIBLE else View.VISIBLE

                val map = if (fragment.account.profileStorage.contains(roomHolder.room.pictureId)) null else IconFactory.getPlaceholderBitmap(roomHolder.itemView.context, ICON.GROUP_PH)
                val avatarHolder = roomHolder.avatarHolder
                avatarHolder.setPlaceholder(map)
                // Room pictures load through the cache with the mask icon and profileStorage,
                // unlike persons, which use loadAvatar.
                ImageLoader.loadImageWithCache(fragment.account, roomHolder.room.pictureId, IconFactory.getIconBitmap(ICON.MASK), avatarHolder, fragment.account.profileStorage)
                // A click on the room avatar goes to a RoomCardClickHandler built for this
                // account, activity and room.
                avatarHolder.setClickListener(RoomCardClickHandler(fragment.account, fragment.requireActivity(), roomHolder.room, avatarHolder, true, 0))
            }
            else -> {
                if (holder is ActionButtonsViewHolder) {
                    val applicationContext = SyncManagerBase.appContext
                    val packageManager = applicationContext.packageManager
                    // The first two buttons depend on the device having any camera, checked
                    // through the app context held by SyncManagerBase.
                    val hasFeature = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)

                    val secondButton = holder.secondButton
                    val firstButton = holder.firstButton
                    // Without a camera both buttons are hidden and get no listener. With one, each
                    // gets its action from the holder.
                    if (!hasFeature) {
                        firstButton.visibility = View.GONE
                        secondButton.visibility = View.GONE
                    } else {
                        firstButton.setOnClickListener(holder.firstAction)
                        secondButton.setOnClickListener(holder.secondAction)
                    }

                    val thirdAction = holder.thirdAction
                    // The third and fourth buttons are wired on every bind, whatever the camera
                    // check gives.
                    holder.thirdButton.setOnClickListener(thirdAction)

                    val fourthAction = holder.fourthAction
                    holder.fourthButton.setOnClickListener(fourthAction)
                } else if (holder is AttachmentViewHolder) {
                    // The cast assumes every registry entry is a FeedItemAttachment. Preview rows
                    // only occur below the registry size, so the index is in range.
                    holder.attachment = AttachmentRegistry.attachments.get(position) as FeedItemAttachment
                    val attachment = holder.attachment!!

                    val type = attachment.attachmentType()

                    var drawable: Bitmap
                    val adapter = holder.adapter
                    val imageView = holder.imageView
                    val imageView2 = holder.playView
                    when (type) {
                        1 -> {
                            // The GIF badge shows only for a GIF that already has a thumbnail. The
                            // loader receives the badge view only for GIFs.
                            imageView2.setImageBitmap(IconFactory.getIconBitmap(ICON.GIF))
                            imageView2.setVisibility(if (attachment.isGif && attachment.thumbnail != null) View.VISIBLE else View.GONE)

                            // Without a thumbnail, a type background is shown first and a
                            // ThumbnailLoader is started to fetch the real image. With one, no
                            // load is started.
                            drawable = if (attachment.thumbnail == null) IconFactory.getIconBitmap(ICON.PHOTO_BG) else attachment.thumbnail!!
                            imageView.setImageBitmap(drawable)
                            if (attachment.thumbnail == null) {
                                val thumbnailLoader = ThumbnailLoader((adapter.mOwner as AttachmentOwner).account, attachment, imageView, if (attachment.isGif) imageView2 else null)
                                thumbnailLoader.start2()
                            }
                        }
                        2 -> {
                            imageView2.setImageBitmap(IconFactory.getIconBitmap(ICON.PLAY))
                            imageView2.setVisibility(if (attachment.thumbnail != null) View.VISIBLE else View.GONE)
                            drawable = if (attachment.thumbnail == null) IconFactory.getIconBitmap(ICON.VIDEO_BG) else attachment.thumbnail!!
                            imageView.setImageBitmap(drawable)
                            if (attachment.thumbnail == null) {
                                val thumbnailLoader2 = ThumbnailLoader((adapter.mOwner as AttachmentOwner).account, attachment, imageView, imageView2)
                                thumbnailLoader2.start2()
                            }
                        }
                        // Unlike the other branches, the PDF branch starts its loader whether or
                        // not a thumbnail is already set.
                        3 -> {
                            imageView2.setImageBitmap(IconFactory.getIconBitmap(ICON.PDF))
                            imageView2.setVisibility(if (attachment.thumbnail != null) View.VISIBLE else View.GONE)
                            drawable = if (attachment.thumbnail == null) IconFactory.getIconBitmap(ICON.PDF_BG) else attachment.thumbnail!!
                            imageView.setImageBitmap(drawable)
                            val thumbnailLoader3 = ThumbnailLoader((adapter.mOwner as AttachmentOwner).account, attachment, imageView, imageView2)
                            thumbnailLoader3.start2()
                        }
                        4 -> {
                            imageView2.setImageBitmap(IconFactory.getIconBitmap(ICON.EXTERNAL))
                            imageView2.setVisibility(if (attachment.thumbnail != null) View.VISIBLE else View.GONE)
                            drawable = if (attachment.thumbnail == null) IconFactory.getIconBitmap(ICON.LINK_BG) else attachment.thumbnail!!
                            imageView.setImageBitmap(drawable)
                            if (attachment.thumbnail == null) {
                                val thumbnailLoader4 = ThumbnailLoader((adapter.mOwner as AttachmentOwner).account, attachment, imageView, imageView2)
                                thumbnailLoader4.start2()
                            }
                        }
                        // Type 11 shows no badge and passes no badge view to its loader.
                        11 -> {
                            imageView2.setVisibility(View.GONE)
                            drawable = if (attachment.thumbnail == null) IconFactory.getIconBitmap(ICON.AUDIO_BG) else attachment.thumbnail!!
                            imageView.setImageBitmap(drawable)
                            if (attachment.thumbnail == null) {
                                val thumbnailLoader5 = ThumbnailLoader((adapter.mOwner as AttachmentOwner).account, attachment, imageView, null)
                                thumbnailLoader5.start2()
                            }
                        }
                        else -> {
                            // Any other type shows the document background, with no badge and no
                            // loader.
                            imageView2.setVisibility(View.GONE)
                            imageView.setImageBitmap(IconFactory.getIconBitmap(ICON.DOCUMENT_BG))
                        }
                    }

                    val view = holder.itemView
                    view.isClickable = true
                    // The holder itself handles both click and long click on the whole row.
                    view.setOnClickListener(holder)
                    view.isLongClickable = true
                    view.setOnLongClickListener(holder)
                }
            }
        }
    }

}
