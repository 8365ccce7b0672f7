/*
 * Binds a list of recent video items into cards that show a thumbnail, a bold title rendered from
 * HTML, a formatted duration and a premium badge. Tapping a card opens VideoDetailActivity with
 * the item's ids, title, description, source and creation date, and "recentvideos" as the
 * on_back_press extra. The list passed to the constructor is kept by reference. Binding and the
 * click listener both read it, so a change to the list shows only after the adapter is notified.
 */
package com.tordero.iasprep.adapter.videoseries;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.videoseries.VideoDetailActivity;
import com.tordero.iasprep.adapter.currentaffairs.RecentCurrentAffairsAdapter;
import com.tordero.iasprep.model.Video.RecentVideoList;
import com.tordero.iasprep.util.HeaderTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

public class RecentVideoAdapter extends RecyclerView.Adapter<RecentVideoAdapter.RecentVideoViewHolder> {
    /**
     * Backing list, read by position in both binding and the holder's click listener; a null list
     * gives zero items instead of a crash.
     */
    ArrayList<RecentVideoList> videoList;
    /**
     * Used for Glide requests, the SharedPreferenceManager lookup and starting the detail activity
     * from the inner holder.
     */
    private Context context;
    private static final String TAG = RecentCurrentAffairsAdapter.class.getSimpleName();

    public RecentVideoAdapter(Context context, ArrayList<RecentVideoList> videoList){
        this.context = context;
        this.videoList=videoList;
    }
    @NonNull
    @Override
    public RecentVideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //Inflate the layout, initialize the View Holder
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_video_card, parent, false);
        RecentVideoViewHolder viewHolder = new RecentVideoViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecentVideoViewHolder holder, int position) {

     //Use Glide to place thumbnail
        RecentVideoList recentVideoList = videoList.get(position);
        // The placeholder shows until the image arrives, and DiskCacheStrategy.ALL keeps both the
        // original and the resized data in Glide's disk cache.
        Glide.with(context)
            .load(recentVideoList.getPreviewImageUrl())
            .placeholder(R.drawable.vajiram_logo_placeholder)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(holder.imgVideo);

        // A second request for the same URL calls preload(), which fetches into Glide's caches
        // without a target view.
        Glide.with(context)
            .load(recentVideoList.getPreviewImageUrl())
            .placeholder(R.drawable.vajiram_logo_placeholder)
            .diskCacheStrategy(DiskCacheStrategy.ALL).preload();

        // Passing the holder's current typeface with BOLD keeps the font family and adds bold; it
        // runs on every bind because holders are reused.
        holder.txtVideoHeader.setTypeface(holder.txtVideoHeader.getTypeface(), Typeface.BOLD);
        // Html.fromHtml renders tags and entities in the title, so "&amp;" shows as "&".
        holder.txtVideoHeader.setText(Html.fromHtml((recentVideoList.getTitle())));

        // The duration is set only when the item has a length; otherwise the time text is
        // cleared.
        if(recentVideoList.getLength() != null) {
            holder.txtVideoTime.setText(Helper.getFormattedTime(recentVideoList.getLength()));
        } else {
            holder.txtVideoTime.setText("");
        }

        // An item counts as premium only when isSharedPublicly is explicitly false: false gives
        // true, while true or null both give false.
        Boolean premiumContent =recentVideoList.getIsSharedPublicly() != null ? !recentVideoList.getIsSharedPublicly() : false;
        Boolean isInternalStudent=SharedPreferenceManager.getInstance(context).isInternalStudent();
        // Both branches set the visibility, so a recycled holder never keeps a badge from an
        // earlier item.
        if (premiumContent && isInternalStudent) {
            holder.premiumLayout.setVisibility(View.VISIBLE);

        } else {
            holder.premiumLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return  videoList !=null ? videoList.size() : 0;
    }

    public class RecentVideoViewHolder extends RecyclerView.ViewHolder{
        ImageView imgVideo;
        HeaderTextView txtVideoHeader;
        TextView txtVideoTime;
        RelativeLayout premiumLayout;
        CardView recentVideoCV;
        public RecentVideoViewHolder(@NonNull final View itemView) {
            super(itemView);
            imgVideo=itemView.findViewById(R.id.imgVideo);
            txtVideoHeader = itemView.findViewById(R.id.txtVideoHeader);
            premiumLayout = itemView.findViewById(R.id.premiumLayout);
            txtVideoTime = itemView.findViewById(R.id.txtVideoTime);
            recentVideoCV=itemView.findViewById(R.id.recentVideoCV);



            recentVideoCV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION means the item was removed or a layout is pending, and returning
                    // here avoids reading index -1.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Intent intent = new Intent(context, VideoDetailActivity.class);
                    // NEW_TASK allows starting from a non-activity context, and CLEAR_TOP finishes
                    // any activities above an existing VideoDetailActivity and reuses it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("video_details_id", videoList.get(getAdapterPosition()).getVideoId());
                    intent.putExtra("video_name", videoList.get(getAdapterPosition()).getTitle());
                    intent.putExtra("video_desc",videoList.get(getAdapterPosition()).getDescription());
                    intent.putExtra("video_id", videoList.get(getAdapterPosition()).getId());
                    intent.putExtra("video_source", videoList.get(getAdapterPosition()).getSource());
                    intent.putExtra("video_date", videoList.get(getAdapterPosition()).getCreatedOn());
                    intent.putExtra("on_back_press", "recentvideos");
                    context.startActivity(intent);

                    // Logs the id of the tapped item after the launch request.
                    Log.d("TAG", videoList.get(getAdapterPosition()).getId());
                }
            });

        }
    }
}
