/*
 * Shows the videos of one series as RecyclerView rows. A tap on the thumbnail opens
 * VideoDetailActivity, and a tap on the bookmark area toggles the bookmark. The adapter and its
 * inner ViewHolder share the owning SelectedVideoActivity and the item list. onBindViewHolder
 * paints the title, category and date, length, thumbnail and bookmark icon from the item at the
 * bound position. The listeners set in the ViewHolder constructor read the item at the holder's
 * current position instead. A toggle updates the icon, calls the activity, flips the item's flag
 * in the shared list and saves the item through SharedPreferenceManager.
 */
package com.tordero.iasprep.adapter.videoseries;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.videoseries.SelectedVideoActivity;
import com.tordero.iasprep.activity.videoseries.VideoDetailActivity;
import com.tordero.iasprep.model.Video.VideosList;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

public class SelectedVideoAdapter extends RecyclerView.Adapter<SelectedVideoAdapter.ViewHolder> {

    /**
     * Used as Glide's lifecycle owner, as the source of assets and the package manager, to start
     * the detail screen, and as the receiver of addBookmark and removeBookmark.
     */
    SelectedVideoActivity selectedVideoActivity;
    /**
     * The caller's list itself is kept, and bookmark clicks write isBookmarked into its items. A
     * null list yields zero rows.
     */
    ArrayList<VideosList> videosListArrayList;

    public SelectedVideoAdapter(SelectedVideoActivity selectedVideoActivity, ArrayList<VideosList> videosListArrayList) {
        this.selectedVideoActivity = selectedVideoActivity;
        this.videosListArrayList = videosListArrayList;
    }

    @Override
    public SelectedVideoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_selected_video, parent, false);
        return new SelectedVideoAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SelectedVideoAdapter.ViewHolder holder, int position) {
        final VideosList videosList = videosListArrayList.get(position);
        // Bold is derived from the view's current typeface, which starts as the Roboto face loaded
        // in the ViewHolder constructor.
        holder.txtVideoName.setTypeface(holder.txtVideoName.getTypeface(), Typeface.BOLD);
        holder.txtVideoName.setText(Html.fromHtml(videosList.getTitle()));
        // Concatenation turns the Spanned from fromHtml into plain text, so only the category's
        // text survives. A category "Economy" gives "Economy   |   " followed by Helper's
        // rendering of createdOn.
        holder.txtvideoCategoryAndDate.setText(Html.fromHtml(videosList.getVideoCategoryName()) + "   |   " + Helper.getFormattedDate(videosList.getCreatedOn()));
        // Holders are recycled, so the null branch must clear the text, or the previous row's
        // length would stay on screen.
        if(videosList.getLength() != null){
            holder.txtVideoTimeInVS.setText(Helper.getFormattedTime(videosList.getLength()));
        }else {
            holder.txtVideoTimeInVS.setText("");
        }
        // This targets the same view as the fixed load in the ViewHolder constructor, so this
        // request replaces it. DiskCacheStrategy.ALL stores both the downloaded and the resized
        // image.
        Glide.with(selectedVideoActivity).load(videosList.getPreviewImageUrl()).placeholder(R.drawable.video_thumbnail).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.video_thumbnail);
        // Both branches set an icon, so a recycled holder never keeps another item's state.
        // Bookmarked rows get the icon Helper picks for the activity's mode.
        if(videosList.getIsBookmarked()){
            holder.ivBookmark.setImageResource(Helper.getBookmarkIconBasedOnMode(selectedVideoActivity));
        }else {
            holder.ivBookmark.setImageResource(R.drawable.bookmark);
        }

    }

    @Override
    public int getItemCount() {
        return (videosListArrayList != null ? videosListArrayList.size() : 0);
    }


    /**
     * The class is non-static so its listeners can reach the adapter's activity and list. Each
     * listener is made once per holder and finds its item by getAdapterPosition at click time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView video_thumbnail;
        CardView selectedVideosCard;
        RelativeLayout layoutVideoDesc;
        ImageView btnPlay;
        CustomTextView txtVideoName;
        TextView txtvideoCategoryAndDate;
        LinearLayout iconPlay;
        View view1;
        TextView txtVideoTimeInVS;
        RelativeLayout videoThumbnailLayout;
        RelativeLayout  bookmarkLayout;
        ImageView ivBookmark;

        ApplicationInfo applicationInfo;
        String youtube_packagename = "com.google.android.youtube";

        public ViewHolder(View view) {
            super(view);
            video_thumbnail = view.findViewById(R.id.ivSelectedVideo);
            selectedVideosCard = view.findViewById(R.id.selectedVideosCard);
            layoutVideoDesc = view.findViewById(R.id.layoutVideoDesc);
            btnPlay = view.findViewById(R.id.btnPlay);
            txtVideoName = view.findViewById(R.id.txtvideoName);
            txtvideoCategoryAndDate = view.findViewById(R.id.txtvideoCategoryAndDate);
            iconPlay = view.findViewById(R.id.iconPlay);
            view1 = view.findViewById(R.id.view1);
            txtVideoTimeInVS = view.findViewById(R.id.txtVideoTimeInVS);
            videoThumbnailLayout = view.findViewById(R.id.videoThumbnailLayout);
            bookmarkLayout = view.findViewById(R.id.bookmarkLayout);
            ivBookmark = view.findViewById(R.id.ivBookmark);
            Typeface custom_font1 = Typeface.createFromAsset(selectedVideoActivity.getAssets(), "font/Roboto-Bold1.ttf");
            txtVideoName.setTypeface(custom_font1);


//youtube thumbnail image
            String imageUrl = "https://i.ytimg.com/vi/jZxZIFnJ9jE/hqdefault.jpg";
            Glide.with(selectedVideoActivity).load(imageUrl).into(video_thumbnail);

//youtube video is installed or not within app
            PackageManager pm = selectedVideoActivity.getPackageManager();
            // NameNotFoundException means the YouTube package is not installed, and the catch
            // records that as a null applicationInfo.
            try {
                applicationInfo = pm.getApplicationInfo(youtube_packagename, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                applicationInfo = null;
            }

            videoThumbnailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION (-1) arises while the holder is being removed or is waiting for
                    // layout, and indexing the list with it would throw.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Intent intent = new Intent(selectedVideoActivity, VideoDetailActivity.class);
                    // CLEAR_TOP closes any activities above an existing VideoDetailActivity in the
                    // task, so that instance is reached again rather than a new one being stacked
                    // on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("video_details_id", videosListArrayList.get(getAdapterPosition()).getVideoId());
                    intent.putExtra("video_name",videosListArrayList.get(getAdapterPosition()).getTitle());
                    intent.putExtra("video_desc",videosListArrayList.get(getAdapterPosition()).getDescription());
                    intent.putExtra("video_id",videosListArrayList.get(getAdapterPosition()).getId());
                    intent.putExtra("video_source",videosListArrayList.get(getAdapterPosition()).getSource());
                    intent.putExtra("video_date",videosListArrayList.get(getAdapterPosition()).getCreatedOn());
                    intent.putExtra("video_category",videosListArrayList.get(getAdapterPosition()).getVideoCategoryName());
                    intent.putExtra("on_back_press","selectedvideos");
                    selectedVideoActivity.startActivity(intent);
                    com.tordero.iasprep.util.Log.d("TAG",videosListArrayList.get(getAdapterPosition()).getId());
                }
            });

            // This listener has no NO_POSITION check: get(-1) throws before the icon changes, and
            // the catch below logs it.
            bookmarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        VideosList videosList = videosListArrayList.get(getAdapterPosition());
                        Log.d("ContentValues", ""+videosList.getIsBookmarked());
                        // The icon changes at once, before the activity call. The flag flip that
                        // follows keeps the next bind showing the same icon. "VI" is passed to the
                        // activity as is.
                        if (videosList.getIsBookmarked()){
                            ivBookmark.setImageResource(R.drawable.bookmark);
                            selectedVideoActivity.removeBookmark(videosList.getId(),"VI");
                            videosListArrayList.get(getAdapterPosition()).setIsBookmarked(false);
                        }else{
                            ivBookmark.setImageResource(Helper.getBookmarkIconBasedOnMode(selectedVideoActivity));
                            selectedVideoActivity.addBookmark(videosList.getId(),"VI");
                            videosListArrayList.get(getAdapterPosition()).setIsBookmarked(true);
                        }
                        // This must follow the flag flip so that the saved item carries the new
                        // state.
                        SharedPreferenceManager.getInstance(selectedVideoActivity).updateVideoList(videosListArrayList.get(getAdapterPosition()));


                    }catch (Exception e){
                        e.printStackTrace();
                        Log.e("ContentValues","Unexpected error...");
                    }
                }
            });

        }
    }

}
