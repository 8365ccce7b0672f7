/*
 * Renders a feed of recent current affairs as cards with a headline, subheading, date, section
 * tag, icon, bookmark state and premium badge. Tapping the text area opens
 * CurrentAffairsSwipeActivity at that card, and the listen button opens it with playback
 * requested. The bookmark button flips the item's flag and asks the hosting BaseActivity to add or
 * remove it. Before either launch the whole list is saved through SharedPreferenceManager, because
 * the intent carries only the position, a heading and the is_recent flag. The static
 * ARTICLE_BEING_SPOKEN is set to the tapped position for listening and to -1 otherwise.
 */
package com.tordero.iasprep.adapter.currentaffairs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.activity.currentaffairs.CurrentAffairsSwipeActivity;
import com.tordero.iasprep.model.feed.CurrentAffairFeed;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.HeaderTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class RecentCurrentAffairsAdapter extends RecyclerView.Adapter<RecentCurrentAffairsAdapter.RecentCurrentAffairHolder> {
    private static final String TAG = RecentCurrentAffairsAdapter.class.getSimpleName();
    /**
     * Also cast to BaseActivity by the bookmark and premium handlers, and used for Glide,
     * SharedPreferenceManager and starting activities.
     */
    private Context context;
    Context languageContext;
    /**
     * Shared with the click handlers, which save it and change bookmark flags on its items in
     * place.
     */
    ArrayList<CurrentAffairFeed> currentAffairs;


    public RecentCurrentAffairsAdapter(Context context, ArrayList<CurrentAffairFeed> currentAffairs, Context languageContext) {
        this.context = context;
        this.currentAffairs = currentAffairs;

        this.languageContext = languageContext;
    }

    @NonNull
    @Override
    public RecentCurrentAffairHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_current_affairs_card, parent, false);
        RecentCurrentAffairHolder viewHolder = new RecentCurrentAffairHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecentCurrentAffairHolder holder, int position) {
        final CurrentAffairFeed currentAffair = currentAffairs.get(position);
        // The icon is loaded into the card, with the placeholder drawable shown until the image
        // arrives.
        Glide.with(context)
                .load(currentAffair.getIconUrl())
                .placeholder(R.drawable.vajiram_logo_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.imgCurrentAffair);

        // The full image is only fetched into Glide's memory and disk caches, not shown, so a
        // later load of the same URL can be served from cache.
        Glide.with(context)
                .load(currentAffair.getImageUrl())
                .placeholder(R.drawable.vajiram_logo_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .preload();

        holder.txtCurrentAffairHeader.setText(currentAffair.getHeadline());
        holder.txtCurrentAffairHeader.setTypeface(holder.txtCurrentAffairHeader.getTypeface(), Typeface.BOLD);
        holder.txtCurrentAffairSubHeader.setText(currentAffair.getSubHeading());
        holder.txtCurrentAffairDate.setText(currentAffair.getDate());
        holder.txtTagCurrentAffairs.setText(currentAffair.getSectionName());
        holder.txtCurrentAffairHeader.setText(currentAffair.getHeadline());

        // Both branches set an icon because holders are recycled, and skipping the unbookmarked
        // case would leave a previous item's bookmarked icon showing.
        boolean isBookmarked = currentAffair.getIsBookmarked();
        if (isBookmarked)
            holder.imgBookmarkCurrentAffair.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
        else
            holder.imgBookmarkCurrentAffair.setImageResource(R.drawable.bookmark);

        // Premium means the sharing flag is explicitly false, and a null flag counts as public, so
        // items without the field never show the badge.
        boolean isPremiumContent = (currentAffair.getIsSharedPublicly() != null && !currentAffair.getIsSharedPublicly()) ? true : false;
        boolean isInternalStudent = SharedPreferenceManager.getInstance(context).isInternalStudent();

        // The badge shows only for a premium item while the user is flagged as an internal
        // student, and every other case sets GONE, which also resets recycled cards.
        if (isPremiumContent && isInternalStudent)
            holder.premiumLayout.setVisibility(View.VISIBLE);
        else
            holder.premiumLayout.setVisibility(View.GONE);

    }

    @Override
    public int getItemCount() {
        // A null feed list is treated as empty.
        return currentAffairs != null ? currentAffairs.size() : 0;
    }

    /**
     * Finds the card's views and wires all listeners once per holder. Each handler reads
     * getAdapterPosition() at tap time, so it acts on whichever item the holder currently shows.
     */
    public class RecentCurrentAffairHolder extends RecyclerView.ViewHolder {
        LinearLayout feedCurrentAffair;
        RelativeLayout readMoreLayout, currentAffairSubHeaderLayout;
        LinearLayout currentAffairDetailLayout;

        ImageView imgCurrentAffair;
        HeaderTextView txtCurrentAffairHeader;
        CustomTextView txtCurrentAffairSubHeader, txtCurrentAffairDate, txtTagCurrentAffairs;

        ImageView imgHearMoreCurrentAffair;
        RelativeLayout hearMoreLayout;
        GifImageView imgHearMoreCurrentAffairPlaying;
        RelativeLayout currentAffairBookmarkLayout;
        ImageView imgBookmarkCurrentAffair;



        RelativeLayout premiumLayout;

        public RecentCurrentAffairHolder(View itemView) {
            super(itemView);
            feedCurrentAffair = (LinearLayout) itemView.findViewById(R.id.feedCurrentAffair);
            readMoreLayout = itemView.findViewById(R.id.readMoreLayout);
            currentAffairSubHeaderLayout = itemView.findViewById(R.id.currentAffairSubHeaderLayout);
            currentAffairDetailLayout = (LinearLayout) itemView.findViewById(R.id.currentAffairDetailLayout);

            imgCurrentAffair = (ImageView) itemView.findViewById(R.id.imgCurrentAffair);
            txtCurrentAffairHeader = (HeaderTextView) itemView.findViewById(R.id.txtCurrentAffairHeader);
            txtCurrentAffairSubHeader = (CustomTextView) itemView.findViewById(R.id.txtCurrentAffairSubHeader);
            txtCurrentAffairDate = (CustomTextView) itemView.findViewById(R.id.txtCurrentAffairDate);
            txtTagCurrentAffairs = (CustomTextView) itemView.findViewById(R.id.txtTagCurrentAffairs);

            imgHearMoreCurrentAffair = (ImageView) itemView.findViewById(R.id.imgHearMoreCurrentAffair);
            hearMoreLayout = (RelativeLayout) itemView.findViewById(R.id.hearMoreLayout);
            imgHearMoreCurrentAffairPlaying = (GifImageView) itemView.findViewById(R.id.imgHearMoreCurrentAffairPlaying);
            currentAffairBookmarkLayout = itemView.findViewById(R.id.currentAffairBookmarkLayout);
            imgBookmarkCurrentAffair = itemView.findViewById(R.id.imgBookmarkCurrentAffair);
            premiumLayout = (RelativeLayout) itemView.findViewById(R.id.premiumLayout);

            // One listener is shared by the detail body, the read-more area and the subheading
            // area.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resets the shared speaking marker to -1, the value used when the swipe
                    // screen is opened for reading rather than listening.
                    CurrentAffairsSwipeActivity.ARTICLE_BEING_SPOKEN = -1;

                    // The list is stored first because the intent passes only an index into it.
                    SharedPreferenceManager.getInstance(context).saveRecentCurrentAffairList(currentAffairs);

                    Intent intent = new Intent(context, CurrentAffairsSwipeActivity.class);
                    // The "date" extra holds the recent_news string, not a date, when the swipe
                    // screen is opened from this feed.
                    intent.putExtra("date", languageContext.getResources().getString(R.string.recent_news));
                    // getAdapterPosition() returns -1 if the holder has no current position at tap
                    // time, and that value is passed on as is.
                    intent.putExtra("position", getAdapterPosition());
                    intent.putExtra("is_recent", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            };
            currentAffairDetailLayout.setOnClickListener(clickListener);
            readMoreLayout.setOnClickListener(clickListener);
            currentAffairSubHeaderLayout.setOnClickListener(clickListener);

            hearMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Listening needs API level 21 (Lollipop) or higher, and older devices only
                    // get a short toast with the tts_feature string.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Marks the tapped position as the article to speak, and together with
                        // play_when_launched asks the swipe screen to start playback when it
                        // opens.
                        CurrentAffairsSwipeActivity.ARTICLE_BEING_SPOKEN = getAdapterPosition();

                        SharedPreferenceManager.getInstance(context).saveRecentCurrentAffairList(currentAffairs);

                        Intent intent = new Intent(context, CurrentAffairsSwipeActivity.class);
                        intent.putExtra("date", languageContext.getResources().getString(R.string.recent_news));
                        intent.putExtra("position", getAdapterPosition());
                        intent.putExtra("is_recent", true);
                        intent.putExtra("play_when_launched", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    } else
                        Toast.makeText(context, languageContext.getResources().getString(R.string.tts_feature)
                                , Toast.LENGTH_SHORT).show();
                }
            });

            currentAffairBookmarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any exception here is logged and swallowed, for example a -1 position from
                    // getAdapterPosition() or a context that is not a BaseActivity. In the cast
                    // case the icon has already been swapped while the item's flag stays as it
                    // was.
                    try {
                        CurrentAffairFeed recentCurrentAffair = currentAffairs.get(getAdapterPosition());
                        boolean isBookmarked = recentCurrentAffair.getIsBookmarked();


                        // The icon changes first, then BaseActivity removes or adds the bookmark
                        // by id with type "CF", and finally the item's flag is updated so later
                        // binds show the new state.
                        if (isBookmarked) {
                            imgBookmarkCurrentAffair.setImageResource(R.drawable.bookmark);
                            ((BaseActivity) context).removeBookmark(recentCurrentAffair.getId(), "CF");
                            recentCurrentAffair.setIsBookmarked(false);
                            currentAffairs.get(getAdapterPosition()).setIsBookmarked(false);
                        } else {
                            imgBookmarkCurrentAffair.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                            ((BaseActivity) context).addBookmark(recentCurrentAffair.getId(), "CF");
                            recentCurrentAffair.setIsBookmarked(true);
                            currentAffairs.get(getAdapterPosition()).setIsBookmarked(true);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Unexpected error...");
                    }
                }
            });

            // Tapping the premium badge leaves it to the hosting BaseActivity to show its premium
            // message.
            premiumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity) context).showPremiumMessage();
                }
            });
        }
    }
}
