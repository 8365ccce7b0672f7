/*
 * Holds the loading-spinner row of a feed list and exposes its ProgressBar publicly so that code
 * holding the holder can reach it directly.
 */
package com.tordero.iasprep.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;

public class ProgressFeedViewHolder extends RecyclerView.ViewHolder{

    public ProgressBar progressBar;

    public ProgressFeedViewHolder(View itemView, Context context) {
        super(itemView);
        progressBar = itemView.findViewById(R.id.progressBar);
    }
}
