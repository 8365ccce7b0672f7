/*
 * Draws a fixed number of gray star icons in a RecyclerView, one row per star, to fill the
 * unearned part of a rating.
 */
package com.tordero.iasprep.adapter.mainsquestions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;

public class GrayStarAdapter extends RecyclerView.Adapter<GrayStarAdapter.ViewHolder> {
    private static final String TAG = GrayStarAdapter.class.getSimpleName();

    private Context context;
    /**
     * This value is used directly as the item count. FeedbackAdapter passes ten minus the rating,
     * so a rating of 6 gives 4 stars.
     */
    int starCount;

    public GrayStarAdapter(Context context, int starCount) {
        this.context=context;
        this.starCount=starCount;
    }

    @NonNull
    @Override
    public GrayStarAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_star_gray,parent,false);
        GrayStarAdapter.ViewHolder viewHolder = new GrayStarAdapter.ViewHolder(view);
        return viewHolder;
    }

    /**
     * Nothing is bound per position, since each row is just the inflated star layout.
     */
    @Override
    public void onBindViewHolder(@NonNull GrayStarAdapter.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() { return starCount; }

    public class ViewHolder extends RecyclerView.ViewHolder{

        ImageView imgGrayStar;
        public ViewHolder(View v){
            super(v);
            imgGrayStar=(ImageView) v.findViewById(R.id.imgGrayStar);
        }
    }
}
