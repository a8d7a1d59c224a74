/*
 * Player operations written against the concrete ExoPlayerImpl: every method casts this to
 * ExoPlayerImpl, so an instance of any other type fails at the first call with ClassCastException.
 * The window queries share one Timeline.Window held in payload, and each call overwrites it.
 * seekToNext, seekToPrevious and seekToClamped work out a target and end in the abstract
 * seekInternal, directly or through seekToWindow; an empty timeline or a playing ad leads only to
 * ensureStateUpdated. setMediaItem replaces the whole playlist with one item, rebuilding the
 * shuffle order, timeline and playback state, and posts a MediaSourceListUpdateMessage before the
 * new state is applied.
 */
package app.network;

import androidx.media3.common.C;
import androidx.media3.common.IllegalSeekPositionException;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.ExoPlayerImpl;
import androidx.media3.exoplayer.ExoPlayerImplInternal;
import androidx.media3.exoplayer.MediaSourceList;
import androidx.media3.exoplayer.PlaybackInfo;
import androidx.media3.exoplayer.PlaylistTimeline;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import media.TimeUtil;

import source.PeriodId;
import source.PlaybackSource;
import source.ShuffledIndices;

/**
 * media3 BasePlayer methods, with ExoPlayerImpl internals inlined, that R8 merged into
 * BaseRequest (which implemented Player for them). Moved here unchanged from BaseRequest; a copy of
 * the served media3 library, not built (build-excluded.txt). payload held the BasePlayer window
 * (BaseRequest(1) stores a Timeline.Window).
 */
public abstract class Media3BasePlayer implements Player {
	/**
	 * Every window query casts this to Timeline.Window, so it has to hold one, and because the
	 * same object is reused, values read from it hold only until the next query.
	 */
	public Object payload;

	// ######################
	// ##   Player Methods ##
	// ######################

    /**
     * Returns the duration of the current window in milliseconds, or {@link C#TIME_UNSET} if the
     * timeline is empty.
     */
    public long getContentDuration() {
        ExoPlayerImpl player = (ExoPlayerImpl) this;

        Timeline timeline = player.getCurrentTimeline();
        // An empty timeline returns before getWindow, so payload keeps whatever window an earlier
        // call wrote into it.
        if (timeline.isEmpty()) {
            return C.TIME_UNSET;
        } else {
            // Every call overwrites the same Window in payload. Example: a durationUs of 5000000
            // gives 5000 ms.
            return TimeUtil.usToMs(
                    timeline.getWindow(
                            player.getCurrentMediaItemIndex(), (Timeline.Window) payload, /* defaultPositionProjectionUs= */ 0)
                            .durationUs);
        }
    }

    /**
     * Returns whether the current window is dynamic, or {@code false} if the {@link Timeline} is empty.
     *
     * @see Timeline.Window#isDynamic
     */
    public boolean isCurrentMediaItemDynamic() {
        ExoPlayerImpl player = (ExoPlayerImpl) this;

        Timeline timeline = player.getCurrentTimeline();
        // isEmpty short-circuits before getWindow, so an empty timeline never asks for a window by
        // index.
        return !timeline.isEmpty() && timeline.getWindow(player.getCurrentMediaItemIndex(), (Timeline.Window) payload, 0).isDynamic;
    }

    /**
     * Returns whether the current window is live, or {@code false} if the {@link Timeline} is empty.
     *
     * @see Timeline.Window#isLive()
     */
    public boolean isCurrentMediaItemLive() {
        ExoPlayerImpl player = (ExoPlayerImpl) this;

        Timeline timeline = player.getCurrentTimeline();
        return !timeline.isEmpty() && timeline.getWindow(player.getCurrentMediaItemIndex(), (Timeline.Window) payload, 0).isLive();
    }

    /**
     * Returns whether the current window is seekable, or {@code false} if the {@link Timeline} is
     * empty.
     *
     * @see Timeline.Window#isSeekable
     */
    public boolean isCurrentMediaItemSeekable() {
        ExoPlayerImpl player = (ExoPlayerImpl) this;

        Timeline timeline = player.getCurrentTimeline();
        return !timeline.isEmpty() && timeline.getWindow(player.getCurrentMediaItemIndex(), (Timeline.Window) payload, 0).isSeekable;
    }

    /** Returns whether the player is ready, should play and playback is not suppressed. */
    public boolean isPlaying() {
        ExoPlayerImpl player = (ExoPlayerImpl) this;

        // All three must hold: STATE_READY, play-when-ready, and a suppression reason of NONE read
        // from g0 after g0() is called; any other suppression reason gives false even while ready.
        if (player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady()) {
            player.g0();
            if (player.g0.playbackSuppressionReason == Player.PLAYBACK_SUPPRESSION_REASON_NONE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns whether the player has the given command available.
     *
     * @param command A {@link Player.Command}.
     * @return Whether the {@code command} is available.
     */
    public boolean isCommandAvailable(@Player.Command int command) {
        ExoPlayerImpl player = (ExoPlayerImpl) this;

        player.g0();
        return player.N.a.a.get(command);
    }

    /** Seek to specified position in specified window. */
    public abstract void seekInternal(int windowIndex, long positionMs, boolean isRepeatingCurrentItem);

    /** Seeks to the given position in the current window. */
    public void seekToWindow(int windowIndex, long positionMs) {
        seekInternal(
                ((ExoPlayerImpl) this).getCurrentMediaItemIndex(), positionMs, /* isRepeatingCurrentItem= */ false);
    }

    /** Ensures the player is accessed on its application thread; used where a seek is ignored. */
    public void ensureStateUpdated() {
        ((ExoPlayerImpl) this).g0();
    }

    /**
     * Seeks to the next window if there is one, otherwise to the default position of a live and
     * dynamic current window.
     */
    public void seekToNext() {
        ExoPlayerImpl player = (ExoPlayerImpl) this;

        // An empty timeline or a playing ad changes nothing; only ensureStateUpdated runs.
        if (player.getCurrentTimeline().isEmpty() || player.isPlayingAd()) {
            ensureStateUpdated();
            return;
        }

        // The index comes from timeline.e with the current item, G and the adjusted repeat mode,
        // and C.INDEX_UNSET means there is no such window.
        int nextWindowIndex;
        {
            Timeline timeline = player.getCurrentTimeline();
            if (timeline.isEmpty()) {
                nextWindowIndex = C.INDEX_UNSET;
            } else {
                int windowIndex = player.getCurrentMediaItemIndex();
                // g0() is called before each read of F and of G, the same pattern every player
                // state read in this class follows.
                player.g0();
                int repeatMode = player.F;
                // With REPEAT_MODE_ONE treated as OFF, "next" leaves the current item instead of
                // repeating it.
                if (repeatMode == Player.REPEAT_MODE_ONE) {
                    repeatMode = Player.REPEAT_MODE_OFF;
                }
                player.g0();
                nextWindowIndex = timeline.e(windowIndex, player.G, repeatMode);
            }
        }

        // The block below recomputes the index from the same inputs, so windowIndex matches
        // nextWindowIndex unless player state changes in between.
        if (nextWindowIndex != C.INDEX_UNSET) {
            int windowIndex;
            {
                Timeline timeline = player.getCurrentTimeline();
                if (timeline.isEmpty()) {
                    windowIndex = C.INDEX_UNSET;
                } else {
                    int currentIndex = player.getCurrentMediaItemIndex();
                    player.g0();
                    int repeatMode = player.F;
                    if (repeatMode == Player.REPEAT_MODE_ONE) {
                        repeatMode = Player.REPEAT_MODE_OFF;
                    }
                    player.g0();
                    windowIndex = timeline.e(currentIndex, player.G, repeatMode);
                }
            }
            if (windowIndex == C.INDEX_UNSET) {
                ensureStateUpdated();
                return;
            }
            // With repeat-all and a single window, the next index is the current one, so the seek
            // is flagged as repeating the current item.
            if (windowIndex == player.getCurrentMediaItemIndex()) {
                // isRepeatingCurrentItem is true only here and in seekToPreviousWindowInternal,
                // and in both only when the computed window equals the current one.
                seekInternal(player.getCurrentMediaItemIndex(), C.TIME_UNSET, /* isRepeatingCurrentItem= */ true);
            } else {
                seekInternal(windowIndex, C.TIME_UNSET, /* isRepeatingCurrentItem= */ false);
            }
        } else if (isCurrentMediaItemLive() && isCurrentMediaItemDynamic()) {
            // With no next window, only a current item that is both live and dynamic is seeked
            // again, at C.TIME_UNSET; anything else just runs ensureStateUpdated.
            seekInternal(player.getCurrentMediaItemIndex(), C.TIME_UNSET, /* isRepeatingCurrentItem= */ false);
        } else {
            ensureStateUpdated();
        }
    }

    /**
     * Seeks to the previous window if there is one and either the current window is live and not
     * seekable or the position is not beyond the maximum seek-to-previous position; otherwise seeks
     * to the start of the current window.
     */
    public void seekToPrevious() {
        ExoPlayerImpl player = (ExoPlayerImpl) this;

        // The same short-circuit as seekToNext: no seek on an empty timeline or during an ad.
        if (player.getCurrentTimeline().isEmpty() || player.isPlayingAd()) {
            ensureStateUpdated();
            return;
        }

        // Worked out like the next index but through timeline.k, with the same change of
        // REPEAT_MODE_ONE to OFF.
        int previousWindowIndex;
        {
            Timeline timeline = player.getCurrentTimeline();
            if (timeline.isEmpty()) {
                previousWindowIndex = C.INDEX_UNSET;
            } else {
                int windowIndex = player.getCurrentMediaItemIndex();
                player.g0();
                int repeatMode = player.F;
                if (repeatMode == Player.REPEAT_MODE_ONE) {
                    repeatMode = Player.REPEAT_MODE_OFF;
                }
                player.g0();
                previousWindowIndex = timeline.k(windowIndex, player.G, repeatMode);
            }
        }
        boolean hasPreviousWindow = previousWindowIndex != C.INDEX_UNSET;

        // A live window that cannot be seeked cannot restart at position 0, so it either goes to
        // the previous window or does nothing.
        if (isCurrentMediaItemLive() && !isCurrentMediaItemSeekable()) {
            if (hasPreviousWindow) {
                seekToPreviousWindowInternal(player);
            } else {
                ensureStateUpdated();
            }
            return;
        }
        // The previous window is chosen only while the current position is at most w; later
        // positions fall through to a seek at 0 in the current item. Example: with w at 3000, a
        // position of 2500 goes back a window, while 4000 seeks the current item to 0.
        if (hasPreviousWindow) {
            long currentPositionMs = player.getCurrentPosition();
            player.g0();
            if (currentPositionMs <= player.w) {
                seekToPreviousWindowInternal(player);
                return;
            }
        }
        seekToWindow(/* windowIndex= */ 7, 0);
    }

    /**
     * Computes the index again rather than taking it from the caller, then follows the same end
     * steps as seekToNext, with timeline.k in place of timeline.e.
     */
    private void seekToPreviousWindowInternal(ExoPlayerImpl player) {
        int windowIndex;
        {
            Timeline timeline = player.getCurrentTimeline();
            if (timeline.isEmpty()) {
                windowIndex = C.INDEX_UNSET;
            } else {
                int currentIndex = player.getCurrentMediaItemIndex();
                player.g0();
                int repeatMode = player.F;
                if (repeatMode == Player.REPEAT_MODE_ONE) {
                    repeatMode = Player.REPEAT_MODE_OFF;
                }
                player.g0();
                windowIndex = timeline.k(currentIndex, player.G, repeatMode);
            }
        }
        if (windowIndex == C.INDEX_UNSET) {
            ensureStateUpdated();
            return;
        }
        if (windowIndex == player.getCurrentMediaItemIndex()) {
            seekInternal(player.getCurrentMediaItemIndex(), C.TIME_UNSET, /* isRepeatingCurrentItem= */ true);
        } else {
            seekInternal(windowIndex, C.TIME_UNSET, /* isRepeatingCurrentItem= */ false);
        }
    }

    /** Seeks by the given offset from the current position, clamped to the duration and to zero. */
    public void seekToClamped(int windowIndex, long positionMs) {
        ExoPlayerImpl player = (ExoPlayerImpl) this;
        // positionMs is an offset from the current position. Example: 10000 + 5000 with a 12000
        // duration gives 12000, and 2000 - 3000 gives 0.
        long targetPositionMs = player.getCurrentPosition() + positionMs;
        player.g0();
        long durationMs;
        // During an ad, the clamp uses the ad's duration instead of the content duration.
        if (player.isPlayingAd()) {
            // The ad's duration is looked up through the playing period's uid, filled into
            // player.n, and converted from microseconds to milliseconds.
            PlaybackInfo playbackInfo = player.g0;

            PeriodId mediaPeriodId = playbackInfo.periodId;
            Object periodUid = mediaPeriodId.periodUid;
            Timeline timeline = playbackInfo.timeline;
            Timeline.Period period = player.n;
            timeline.getPeriodByUid(periodUid, period);
            durationMs = TimeUtil.usToMs(period.getAdDurationUs(mediaPeriodId.adGroupIndex, mediaPeriodId.adIndexInAdGroup));
        } else {
            // getContentDuration already turns an empty timeline into C.TIME_UNSET, which skips
            // the upper clamp below.
            durationMs = player.getContentDuration();
        }
        // With an unknown duration, only the lower bound of 0 applies.
        if (durationMs != C.TIME_UNSET) {
            // Example: a target of 9000 with an unset duration stays 9000, while -500 is still
            // clamped to 0.
            targetPositionMs = Math.min(targetPositionMs, durationMs);
        }
        targetPositionMs = Math.max(targetPositionMs, 0);
        seekToWindow(windowIndex, targetPositionMs);
    }

    /**
     * Clears the playlist and sets the specified media item as its only item.
     *
     * @param mediaItem The new {@link MediaItem}.
     */
    public void setMediaItem(MediaItem mediaItem) {
        // A single-element list, so the source and holder loops below run once while the removal
        // loop covers every previous holder.
        List<MediaItem> mediaItems = ImmutableList.of(mediaItem);

        ExoPlayerImpl player = (ExoPlayerImpl) this;

        player.g0();

        ArrayList<Object> mediaSources = new ArrayList<>();
        for (int i = 0; i < mediaItems.size(); ++i) {
            MediaItem item = mediaItems.get(i);
            // Each item becomes a source through player.q.a; the list is typed Object and cast to
            // PlaybackSource when holders are built.
            mediaSources.add(player.q.a(item));
        }

        player.g0();
        player.H(player.g0);
        player.getCurrentPosition();
        ++player.H;
        ArrayList<ExoPlayerImpl.MediaSourceHolderSnapshot> mediaSourceHolders = player.o;
        // With no previous holders, the shuffle rebuild is skipped and the old order object is
        // kept.
        if (!mediaSourceHolders.isEmpty()) {
            int removeCount = mediaSourceHolders.size();

            // Removing from the end keeps the remaining indices valid while the list shrinks.
            for (int i = removeCount - 1; i >= 0; --i) {
                mediaSourceHolders.remove(i);
            }

            // Drop the removed indices from the shuffle order and shift the remaining ones
            ShuffledIndices shuffleOrder = player.L;
            int[] indices = shuffleOrder.indices;
            // Shorter by removeCount, so an old order with exactly removeCount entries leaves an
            // empty array.
            int[] newIndices = new int[indices.length - removeCount];
            int removed = 0;
            // Indices below removeCount are dropped, and the rest shift down by removeCount.
            // Example: [3,0,2,1] with removeCount 2 becomes [1,0]. Negative values are kept as
            // they are.
            for (int i = 0; i < indices.length; i++) {
                int index = indices[i];
                if (index >= 0 && index < removeCount) {
                    removed++;
                } else {
                    // target is the write position, i minus the entries dropped so far, which
                    // keeps the remaining entries in their shuffled order.
                    int target = i - removed;
                    if (index >= 0) {
                        index -= removeCount;
                    }
                    newIndices[target] = index;
                }
            }
            // The new Random is seeded from the old one, so the shuffle stays reproducible from
            // the original seed.
            player.L = new ShuffledIndices(newIndices, new Random(shuffleOrder.random.nextLong()));
        }

        ArrayList<MediaSourceList.MediaSourceHolder> holders = new ArrayList<>();

        for (int i = 0; i < mediaSources.size(); ++i) {
            // Each holder gets its source and player.p, and a snapshot made from holder.b and
            // holder.a goes in at the same index i, so mediaSourceHolders keeps the order of
            // holders.
            MediaSourceList.MediaSourceHolder holder = new MediaSourceList.MediaSourceHolder((PlaybackSource) mediaSources.get(i), player.p);
            holders.add(holder);
            mediaSourceHolders.add(i, new ExoPlayerImpl.MediaSourceHolderSnapshot(holder.b, holder.a));
        }

        // cloneWithInsertion gets the number of new holders, which here is always 1.
        player.L = player.L.cloneWithInsertion(holders.size());
        // Built from the snapshot list and the updated shuffle order, so the timeline reflects
        // only the new item.
        PlaylistTimeline newTimeline = new PlaylistTimeline(mediaSourceHolders, player.L);
        boolean empty = newTimeline.isEmpty();
        // windowCount is read from newTimeline.d and bounds the start index when the playback
        // state is chosen below.
        int windowCount = newTimeline.d;
        if (!empty && -1 >= windowCount) {
            throw new IllegalSeekPositionException(newTimeline, -1, C.TIME_UNSET);
        }

        // The start index comes from getFirstWindowIndex with G, and player.N and player.O get the
        // old playback info, the new timeline and that index with C.TIME_UNSET.
        int startWindowIndex = newTimeline.getFirstWindowIndex(player.G);
        PlaybackInfo playbackInfo = player.N(player.g0, newTimeline, player.O(newTimeline, startWindowIndex, C.TIME_UNSET));
        // Example: state 3 with start index 0 in a one-window timeline becomes 2, while an unset
        // start index keeps the state from player.N as it is.
        int playbackState = playbackInfo.playbackState;
        // STATE_IDLE (1) is kept. Otherwise the state is STATE_BUFFERING (2) when the start window
        // exists and STATE_ENDED (4) when it does not.
        if (startWindowIndex != C.INDEX_UNSET && playbackState != 1) {
            if (!newTimeline.isEmpty() && startWindowIndex < windowCount) {
                playbackState = 2;
            } else {
                playbackState = 4;
            }
        }

        PlaybackInfo newPlaybackInfo = playbackInfo.copyWithPlaybackState(playbackState);
        // C.TIME_UNSET converted by msToUs, sent in the update message together with the holders,
        // the shuffle order and the start index.
        long startPositionUs = TimeUtil.msToUs(C.TIME_UNSET);
        ShuffledIndices shuffleOrder = player.L;

        player.k.x.a(17, new ExoPlayerImplInternal.MediaSourceListUpdateMessage(holders, shuffleOrder, startWindowIndex, startPositionUs)).b();
        // A discontinuity is reported only when the old timeline was not empty and the period
        // changed.
        boolean discontinuity = !player.g0.periodId.periodUid.equals(newPlaybackInfo.periodId.periodUid) && !player.g0.timeline.isEmpty();
        player.e0(newPlaybackInfo, 0, discontinuity, 4, player.E(newPlaybackInfo), -1, false);
    }
}
