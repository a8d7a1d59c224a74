/*
 * Task listener shared by two screens, chosen by kind: kind 0 treats the target as a MediaBrowser
 * and opens the returned string as a link, while any other kind treats it as a MediaSlideActivity
 * and id as a page index. On success for slides, it refreshes the menu and, when that page plays
 * video whose file is now readable locally, switches the player to the local file. Start and error
 * callbacks do nothing for either kind.
 */
package com.sap.sports.teamone.v2.application;

import java.io.File;

import app.account.server.NavigationHolder;
import app.account.server.Navigator;
import app.task.TaskListener;
import app.attachment.viewer.AttachmentFragment;
import app.attachment.viewer.VideoFragment;

import androidx.media3.common.Player;

public final class MediaCallback implements TaskListener
{
	public final int kind;
	public final BaseAccountActivity target;
	/**
	 * Passed to openLink for kind 0; for slides it is the pager index of the fragment to refresh.
	 */
	public final int id;
	
	public MediaCallback(BaseAccountActivity target, int id, int kind)
	{
		this.kind = kind;
		this.target = target;
		this.id = id;
	}
	
	private final void onStartForBrowser() {}
	
	private final void onStartForSlides() {}
	
	private final void onErrorForBrowser(final Exception ex) {}
	
	private final void onErrorForSlides(final Exception ex) {}
	
	@Override
	public final void onStart2()
	{
		switch (this.kind)
		{
		case 0:
		{
			break;
		}
		default:
		{
			break;
		}
		}
	}
	
	@Override
	public final void onSuccess(final Object result)
	{
		final int id = this.id;
		final BaseAccountActivity target = this.target;
		switch (this.kind)
		{
		case 0:
		{
			final String value = (String)result;
			final Navigator navigator = NavigationHolder.instance;
			final MediaBrowser mediaBrowser = (MediaBrowser)target;
			navigator.openLink(id, mediaBrowser.account, mediaBrowser, value);
			break;
		}
		default:
		{
			final MediaSlideActivity mediaSlideActivity = (MediaSlideActivity)target;
			mediaSlideActivity.invalidateOptionsMenu();
			final AttachmentFragment attachmentFragment = mediaSlideActivity.pagerAdapter.getFragment(id);
			if (!(attachmentFragment instanceof VideoFragment))
				break;
			final VideoFragment videoFragment = (VideoFragment)attachmentFragment;
			final File file = videoFragment.account.attachmentStorage.getFile(videoFragment.attachment.fileId);
			// An unreadable local file leaves the current player source untouched.
			if (!file.canRead())
				break;
			if (videoFragment.player.getPlayWhenReady() && videoFragment.player.isCommandAvailable(Player.COMMAND_STOP))
				videoFragment.player.stop();
			videoFragment.loadLocalFile(file);
			// The position is refreshed only when the player supports reading the current item;
			// otherwise the earlier value is kept.
			if (videoFragment.player.isCommandAvailable(Player.COMMAND_GET_CURRENT_MEDIA_ITEM))
				videoFragment.position = videoFragment.player.getCurrentPosition();
			videoFragment.prepareDrawings();
			videoFragment.syncPlayback();
			break;
		}
		}
	}
	
	@Override
	public final void onError(final Exception ex)
	{
		switch (this.kind)
		{
		case 0:
		{
			break;
		}
		default:
		{
			break;
		}
		}
	}
}
