/*
 * Shows a row of identical yellow star icons whose number is fixed when the adapter is built; a
 * rating of 3, for example, gives three items. Nothing is bound per position, because each item is
 * the same star from the inflated layout.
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

public class YellowStarAdapter extends RecyclerView.Adapter<YellowStarAdapter.ViewHolder> {

    private static final String TAG = YellowStarAdapter.class.getSimpleName();
    private Context context;

    /**
     * Returned directly as the item count; there is no setter, so changing the number of stars
     * means building a new adapter.
     */
    int starCount;

    public YellowStarAdapter(Context context, int starCount) {
        this.context = context;
        this.starCount = starCount;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_star_yellow, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return starCount;
    }

    @Override
    public void onBindViewHolder(@NonNull YellowStarAdapter.ViewHolder holder, int position) {

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgYellowStar;

        public ViewHolder(@NonNull final View itemView) {
            super(itemView);
            imgYellowStar =  itemView.findViewById(R.id.imgYellowStar);
        }
    }
}
