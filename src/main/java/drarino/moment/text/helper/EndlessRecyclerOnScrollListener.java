package drarino.moment.text.helper;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Calls onLoadMore once the last visible position comes within visibleThreshold of the end.
 * Further calls wait until the item count grows.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

	private int visibleThreshold = 5;
	private int currentPage = 0;
	private int previousTotalItemCount = 0;
	private boolean loading = true;
	private int startingPageIndex = 0;

	RecyclerView.LayoutManager layoutManager;

	public EndlessRecyclerOnScrollListener(GridLayoutManager layoutManager) {
		this.layoutManager = layoutManager;
		// The base threshold of 5 is multiplied by this value. If it returns 3, loading starts
		// when the last visible position is within 15 of the end.
		visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
	}

	/**
	 * Returns the largest position in the array, or 0 when it is empty.
	 */
	public int getLastVisibleItemPosition(int[] lastVisibleItemPositions) {
		int maxSize = 0;
		for (int i = 0; i < lastVisibleItemPositions.length; i++) {
			if (i == 0) {
				maxSize = lastVisibleItemPositions[i];
			} else if (lastVisibleItemPositions[i] > maxSize) {
				maxSize = lastVisibleItemPositions[i];
			}
		}
		return maxSize;
	}

	/**
	 * Call this when the list is replaced, so paging restarts at startingPageIndex.
	 */
	public void reset() {
		this.currentPage = this.startingPageIndex;
		this.previousTotalItemCount = 0;
		this.loading = true;
	}

	// Scroll callback of the list
	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		int totalItemCount = layoutManager.getItemCount();
		int lastVisibleItemPosition = 0;

		if (layoutManager instanceof StaggeredGridLayoutManager) {
			int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) layoutManager)
					.findLastVisibleItemPositions(null);
			lastVisibleItemPosition = getLastVisibleItemPosition(lastVisibleItemPositions);
		} else if (layoutManager instanceof GridLayoutManager) {
			lastVisibleItemPosition = ((GridLayoutManager) layoutManager)
					.findLastVisibleItemPosition();
		} else if (layoutManager instanceof LinearLayoutManager) {
			lastVisibleItemPosition = ((LinearLayoutManager) layoutManager)
					.findLastVisibleItemPosition();
		}

		// A shrinking count means a new data set. Paging restarts, and an empty list waits for its
		// first load.
		if (totalItemCount < this.previousTotalItemCount) {
			this.currentPage = this.startingPageIndex;
			this.previousTotalItemCount = totalItemCount;
			if (totalItemCount == 0) {
				this.loading = true;
			}
		}
		// If it’s still loading, we check to see if the dataset count has
		// changed, if so we conclude it has finished loading and update the current page
		// number and total item count.
		if (loading && (totalItemCount > previousTotalItemCount)) {
			loading = false;
			previousTotalItemCount = totalItemCount;
		}

		// If it isn’t currently loading, we check to see if we have breached
		// the visibleThreshold and need to reload more data.
		// If we do need to reload some more data, we execute onLoadMore to fetch the data.
		// threshold should reflect how many total columns there are too
		if (!loading
				&& (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
			// Incremented before the call, so the first onLoadMore gets page 1.
			currentPage++;
			onLoadMore(currentPage, totalItemCount, recyclerView);
			loading = true;
		}
	}

	public abstract void onLoadMore(int page, int totalItemsCount,
			RecyclerView view);
}
