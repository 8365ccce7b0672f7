/*
 * Lets PagerSnapHelper choose the fling target as usual, then pulls that target back into a window
 * of positions centred on the item now snapped, and leaves it unchanged when there is no target or
 * no snapped view.
 */
package com.tordero.iasprep.util;

import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Snaps a paging RecyclerView to whole items; a fling moves at most maxFlingBlocks items from the
 * item currently snapped.
 */
public class SnapToBlock extends PagerSnapHelper {

    /**
     * Allowed distance in adapter positions on either side of the snapped item.
     */
    private final int maxFlingBlocks;

    public SnapToBlock(int maxFlingBlocks) {
        this.maxFlingBlocks = maxFlingBlocks;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int target = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        // NO_POSITION is passed through unchanged, so the caller keeps its usual handling when the
        // parent picks no target.
        if (target == RecyclerView.NO_POSITION) {
            return target;
        }
        android.view.View current = findSnapView(layoutManager);
        // Without a snapped view there is nothing to measure from, so the parent's choice stands.
        if (current == null) {
            return target;
        }
        int currentPosition = layoutManager.getPosition(current);
        // With maxFlingBlocks 2 and current position 5, a parent target of 9 is above 7 and
        // becomes 7; a target of 1 is below 3 and becomes 3.
        if (target > currentPosition + maxFlingBlocks) {
            return currentPosition + maxFlingBlocks;
        }
        if (target < currentPosition - maxFlingBlocks) {
            return currentPosition - maxFlingBlocks;
        }
        return target;
    }
}
