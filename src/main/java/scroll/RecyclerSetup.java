/*
 * Forwards every scroll of the grid to the media browser, so rows that come into view get their
 * previews loaded.
 */
package scroll;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.sports.teamone.v2.application.MediaBrowser;

/**
 * Scroll listener of the media browser grid: every scroll queues the previews of the rows that
 * come into view.
 */
public final class RecyclerSetup extends RecyclerView.OnScrollListener {
	public final MediaBrowser browser;
	public final int kind;

	public RecyclerSetup(MediaBrowser browser, int kind) {
		this.browser = browser;
		this.kind = kind;
	}

	@Override
	public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
		// This runs for every scroll step in either direction, and dx and dy are ignored, so
		// loadVisibleItems is called many times during a single fling.
		browser.loadVisibleItems();
	}
}
