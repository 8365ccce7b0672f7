/*
 * Pages a RecyclerView laid out by a LinearLayoutManager. On each scroll it calls loadMoreItems
 * once the last item is on screen, unless the subclass reports a load in progress or the last
 * page. The subclass owns both flags and must report loading before the next scroll event, or the
 * load fires again.
 */
package com.tordero.iasprep.util;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class PaginationScrollListener extends RecyclerView.OnScrollListener {

    int previousTotal = 0;

    Boolean loading = true;

    LinearLayoutManager layoutManager;

    public PaginationScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = layoutManager.getChildCount();

        int totalItemCount = layoutManager.getItemCount();

        int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

        // Load the next page once the end of the list is visible and nothing is loading.

        if (!isLoading() && !isLastPage()) {
            // With 10 children shown from position 40 out of 50 items, 10 + 40 reaches 50 and a
            // load starts; a first position of -1 (NO_POSITION) never loads.
            if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {

                if (pastVisibleItems >= 0)
                    loadMoreItems();
            }

        }
    }

    protected abstract void loadMoreItems();

    public abstract boolean isLastPage();

    public abstract boolean isLoading();
}
