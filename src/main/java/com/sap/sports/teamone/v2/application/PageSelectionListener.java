/*
 * One ViewPager listener serving two owners, chosen by kind: kind 0 updates a MediaSlideActivity's
 * selected fragment, title and menu, and any other kind records a PdfViewerFragment's current page
 * and shows its position banner. The scroll callbacks do nothing.
 */
package com.sap.sports.teamone.v2.application;

import androidx.viewpager.widget.ViewPager;

import app.attachment.viewer.AttachmentFragment;
import app.attachment.viewer.PdfViewerFragment;

public final class PageSelectionListener implements ViewPager.OnPageChangeListener
{
	public final int kind;
	public final Object target;
	
	public PageSelectionListener(final Object target, final int kind)
	{
		this.kind = kind;
		this.target = target;
	}
	
	private final void onScrollStateChangedForSlides(final int state) {}
	
	private final void onScrollStateChangedForPdf(final int state) {}
	
	private final void onScrolledForSlides(final int position, final float offset) {}
	
	private final void onScrolledForPdf(final int position, final float offset) {}
	
	@Override
	public final void onPageScrollStateChanged(final int n)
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
	public final void onPageSelected(final int n)
	{
		switch (this.kind)
		{
		case 0:
		{
			final MediaSlideActivity mediaSlideActivity = (MediaSlideActivity)this.target;
			final int previous = mediaSlideActivity.currentIndex;
			// Reselecting the current page changes nothing; otherwise the page being left loses
			// its selected flag before the new one gains it.
			if (n != previous)
			{
				mediaSlideActivity.pagerAdapter.getFragment(previous).selected = false;
				final AttachmentFragment fragment = mediaSlideActivity.pagerAdapter.getFragment(n);
				fragment.selected = true;
				mediaSlideActivity.session.setTitle(fragment.getPositionLabel());
				mediaSlideActivity.invalidateOptionsMenu();
				// Stored last, so the next selection knows which page to deselect.
				mediaSlideActivity.currentIndex = n;
			}
			break;
		}
		default:
		{
			final PdfViewerFragment targetFragment = (PdfViewerFragment)this.target;
			targetFragment.currentPage = n;
			// The page number is always stored, but the banner appears only while the fragment is
			// resumed and selected.
			if (targetFragment.isVisibleAndSelected())
			{
				targetFragment.showBanner(targetFragment.getPositionLabel());
			}
			break;
		}
		}
	}
	
	@Override
	public final void onPageScrolled(final int n, final float n2, final int n3)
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
