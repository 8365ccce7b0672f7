/*
 * Shows the current-affairs items of one date group as cards with an icon, headline, HTML
 * highlights, tag, bookmark control and an optional premium marker. A tap on the card body or on
 * read-more opens CurrentAffairsSwipeActivity at the tapped position. The listen control does the
 * same with an autoplay extra, after storing a global article index summed over the earlier date
 * groups in the shared CurrentAffairsDatewiseAdapter. A bookmark tap flips the item's label, icon
 * and flag at once, then passes the change to the host activity and the shared preference store.
 * The context must be a BaseBackActivity for bookmarking and a BaseActivity for the premium
 * message, while languageContext supplies the visible strings.
 */
package com.tordero.iasprep.adapter.currentaffairs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.activity.base.BaseBackActivity;
import com.tordero.iasprep.activity.currentaffairs.CurrentAffairsSwipeActivity;
import com.tordero.iasprep.model.feed.CurrentAffairFeed;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.HeaderTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.PicassoImageGetter;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class CurrentAffairAdapter extends RecyclerView.Adapter<CurrentAffairAdapter.ViewHolder> {
    private static final String TAG = CurrentAffairAdapter.class.getSimpleName();

    Context context;
    /**
     * Used only for string resources, kept apart from context, which loads images, reads
     * preferences and starts activities.
     */
    Context languageContext;

    ArrayList<CurrentAffairFeed> currentAffairList;
    /**
     * Index of this adapter's group in currentAffairsDatewiseAdapter.currentAffairsForDatesList;
     * the listen handler sums the sizes of every group before it.
     */
    int datePosition;
    CurrentAffairsDatewiseAdapter currentAffairsDatewiseAdapter;
    LinearLayoutManager linearLayoutManager;

    public CurrentAffairAdapter(Context context, ArrayList<CurrentAffairFeed> currentAffairList, int datePosition, CurrentAffairsDatewiseAdapter currentAffairsDatewiseAdapter, Context languageContext) {
        this.context = context;
        this.currentAffairList = currentAffairList;
        this.datePosition = datePosition;
        this.currentAffairsDatewiseAdapter = currentAffairsDatewiseAdapter;
        this.languageContext = languageContext;
        linearLayoutManager  = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }


    @NonNull
    @Override
    public CurrentAffairAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_current_affairs, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CurrentAffairAdapter.ViewHolder holder, int position) {

        CurrentAffairFeed feed = currentAffairList.get(position);

        // Glide loads the icon into the recycled ImageView and shows the placeholder until the
        // image arrives. DiskCacheStrategy.ALL caches both the source and the transformed image.
        Glide
                .with(context)
                .load(feed.getIconUrl())
                .placeholder(R.drawable.vajiram_logo_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.imgCurrentAffair);

        holder.txtCurrentAffairHeader.setText(feed.getHeadline());
        holder.txtCurrentAffairHeader.setTypeface(holder.txtCurrentAffairHeader.getTypeface(), Typeface.BOLD);
        holder.txtCurrentAffairSubHeader.setText(feed.getSubHeading());
        holder.txtCurrentAffairDate.setText(feed.getDate());
        holder.txtTagCurrentAffairs.setText(feed.getSectionName());

        // The image getter loads inline img tags from the highlights HTML into this text view.
        PicassoImageGetter picassoImageGetter = new PicassoImageGetter(context, holder.txtCurrentAffairText);
        Spannable html;
        // From Android N, fromHtml takes a mode flag, and FROM_HTML_MODE_LEGACY keeps the older
        // block spacing; below N the flagless overload is used. The cast relies on fromHtml
        // returning a Spannable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            html = (Spannable) Html.fromHtml(feed.getNewsHighlights(), Html.FROM_HTML_MODE_LEGACY, picassoImageGetter, null);

        } else {
            html = (Spannable) Html.fromHtml(feed.getNewsHighlights(), picassoImageGetter, null);
        }

        holder.txtCurrentAffairText.setText(html);
        // LinkMovementMethod makes the links in the highlights respond to taps.
        holder.txtCurrentAffairText.setMovementMethod(LinkMovementMethod.getInstance());
        holder.txtCurrentAffairHeader.setText(feed.getHeadline());
        holder.txtHearMoreCurrentAffairFeed.setText(languageContext.getResources().getString(R.string.listen));
        holder.txtReadMoreCurrentAffairFeed.setText(languageContext.getResources().getString(R.string.read));

        // Both branches set the text and the icon, so a recycled card never keeps another item's
        // bookmark state.
        if (feed.getIsBookmarked()) {
            holder.txtBookmarkCurrentAffair.setText(languageContext.getResources().getString(R.string.bookmarked));
            holder.imgBookmarkCurrentAffair.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
        } else {
            holder.txtBookmarkCurrentAffair.setText(languageContext.getResources().getString(R.string.bookmark));
            holder.imgBookmarkCurrentAffair.setImageResource(R.drawable.bookmark);
        }

        // An item is premium only when it is explicitly not shared publicly. getIsSharedPublicly
        // false gives true, while true or null gives false.
        Boolean isPremiumFeed = feed.getIsSharedPublicly() != null && !feed.getIsSharedPublicly() ? true : false;
        Boolean isInternalStudent = SharedPreferenceManager.getInstance(context).isInternalStudent();

        // The premium marker shows only when the item is premium and the user is an internal
        // student; in every other case it is hidden.
        if (isPremiumFeed && isInternalStudent ) {
            holder.premiumLayout.setVisibility(View.VISIBLE);
        } else {
            holder.premiumLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return currentAffairList != null ? currentAffairList.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout feedCurrentAffair;
        RelativeLayout readMoreLayout;

        /** Current Affair Related Information **/
        LinearLayout currentAffairTextLayout;
        LinearLayout currentAffairDetailLayout;
        ImageView imgCurrentAffair;
        HeaderTextView txtCurrentAffairHeader;
        CustomTextView txtCurrentAffairSubHeader;
        CustomTextView txtCurrentAffairDate;
        CustomTextView txtTagCurrentAffairs;
        CustomTextView txtCurrentAffairText;
        CustomTextView txtReadMoreCurrentAffairFeed;

        /**
         * Listen *
         */
        ImageView imgHearMoreCurrentAffair;
        RelativeLayout hearMoreLayout;
        GifImageView imgHearMoreCurrentAffairPlaying;
        CustomTextView txtHearMoreCurrentAffairFeed;

        /** Current Affair Bookmark Related Information **/
        RelativeLayout currentAffairBookmarkLayout;
        ImageView imgBookmarkCurrentAffair;
        CustomTextView txtBookmarkCurrentAffair;
        RelativeLayout premiumLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            feedCurrentAffair = itemView.findViewById(R.id.feedCurrentAffair);
            readMoreLayout = itemView.findViewById(R.id.readMoreLayout);
            currentAffairTextLayout = itemView.findViewById(R.id.currentAffairTextLayout);
            currentAffairDetailLayout = itemView.findViewById(R.id.currentAffairDetailLayout);
            imgCurrentAffair = itemView.findViewById(R.id.imgCurrentAffair);
            txtCurrentAffairHeader = itemView.findViewById(R.id.txtCurrentAffairHeader);
            txtCurrentAffairSubHeader = itemView.findViewById(R.id.txtCurrentAffairSubHeader);
            txtCurrentAffairDate = itemView.findViewById(R.id.txtCurrentAffairDate);
            txtTagCurrentAffairs = itemView.findViewById(R.id.txtTagCurrentAffairs);
            txtCurrentAffairText = itemView.findViewById(R.id.txtCurrentAffairText);
            txtReadMoreCurrentAffairFeed = itemView.findViewById(R.id.txtReadMoreCurrentAffairFeed);
            imgHearMoreCurrentAffair = itemView.findViewById(R.id.imgHearMoreCurrentAffair);
            hearMoreLayout = itemView.findViewById(R.id.hearMoreLayout);
            imgHearMoreCurrentAffairPlaying = itemView.findViewById(R.id.imgHearMoreCurrentAffairPlaying);
            txtHearMoreCurrentAffairFeed = itemView.findViewById(R.id.txtHearMoreCurrentAffairFeed);
            currentAffairBookmarkLayout = itemView.findViewById(R.id.currentAffairBookmarkLayout);
            imgBookmarkCurrentAffair = itemView.findViewById(R.id.imgBookmarkCurrentAffair);
            txtBookmarkCurrentAffair = itemView.findViewById(R.id.txtBookmarkCurrentAffair);
            premiumLayout = itemView.findViewById(R.id.premiumLayout);

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The card body, the text area and read-more all share this listener.
                    Intent intent = new Intent(context, CurrentAffairsSwipeActivity.class);

                    // The first item's date is sent for the whole group, together with the tapped
                    // position. CLEAR_TOP reuses a swipe screen already in the task and clears the
                    // activities above it.
                    intent.putExtra("date", currentAffairList.get(0).getDate());
                    intent.putExtra("position", getAdapterPosition());
                    intent.putExtra("is_recent", false);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            };

            currentAffairDetailLayout.setOnClickListener(listener);
            readMoreLayout.setOnClickListener(listener);
            currentAffairTextLayout.setOnClickListener(listener);

            hearMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Listening works from Lollipop on; older devices get a toast instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        int previousElementCount = 0;
                        // Turns the in-group position into a global index across all date groups.
                        // For example, with datePosition 2, group sizes 5 and 3 before it, and a
                        // tap at position 1, ARTICLE_BEING_SPOKEN becomes 5 + 3 + 1 = 9.
                        for (int i = 0; i < datePosition; i++) {
                            previousElementCount += currentAffairsDatewiseAdapter.currentAffairsForDatesList.get(i).getCurrentAffairList().size();
                        }
                        CurrentAffairsSwipeActivity.ARTICLE_BEING_SPOKEN = previousElementCount + getAdapterPosition();

                        Intent intent = new Intent(context, CurrentAffairsSwipeActivity.class);
                        intent.putExtra("date", currentAffairList.get(0).getDate());
                        intent.putExtra("position", getAdapterPosition());
                        intent.putExtra("is_recent", false);
                        // play_when_launched is the only extra that differs from the card-tap
                        // intent.
                        intent.putExtra("play_when_launched", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    } else
                        Toast.makeText(context, languageContext.getResources().getString(R.string.tts_feature), Toast.LENGTH_SHORT).show();
                }
            });

            currentAffairBookmarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any exception in the toggle, such as get with NO_POSITION, is logged and the
                    // tap is dropped.
                    try {
                        CurrentAffairFeed feed = currentAffairList.get(getAdapterPosition());
                        // The label and icon change before the activity call, so the card shows
                        // the new state at once. The item's flag is then flipped to match, and the
                        // next bind reads that flag.
                        if (feed.getIsBookmarked()) {
                            // Remove feed from bookmark
                            txtBookmarkCurrentAffair.setText(languageContext.getResources().getString(R.string.bookmark));
                            imgBookmarkCurrentAffair.setImageResource(R.drawable.bookmark);
                            ((BaseBackActivity) context).removeBookmark(feed.getId(), "CF");
                            currentAffairList.get(getAdapterPosition()).setIsBookmarked(false);
                        } else {
                            // Add to bookmark
                            txtBookmarkCurrentAffair.setText(languageContext.getResources().getString(R.string.bookmarked));
                            imgBookmarkCurrentAffair.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                            ((BaseBackActivity) context).addBookmark(feed.getId(), "CF");
                            currentAffairList.get(getAdapterPosition()).setIsBookmarked(true);
                        }
                        // The feed, now carrying its new flag, goes to the preference store for
                        // both add and remove.
                        SharedPreferenceManager.getInstance(context).updateMonthCurrentAffairList(feed);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "Unexpected error...");

                    }
                }
            });

            // Tapping the premium marker shows the host activity's premium message.
            premiumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity)context).showPremiumMessage();
                }
            });

        }

    }
}
