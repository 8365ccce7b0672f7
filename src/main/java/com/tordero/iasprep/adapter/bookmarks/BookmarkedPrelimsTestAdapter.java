/*
 * Shows bookmarked prelims tests as cards in a RecyclerView, and lets the user open a test, watch
 * its explanation video, or remove its bookmark. onBindViewHolder fills a recycled card from one
 * PrelimsFeed in the shared list. Listeners set up once in ViewHolder read that same list at click
 * time. Removing a bookmark goes through a confirmation dialog. The dialog asks BookmarksActivity
 * to drop the bookmark, removes the row locally, updates the activity's static count, and, once
 * three or fewer rows remain, asks the fragment to show an empty message or fetch more. Click
 * handlers cast the context to BaseActivity or BookmarksActivity, so the adapter must be built
 * with such an activity.
 */
package com.tordero.iasprep.adapter.bookmarks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.activity.bookmarks.BookmarksActivity;
import com.tordero.iasprep.activity.prelims.PrelimsTestStartActivity;
import com.tordero.iasprep.activity.prelims.PrelimsVimeoPlayerActivity;
import com.tordero.iasprep.fragment.PrelimsTestBookmarkFragment;
import com.tordero.iasprep.interfaces.OnBookmarkChangedListener;
import com.tordero.iasprep.model.feed.PrelimsFeed;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

public class BookmarkedPrelimsTestAdapter extends RecyclerView.Adapter<BookmarkedPrelimsTestAdapter.ViewHolder> {
    Context context;
    ArrayList<PrelimsFeed> prelimsList;
    PrelimsTestBookmarkFragment prelimsTestBookmarkFragment;
    /**
     * Tag used when logging exceptions caught in the bookmark click handlers.
     */
    private static String TAG=BookmarkedPrelimsTestAdapter.class.getSimpleName();

    /**
     * The list is kept by reference and is changed in place when a bookmark is removed, so the
     * caller's list shrinks too. The fragment is the target of the empty-state and load-more
     * callbacks.
     */
    public BookmarkedPrelimsTestAdapter(Context context, ArrayList<PrelimsFeed> prelimsList, PrelimsTestBookmarkFragment prelimsTestBookmarkFragment) {
        this.context = context;
        this.prelimsList = prelimsList;
        this.prelimsTestBookmarkFragment = prelimsTestBookmarkFragment;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout is inflated with attachToRoot false because RecyclerView attaches the item
        // view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_prelims_test, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Every view state below is set on both branches, or reset, because recycled holders keep
        // whatever the previous row left on them.
        final PrelimsFeed feed = prelimsList.get(position);

        // Paid ribbon and test series block are always hidden on this screen, and titles are
        // always drawn bold.
        holder.paidRibbon.setVisibility(View.GONE);
        holder.testSeriesLayout.setVisibility(View.GONE);
        holder.prelimsSubTitle.setTypeface(holder.prelimsSubTitle.getTypeface(), Typeface.BOLD);
        holder.testSeriesName.setTypeface(holder.testSeriesName.getTypeface(), Typeface.BOLD);

        holder.prelimsSubTitle.setText(feed.getTitle());
        // Plain numbers are joined with units, so a 60-minute test with 100 questions reads "60
        // mins" and "100 questions".
        holder.txtTestDuration.setText(feed.getTimeLimit() + " mins");
        holder.txtQuestionCount.setText(feed.getQuestionsCount() + " questions");
        Glide.with(context).
                load(feed.getImageUrl()).
                placeholder(R.drawable.vajiram_logo_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imgPrelimsTest);
        // A missing expiry means the test never expires, so "Validity : Unlimited" is shown
        // instead of a formatted date.
        if (feed.getExpiryDateTime() != null) {
            holder.expireDateText.setText("Valid till : " + Helper.getFormattedDateAndTime(feed.getExpiryDateTime()));
        } else {
            holder.expireDateText.setText("Validity : Unlimited");
        }
        // A null attempted flag is treated as not attempted. Only an explicit true shows the green
        // ribbon.
        final boolean hasAttempted = feed.getHasAttempted() != null && feed.getHasAttempted();
        if (hasAttempted) {
            holder.attemptImg.setImageResource(R.drawable.ribbon_green);
            holder.attemptText.setText("Attempted     ");
        } else {
            holder.attemptImg.setImageResource(R.drawable.ribbon);
            holder.attemptText.setText("Unattempted  ");
        }
        // an unknown bookmark state counts as bookmarked
        boolean isBookmarked = feed.getIsBookmarked() == null || feed.getIsBookmarked();
        if (isBookmarked) {
            holder.feedPrelimsTests.setVisibility(View.VISIBLE);
            holder.txtBookmarkTest.setText("BOOKMARKED");
            holder.bookmarkImg.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
            holder.imgBookmarkImportantPrelims.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
            holder.txtBookmarkImportantPrelims.setText("BOOKMARKED");
        } else {
            // A row explicitly marked not bookmarked hides its whole test block, while the row
            // itself stays in the list.
            holder.feedPrelimsTests.setVisibility(View.GONE);

        }

        // This adapter always shows the plain start-test area and hides the video-start area.
        holder.startTestLayout.setVisibility(View.VISIBLE);
        holder.videoStartLayout.setVisibility(View.GONE);
        // The listener reads the list through the position captured at bind time, not
        // getAdapterPosition. Three different views share this one listener.
        View.OnClickListener testStartClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PrelimsTestStartActivity.class);
                intent.putExtra("test_id", prelimsList.get(position).getId());
                intent.putExtra("test_name", prelimsList.get(position).getTitle());
                // NEW_TASK lets the activity start even if the context given is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        };
        holder.seeTestDetailLayout.setOnClickListener(testStartClickListener);
        holder.testDetailCard.setOnClickListener(testStartClickListener);
        holder.startTestVideoLayout.setOnClickListener(testStartClickListener);


        // A test counts as premium only when the shared-publicly flag is present and false. A null
        // value or true counts as public. For example, a null flag never shows the premium layout.
        boolean isPremiumTest = !(feed.getIsSharedPublicly()==null || feed.getIsSharedPublicly());
        boolean isIASPrepStudent= SharedPreferenceManager.getInstance(context).isInternalStudent();
        // The premium layout appears only when both conditions hold. Its click handler shows the
        // activity's premium message.
        if(isPremiumTest && isIASPrepStudent){
            holder.premiumLayout.setVisibility(View.VISIBLE);
        }else{
            holder.premiumLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return prelimsList.size();
    }



    /**
     * Looks up each view once per holder. Its listeners use getAdapterPosition at click time, so
     * they follow the row's current place in the list.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgPrelimsTest, attemptImg, bookmarkImg;
        CustomTextView prelimsSubTitle, txtBookmarkTest, attemptText;
        RelativeLayout feedPrelimsTests, bookmarkLayout, attemptLayout, seeTestDetailLayout, importantPrelimsBookmarkLayout;
        OnBookmarkChangedListener onBookmarkChangedListeners;
        CardView testDetailCard;
        CustomTextView txtTestDuration, txtQuestionCount, expireDateText;


        CustomTextView txtBookmarkImportantPrelims;
        CustomTextView buytestText;
        ImageView lockImg;
        CustomTextView testSeriesName, actualPrice, discountPrice;
        LinearLayout amountLayout;
        RelativeLayout paidRibbon;
        CustomTextView paidText;
        RelativeLayout testSeriesLayout;
        CustomTextView textSeeVideo;
        CardView buyTestCard;
        CustomTextView txtStartTest;
        LinearLayout videoStartLayout;
        RelativeLayout startTestVideoLayout;
        RelativeLayout videoLayout;
        ImageView imgBookmarkImportantPrelims;
        LinearLayout startTestLayout;
        RelativeLayout premiumLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            imgPrelimsTest = itemView.findViewById(R.id.imgPrelimsTest);
            attemptLayout = itemView.findViewById(R.id.attemptLayout);
            attemptImg = itemView.findViewById(R.id.attemptImg);
            attemptText = itemView.findViewById(R.id.attemptText);
            prelimsSubTitle = itemView.findViewById(R.id.prelimsSubTitle);
            txtQuestionCount = itemView.findViewById(R.id.txtQuestionCount);
            txtTestDuration = itemView.findViewById(R.id.txtTestDuration);
            expireDateText = itemView.findViewById(R.id.expireDateText);
            seeTestDetailLayout = itemView.findViewById(R.id.seeTestDetailLayout);
            testDetailCard = itemView.findViewById(R.id.testDetailCard);

            bookmarkLayout = itemView.findViewById(R.id.bookmarkLayout);
            bookmarkImg = itemView.findViewById(R.id.bookmarkImg);
            premiumLayout = itemView.findViewById(R.id.premiumLayout);
            txtBookmarkTest = itemView.findViewById(R.id.txtBookmarkTest);
            feedPrelimsTests = itemView.findViewById(R.id.feedPrelimsTests);

            buyTestCard = itemView.findViewById(R.id.buyTestCard);
            buytestText = itemView.findViewById(R.id.buytestText);
            lockImg = itemView.findViewById(R.id.lockImg);
            testSeriesName = itemView.findViewById(R.id.testSeriesName);
            actualPrice = itemView.findViewById(R.id.actualPrice);
            discountPrice = itemView.findViewById(R.id.discountPrice);
            amountLayout = itemView.findViewById(R.id.amountLayout);
            paidRibbon = itemView.findViewById(R.id.paidRibbon);
            paidText = itemView.findViewById(R.id.paidText);
            testSeriesLayout = itemView.findViewById(R.id.testSeriesLayout);
            textSeeVideo = itemView.findViewById(R.id.textSeeVideo);
            txtBookmarkImportantPrelims = itemView.findViewById(R.id.txtBookmarkImportantPrelims);
            txtStartTest = itemView.findViewById(R.id.txtStartTest);
            videoStartLayout = itemView.findViewById(R.id.videoStartLayout);
            startTestVideoLayout = itemView.findViewById(R.id.startTestVideoLayout);
            videoLayout = itemView.findViewById(R.id.videoLayout);
            importantPrelimsBookmarkLayout = itemView.findViewById(R.id.importantPrelimsBookmarkLayout);
            imgBookmarkImportantPrelims = itemView.findViewById(R.id.imgBookmarkImportantPrelims);
            startTestLayout = itemView.findViewById(R.id.startTestLayout);

            bookmarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // If the holder is no longer bound, getAdapterPosition returns NO_POSITION
                        // (-1). get then throws, and the catch below only logs it.
                        final PrelimsFeed prelimsFeed = prelimsList.get(getAdapterPosition());

                        showRemoveBookmarkConfirmation(prelimsFeed, getAdapterPosition());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "Unexpected error...");
                    }
                }
            });

            // This second bookmark area opens the same confirmation as bookmarkLayout.
            importantPrelimsBookmarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        final PrelimsFeed prelimsFeed = prelimsList.get(getAdapterPosition());
                        showRemoveBookmarkConfirmation(prelimsFeed, getAdapterPosition());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "Unexpected error...");
                    }
                }
            });

            videoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns early for a holder with no current position, so the list is not
                    // indexed with -1.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Only a URL containing "http" opens the player. Anything else shows a "No
                    // video available" toast through the BaseActivity.
                    if (prelimsList.get(getAdapterPosition()).getTestExplanationVideoUrl().contains("http")) {
                        //call method to start video activity using vimeo player
                        Intent intent = new Intent(context, PrelimsVimeoPlayerActivity.class);
                        //pass the video url
                        intent.putExtra("video_url", prelimsList.get(getAdapterPosition()).getTestExplanationVideoUrl());
                        context.startActivity(intent);
                    } else {
                        ((BaseActivity) context).showToast(true, "No video available");
                    }
                }
            });

            premiumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((BaseActivity)context).showPremiumMessage();
                }
            });
        }
    }

    private void showRemoveBookmarkConfirmation(final PrelimsFeed prelimsFeed, final int adapterPosition) {
        // The builder needs the context to be a BookmarksActivity. Any other context throws
        // ClassCastException here.
        AlertDialog.Builder builder = new AlertDialog.Builder((BookmarksActivity) context);
        builder.setMessage("Are you sure you want to remove the Bookmarked Prelims Tests ?");
        // "Yes" sits in the negative-button slot and "No" in the positive one. The labels, not the
        // slots, decide what each does.
        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The test is found again by indexOf. A result below zero means it has already
                // left the list, so nothing is sent or removed.
                int index = prelimsList.indexOf(prelimsFeed);
                if (index < 0) {
                    return;
                }
                ((BookmarksActivity) context).removeBookmark(prelimsFeed.getId(), "PT");
                // This uses the test's index at the time Yes is pressed. The local row goes away
                // at once, without waiting for the removeBookmark call to finish.
                prelimsList.remove(index);

                // The static count is lowered to match, and notifyDataSetChanged rebinds every
                // visible row after the removal.
                BookmarksActivity.reducePrelimsTestsBookmarksByOne();
                notifyDataSetChanged();

                // Follow-up loading happens only when three or fewer rows remain. First, a zero
                // count from BookmarksActivity shows the no-bookmarks message. Next, an empty
                // local list calls loadAfterSomeTime. Last, if the count still exceeds the rows
                // shown, loadMore runs. For example, a count of 4 with 2 rows left calls loadMore.
                if (prelimsList.size() <= 3) {
                    if (BookmarksActivity.getPrelimsTestsBookmarksCount() == 0) {
                        PrelimsTestBookmarkFragment.showNoBookmarksMessage();
                    } else if (prelimsList.size() == 0) {
                        prelimsTestBookmarkFragment.loadAfterSomeTime();
                    } else if (BookmarksActivity.getPrelimsTestsBookmarksCount() > prelimsList.size()) {
                        prelimsTestBookmarkFragment.loadMore();
                    }
                }
            }
        });

        // "No" only dismisses the dialog, so the list and count stay as they were.
        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // A cancelable dialog can also be closed with back or an outside tap, which leaves the
        // bookmark in place.
        builder.setCancelable(true);
        builder.show();
    }


}
