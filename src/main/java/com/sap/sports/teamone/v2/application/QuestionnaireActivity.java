/*
 * Shows one questionnaire for answering, taken from a feed item in the room's feed cache, in a
 * grid with as many columns as 300 dp items fit across the screen. initialize finds the item by
 * "feedId", deep-copies it and picks the questionnaire of the attachment at "index". Any failure
 * there throws RestartAppException. onCreate sets up the title and the values that describe the
 * layout: question count, description flag, comment flag and save state. onSend stamps the answer
 * time, saves the copy and closes the screen.
 */
package com.sap.sports.teamone.v2.application;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.sports.teamone.v2.application.ex.RestartAppException;
import com.sap.sports.teamone.v2.feed.FeedItem;
import com.sap.sports.teamone.v2.feed.Questionnaire;

import decoration.GridSpacingDecoration;
import app.feed.ui.FeedCacheEntry;
import app.sync3.SyncHelper;
import app.util.BitmapUtils;

import com.sap.sports.mobile.android.util.StreamUtil;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class QuestionnaireActivity extends RoomScopedActivity
{
	/**
	 * Upper bound on a grid item's width; the column count is the screen width divided by this
	 * plus SPACING.
	 */
	public static final int MAX_ITEM_WIDTH = BitmapUtils.dpToPx( 300 );
	public static final int SPACING = BitmapUtils.dpToPx( 8 );

	public MultiTypeAdapter2 adapter;
	public RecyclerView      recyclerView;
	public Questionnaire     questionnaire;
	public FeedItem          feedItem;
	public int               columns;
	public GridLayoutManager layoutManager;
	public int               saveState;
	public int               questionCount;
	/**
	 * hasDescription and canComment are stored as 0 or 1 rather than booleans.
	 */
	public int               hasDescription;
	public int               canComment;
	public final Handler     handler = new Handler( Looper.getMainLooper() );

	@Override
	public final void setupViews()
	{
		setContentView( R.layout.activity_questionnaire );
	}

	@Override
	public final void initialize() throws RestartAppException
	{
		super.initialize();

		// Read as a Serializable. MediaBrowser puts it as a String.
		String feedId = (String) getIntent().getSerializableExtra( "feedId" );
		if( feedId == null )
		{
			throw new RestartAppException( "Emergency exit: called without feedId", this, account );
		}

		FeedCacheEntry cacheEntry = FeedCacheEntry.forRoom( account, roomId );
		List<FeedItem> items = (List<FeedItem>) cacheEntry.load();
		FeedItem aFeedItem = null;
		if( items != null )
		{
			for( FeedItem item : items )
			{
				if( feedId.equals( item.feedId ) )
				{
					aFeedItem = item;
					break;
				}
			}
		}

		feedItem = aFeedItem;

		if( feedItem == null )
		{
			throw new RestartAppException( "Emergency exit: feed item not found with feedId " + feedId, this, account );
		}

		// Work on a copy so that answers are not written to the cached item
		feedItem = (FeedItem) StreamUtil.deepCopy( feedItem );

		try
		{
			// Unboxing a missing "index", a null attachment list or an index out of range all
			// throw here. Each case becomes the same RestartAppException.
			int index = (Integer) getIntent().getSerializableExtra( "index" );
			questionnaire = feedItem.attachments.get( index ).questionnaire;
		}
		catch( Exception e )
		{
			throw new RestartAppException( "Emergency exit: questionnaire not found for feedId " + feedId, this, account );
		}
	}

	@Override
	public final void onConfigurationChanged( Configuration newConfig )
	{
		super.onConfigurationChanged( newConfig );
		DisplayMetrics dm = BitmapUtils.getDisplayMetrics();
		int width = dm.widthPixels - SPACING;
		// Same formula as in onCreate, so the two must change together. For example, with
		// widthPixels 1096, SPACING 16 and MAX_ITEM_WIDTH 600: 1080 / 616 = 1 column.
		columns = width / ( MAX_ITEM_WIDTH + SPACING );
		if( columns < 1 )
		{
			columns = 1;
		}

		layoutManager.setSpanCount( columns );
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		String title = questionnaire.title;
		if( title == null || title.isEmpty() ) title = getString( R.string.questionnaire );
		setTitle( title );

		String description = questionnaire.description;
		hasDescription = description == null || description.isEmpty() ? 0 : 1;

		ArrayList<Questionnaire.Question> questions = questionnaire.questions;
		questionCount = questions == null ? 0 : questions.size();
		saveState = 0;
		// Commenting is allowed until feedback has been posted, and afterwards only if a non-empty
		// comment already exists.
		canComment = questionnaire.feedbackPostedAt == null || ( questionnaire.comment != null && !questionnaire.comment.isEmpty() ) ? 1 : 0;

		recyclerView = (RecyclerView) findViewById( R.id.recyclerView );
		DisplayMetrics dm = BitmapUtils.getDisplayMetrics();
		int width = dm.widthPixels - SPACING;
		columns = width / ( MAX_ITEM_WIDTH + SPACING );
		if( columns < 1 )
		{
			columns = 1;
		}

		layoutManager = new GridLayoutManager( this, columns );
		layoutManager.setSpanSizeLookup( new QuestionnaireSpanLookup( this ) );
		recyclerView.setLayoutManager( layoutManager );
		recyclerView.addItemDecoration( new GridSpacingDecoration( SPACING, SPACING ) );

		adapter = new MultiTypeAdapter2( this );
		recyclerView.setAdapter( adapter );
	}

	public void onSend( View view )
	{
		// The questionnaire belongs to the copied feedItem, so the saved object carries the
		// answers and this timestamp.
		questionnaire.clientAnsweredAt = DateTime.now();
		SyncHelper.instance.saveObject( account, feedItem );
		finish();
	}
}
