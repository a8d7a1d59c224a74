/*
 * Pages through an array of attachments passed in the intent, starting at the given index, and
 * offers edit, download, share, open and save actions for the current page. Share and open build a
 * FileProvider content URI for a path in a "shared" folder of the sync storage directory. Both the
 * File and the Intent are cached per key, and a ShareFileTask starts only if some app can handle
 * the intent. Save uses a MediaStore export from API 29 on, otherwise a SaveTask, and asks for the
 * storage permission first below API 30. A configuration change detaches the pager adapter and
 * reattaches it 250 ms later in run.
 */
package com.sap.sports.teamone.v2.application;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.viewpager.widget.ViewPager;

import com.sap.sports.teamone.base.api.VersionInfo;
import com.sap.sports.teamone.v2.application.ex.RestartAppException;
import com.sap.sports.teamone.v2.feed.FeedItemAttachment;
import com.sap.sports.teamone.v2.room.Room;

import app.core.AppBootstrap;
import permission.PermissionResultCallback;
import app.room.RoomRepository;
import app.sync.SyncManagerBase;
import app.sync3.SyncHelper;
import app.util.BitmapUtils;
import app.media.VideoDownloadTask;
import app.attachment.viewer.AttachmentFragment;

import com.sap.sports.mobile.android.util.StreamUtil;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class MediaSlideActivity extends ThemedActivity implements Runnable
{
	/**
	 * Requested only below API 30, before saving, with request code 200.
	 */
	public static final String[] STORAGE_PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

	public FeedItemAttachment[] attachments;
	public int                  currentIndex;
	public MediaPagerAdapter    pagerAdapter;
	public ViewPager            viewPager;
	public String               roomId;
	public boolean              locked;
	public boolean              videoCollaboration;
	public ActivityResultLauncher permissionLauncher;

	/**
	 * Claimed atomically by shareAttachment. Only a call that finds it false goes on, so double
	 * taps do not start two shares.
	 */
	public final AtomicBoolean shareInProgress = new AtomicBoolean( false );
	/**
	 * Keys are "fileId:mimeType". intentCache appends the action, so a file has separate cached
	 * intents for send and view.
	 */
	public final HashMap fileCache = new HashMap();
	public final HashMap intentCache = new HashMap();

	/**
	 * API 29 and later export through a MediaStore task; older versions use SaveTask. Both run at
	 * priority 4.
	 */
	public final void saveAttachment( FeedItemAttachment attachment )
	{
		if( Build.VERSION.SDK_INT >= 29 )
		{
			MediaStoreExportTask task = new MediaStoreExportTask( this, account, attachment );
			task.schedule( (byte) 4 );
		}
		else
		{
			SaveTask task = new SaveTask( this, account, attachment );
			task.startWithPriority( (byte) 4 );
		}
	}

	/**
	 * Returns the same File object for repeated calls with one id and type. Only the folder is
	 * created here; the file itself is not written. The name is the file id with an extension
	 * derived from the mime type.
	 */
	public final File getSharedFile( String fileId, String mimeType )
	{
		String key = fileId + ":" + mimeType;
		File file = (File) fileCache.get( key );
		if( file == null )
		{
			File folder = new File( SyncManagerBase.storageDir, "shared" );
			folder.mkdirs();
			String filename = StreamUtil.appendExtension( fileId, mimeType );
			file = new File( folder, filename );
			fileCache.put( key, file );
		}

		return file;
	}

	public final Intent getShareIntent( String fileId, String mimeType, String action )
	{
		String key = fileId + ":" + mimeType + ":" + action;
		Intent intent = (Intent) intentCache.get( key );
		if( intent == null )
		{
			File file = getSharedFile( fileId, mimeType );
			// The authority is the package name plus ".fileprovider". It must match the provider
			// declared for the app, or getUriForFile throws.
			Uri uri = FileProvider.getUriForFile( this, getPackageName() + ".fileprovider", file );

			intent = new Intent( action );
			intent.setDataAndType( uri, mimeType );
			intent.putExtra( Intent.EXTRA_STREAM, uri );
			// Grants the receiving app read access to the content URI, which it could not open
			// otherwise.
			intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
			intentCache.put( key, intent );
		}

		return intent;
	}

	public final void shareAttachment( FeedItemAttachment attachment, String action )
	{
		if( !shareInProgress.getAndSet( true ) )
		{
			String fileId = attachment.fileId;
			String mimeType = attachment.mimeType;
			if( fileId != null && mimeType != null )
			{
				Intent intent = getShareIntent( fileId, mimeType, action );
				PackageManager pm = getPackageManager();
				// resolveActivity returns null when no installed app handles this action and type.
				ComponentName c = intent.resolveActivity( pm );
				if( c != null )
				{
					ShareFileTask task = new ShareFileTask( this, account, attachment.fileId, attachment.mimeType, action );
					task.startWithPriority( (byte) 4 );
					return;
				}
			}

			// Reached when the attachment lacks a file id or mime type, or when no app can take
			// the intent.
			AppBootstrap.showErrorDialog( this, R.string.no_share_handler, R.string.acc_update_required, new MultiActionClickListener( this, 2 ) );
		}
	}

	/**
	 * Toggles the system bars and the action bar together, using the action bar's current
	 * visibility as the state.
	 */
	public final void configureSystemBars()
	{
		Window window = getWindow();
		View decor = getWindow().getDecorView();
		WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat( window, decor );

		if( getSupportActionBar().isShowing() )
		{
			controller.hide( 7 );
			getSupportActionBar().hide();
		}
		else
		{
			controller.show( 7 );
			getSupportActionBar().show();
		}
	}

	@Override
	public final void setupViews()
	{
		setContentView( R.layout.activity_media_slide );
	}

	@Override
	public final void initialize() throws RestartAppException
	{
		super.initialize();

		roomId = getIntent().getStringExtra( "roomId" );
		if( roomId == null )
		{
			// Without a room id the screen cannot decide whether it must be secure, so it exits.
			throw new RestartAppException( "Emergency exit: called without roomId", this, account );
		}

		attachments = (FeedItemAttachment[]) getIntent().getSerializableExtra( "attachments" );
		currentIndex = getIntent().getIntExtra( "index", 0 );

		RoomRepository repository = RoomRepository.forAccount( account );
		Room room = repository.findRoom( roomId );
		// An unknown room counts as unlocked.
		locked = room != null && room.isLocked();

		if( locked )
		{
			getWindow().setFlags( LayoutParams.FLAG_SECURE, LayoutParams.FLAG_SECURE );
		}
	}

	@Override
	public final void onConfigurationChanged( Configuration newConfig )
	{
		super.onConfigurationChanged( newConfig );

		// Detaching drops the current pages so they are rebuilt for the new configuration. run,
		// posted 250 ms later, restores the adapter and the page.
		viewPager.setAdapter( null ); // reattached in run()
		viewPager.postDelayed( this, 250L );
	}

	@Override
	public final void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// Activity result launchers must be registered before the activity is started, which is
		// why this happens in onCreate.
		permissionLauncher = registerForActivityResult( new ActivityResultContracts.StartActivityForResult(), new PermissionResultCallback( this, 23 ) );
		viewPager = findViewById( R.id.viewPager );
		viewPager.setPageMargin( BitmapUtils.dpToPx( 1 ) );
		// Keeps two pages on each side of the current one alive.
		viewPager.setOffscreenPageLimit( 2 );

		pagerAdapter = new MediaPagerAdapter( this, getSupportFragmentManager() );
		viewPager.setAdapter( pagerAdapter );
		viewPager.setCurrentItem( currentIndex );
		viewPager.addOnPageChangeListener( new PageSelectionListener( this, 0 ) );

		// Marks only the starting page as selected. PageSelectionListener is created with this
		// activity for later page changes.
		int fragments = pagerAdapter.getCount();
		for( int i = 0; i < fragments; i++ )
		{
			AttachmentFragment fragment = pagerAdapter.getFragment( i );
			fragment.selected = i == currentIndex;
		}
	}

	@Override
	public final boolean onCreateOptionsMenu( Menu menu )
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate( R.menu.menu_media_slide_cc, menu );

		SyncHelper helper = SyncHelper.instance;
		VersionInfo versionInfo = (VersionInfo) helper.getOrCreatePersistenceObject( account, "version" ).load();
		// Read from the persisted version info when the menu is created. onPrepareOptionsMenu uses
		// it to show the edit item.
		videoCollaboration = versionInfo != null && versionInfo.videoCollaboration;
		return true;
	}

	@Override
	public final boolean onOptionsItemSelected( MenuItem item )
	{
		int id = item.getItemId();
		switch( id )
		{
			case R.id.action_edit:
			{
				// Returns without calling super, so the edit click is left unconsumed here.
				return false;
			}
			case R.id.action_share:
			{
				shareAttachment( attachments[ currentIndex ], Intent.ACTION_SEND );
				break;
			}
			case R.id.action_open:
			{
				shareAttachment( attachments[ currentIndex ], Intent.ACTION_VIEW );
				break;
			}
			case R.id.action_save:
			{
				FeedItemAttachment attachment = attachments[ currentIndex ];
				// Below API 30 the save waits for the permission result.
				// onRequestPermissionsResult calls saveAttachment when it is granted.
				if( Build.VERSION.SDK_INT < 30 )
				{
					requestPermissions( STORAGE_PERMISSIONS, 200 );
				}
				else
				{
					saveAttachment( attachment );
				}
				break;
			}
			case R.id.action_download:
			{
				FeedItemAttachment attachment = attachments[ currentIndex ];
				// Starts a download only for a downloadable video that is not yet in attachment
				// storage. The callback is given the page index.
				if( attachment.isDownloadableVideo() && !account.attachmentStorage.contains( attachment.fileId ) )
				{
					VideoDownloadTask task = new VideoDownloadTask( account, attachment, (byte) 3, new MediaCallback( this, currentIndex, 1 ) );
					task.schedule( (byte) 4 );
				}
				break;
			}
		}

		return super.onOptionsItemSelected( item );
	}

	@Override
	public final boolean onPrepareOptionsMenu( Menu menu )
	{
		// Relies on menu positions 0 to 4 in the menu resource. Type 2 counts as a document and
		// type 10 as a video. Items 2 to 4 show only for a downloaded non-video in an unlocked
		// room; for example, a downloaded image in a locked room shows none of them.
		boolean document = attachments[ currentIndex ].attachmentType() == 2;
		boolean video = attachments[ currentIndex ].attachmentType() == 10;
		boolean downloaded = account.attachmentStorage.contains( attachments[ currentIndex ].fileId );
		boolean image = !locked && downloaded && !video;

		menu.getItem( 0 ).setVisible( document && videoCollaboration );
		menu.getItem( 1 ).setVisible( document && !downloaded );
		menu.getItem( 2 ).setVisible( image );
		menu.getItem( 3 ).setVisible( image );
		menu.getItem( 4 ).setVisible( image );

		return true;
	}

	@Override
	public final void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
	{
		// Only the first result is checked, as a single permission is requested. A denial does
		// nothing.
		if( requestCode == 200 && grantResults.length > 0 && grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED )
		{
			saveAttachment( attachments[ currentIndex ] );
		}
	}

	@Override
	public final void onResume()
	{
		super.onResume();

		// The title follows the page currently shown, as on a page change (PageSelectionListener).
		AttachmentFragment fragment = pagerAdapter.getFragment( currentIndex );
		// The title shows the current page's position label.
		String colorString = fragment.getPositionLabel();
		session.setTitle( colorString );
	}

	@Override
	public final void run()
	{
		// Reattaches the adapter removed in onConfigurationChanged and returns to the page that
		// was current.
		viewPager.setAdapter( pagerAdapter );
		viewPager.setCurrentItem( currentIndex );
	}
}
