/*
 * Shows a video attachment in an ExoPlayer view and overlays timed drawings on it. setupViews
 * builds the player, and initialize needs that player, so it must run after setupViews. initialize
 * then either loads a readable local file, with drawings taken from the download metadata cache,
 * or starts a download task. That task's onSuccess or onError callback either picks a stream URL
 * with an optional trim range or shows an error text. prepareDrawings puts the media item on the
 * player, marks drawing times on the time bar and schedules a player message per drawing for
 * messageTarget, while position and playWhenReady carry playback state across lifecycle and
 * visibility changes through syncPlayback.
 */
package app.attachment.viewer;

import callbacks.FragmentCallback;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.Lifecycle;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.PlayerMessage;
import androidx.media3.ui.PlayerView;

import app.sap.sports.teamone.v2.application.R;
import app.feed.media.DownloadMetadataCache;
import app.download.FileDownloadTask;
import logging.ErrorLogger;
import app.task.TaskListener;
import app.util.BitmapUtils;
import app.util.Logger;

import com.sap.sports.mobile.android.network.ex.ProcessingException;
import com.sap.sports.teamone.v2.application.MediaSlideActivity;
import com.sap.sports.teamone.v2.application.ex.ValidationException;
import com.sap.sports.teamone.v2.application.fragment.FragmentMenuProvider;
import com.sap.sports.teamone.v2.attachment.SportsFileMetadata;
import com.sap.sports.teamone.v2.attachment.video.Drawing;
import com.sap.sports.teamone.v2.attachment.video.Primitive;
import com.sap.sports.teamone.v2.attachment.video.VideoMetadata;
import com.sap.sports.teamone.v2.attachment.video.VideoResource;
import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Handles playback of local and streamed video.
 */
public class VideoFragment extends AttachmentFragment implements TaskListener {

  public PlayerView playerView;
  public ExoPlayer player;
  public ImageView frameImage;
  public ImageView overlayImage;
  public RelativeLayout primitivesLayout;
  public MenuItem menuItem;
  public String streamUrl;
  public MediaItem mediaItem;
  /**
   * Playback position in milliseconds to seek to when playback is prepared or resumed; saved and
   * restored through the instance state bundle.
   */
  public long position;
  /**
   * Whether playback should start once the player is ready; syncPlayback applies it and then
   * clears it, and sets it again when it pauses a playing video that left view.
   */
  public boolean playWhenReady;
  /**
   * True once a media item is set up for the player; it stops initialize from loading again and
   * makes onResume and onPause call syncPlayback.
   */
  public boolean playbackReady;
  public android.view.View frameView;
  public TextView errorText;
  public FeedItemAttachment attachment2;
  public VideoMetadata metadata;
  public List<Drawing> drawings;
  /**
   * Reset to -1 each time prepareDrawings schedules the drawing messages.
   */
  public int drawingIndex;
  /**
   * Clip range in milliseconds for streamed video; both 0 means the media item is not clipped.
   */
  public int trimStartMs = 0;
  public int trimEndMs = 0;
  public int flags = 0;

  /**
   * Registered on the activity in setupViews, bound to the view lifecycle and active only while
   * resumed.
   */
  public final FragmentMenuProvider menuProvider = new FragmentMenuProvider(this, 1);

  public final PlayerErrorListener2 playerListener = new PlayerErrorListener2(this);

  /**
   * Target of the player messages that prepareDrawings creates, one per drawing with primitives.
   */
  public final FragmentCallback messageTarget = new FragmentCallback(this, 29);

  @Override public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
    // Inflate the layout with the video player and the drawing overlays
    rootView = inflater.inflate(app.sap.sports.teamone.v2.application.R.layout.fragment_video_layout, viewGroup, false);
    playerView = rootView.findViewById(app.sap.sports.teamone.v2.application.R.id.player_view);
    frameView = playerView.findViewById(app.sap.sports.teamone.v2.application.R.id.exo_content_frame);

    errorText = rootView.findViewById(app.sap.sports.teamone.v2.application.R.id.error_text);
    frameImage = rootView.findViewById(app.sap.sports.teamone.v2.application.R.id.drawing_bitmap_view);
    overlayImage = rootView.findViewById(app.sap.sports.teamone.v2.application.R.id.drawing_overlay);
    overlayImage.setOnClickListener(new ActionClickListener(this, 0));
    primitivesLayout = rootView.findViewById(app.sap.sports.teamone.v2.application.R.id.drawing_primitives);
    playerView.setOnClickListener(new ActionClickListener(this, 1));
    // addOnUnhandledKeyEventListener only exists from API 28, so older devices get no back key
    // handling here.
    if(Build.VERSION.SDK_INT >= 28) {
      playerView.addOnUnhandledKeyEventListener(new BackKeyListener(this, 1));
    }

    playerView.setControllerShowTimeoutMs(2600);

    return rootView;
  }
  
  @Override public final void setupViews() throws ValidationException {
    super.setupViews();
    setCaption(attachment.text);
    position = attachment.startAtMillis;
    // The menu provider is removed with the view lifecycle, so a recreated view adds it again
    // without duplicates.
    requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);

    // Build the player with 10 s seek back and seek forward increments
    ExoPlayer.Builder builder = new ExoPlayer.Builder(requireContext());
    builder.setSeekBackIncrementMs(10000L);
    builder.setSeekForwardIncrementMs(10000L);

    // A new player is built for each view and released in onDestroyView; initialize throws if this
    // has not run.
    player = builder.build();
    playerView.setPlayer(player);
    player.addListener(playerListener);
  }

  @Override public final void onSaveInstanceState(@NonNull Bundle bundle) {
    // Only the position is saved; the other playback state is rebuilt from the attachment on the
    // next initialize.
    bundle.putLong("currentPosition", position);
  }

  @Override public final void onViewStateRestored(Bundle bundle) {
    super.onViewStateRestored(bundle);
    if(bundle != null) {
      long pos = bundle.getLong("currentPosition", 0);
      // A saved 0 is ignored, so a restored view with no progress keeps the attachment's
      // startAtMillis set in setupViews.
      if(pos > 0) {  // Only use a current position of greater than 0, otherwise it will use just-set value from the attachment
        position = pos;
      }
    }
  }

  @Override public final void initialize() throws ValidationException {
    super.initialize();
    if(player == null) {
      throw new ValidationException("Video player not available", getClass());
    }
    // Loading runs once per view, and only for attachments whose attachmentType is 2.
    if(!playbackReady && attachment.attachmentType() == 2) {
      // Video scenes start paused; other videos start playing once ready.
      playWhenReady = !attachment.isVideoScene();
      errorText.setVisibility(View.GONE);
      playerView.setVisibility(View.VISIBLE);
      File file = account.attachmentStorage.getFile(attachment.fileId);
      // A readable local copy plays at once; otherwise this fragment becomes the task listener and
      // the result arrives in onSuccess or onError.
      if(file.canRead()) {
        loadLocalFile(file);
      } else {
        if(Logger.isEnabled()) {
          Logger.log(getClass(), "Video streamed from remote server, fileId: " + attachment.fileId);
        }
        new FileDownloadTask(account, attachment.fileId, this).startWithPriority((byte) 4);
      }
    }
  }

  /**
   * Remember the playback position and reset the drawings when the configuration changes
   */
  @Override public final void onConfigurationChanged(@NonNull Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if(player.isCommandAvailable(16)) {
      // Steps back 38 ms, floored at 0: at 5000 ms the stored position becomes 4962, and at 20 ms
      // it becomes 0.
      position = Math.max(player.getCurrentPosition() - 38, 0);
    }
    if(drawings != null) {
      // Drawings are reset so they are shown again for the new layout size.
      for(Drawing drawing : drawings) {
        drawing.reset();
      }
    }
  }

  @Override public final void onResume() {
    super.onResume();
    if(playerView != null) {
      // A GLSurfaceView has to be told about resume and pause itself, as is also done in onPause
      // and onDestroyView.
      if(playerView.getVideoSurfaceView() instanceof GLSurfaceView) {
        ((GLSurfaceView)playerView.getVideoSurfaceView()).onResume();
      }
      playerView.requestFocus();
      playerView.showController();
      playerView.postDelayed(new AppModel(this, 0), 650);
    }
    if(playbackReady) {
      syncPlayback();
    }
  }

  @Override public final void onPause() {
    super.onPause();
    if(playbackReady) {
      syncPlayback();
    }
    if(playerView != null) {
      if(playerView.getVideoSurfaceView() instanceof GLSurfaceView) {
        ((GLSurfaceView)playerView.getVideoSurfaceView()).onPause();
      }
      // Clears the listener so controller visibility changes are not reported while paused.
      playerView.setControllerVisibilityListener((PlayerView.ControllerVisibilityListener)null);
    }
  }

  @Override public final void onDestroyView() {
    // Tear down the player and detach it from the view
    if(player != null) {
      // Stop, listener removal and release run before the reference is dropped, and the player is
      // detached from the view before super tears the view down.
      if(player.isCommandAvailable(3)) {
        player.stop();
      }
      player.removeListener(playerListener);
      if(player.isCommandAvailable(32)) {
        player.release();
      }
      player = null;
    }
    if(playerView != null) {
      playerView.setPlayer(null);
      if(playerView.getVideoSurfaceView() instanceof GLSurfaceView) {
        ((GLSurfaceView)playerView.getVideoSurfaceView()).onPause();
      }
    }
    super.onDestroyView();
  }

  /**
   * Resume or pause playback using the stored playback state
   */
  public final void syncPlayback() {
    // Nothing changes while a drawing overlay is shown, so the video stays where the drawing
    // stopped it.
    if(overlayImage.getVisibility() == View.GONE) {  // No drawing overlay is shown
      if(this.isVisibleAndSelected()) {
        // A timeline with windows means a media item is already on the player; otherwise a pending
        // mediaItem is handed to prepareDrawings first.
        if(player.getCurrentTimeline().getWindowCount() != 0) {
          player.setPlayWhenReady(playWhenReady);
          // Seeking only while not playing keeps a running video from jumping back to the stored
          // position.
          if(!player.isPlaying()) {
            player.seekTo(position);
          }
        } else if(mediaItem != null) {
          if(Logger.isEnabled()) {
            Logger.log(getClass(), "Video played from local file, fileId: " + attachment.fileId);
          }
          prepareDrawings();
          if(menuItem != null) {
            menuItem.setEnabled(playbackReady);
          }
        }
        // The stored intent is used once, so later calls do not restart playback on their own.
        playWhenReady = false;
      } else {  // Preserve playback state for when the video comes back into view
        if(player.getCurrentTimeline().getWindowCount() != 0) {
          // Stores the position and remembers that the video was playing, so it resumes at the
          // same point when it becomes visible and selected again.
          position = player.getCurrentPosition();
        }
        if(player.isPlaying()) {
          player.setPlayWhenReady(false);
          playWhenReady = true;
        }
      }
    }
  }

  @Override public final void onStart2() {
  }

  @Override public final void onError(Exception ex) {
    onLoadFailed();
    ErrorLogger.logError(ex, new StringBuilder("Video metadata error: "), getClass());
    // Non-final metadata gives the "not available" message; missing or final metadata gives the
    // "old" one.
    int errorResId = metadata != null && !metadata.isFinal ? R.string.errorMediaNotAvailable : R.string.errorMediaOld;
    playbackReady = false;
    if(menuItem != null) {
      menuItem.setEnabled(false);
    }
    if(errorText != null) {
      errorText.setText(errorResId);
      errorText.setVisibility(View.VISIBLE);
    }
    if(playerView != null) {
      playerView.setVisibility(View.GONE);
    }
  }

  @Override public final void onSuccess(Object data) {
    VideoMetadata result = (VideoMetadata) data;
    // Results that arrive before the fragment is initialized are ignored.
    if(initialized) {
      VideoResource resource;
      onLoadFailed();
      metadata = result;
      drawings = result == null ? null : result.drawings;
      resource = result == null ? null : result.findStreamableResource();
      if(resource != null && resource.url != null) {
        if(Logger.isEnabled()) {
          Logger.log(getClass(), "Video will be streamed from URL " + resource.url);
        }
        Uri uri = Uri.parse(resource.url);
        trimStartMs = resource.isTrimmed ? resource.trimOffset : 0;
        // The end is absolute: an offset of 2000 and a duration of 5000 clip playback to 2000–7000
        // ms.
        trimEndMs = resource.isTrimmed ? resource.trimOffset + resource.trimDuration : 0;
        mediaItem = buildMediaItem(uri);
        prepareDrawings();
        if(menuItem != null) {
          menuItem.setEnabled(playbackReady);
        }
      } else {
        onError(new ProcessingException("Video stream not available"));
      }
    }
  }

  /**
   * Create the {@link MediaItem} for the video, clipped to the trim range if one is set
   */
  public final MediaItem buildMediaItem(Uri uri) {
    MediaItem.Builder builder = new MediaItem.Builder().setUri(uri);
    // With neither bound set the whole file plays; a trim with offset 0 still clips, because its
    // end is non-zero.
    if(trimStartMs != 0 || trimEndMs != 0) {
      MediaItem.ClippingConfiguration clip = new MediaItem.ClippingConfiguration.Builder()
        .setStartPositionMs(trimStartMs)
        .setEndPositionMs(trimEndMs)
        .build();
      builder.setClippingConfiguration(clip);
    }

    return builder.build();
  }

  /**
   * Prepare playback of the local video file and load its cached drawings
   */
  public final void loadLocalFile(File file) {
    Uri uri = Uri.fromFile(file);
    // Local files always play unclipped, and metadata is cleared so onError shows the "old"
    // message.
    trimStartMs = 0;
    trimEndMs = 0;
    mediaItem = buildMediaItem(uri);
    metadata = null;
    SportsFileMetadata raw = (SportsFileMetadata) DownloadMetadataCache.forFileId(account, attachment.fileId).load();
    drawings = raw == null ? null : raw.videoDrawings;
    // Resetting the cached drawings lets them be shown again in this playback.
    if(drawings != null) {
      for(Drawing drawing : drawings) {
        drawing.reset();
      }
    }
    playbackReady = true;
  }

  /**
   * Set the media item, mark the drawing timestamps on the time bar and schedule a player message for each drawing
   */
  public final void prepareDrawings() {
    int index;
    drawingIndex = -1;
    // A running playback is stopped before the media item is replaced.
    if(player.isPlaying() && player.isCommandAvailable(3)) {
      player.stop();
    }
    player.setMediaItem(mediaItem);
    if(this.isVisibleAndSelected()) {
      player.setPlayWhenReady(playWhenReady);
    }
    // The marker array has one slot per drawing; slots of drawings without primitives stay 0,
    // because the index still advances for them.
    index = drawings == null ? 0 : drawings.size();
    long[] timestamps = new long[index];
    if(drawings != null) {
      index = 0;
      for(Drawing drawing : drawings) {
        if(drawing.primitives != null) {
          // A timestamp of 0 becomes 1 ms, so the message is still delivered at the start. Markers
          // sit one frame earlier, floored at 0: a drawing at 1000 ms gets its marker at 967 and
          // its message at 1000.
          int timestamp = drawing.timestamp == 0 ? 1 : drawing.timestamp;
          timestamps[index] = Math.max(timestamp - 33, 0);  // 33 ms = one frame at 30 fps
          PlayerMessage message = player.createMessage(messageTarget);
          Looper mainLooper = Looper.getMainLooper();
          // Messages arrive on the main thread, so the handler can touch views.
          message.setLooper(mainLooper);
          long messageTime = timestamp;
          message.setPosition(0, messageTime);
          // The payload carries the drawing's list index together with the drawing.
          message.setPayload(new Object[]{index, drawing});
          // The message is kept after delivery, so seeking back over the drawing's time delivers
          // it again.
          message.setDeleteAfterDelivery(false);
          message.send();
        }
        index++;
      }
    }
    if(timestamps.length > 0) {
      boolean[] selected = new boolean[timestamps.length];
      Arrays.fill(selected, false);
      // Every marker is drawn as not yet played.
      playerView.setExtraAdGroupMarkers(timestamps, selected);
    }
    player.prepare();
    // The seek is applied only when the player reports the command as available; the prepared
    // player then starts at the stored position.
    if(player.isCommandAvailable(10)) {
      player.seekTo(position);
    }
    playbackReady = true;
  }

  /**
   * Capture the current video frame from the SurfaceView if the drawing requests it, then show the drawing
   */
  @RequiresApi(api = Build.VERSION_CODES.N)
  public final void showDrawing(Drawing drawing) {
    // PixelCopy copies the current frame from the SurfaceView into a bitmap of the frame view's
    // measured size. The listener receives that bitmap on the main thread, and without a frame
    // request the overlay is drawn without a frame.
    if(drawing.frameRequested()) {
      Bitmap bitmap = Bitmap.createBitmap(frameView.getMeasuredWidth(), frameView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
      View videoSurfaceView = playerView.getVideoSurfaceView();
      Objects.requireNonNull(videoSurfaceView);
      PixelCopy.request((SurfaceView)videoSurfaceView, bitmap, new FrameCopyListener(this, drawing, bitmap), new Handler(Looper.getMainLooper()));
    } else {
      displayDrawing(drawing, null);
    }
  }

  /**
   * Show the drawing overlay on top of the video and add the animated primitives
   */
  public final void displayDrawing(Drawing drawing, Bitmap bitmap) {
    boolean hasFrame;
    int width;
    int height;

    width = frameView.getMeasuredWidth();
    height = frameView.getMeasuredHeight();
    // The captured frame is scaled to the frame view, for example from 1920×1080 down to 1280×720,
    // so the overlay lines up with the video.
    if(bitmap != null && (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
      bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
    BitmapUtils.setViewSize(frameImage, width, height);
    frameImage.setImageBitmap(bitmap);
    hasFrame = bitmap != null;
    // The frame image is hidden when no frame was captured, and the overlay then draws over the
    // live video area.
    frameImage.setVisibility(hasFrame ? View.VISIBLE : View.GONE);
    // In landscape the system bars and action bar are hidden only if the action bar is showing, so
    // a second drawing does not repeat this.
    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      MediaSlideActivity slideActivity = (MediaSlideActivity)activity;
      Window window = slideActivity.getWindow();
      View decorView = slideActivity.getWindow().getDecorView();
      WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(window, decorView);
      if(slideActivity.getSupportActionBar().isShowing()) {
        insetsController.hide(WindowInsetsCompat.Type.systemBars());
        slideActivity.getSupportActionBar().hide();
      }
    }
    // The overlay is drawn at the measured frame size, and it becomes visible here, which makes
    // syncPlayback leave playback alone.
    overlayImage.setImageBitmap(drawing.drawOverlay(width, height, bitmap));
    overlayImage.setVisibility(View.VISIBLE);
    playerView.hideController();
    // Primitives from an earlier drawing are removed before this drawing's primitives are animated
    // in a layout of the same size as the frame.
    primitivesLayout.removeAllViews();
    BitmapUtils.setViewSize(primitivesLayout, width, height);
    for(Primitive primitive : drawing.primitives) {
      primitive.animate(primitivesLayout);
    }
    primitivesLayout.setVisibility(View.VISIBLE);
  }

}
