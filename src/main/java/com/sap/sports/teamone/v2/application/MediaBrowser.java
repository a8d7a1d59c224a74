/*
 * Shows a room's media attachments in a zoomable grid and opens a tapped attachment in the viewer
 * that fits its type. The list either comes from the launching intent or, when the intent has
 * none, is built from the room's feed cache; in that case it is rebuilt in onStart and on each
 * "feed" broadcast for this room. The column count comes from the screen width and the zoom level,
 * and refreshLayout recomputes it after a zoom or configuration change. loadVisibleItems queues
 * preview downloads for the visible rows and a few rows beyond them. An "attachmentId" extra makes
 * onStart open that attachment with request code 13, and a result for that code closes the
 * browser.
 */
package com.sap.sports.teamone.v2.application;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.sports.teamone.v2.application.ex.RestartAppException;
import com.sap.sports.teamone.v2.attachment.SportsFileMetadata;
import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

import decoration.GridSpacingDecoration;
import app.feed.DownloadWorker;
import app.feed.ui.FeedCacheEntry;
import app.feed.media.AttachmentHelper;
import app.feed.media.AttachmentMetadataTask;
import app.feed.media.DownloadMetadataCache;
import app.account.server.NavigationHolder;
import scroll.RecyclerSetup;
import app.sync3.SyncHelper;
import app.util.BitmapUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

public class MediaBrowser extends RoomBaseActivity
{
	/**
	 * Used both as the gap given to GridSpacingDecoration and as the per-column margin that
	 * computeColumns subtracts, so changing it affects both.
	 */
	public static final int GRID_SPACING = BitmapUtils.dpToPx(2);

	// Column width for each zoom level (0, 1, 2)
	public static final int[] ZOOM_SIZES = { BitmapUtils.dpToPx(110), BitmapUtils.dpToPx(160), BitmapUtils.dpToPx(320) };

	public static final int ITEM_SIZE = BitmapUtils.dpToPx(100);

	public MultiTypeAdapter2 adapter;
	public RecyclerView      recyclerView;
	/**
	 * The grid's root. The browser's own field: RoomBaseActivity's contentView is the toolbar's
	 * private-room mark, which its updateViews hides in a public room.
	 */
	public View              contentView;

	public int spanCount;
	public int itemWidth;
	/**
	 * Index into ZOOM_SIZES, kept in 0..2 by onOptionsItemSelected. The default of 1 selects 160
	 * dp columns.
	 */
	public int zoomLevel = 1;

	public GridLayoutManager layoutManager;

	public ArrayList         attachments;
	public DownloadWorker    loader;
	public int               selectedIndex = -1;
	/**
	 * Highest attachment index already queued for preview download, or -1 if none. It is reset
	 * when the list is rebuilt and otherwise only grows, so scrolling back never queues an index
	 * twice.
	 */
	public int               loadedUpTo    = -1;
	/**
	 * Set once in onCreate. When true, the browser rebuilds the list from the feed cache. A list
	 * passed in the intent is never replaced.
	 */
	public boolean           attachmentsMissing;
	/**
	 * Attachment to open automatically once the list is available. onStart clears it after opening
	 * it.
	 */
	public String            attachmentId;

	@Override
	public final void initialize() throws RestartAppException
	{
		super.initialize();

		// A secure window keeps a locked room's media out of screenshots and the recent-apps
		// preview.
		if( room.isLocked() )
		{
			getWindow().setFlags( LayoutParams.FLAG_SECURE, LayoutParams.FLAG_SECURE );
		}
	}

	/**
	 * Queues preview downloads from the first visible position up to five rows ahead, capped at
	 * the last item. For example, with the first visible item at 10, 3 columns and 20 items:
	 * loadUpTo = 25, indexStop = 19. If loadedUpTo was 14, the start is max(10, 15) = 15, so only
	 * 15..19 are queued.
	 */
	public final void loadVisibleItems()
	{
		int itemCount = adapter.getItemCount();
		int visibleItem = layoutManager.findFirstVisibleItemPosition();

		// Before layout, or with an empty grid, the first visible position is -1 or there are no
		// items, and nothing is queued.
		if( visibleItem >= 0 && itemCount > 0 )
		{
			int loadUpTo = visibleItem + spanCount * 5; // Load five rows ahead
			int indexStop = Math.min( loadUpTo, itemCount-1 );
			if( loadedUpTo < 0 || loadedUpTo < indexStop )
			{
				int indexStart = Math.max( visibleItem, loadedUpTo + 1 );
				// Recorded before the loop so that a repeated call during the same scroll finds
				// nothing new to queue.
				loadedUpTo = indexStop;

				LinkedList list = new LinkedList();
				while( indexStart <= indexStop )
				{
					FeedItemAttachment attachment = (FeedItemAttachment) attachments.get( indexStart++ );
					loader.collectFileIds( list, attachment );
				}
				// The file ids of the whole range are gathered into one list and handed to the
				// loader in a single enqueue.
				loader.enqueue( list );
			}
		}
	}

	/**
	 * Fits as many columns of the current zoom width as the screen allows, then spreads the
	 * leftover pixels over them. For example, with widthPixels 1086, GRID_SPACING 6 and a 480 px
	 * zoom width: width = 1080, spanCount = 1080 / 486 = 2, itemWidth = 1080 / 2 - 6 = 534.
	 */
	public final void computeColumns()
	{
		DisplayMetrics dm = BitmapUtils.getDisplayMetrics();
		int width = dm.widthPixels - GRID_SPACING;

		spanCount = width / (ZOOM_SIZES[zoomLevel] + GRID_SPACING);
		if( spanCount < 1 )
		{
			spanCount = 1; // Prevent unusable UI for really small screens/windows
		}

		itemWidth = width / spanCount - GRID_SPACING;
	}

	/**
	 * Picks the screen by attachment type. A requestCode above 0 starts it for a result; 0 or less
	 * starts it plainly. A null attachment, or a type that matches no branch and is not in the
	 * media list, opens nothing.
	 */
	public final void openAttachment( FeedItemAttachment attachment, int requestCode )
	{
		if( attachment != null )
		{
			int type = attachment.attachmentType();

			if( type == 5 ) // questionnaire
			{
				Intent intent = new Intent( this, QuestionnaireActivity.class );
				intent.putExtra( "accountId", account.accountId );
				intent.putExtra( "roomId", roomId );
				intent.putExtra( "feedId", attachment.feedId );
				intent.putExtra( "index", 0 );
				NavigationHolder.instance.getClass();
				if( requestCode > 0 )
				{
					startActivityForResult( intent, requestCode );
				}
				else
				{
					startActivity( intent );
				}
			}
			else if( type == 6 ) // info package
			{
				Intent intent = new Intent( this, InfoPackageActivity.class );
				intent.putExtra( "accountId", account.accountId );
				intent.putExtra( "roomId", roomId );
				intent.putExtra( "feedId", attachment.feedId );
				intent.putExtra( "index", 0 );
				NavigationHolder.instance.getClass();
				if( requestCode > 0 )
				{
					startActivityForResult( intent, requestCode );
				}
				else
				{
					startActivity( intent );
				}
			}
			else if( type == 7 ) // scouting request, opened in the scouting app if installed
			{
				PackageManager pm = getPackageManager();
				Intent intent = pm.getLaunchIntentForPackage( "com.sap.sports.scoutone" );
				// getLaunchIntentForPackage returns null when the app is not installed, so the tap
				// then does nothing. A removed request is ignored as well.
				if( intent != null && !attachment.scoutingRequest.isRemoved() )
				{
					intent.putExtra( "requestId", attachment.scoutingRequest.entityId );
					intent.putExtra( "externalAccountId", account.getAccountKey() );
					intent.putExtra( "serverUrl", account.serverUrl );
					NavigationHolder.instance.getClass();
					startActivity( intent );
				}
			}
			else if( type == 8 || type == 9 ) // scouting request opened by its navigation URL
			{
				Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( attachment.scoutingRequest.navigationUrl ) );
				NavigationHolder.instance.getClass();
				startActivity( intent );
			}
			else if( type == 4 ) // link
			{
				// A link opens directly when its cached metadata already holds a target URL.
				// Otherwise metadata is fetched first and MediaCallback receives the result along
				// with requestCode.
				SportsFileMetadata metadata = (SportsFileMetadata) DownloadMetadataCache.forFileId( account, attachment.fileId ).load();
				String linkTargetUrl = metadata != null ? metadata.linkTargetUrl : null;

				if( linkTargetUrl != null )
				{
					NavigationHolder.instance.openLink( requestCode, account, this, linkTargetUrl );
				}
				else
				{
					AttachmentMetadataTask task = new AttachmentMetadataTask( account, attachment, new MediaCallback( this, requestCode, 0 ) );
					task.schedule( (byte) 4 );
				}
			}
			else
			{
				// The slide viewer gets only the media attachments, so the index passed is the
				// position within that filtered list. For example, in [image, document, video] a
				// tapped video gets index 1.
				LinkedList mediaAttachments = null;

				if( attachments != null && !attachments.isEmpty() )
				{
					mediaAttachments = new LinkedList();

					for( Iterator i = attachments.iterator(); i.hasNext(); )
					{
						FeedItemAttachment current = (FeedItemAttachment) i.next();

						if( current.isMedia() )
						{
							mediaAttachments.add( current );
						}
					}
				}

				FeedItemAttachment[] allAttachments = null;

				if( mediaAttachments != null && !mediaAttachments.isEmpty() )
				{
					allAttachments = (FeedItemAttachment[]) mediaAttachments.toArray( AttachmentHelper.EMPTY_ATTACHMENTS );
				}

				if( allAttachments != null && allAttachments.length > 0 )
				{
					for( int i = 0; i < allAttachments.length; i++ )
					{
						// Matched by object identity, so the tapped attachment must be an element
						// of this list itself and not an equal copy.
						if( attachment == allAttachments[ i ] )
						{
							Intent intent = new Intent( this, MediaSlideActivity.class );
							intent.putExtra( "accountId", account.accountId );
							intent.putExtra( "roomId", roomId );
							intent.putExtra( "index", i );
							intent.putExtra( "attachments", allAttachments );
							NavigationHolder.instance.getClass();
							if( requestCode > 0 )
							{
								startActivityForResult( intent, requestCode );
							}
							else
							{
								startActivity( intent );
							}
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * The menu is invalidated so that onPrepareOptionsMenu updates the zoom buttons. Columns are
	 * recomputed before the span is set, and a full data change rebinds every item after the span
	 * change.
	 */
	public final void refreshLayout()
	{
		invalidateOptionsMenu();
		computeColumns();
		layoutManager.setSpanCount( spanCount );
		adapter.notifyDataSetChanged();
	}

	@Override
	public final HashSet createActionFilters()
	{
		HashSet actions = super.createActionFilters();
		actions.add( "feed" );
		return actions;
	}

	@Override
	public final void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		// 13 is the request code that onStart uses to open the attachment named in the intent. Any
		// result for it, including cancel, closes the browser.
		if( requestCode == 13 )
		{
			finish();
		}
	}

	@Override
	public final void onConfigurationChanged( Configuration newConfig )
	{
		super.onConfigurationChanged( newConfig );
		refreshLayout();
	}

	@Override
	public final void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		contentView = findViewById( R.id.coordinatorLayout );
		attachments = (ArrayList) getIntent().getSerializableExtra( "attachments" );
		// A missing extra means the browser shows the whole room's media, loaded in onStart.
		attachmentsMissing = attachments == null;
		attachmentId = getIntent().getStringExtra( "attachmentId" );
		adapter = new MultiTypeAdapter2( this );

		recyclerView = findViewById( R.id.recyclerView );

		// spanCount must be computed before GridLayoutManager is built, because the manager takes
		// it as its initial column count.
		computeColumns();
		layoutManager = new GridLayoutManager( this, spanCount );
		recyclerView.setLayoutManager( layoutManager );
		recyclerView.addItemDecoration( new GridSpacingDecoration( GRID_SPACING, GRID_SPACING ) );
		recyclerView.setItemViewCacheSize( 40 );

		recyclerView.setAdapter( adapter );

		// Preview downloads use the account's preview storage.
		loader = new DownloadWorker( account.previewStorage );
		recyclerView.addOnScrollListener( new RecyclerSetup( this, 1 ) );

		// The detail line tells whether the grid shows the room's media (private or public
		// wording) or a list of media references passed by the caller.
		if( attachmentsMissing )
		{
			detailText.setText( room != null && room.isPrivate() ? R.string.called_from_private_rooms : R.string.called_from_public_rooms );
		}
		else
		{
			detailText.setText( R.string.called_from_media_references );
		}
	}

	@Override
	public final boolean onCreateOptionsMenu( Menu menu )
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate( R.menu.menu_media_browser_cc, menu );
		return true;
	}

	@Override
	public final boolean onOptionsItemSelected( MenuItem item )
	{
		int id = item.getItemId();

		if( id == R.id.action_zoomin )
		{
			zoomLevel++;
			if( zoomLevel > 2 )
			{
				// Excess clicks are clamped instead of ignored, and the layout is refreshed either
				// way.
				zoomLevel = 2; // allowed: 0, 1, 2
			}
			refreshLayout();
		}
		else if( id == R.id.action_zoomout )
		{
			zoomLevel--;
			if( zoomLevel < 0 )
			{
				zoomLevel = 0; // allowed: 0, 1, 2
			}
			refreshLayout();
		}

		// The result of super is always returned, so zoom clicks are reported the same way as
		// other items.
		return super.onOptionsItemSelected( item );
	}

	@Override
	public final boolean onPrepareOptionsMenu( Menu menu )
	{
		// Relies on the menu resource listing zoom-in at position 0 and zoom-out at position 1.
		MenuItem zoominItem = menu.getItem( 0 );

		boolean zoominEnabled = zoomLevel < 2;
		zoominItem.setEnabled( zoominEnabled );
		Drawable zoominIcon = zoominItem.getIcon();
		// A disabled button is drawn at half alpha (127 of 255) so its state is visible.
		zoominIcon.setAlpha( zoominEnabled ? 255 : 127 );

		MenuItem zoomoutItem = menu.getItem( 1 );

		boolean zoomoutEnabled = zoomLevel > 0;
		zoomoutItem.setEnabled( zoomoutEnabled );
		Drawable zoomoutIcon = zoomoutItem.getIcon();
		zoomoutIcon.setAlpha( zoomoutEnabled ? 255 : 127 );

		return true;
	}

	@Override
	public final void setupViews()
	{
		setContentView( R.layout.activity_media_browser );
	}

	@Override
	public final void onStart()
	{
		super.onStart();

		if( attachmentsMissing )
		{
			// Rebuilt on every start, so media posted while the browser was hidden appear on
			// return.
			attachments = new ArrayList( FeedCacheEntry.forRoom( account, roomId ).collectMediaAttachments() );
			// Indices queued earlier referred to the old list, so loading starts over.
			loadedUpTo = -1;
			adapter.notifyDataSetChanged();
		}

		if( attachmentId != null && attachments != null )
		{
			for( int i=0; i<attachments.size(); i++ )
			{
				FeedItemAttachment attachment = (FeedItemAttachment) attachments.get( i );
				if( attachment != null && attachmentId.equals( attachment.attachmentId ) )
				{
					// Cleared before opening so that the next onStart, after the viewer returns,
					// does not open it again.
					attachmentId = null;
					openAttachment( attachment, 13 );
					break;
				}
			}
		}
	}

	@Override
	public final void handleIntent( Intent intent )
	{
		super.handleIntent( intent );

		if( isForAccount( intent ) && SyncHelper.hasValidReason( intent ) )
		{
			String action = intent.getAction();
			// Only a browser that loads its own list reacts to feed changes. A list passed in the
			// intent stays as given.
			if( "feed".equals( action ) && attachmentsMissing )
			{
				attachments = new ArrayList( FeedCacheEntry.forRoom( account, roomId ).collectMediaAttachments() );
				loadedUpTo = -1;
				adapter.notifyDataSetChanged();
			}
		}
	}
}
