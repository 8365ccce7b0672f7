/*
 * Lists suggested videos and opens a detail screen for the one tapped. onBindViewHolder fills the
 * title, category, formatted date and preview thumbnail from each item. The click listener, built
 * once per holder, looks up the item at the holder's current adapter position. It picks the detail
 * activity from the item's source and passes the item's fields as intent extras. The type string
 * given to the constructor is never displayed and is forwarded unchanged as on_back_press.
 */
package com.tordero.iasprep.adapter.videoseries;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.videoseries.VideoDetailActivity;
import com.tordero.iasprep.activity.videoseries.VimeoVideoDetailActivity;
import com.tordero.iasprep.model.Video.SuggestedVideosList;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;

import java.util.ArrayList;

public class SuggestedVideoAdapter extends RecyclerView.Adapter<SuggestedVideoAdapter.ViewHolder> {

    /**
     * Any Context may be passed. Each start adds FLAG_ACTIVITY_NEW_TASK, which the platform
     * requires when starting an activity from a non-Activity context.
     */
    Context context;
    /**
     * Stored as given; a null list yields zero rows.
     */
    ArrayList<SuggestedVideosList> suggestedVideosListArrayList;
    /**
     * Sent as the on_back_press extra with every detail screen this adapter opens.
     */
    String type;

    public SuggestedVideoAdapter(Context context, ArrayList<SuggestedVideosList> suggestedVideosListArrayList, String type) {
        this.context = context;
        this.suggestedVideosListArrayList = suggestedVideosListArrayList;
        this.type = type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_suggested_video, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SuggestedVideoAdapter.ViewHolder holder, int position) {
        // Binding uses the position passed in, while clicks later re-resolve the item through
        // getAdapterPosition because the holder may have been rebound.
        final SuggestedVideosList suggestedVideosList = suggestedVideosListArrayList.get(position);

        // fromHtml turns any markup in the title into styled text, for example bold from b tags,
        // rather than showing the tags.
        holder.txtSuggestedVideoTitleName.setText(Html.fromHtml(suggestedVideosList.getTitle()));
        // fromHtml only gets a non-null category. With null, the view is cleared.
        if(suggestedVideosList.getVideoCategoryName() !=  null) {
            holder.txtSuggestedVideoCategory.setText(Html.fromHtml(suggestedVideosList.getVideoCategoryName()));
        } else {
            holder.txtSuggestedVideoCategory.setText("");
        }
        // The date is set on every bind, so a recycled row never keeps an older item's date.
        holder.txtSuggestedVideoCreatedOn.setText(Helper.getFormattedDate(suggestedVideosList.getCreatedOn()));
        // The placeholder shows until the preview arrives. DiskCacheStrategy.ALL keeps both the
        // downloaded and the resized image on disk.
        Glide.with(context).load(suggestedVideosList.getPreviewImageUrl()).placeholder(R.drawable.video_thumbnail).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.ivSuggestedVideo);
    }

    @Override
    public int getItemCount() {
        return (suggestedVideosListArrayList != null ? suggestedVideosListArrayList.size() : 0);
    }


    /**
     * The class is non-static so its listener can read the adapter's context, list and type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Of these layouts, only layoutSuggestedVideoDetail gets a click listener.
         */
        RelativeLayout  layoutVideoDetail,layoutSuggestedVideoDetail,layoutVideoDetailDesc;
        CustomTextView txtSuggestedVideoTitleName,txtSuggestedVideoCategory, txtSuggestedVideoCreatedOn;
        ImageView ivSuggestedVideo;

        public ViewHolder(View view) {
            super(view);

            layoutVideoDetail = view.findViewById(R.id.layoutVideoDetail);
            layoutSuggestedVideoDetail = view.findViewById(R.id.layoutSuggestedVideoDetail);
            layoutVideoDetailDesc = view.findViewById(R.id.layoutVideoDetailDesc);
            txtSuggestedVideoTitleName = view.findViewById(R.id.txtSuggestedVideoTitleName);
            txtSuggestedVideoCategory = view.findViewById(R.id.txtSuggestedVideoCategory);
            txtSuggestedVideoCreatedOn = view.findViewById(R.id.txtSuggestedVideoCreatedOn);
            ivSuggestedVideo = view.findViewById(R.id.ivSuggestedVideo);

            // The listener is created once per holder, so it must find its item by
            // getAdapterPosition, since recycling rebinds the holder to other items.
            layoutSuggestedVideoDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION (-1) means the holder is not bound to a live item, for example
                    // during removal, and indexing the list with it would throw.
                    if(getAdapterPosition() == RecyclerView.NO_POSITION){
                        return;
                    }
                    // The source picks the screen. "YOUTUBE" opens VideoDetailActivity, and
                    // "VIMEO" or "RALRONIA" opens VimeoVideoDetailActivity. Any other value opens
                    // nothing and is only logged. Matching is exact and case-sensitive, and
                    // getSource() must not return null.
                    if(suggestedVideosListArrayList.get(getAdapterPosition()).getSource().equals("YOUTUBE")){
                        // Both branches put the same extras under the same keys; only the target
                        // activity class differs.
                        Intent intent = new Intent(context, VideoDetailActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("video_details_id", suggestedVideosListArrayList.get(getAdapterPosition()).getVideoId());
                        intent.putExtra("video_name",suggestedVideosListArrayList.get(getAdapterPosition()).getTitle());
                        intent.putExtra("video_desc",suggestedVideosListArrayList.get(getAdapterPosition()).getDescription());
                        intent.putExtra("video_id",suggestedVideosListArrayList.get(getAdapterPosition()).getId());
                        intent.putExtra("video_source",suggestedVideosListArrayList.get(getAdapterPosition()).getSource());
                        intent.putExtra("video_date",suggestedVideosListArrayList.get(getAdapterPosition()).getCreatedOn());
                        intent.putExtra("video_category",suggestedVideosListArrayList.get(getAdapterPosition()).getVideoCategoryName());
                        intent.putExtra("on_back_press",type);
                        context.startActivity(intent);
                    }else if(suggestedVideosListArrayList.get(getAdapterPosition()).getSource().equals("VIMEO") || suggestedVideosListArrayList.get(getAdapterPosition()).getSource().equals("RALRONIA")){
                        Intent intent = new Intent(context, VimeoVideoDetailActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("video_details_id", suggestedVideosListArrayList.get(getAdapterPosition()).getVideoId());
                        intent.putExtra("video_name",suggestedVideosListArrayList.get(getAdapterPosition()).getTitle());
                        intent.putExtra("video_desc",suggestedVideosListArrayList.get(getAdapterPosition()).getDescription());
                        intent.putExtra("video_id",suggestedVideosListArrayList.get(getAdapterPosition()).getId());
                        intent.putExtra("video_source",suggestedVideosListArrayList.get(getAdapterPosition()).getSource());
                        intent.putExtra("video_date",suggestedVideosListArrayList.get(getAdapterPosition()).getCreatedOn());
                        intent.putExtra("video_category",suggestedVideosListArrayList.get(getAdapterPosition()).getVideoCategoryName());
                        intent.putExtra("on_back_press",type);
                        context.startActivity(intent);
                    }
                    Log.d("TAG",suggestedVideosListArrayList.get(getAdapterPosition()).getId());
                }
            });
        }
    }
}
