package app.feed.ui;

import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper for JSON serialization of a scene asset.
 */
public final class SceneAssetJson extends JSONObject
{
  /**
   * The wrapped feed item attachment being serialized.
   */
  public final FeedItemAttachment attachment;
  
  /**
   * Creates a new wrapper for the given feed item attachment.
   */
  public SceneAssetJson(FeedItemAttachment attachment) throws JSONException
  {
    this.attachment = attachment;
    
    JSONObject assetContent = new JSONObject();
    // The asset is marked with the scene MIME type so it is read as a scene rather than a plain
    // file.
    assetContent.put("mimeType", "application/vnd.sap.sports.scene");
    
    JSONObject sapSportsScene = new JSONObject();
    sapSportsScene.put("fileId", attachment.fileId);
    // The start offset is serialized next to the file ID so playback can begin inside the
    // referenced file.
    sapSportsScene.put("startAtMillis", attachment.startAtMillis);
    assetContent.put("sapSportsScene", sapSportsScene);
    
    // The whole payload is nested under "assetContent" on the wrapper itself.
    put("assetContent", assetContent);
  }
}
