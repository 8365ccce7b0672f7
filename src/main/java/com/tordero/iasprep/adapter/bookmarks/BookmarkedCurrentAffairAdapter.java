/*
 * Shows a list of bookmarked current-affair items in RecyclerView rows, each with an icon loaded
 * by Glide, a headline, subheading, date, section tag and HTML highlights whose inline images come
 * from PicassoImageGetter. Each ViewHolder sets its click listeners once. A tap on the body,
 * read-more or listen area serializes the item to JSON with Jackson and opens
 * CurrentAffairSingleActivity. A tap on the bookmark area opens a confirmation dialog. When the
 * user confirms, the adapter asks BookmarksActivity to remove the bookmark, deletes the item from
 * the list it shares with its caller and lowers the activity's static bookmark count. It then lets
 * the fragment show an empty message, reload or page in more items.
 */
package com.tordero.iasprep.adapter.bookmarks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.activity.bookmarks.BookmarksActivity;
import com.tordero.iasprep.activity.currentaffairs.CurrentAffairSingleActivity;
import com.tordero.iasprep.fragment.CurrentAffairsBookmarksFragment;
import com.tordero.iasprep.model.feed.CurrentAffairFeed;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.HeaderTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.PicassoImageGetter;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class BookmarkedCurrentAffairAdapter extends RecyclerView.Adapter<BookmarkedCurrentAffairAdapter.ViewHolder> {

    private static final String TAG = BookmarkedCurrentAffairAdapter.class.getSimpleName();
    Context context;
    /**
     * Held by reference, not copied, so removals made in the confirmation dialog also change the
     * caller's list.
     */
    ArrayList<CurrentAffairFeed> currentAffairList;
    CurrentAffairsBookmarksFragment currentAffairsBookmarksFragment;
    /**
     * Only used to read string resources, so labels and dialog text follow this context's
     * resources. Images, intents, preferences and the activity casts all use context instead.
     */
    Context languageContext;

    public BookmarkedCurrentAffairAdapter(Context context, ArrayList<CurrentAffairFeed> currentAffairList, CurrentAffairsBookmarksFragment currentAffairsBookmarksFragment, Context languageContext) {
        this.context = context;
        this.currentAffairList = currentAffairList;
        this.currentAffairsBookmarksFragment = currentAffairsBookmarksFragment;
        this.languageContext = languageContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot leaves attaching to the RecyclerView, which adds the row
        // itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_feed_current_affairs, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        CurrentAffairFeed currentAffairDetailFeed = currentAffairList.get(position);

        Glide.with(context)
                .load(currentAffairDetailFeed.getIconUrl())
                .placeholder(R.drawable.vajiram_logo_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.imgCurrentAffair);

        holder.txtCurrentAffairHeader.setText(currentAffairDetailFeed.getHeadline());
        // Reusing the view's current typeface keeps its font family and only adds the bold style.
        holder.txtCurrentAffairHeader.setTypeface(holder.txtCurrentAffairHeader.getTypeface(), Typeface.BOLD);
        holder.txtCurrentAffairSubHeader.setText(currentAffairDetailFeed.getSubHeading());
        holder.txtCurrentAffairDate.setText(currentAffairDetailFeed.getDate());
        holder.txtTagCurrentAffairs.setText(currentAffairDetailFeed.getSectionName());


        //check sdk version for the Html.fromHtml overload
        Spannable currentAffairHighlights;
        // Bound to the highlights view so that img tags in the HTML are loaded into that view. The
        // null tag handler leaves unknown tags to Html's default handling.
        PicassoImageGetter current_affair_pig = new PicassoImageGetter(context, holder.txtCurrentAffairText);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            currentAffairHighlights = (Spannable) Html.fromHtml(currentAffairDetailFeed.getNewsHighlights(), Html.FROM_HTML_MODE_LEGACY, current_affair_pig, null);
        } else {
            currentAffairHighlights = (Spannable) Html.fromHtml(currentAffairDetailFeed.getNewsHighlights(), current_affair_pig, null);
        }

        holder.txtCurrentAffairText.setText(currentAffairHighlights);
        // Without LinkMovementMethod, links parsed from the highlights HTML would show but not
        // respond to taps.
        holder.txtCurrentAffairText.setMovementMethod(LinkMovementMethod.getInstance());
        holder.txtCurrentAffairHeader.setText(currentAffairDetailFeed.getHeadline());
        holder.txtHearMoreCurrentAffairFeed.setText(languageContext.getResources().getString(R.string.listen));
        holder.txtReadMoreCurrentAffairFeed.setText(languageContext.getResources().getString(R.string.read));

        // A missing flag counts as bookmarked: null gives true, true gives true, and only an
        // explicit false gives false.
        boolean isBookmarked = (currentAffairDetailFeed.getIsBookmarked()==null||currentAffairDetailFeed.getIsBookmarked()) ? true : false;
        // Both branches set the row's visibility because rows are recycled. Otherwise a row reused
        // from a hidden item would stay hidden, or a shown one stay shown.
        if (isBookmarked) {
            holder.feedCurrentAffair.setVisibility(View.VISIBLE);
            holder.txtBookmarkCurrentAffair.setText(languageContext.getResources().getString(R.string.bookmarked));
            holder.imgBookmarkCurrentAffair.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
        } else {
            //Now the item is already removed from bookmark
            holder.feedCurrentAffair.setVisibility(View.GONE);
        }

        // A null sharing flag counts as public. The premium layout shows only for an item that is
        // not public when preferences mark the user as an internal student. For example, false
        // with an internal student gives VISIBLE, while null with an internal student gives GONE.
        boolean isSharedPubliclyBasedOnZark = currentAffairDetailFeed.getIsSharedPublicly() == null || currentAffairDetailFeed.getIsSharedPublicly();
        boolean isInternalStudentBasedOnPref = SharedPreferenceManager.getInstance(context).isInternalStudent();
        boolean shouldShowPremiumBasedOnZark = !isSharedPubliclyBasedOnZark && isInternalStudentBasedOnPref;
        // Both branches are needed for the same recycling reason as the bookmark visibility above.
        if (shouldShowPremiumBasedOnZark) {
            holder.premiumLayout.setVisibility(View.VISIBLE);
        }
        else {
            holder.premiumLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        return currentAffairList != null ? currentAffairList.size() : 0;
    }

    /**
     * An inner (non-static) class, so its listeners can read the adapter's current list and
     * context when a click happens.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout feedCurrentAffair;
        RelativeLayout readMoreLayout;
        LinearLayout currentAffairTextLayout;
        LinearLayout currentAffairDetailLayout;
        ImageView imgCurrentAffair;
        HeaderTextView txtCurrentAffairHeader;
        CustomTextView txtCurrentAffairSubHeader;
        CustomTextView txtCurrentAffairDate;
        CustomTextView txtTagCurrentAffairs;
        CustomTextView txtCurrentAffairText;
        CustomTextView txtReadMoreCurrentAffairFeed;
        ImageView imgHearMoreCurrentAffair;
        RelativeLayout hearMoreLayout;
        GifImageView imgHearMoreCurrentAffairPlaying;
        CustomTextView txtHearMoreCurrentAffairFeed;
        RelativeLayout currentAffairBookmarkLayout;
        ImageView imgBookmarkCurrentAffair;
        CustomTextView txtBookmarkCurrentAffair;
        RelativeLayout premiumLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            feedCurrentAffair = (LinearLayout) itemView.findViewById(R.id.feedCurrentAffair);
            readMoreLayout = (RelativeLayout) itemView.findViewById(R.id.readMoreLayout);
            currentAffairTextLayout = (LinearLayout) itemView.findViewById(R.id.currentAffairTextLayout);
            currentAffairDetailLayout = (LinearLayout) itemView.findViewById(R.id.currentAffairDetailLayout);
            imgCurrentAffair = (ImageView) itemView.findViewById(R.id.imgCurrentAffair);
            txtCurrentAffairHeader = (HeaderTextView) itemView.findViewById(R.id.txtCurrentAffairHeader);
            txtCurrentAffairSubHeader = (CustomTextView) itemView.findViewById(R.id.txtCurrentAffairSubHeader);
            txtCurrentAffairDate = (CustomTextView) itemView.findViewById(R.id.txtCurrentAffairDate);
            txtTagCurrentAffairs = (CustomTextView) itemView.findViewById(R.id.txtTagCurrentAffairs);
            txtCurrentAffairText = (CustomTextView) itemView.findViewById(R.id.txtCurrentAffairText);
            txtReadMoreCurrentAffairFeed = (CustomTextView) itemView.findViewById(R.id.txtReadMoreCurrentAffairFeed);
            imgHearMoreCurrentAffair = (ImageView) itemView.findViewById(R.id.imgHearMoreCurrentAffair);
            hearMoreLayout = (RelativeLayout) itemView.findViewById(R.id.hearMoreLayout);
            imgHearMoreCurrentAffairPlaying = (GifImageView) itemView.findViewById(R.id.imgHearMoreCurrentAffairPlaying);
            txtHearMoreCurrentAffairFeed = (CustomTextView) itemView.findViewById(R.id.txtHearMoreCurrentAffairFeed);
            currentAffairBookmarkLayout = (RelativeLayout) itemView.findViewById(R.id.currentAffairBookmarkLayout);
            imgBookmarkCurrentAffair = (ImageView) itemView.findViewById(R.id.imgBookmarkCurrentAffair);
            txtBookmarkCurrentAffair = (CustomTextView) itemView.findViewById(R.id.txtBookmarkCurrentAffair);
            premiumLayout = (RelativeLayout) itemView.findViewById(R.id.premiumLayout);

            // Shared by the detail, read-more and text areas. getAdapterPosition() is read at
            // click time, so it reflects removals made since binding. If it returns NO_POSITION
            // (-1), list.get throws and the catch below only logs the error.
            View.OnClickListener clickFor = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        CurrentAffairFeed currentAffairListFeed = currentAffairList.get(getAdapterPosition());
                        Intent intent = new Intent(context, CurrentAffairSingleActivity.class);
                        // With FLAG_ACTIVITY_CLEAR_TOP, an instance of the target activity already
                        // in the task is brought forward and the activities above it are closed.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ObjectMapper mapper = new ObjectMapper();
                        // The whole item travels as a JSON string extra. "bookmarked" is always
                        // true here because every row in this list is a bookmark.
                        String json = mapper.writeValueAsString(currentAffairListFeed);
                        intent.putExtra("json", json);
                        intent.putExtra("bookmarked", true);
                        intent.putExtra("position", getAdapterPosition());
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Log.e(TAG, "Not able to open Current Affair - " + e.getMessage());
                    }
                }
            };
            currentAffairDetailLayout.setOnClickListener(clickFor);
            readMoreLayout.setOnClickListener(clickFor);
            currentAffairTextLayout.setOnClickListener(clickFor);
            // Same launch as the shared listener, plus "need_to_play" set to true.
            hearMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        CurrentAffairFeed currentAffairListFeed = currentAffairList.get(getAdapterPosition());
                        Intent intent = new Intent(context, CurrentAffairSingleActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ObjectMapper mapper = new ObjectMapper();
                        String json = mapper.writeValueAsString(currentAffairListFeed);
                        intent.putExtra("json", json);
                        intent.putExtra("bookmarked", true);
                        intent.putExtra("position", getAdapterPosition());
                        intent.putExtra("need_to_play", true);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Log.e(TAG, "Not able to open Current Affair - " + e.getMessage());
                    }
                }
            });

            currentAffairBookmarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // The item and its position are captured when tapped. The dialog then
                        // finds the item again when the user confirms.
                        CurrentAffairFeed currentAffairFeed = currentAffairList.get(getAdapterPosition());
                        showRemoveBookmarkConfirmation(
                                currentAffairFeed,
                                getAdapterPosition()
                        );

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "Unexpected error...");
                    }

                }
            });

            // Relies on context being a BaseActivity; any other context makes this cast throw.
            premiumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity)context).showPremiumMessage();
                }
            });

        }

    }
    /**
     * Builds and shows the removal prompt. The confirming action sits on the negative button,
     * labelled with article_dialog_yes, while the positive button, labelled article_dialog_no,
     * only dismisses. Context must be a BookmarksActivity for the casts inside.
     */
    private void showRemoveBookmarkConfirmation(CurrentAffairFeed currentAffairFeed, int adapterPosition) {

        AlertDialog.Builder removeBookmarkAlertDialog = new AlertDialog.Builder((BookmarksActivity) context);
        removeBookmarkAlertDialog.setMessage(languageContext.getResources().getString(R.string.remove_bookmark_dialog));
        removeBookmarkAlertDialog.setNegativeButton(
                languageContext.getResources().getString(R.string.article_dialog_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {

                        // The index is looked up again with indexOf (which uses equals) because
                        // the list may have changed between the tap and the confirmation. If the
                        // item is already gone (-1), nothing is removed and removeBookmark is not
                        // called.
                        int index = currentAffairList.indexOf(currentAffairFeed);
                        if (index < 0) {
                            return;
                        }
                        ((BookmarksActivity) context).removeBookmark(
                                currentAffairFeed.getId(),
                                "CF");

                        // Removes the item by its current position in the list, looked up when the
                        // removal is confirmed. notifyDataSetChanged() then rebinds every
                        // row, so later positions shift down by one.
                        currentAffairList.remove(index);
                        // Keeps the activity's static total of current-affair bookmarks in step
                        // with the removal made just above.
                        BookmarksActivity.reduceCurrentAffairBookmarksByOne();
                        notifyDataSetChanged();
                        // Follow-up only runs once three or fewer rows remain. A total of 0 shows
                        // the empty message. An empty list with a non-zero total calls
                        // loadAfterSomeTime. Otherwise more are loaded only if the total exceeds
                        // the loaded count. For example, going from 4 rows to 3 with a total of 10
                        // calls loadMore, while a total of 3 does nothing.
                        if(currentAffairList.size() <=3){
                            if (BookmarksActivity.getCurrentAffairsBookmarksCount() == 0) {
                                CurrentAffairsBookmarksFragment.showNoBookmarksMessage();

                            } else {
                                if (currentAffairList.size() == 0) {
                                    currentAffairsBookmarksFragment.loadAfterSomeTime();
                                } else {
                                    if (BookmarksActivity.getCurrentAffairsBookmarksCount() > currentAffairList.size()) {
                                        currentAffairsBookmarksFragment.loadMore();
                                    }
                                }
                            }
                        }

                    }

                });

        removeBookmarkAlertDialog.setPositiveButton(
                languageContext.getResources().getString(R.string.article_dialog_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });

        // Back press can close the dialog without either button, which leaves the bookmark in
        // place.
        removeBookmarkAlertDialog.setCancelable(true);
        removeBookmarkAlertDialog.show();

    }

}
