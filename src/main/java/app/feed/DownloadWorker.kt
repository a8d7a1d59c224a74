/*
 * Finds file ids referenced by feed attachments that the bitmap serializer in target does not yet
 * hold, and fetches them on a background thread. collectFileIds walks one attachment tree into a
 * caller-supplied list. enqueue appends that list to the shared queue in argument and starts a
 * thread running this worker unless running is already set. run then drains the queue, asking the
 * serializer again before each fetch, so ids stored between collection and download are skipped.
 */
package app.feed

import file.cache.BitmapFileSerializer

import com.sap.sports.teamone.v2.feed.FeedItemAttachment

import java.util.LinkedList
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Only kind 0 is handled in run, and the shown constructor always sets it, so an instance acts as
 * one reusable download queue.
 */
class DownloadWorker : Runnable {
    val kind: Int
    /**
     * enqueue sets this before starting a thread, and run clears it once it sees the queue empty;
     * it keeps a second enqueue from starting a second drain thread.
     */
    var running = false
    /**
     * Holds the ConcurrentLinkedQueue of pending file ids, which the enqueuing threads and the
     * drain thread share.
     */
    val argument: Any?
    val target: Any?

    constructor(fileSerializer: BitmapFileSerializer?) {
        kind = 0
        running = false
        argument = ConcurrentLinkedQueue<String>()
        target = fileSerializer
    }

    /**
     * Recurses through questionnaire covers, info package covers and nested info package
     * attachments, so nesting of any depth is visited. An id referenced twice is added twice, and
     * run tolerates this because it checks contains again before fetching.
     */
    fun collectFileIds(list: LinkedList<String>, feedItemAttachment: FeedItemAttachment?) {
        if (feedItemAttachment != null) {
            if (feedItemAttachment.fileId != null && !(target as BitmapFileSerializer).contains(
                    feedItemAttachment.fileId,
                )
                && (target as BitmapFileSerializer).shouldFetch(feedItemAttachment.fileId)
            ) {
                list.add(feedItemAttachment.fileId)
            }
            val questionnaire =
                feedItemAttachment.questionnaire
            if (questionnaire != null) {
                collectFileIds(list, questionnaire.cover)
            }
            val infoPackage =
                feedItemAttachment.infoPackage
            if (infoPackage != null) {
                collectFileIds(list, infoPackage.cover)
                val arrayList =
                    feedItemAttachment.infoPackage.attachments
                if (arrayList != null && !arrayList.isEmpty()) {
                    for (feedItemAttachment2 in arrayList) {
                        collectFileIds(list, feedItemAttachment2)
                    }
                }
            }
            val scoutingRequest =
                feedItemAttachment.scoutingRequest
            if (scoutingRequest != null) {
                // For each team the file id wins: the logo id is looked at only when the file id
                // is null, and neither id goes through shouldFetch.
                if (scoutingRequest.homeTeamFileId != null) {
                    if (!(target as BitmapFileSerializer).contains(
                            scoutingRequest.homeTeamFileId,
                        )
                    ) {
                        list.add(feedItemAttachment.scoutingRequest.homeTeamFileId)
                    }
                } else if (scoutingRequest.homeTeamLogoId != null && !(target as BitmapFileSerializer).contains(
                        scoutingRequest.homeTeamLogoId,
                    )
                ) {
                    list.add(feedItemAttachment.scoutingRequest.homeTeamLogoId)
                }
                if (scoutingRequest.awayTeamFileId != null) {
                    if (!(target as BitmapFileSerializer).contains(
                            scoutingRequest.awayTeamFileId,
                        )
                    ) {
                        list.add(feedItemAttachment.scoutingRequest.awayTeamFileId)
                    }
                } else if (scoutingRequest.awayTeamLogoId != null && !(target as BitmapFileSerializer).contains(
                        scoutingRequest.awayTeamLogoId,
                    )
                ) {
                    list.add(feedItemAttachment.scoutingRequest.awayTeamLogoId)
                }
            }
        }
    }

    fun enqueue(list: LinkedList<String>) {
        if (!list.isEmpty()) {
            (argument as ConcurrentLinkedQueue<String>).addAll(list)
            // If enqueue is called twice in quick succession, only one thread starts; the second
            // call just adds its ids for the running loop to pick up.
            if (!running) {
                running = true
                Thread(this).start()
            }
        }
    }

    /**
     * Kind 0 downloads the queued file ids until the queue is empty, kind 1 reads the enter
     * transition callback of one of the two fragments, kind 2 dispatches the lifecycle event once.
     */
    override fun run() {
        when (kind) {
            0 -> {
                var empty: Boolean
                do {
                    val queue = argument as ConcurrentLinkedQueue<String>
                    val str = queue.poll()
                    if (str != null &&
                        !(target as BitmapFileSerializer).contains(str) &&
                        (target as BitmapFileSerializer).shouldFetch(str)
                    ) {
                        (target as BitmapFileSerializer).fetch(str)
                    }
                    // running follows the queue, turning false in the same pass that ends the
                    // loop.
                    empty = queue.isEmpty()
                    running = !empty
                } while (!empty)
            }
        }
    }
}
