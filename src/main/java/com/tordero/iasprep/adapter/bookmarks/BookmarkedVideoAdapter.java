/*
 * Shows the user's bookmarked videos as cards in a RecyclerView and turns taps into navigation or
 * bookmark removal. onBindViewHolder fills each card from a BookmarkedItemList: title, formatted
 * length, category with date, preview image, bookmark icon and a premium badge. Each ViewHolder
 * attaches its click listeners once, when it is created, and those listeners read the current item
 * by adapter position. A thumbnail tap opens one of three detail activities chosen by the item's
 * source. A bookmark tap asks for confirmation, then removes the item from the shared videosList,
 * updates the counter in BookmarksActivity and may ask the owning fragment to load more.
 */
package com.tordero.iasprep.adapter.bookmarks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.tordero.iasprep.activity.bookmarks.BookmarksActivity;
import com.tordero.iasprep.activity.videoseries.BookmarkedVideoDetailActivity;
import com.tordero.iasprep.activity.videoseries.VideoDetailActivity;
import com.tordero.iasprep.activity.videoseries.VimeoVideoDetailActivity;
import com.tordero.iasprep.fragment.VideosBookmarksFragment;
import com.tordero.iasprep.model.Video.BookmarkedItemList;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

public class BookmarkedVideoAdapter extends RecyclerView.Adapter<BookmarkedVideoAdapter.ViewHolder> {
    /**
     * Used for Glide, preferences, asset fonts, package lookups and starting activities; the
     * removal dialog casts it to BookmarksActivity, so it must be that activity.
     */
    Context context;
    /**
     * Stored by reference, so removals made by the dialog also change the list the caller passed
     * in.
     */
    ArrayList<BookmarkedItemList> videosList;

    /**
     * Asked to fetch more bookmarks, or to retry later, when removals leave few items loaded.
     */
    VideosBookmarksFragment videosBookmarksFragment;

    public BookmarkedVideoAdapter(Context context, ArrayList<BookmarkedItemList> videosList, VideosBookmarksFragment videosBookmarksFragment) {
        this.context = context;
        this.videosList = videosList;
        this.videosBookmarksFragment = videosBookmarksFragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every card uses the same layout; viewType is not consulted.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_important_video, parent, false);
        BookmarkedVideoAdapter.ViewHolder imageVideo = new BookmarkedVideoAdapter.ViewHolder(view);
        return imageVideo;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final BookmarkedItemList videoModel = videosList.get(position);

        // Bolding is applied on top of the asset font the ViewHolder set at creation.
        holder.txtVideoName.setTypeface(holder.txtVideoName.getTypeface(), Typeface.BOLD);
        // Html.fromHtml lets markup in titles render as formatting instead of showing as raw tags.
        holder.txtVideoName.setText(Html.fromHtml(videoModel.getTitle()));

        // The else branch clears the text so a recycled card never keeps the previous video's
        // length.
        if (videoModel.getLength() != null) {
            Log.d("ContentValues", "TimeOfVideo" + videoModel.getLength());
            holder.txtVideoTimeInVS.setText(Helper.getFormattedTime(videoModel.getLength()));
        } else {
            holder.txtVideoTimeInVS.setText("");
        }
        if (videoModel.getVideoCategoryName() != null) {
            // The Spanned from Html.fromHtml is concatenated into a String, so markup in the
            // category becomes plain text; e.g. category "Polity" gives "Polity   |   " followed
            // by the formatted creation date.
            holder.txtvideoCategoryAndDate.setText(Html.fromHtml(videoModel.getVideoCategoryName()) + "   |   " + Helper.getFormattedDate(videoModel.getCreatedOn()));
            holder.txtvideoCategoryAndDate.setVisibility(View.VISIBLE);
            holder.ivTag.setVisibility(View.VISIBLE);
        } else {
            // The label and the tag icon are hidden together when there is no category.
            holder.txtvideoCategoryAndDate.setVisibility(View.GONE);
            holder.ivTag.setVisibility(View.GONE);
        }

        // The placeholder shows until the preview arrives, and DiskCacheStrategy.ALL keeps both
        // the source and the resized image on disk.
        Glide.with(context).load(videoModel.getPreviewImageUrl()).placeholder(R.drawable.video_thumbnail).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.video_thumbnail);

        holder.ivBookmark.setImageResource(Helper.getBookmarkIconBasedOnMode(context));

        // Videos not shared publicly are premium content
        boolean isPremiumVideo = videoModel.getIsSharedPublicly() != null && !videoModel.getIsSharedPublicly();

        // The badge appears only when isSharedPublicly is false and the user is flagged as an
        // internal student; a null isSharedPublicly counts as not premium, so the badge stays
        // hidden.
        boolean isInternalStudent = SharedPreferenceManager.getInstance(this.context).isInternalStudent();
        if (isPremiumVideo && isInternalStudent) {
            holder.premiumLayout.setVisibility(View.VISIBLE);
        } else {
            holder.premiumLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so the RecyclerView draws nothing instead of throwing.
        return videosList != null ? videosList.size() : 0;
    }

    /**
     * An inner, non-static class, so its listeners can reach the adapter's context, videosList and
     * dialog method.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        String youtube_packagename = "com.google.android.youtube";

        /**
         * Holds the YouTube app's info when that package is installed, else null.
         */
        ApplicationInfo applicationInfo;
        ImageView video_thumbnail;
        CardView selectedVideosCard;
        RelativeLayout layoutVideoDesc;
        ImageView btnPlay;
        CustomTextView txtVideoName;
        TextView txtvideoCategoryAndDate;

        LinearLayout iconPlay;
        View view1;
        TextView txtVideoTimeInVS;
        RelativeLayout videoThumbnailLayout, bookmarkLayout;
        ImageView ivBookmark;
        RelativeLayout premiumLayout;
        ImageView ivTag;

        public ViewHolder(View itemView) {
            super(itemView);

            video_thumbnail = itemView.findViewById(R.id.ivSelectedVideo);
            selectedVideosCard = itemView.findViewById(R.id.selectedVideosCard);
            layoutVideoDesc = itemView.findViewById(R.id.layoutVideoDesc);

            btnPlay = itemView.findViewById(R.id.btnPlay);
            txtVideoName = itemView.findViewById(R.id.txtvideoName);
            txtvideoCategoryAndDate = itemView.findViewById(R.id.txtvideoCategoryAndDate);
            iconPlay = itemView.findViewById(R.id.iconPlay);
            view1 = itemView.findViewById(R.id.view1);
            txtVideoTimeInVS = itemView.findViewById(R.id.txtVideoTimeInVS);
            videoThumbnailLayout = itemView.findViewById(R.id.videoThumbnailLayout);
            bookmarkLayout = itemView.findViewById(R.id.bookmarkLayout);
            ivBookmark = itemView.findViewById(R.id.ivBookmark);
            premiumLayout = itemView.findViewById(R.id.premiumLayout);
            ivTag = itemView.findViewById(R.id.ivTag);

            // The font is loaded from assets once per holder created, not once per bind.
            Typeface font = Typeface.createFromAsset(context.getAssets(), "font/Roboto-Bold1.ttf");
            txtVideoName.setTypeface(font);

            // A fixed image is loaded at creation; the later bind loads the item's own preview
            // into the same view and replaces it.
            Glide.with(context).load("https://i.ytimg.com/vi/jZxZIFnJ9jE/hqdefault.jpg").into(video_thumbnail);

            PackageManager packageManager = context.getPackageManager();
            try {
                // getApplicationInfo throws NameNotFoundException when the package is not
                // installed, which the catch turns into null.
                applicationInfo = packageManager.getApplicationInfo(youtube_packagename, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                applicationInfo = null;
            }

            videoThumbnailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION appears when the item was just removed or a layout is pending;
                    // returning early avoids reading index -1 from the list.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Sources are matched exactly and case-sensitively: "YOUTUBE" opens
                    // VideoDetailActivity, "VIMEO" opens BookmarkedVideoDetailActivity and
                    // "RALRONIA" opens VimeoVideoDetailActivity; any other value starts nothing.
                    if (videosList.get(getAdapterPosition()).getSource().equals("YOUTUBE")) {
                        Intent intent = new Intent(context, VideoDetailActivity.class);
                        // NEW_TASK permits starting from a non-activity context; CLEAR_TOP drops
                        // any activities stacked above an existing instance of the target.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // All three branches send the same extras, so each detail screen gets the
                        // same keys; "video_details_id" carries getVideoId while "video_id"
                        // carries getId.
                        intent.putExtra("video_details_id", videosList.get(getAdapterPosition()).getVideoId());
                        intent.putExtra("video_name", videosList.get(getAdapterPosition()).getTitle());
                        intent.putExtra("video_desc", videosList.get(getAdapterPosition()).getDescription());
                        intent.putExtra("video_id", videosList.get(getAdapterPosition()).getId());
                        intent.putExtra("video_source", videosList.get(getAdapterPosition()).getSource());
                        intent.putExtra("video_date", videosList.get(getAdapterPosition()).getCreatedOn());
                        intent.putExtra("video_category", videosList.get(getAdapterPosition()).getVideoCategoryName());
                        intent.putExtra("on_back_press", "bookmarks");

                        Log.d("ContentValues", "Youtubevideo");
                        context.startActivity(intent);
                    } else if (videosList.get(getAdapterPosition()).getSource().equals("VIMEO")) {
                        Intent intent = new Intent(context, BookmarkedVideoDetailActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("video_details_id", videosList.get(getAdapterPosition()).getVideoId());
                        intent.putExtra("video_name", videosList.get(getAdapterPosition()).getTitle());
                        intent.putExtra("video_desc", videosList.get(getAdapterPosition()).getDescription());
                        intent.putExtra("video_id", videosList.get(getAdapterPosition()).getId());
                        intent.putExtra("video_source", videosList.get(getAdapterPosition()).getSource());
                        intent.putExtra("video_date", videosList.get(getAdapterPosition()).getCreatedOn());
                        intent.putExtra("video_category", videosList.get(getAdapterPosition()).getVideoCategoryName());
                        intent.putExtra("on_back_press", "bookmarks");
                        context.startActivity(intent);
                    } else if (videosList.get(getAdapterPosition()).getSource().equals("RALRONIA")) {
                        Intent intent = new Intent(context, VimeoVideoDetailActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("video_details_id", videosList.get(getAdapterPosition()).getVideoId());
                        intent.putExtra("video_name", videosList.get(getAdapterPosition()).getTitle());
                        intent.putExtra("video_desc", videosList.get(getAdapterPosition()).getDescription());
                        intent.putExtra("video_id", videosList.get(getAdapterPosition()).getId());
                        intent.putExtra("video_source", videosList.get(getAdapterPosition()).getSource());
                        intent.putExtra("video_date", videosList.get(getAdapterPosition()).getCreatedOn());
                        intent.putExtra("video_category", videosList.get(getAdapterPosition()).getVideoCategoryName());
                        intent.putExtra("on_back_press", "bookmarks");
                        context.startActivity(intent);
                    }


                    // The id is logged after any branch, including when no source matched.
                    Log.d("TAG", videosList.get(getAdapterPosition()).getId());
                }
            });

            bookmarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reading index NO_POSITION from the list throws IndexOutOfBoundsException,
                    // and this catch logs it instead of crashing.
                    try {
                        BookmarkedItemList articleFeed = videosList.get(getAdapterPosition());
                        // The item itself is passed so the dialog can find it again by equality
                        // once the user confirms.
                        showRemoveBookmarkConfirmation(articleFeed, getAdapterPosition());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("ContentValues", "Unexpected error...");
                    }
                }
            });
        }
    }

    /**
     * Asks before removing a bookmark; the video's index is looked up again when the user
     * confirms.
     */
    private void showRemoveBookmarkConfirmation(BookmarkedItemList articleFeed, int adapterPosition) {
        // The cast throws ClassCastException if the adapter was built with any other context.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(((BookmarksActivity) context));
        builder1.setMessage("Are you sure you want to remove the Bookmarked Video ?");

        // The removal runs from the button labelled "Yes", which is registered as the negative
        // button.
        builder1.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The index is recomputed because the list may have changed while the dialog was
                // open; -1 means the item is already gone, so a second confirmation on the same
                // item does nothing.
                int index = videosList.indexOf(articleFeed);
                if (index < 0) {
                    return;
                }
                ((BookmarksActivity) context).removeBookmark(articleFeed.getId(), "VI");
                // The local list is changed only after the removal request with type "VI" has been
                // handed to the activity.
                videosList.remove(index);

                // The static counter is decremented before the checks below compare it with the
                // loaded size.
                BookmarksActivity.reduceVideoBookmarksByOne();
                // A full refresh rebinds every card, so all adapter positions stay consistent
                // after the shift.
                notifyDataSetChanged();
                // Fetch more bookmarks when only a few remain loaded
                if (videosList.size() <= 3) {
                    // Example: with a counter of 10 and 3 items left, 10 > 3 calls loadMore; with
                    // a counter of 0 the empty message shows; with 0 items loaded but a counter
                    // above 0, loadAfterSomeTime runs; when the counter equals the loaded size
                    // nothing is fetched.
                    if (BookmarksActivity.getVideoBookmarksCount() == 0) {
                        VideosBookmarksFragment.showNoBookmarksMessage();
                    } else if (videosList.size() == 0) {
                        videosBookmarksFragment.loadAfterSomeTime();
                    } else if ((BookmarksActivity.getVideoBookmarksCount() > videosList.size())) {
                        videosBookmarksFragment.loadMore();
                    }
                }
            }
        });

        // "No" only closes the dialog, and setCancelable(true) lets the back key or an outside tap
        // close it without removing anything.
        builder1.setPositiveButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder1.setCancelable(true);
        builder1.show();
    }
}
