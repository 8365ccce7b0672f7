/*
 * Renders one prelims test card inside a RecyclerView list and wires up its buttons. The
 * constructor looks up every child view, sets the fixed localized labels and installs bookmark and
 * video listeners. Those listeners read the prelimsList field when clicked, so they act on
 * whatever item bindData last parsed. bindData turns the item's JSON string into a PrelimsFeed
 * with Jackson and asks getTestStatus for a status string. From these it sets the price, attempt
 * ribbon, bookmark state, premium badge and action areas. Because holders are recycled, each
 * binding must set every visibility it relies on, and the constructor listeners assume bindData
 * has already run.
 */
package com.tordero.iasprep.viewholder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.activity.prelims.PrelimsTestSeriesDetail;
import com.tordero.iasprep.activity.prelims.PrelimsTestStartActivity;
import com.tordero.iasprep.activity.prelims.PrelimsVimeoPlayerActivity;
import com.tordero.iasprep.database.VajiDataBaseHelper;
import com.tordero.iasprep.interfaces.OnBookmarkChangedListener;
import com.tordero.iasprep.model.feed.ItemFeed;
import com.tordero.iasprep.model.feed.PrelimsFeed;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.IOException;

/**
 * Expects the item view's context to be a BaseActivity, since the bookmark, toast and premium
 * actions cast it to that type.
 */
public class PrelimsTestViewHolder  extends RecyclerView.ViewHolder {

    private static String TAG=PrelimsTestViewHolder.class.getSimpleName();
    /**
     * context comes from the item view and is used for drawables, Glide, preferences, the local
     * database and starting activities. languageContext is used only to resolve label strings
     * through its resources.
     */
    Context context,languageContext;
    ImageView imgPrelimsTest,attemptImg;
    RelativeLayout attemptLayout;
    CustomTextView expireDateText,prelimsSubTitle;
    CustomTextView txtQuestionCount,txtTestDuration;
    OnBookmarkChangedListener onBookmarkChangedListeners;
    RelativeLayout seeDetailCard;
    LinearLayout testDetailLayout;
    CustomTextView attemptText;
    RelativeLayout seeTestDetailLayout;
    CardView testDetailCard;
    RelativeLayout bookmarkLayout;
    ImageView bookmarkImg;
    RelativeLayout premiumLayout;
    CustomTextView txtBookmarkTest;
    RelativeLayout buyTestLayout;
    CustomTextView buytestText;
    ImageView lockImg;
    LinearLayout startTestLayout;
    View borderView;
    /**
     * Holds the last item parsed by bindData. Every click listener reads this field at click time
     * instead of keeping its own reference, and the bookmark listeners change its bookmark flag in
     * place.
     */
    PrelimsFeed prelimsList;
    CustomTextView markObtainText;
    LinearLayout seeDetailLayout;

    CustomTextView  testSeriesName,actualPrice,discountPrice;
    LinearLayout amountLayout;
    RelativeLayout paidRibbon;
    CustomTextView paidText;
    CustomTextView txtOpenTest,textSeeVideo,txtBookmarkImportantPrelims,
            txtStartTest;
    LinearLayout videoStartLayout;
    RelativeLayout startTestVideoLayout,videoLayout,importantPrelimsBookmarkLayout;
    ImageView imgBookmarkImportantPrelims;



    /**
     * The bookmark listener passed in here receives the adapter position on each bookmark toggle.
     */
    public PrelimsTestViewHolder(View itemView,OnBookmarkChangedListener onBookmarkChangedListeners,Context languageContext) {
        super(itemView);
        this.onBookmarkChangedListeners=onBookmarkChangedListeners;
        this.languageContext=languageContext;
        this.context=itemView.getContext();
        imgPrelimsTest=itemView.findViewById(R.id.imgPrelimsTest);
        attemptLayout=itemView.findViewById(R.id.attemptLayout);
        attemptImg=itemView.findViewById(R.id.attemptImg);
        attemptText=itemView.findViewById(R.id.attemptText);
        prelimsSubTitle=itemView.findViewById(R.id.prelimsSubTitle);
        txtQuestionCount=itemView.findViewById(R.id.txtQuestionCount);
        txtTestDuration=itemView.findViewById(R.id.txtTestDuration);
        expireDateText=itemView.findViewById(R.id.expireDateText);
        seeDetailCard=itemView.findViewById(R.id.seeDetailCard);
        testDetailLayout=itemView.findViewById(R.id.testDetailLayout);
        seeTestDetailLayout=itemView.findViewById(R.id.seeTestDetailLayout);
        testDetailCard=itemView.findViewById(R.id.testDetailCard);
        bookmarkLayout=itemView.findViewById(R.id.bookmarkLayout);
        bookmarkImg=itemView.findViewById(R.id.bookmarkImg);
        premiumLayout=itemView.findViewById(R.id.premiumLayout);
        txtBookmarkTest=itemView.findViewById(R.id.txtBookmarkTest);
        buyTestLayout=itemView.findViewById(R.id.buyTestLayout);
        buytestText=itemView.findViewById(R.id.buytestText);
        lockImg=itemView.findViewById(R.id.lockImg);
        startTestLayout=itemView.findViewById(R.id.startTestLayout);
        borderView=itemView.findViewById(R.id.borderView);
        markObtainText=itemView.findViewById(R.id.markObtainText);
        seeDetailLayout=itemView.findViewById(R.id.seeDetailLayout);
        testSeriesName=itemView.findViewById(R.id.testSeriesName);
        actualPrice=itemView.findViewById(R.id.actualPrice);
        discountPrice=itemView.findViewById(R.id.discountPrice);
        amountLayout=itemView.findViewById(R.id.amountLayout);
        paidRibbon=itemView.findViewById(R.id.paidRibbon);
        paidText=itemView.findViewById(R.id.paidText);
        txtOpenTest=itemView.findViewById(R.id.txtOpenTest);

        textSeeVideo=itemView.findViewById(R.id.textSeeVideo);
        txtBookmarkImportantPrelims=itemView.findViewById(R.id.txtBookmarkImportantPrelims);
        txtStartTest=itemView.findViewById(R.id.txtStartTest);
        videoStartLayout=itemView.findViewById(R.id.videoStartLayout);
        startTestVideoLayout=itemView.findViewById(R.id.startTestVideoLayout);
        videoLayout=itemView.findViewById(R.id.videoLayout);
        importantPrelimsBookmarkLayout=itemView.findViewById(R.id.importantPrelimsBookmarkLayout);
        imgBookmarkImportantPrelims=itemView.findViewById(R.id.imgBookmarkImportantPrelims);

        // These labels do not depend on the bound item, so they are set once here rather than on
        // every bind.
        txtOpenTest.setText(languageContext.getResources().getString(R.string.start_test));
        txtStartTest.setText(languageContext.getResources().getString(R.string.start_test));
        textSeeVideo.setText(languageContext.getResources().getString(R.string.see_video));
        // Toggles the bookmark for the bound item. It updates this control's icon and label first,
        // then flips the model flag, then asks BaseActivity to add or remove the bookmark under
        // type "PT", and finally reports the position. Only this control's views change here;
        // bookmarkImg and txtBookmarkTest catch up on the next bind.
        importantPrelimsBookmarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(prelimsList.getIsBookmarked()){
                        imgBookmarkImportantPrelims.setImageResource(R.drawable.bookmark);
                        txtBookmarkImportantPrelims.setText(languageContext.getResources().getString(R.string.bookmark));
                        prelimsList.setIsBookmarked(false);
                        ((BaseActivity)context).removeBookmark(prelimsList.getId(), "PT");
                        // getAdapterPosition() returns RecyclerView.NO_POSITION (-1) if the holder
                        // has no current position, and the listener receives that value unchanged.
                        onBookmarkChangedListeners.onUnBookmarked(getAdapterPosition());
                    }else{
                        // The bookmarked icon is chosen by Helper from the context, while the
                        // unbookmarked state in this file uses R.drawable.bookmark.
                        imgBookmarkImportantPrelims.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                        txtBookmarkImportantPrelims.setText(languageContext.getResources().getString(R.string.bookmarked));
                        prelimsList.setIsBookmarked(true);
                        ((BaseActivity)context).addBookmark(prelimsList.getId(), "PT");

                        onBookmarkChangedListeners.onBookmarked(getAdapterPosition());
                    }
                }catch (Exception e){
                    // Any exception raised during the toggle, such as a failed BaseActivity cast,
                    // is printed and logged without leaving the click handler.
                    e.printStackTrace();
                    Log.e(TAG,"Unexpected error...");
                }
            }
        });
        // Runs the same toggle as the important-prelims control, but on bookmarkImg and
        // txtBookmarkTest. It sends the same item id and "PT" type, so both controls act on one
        // bookmark record.
        bookmarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(prelimsList.getIsBookmarked()){
                        bookmarkImg.setImageResource(R.drawable.bookmark);
                        txtBookmarkTest.setText(languageContext.getResources().getString(R.string.bookmark));
                        prelimsList.setIsBookmarked(false);
                        ((BaseActivity)context).removeBookmark(prelimsList.getId(), "PT");
                        onBookmarkChangedListeners.onUnBookmarked(getAdapterPosition());
                    }else{
                        bookmarkImg.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                        txtBookmarkTest.setText(languageContext.getResources().getString(R.string.bookmarked));
                        prelimsList.setIsBookmarked(true);
                        ((BaseActivity)context).addBookmark(prelimsList.getId(), "PT");
                        onBookmarkChangedListeners.onBookmarked(getAdapterPosition());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Log.e(TAG,"Unexpected error...");
                }


            }
        });

        // Opens the explanation video player only when the URL contains "http", passing the URL as
        // the "video_url" extra. A blank URL, for example, shows the toast instead.
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(prelimsList.getTestExplanationVideoUrl().contains("http")){
                    Intent intent = new Intent(context, PrelimsVimeoPlayerActivity.class);
                    intent.putExtra("video_url", prelimsList.getTestExplanationVideoUrl());
                    context.startActivity(intent);
                }else{
                    ((BaseActivity)context).showToast(true,"No video available");
                }
            }
        });


    }


    /**
     * Binds one feed item, whose feed string must be JSON that maps onto PrelimsFeed. The position
     * argument is not read; clicks use getAdapterPosition instead.
     */
    public void bindData(ItemFeed currentItem, int position) {

        try {
            ObjectMapper mapper=new ObjectMapper();
            // If parsing fails, readValue throws before the assignment. prelimsList and every view
            // then keep the values from the previous binding, and the IOException is only printed.
            prelimsList=mapper.readValue(currentItem.getFeedItemString(),PrelimsFeed.class);

            // The status is computed once up front and matched case-insensitively below. Computing
            // it may query the local database.
            String testStatus=getTestStatus(prelimsList);

            // Passing the current typeface together with BOLD adds bold weight on top of the
            // existing font family.
            prelimsSubTitle.setTypeface(prelimsSubTitle.getTypeface(),Typeface.BOLD);
            testSeriesName.setTypeface(testSeriesName.getTypeface(),Typeface.BOLD);
            discountPrice.setTypeface(discountPrice.getTypeface(),Typeface.BOLD);
            paidText.setTypeface(paidText.getTypeface(),Typeface.BOLD);

            prelimsSubTitle.setText(prelimsList.getTitle());
            // Each count is joined to a localized unit label. For example, a time limit of 60
            // gives "60 " followed by the mcq_minutes string.
            txtTestDuration.setText(prelimsList.getTimeLimit()+" "+languageContext.getResources().getString(R.string.mcq_minutes));
            txtQuestionCount.setText(prelimsList.getQuestionsCount()+" "+languageContext.getResources().getString(R.string.mcq_question));
            testSeriesName.setText(prelimsList.getTestSeries().getName());


            // Glide shows the placeholder until the image loads, and DiskCacheStrategy.ALL caches
            // both the source and the transformed image on disk.
            Glide.with(context).load(prelimsList.getImageUrl()).
                    placeholder(R.drawable.vajiram_logo_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(imgPrelimsTest);

            // With no expiry, the generic validity label is shown instead of a formatted date.
            if(prelimsList.getExpiryDateTime()!=null){
                expireDateText.setText(languageContext.getResources().getString(R.string.valid_till)+" "+Helper.getFormattedDateAndTime(prelimsList.getExpiryDateTime()));
            }else{
                expireDateText.setText(languageContext.getResources().getString(R.string.validity));
            }

            // Reset on every bind because the internal free case below can hide it, and a recycled
            // holder would otherwise keep it hidden.
            actualPrice.setVisibility(View.VISIBLE);
            // Internal students are priced with getPriceForInternal and everyone else with
            // getPriceForExternal. For both, a purchased test hides the whole price area.
            Boolean isStudent = SharedPreferenceManager.getInstance(context).isInternalStudent();
            if(isStudent){
                if(prelimsList.getHasPurchased()){
                    amountLayout.setVisibility(View.GONE);
                }else{
                    amountLayout.setVisibility(View.VISIBLE);
                    // Prices are compared after Math.round, so an actual price of 499.6 and an
                    // internal price of 500.4 both become 500 and count as equal. If they are
                    // equal and zero, the free_for_internal label is shown and the actual price is
                    // hidden. If they are equal and non-zero, or if they differ, the internal
                    // price is shown beside the actual one.
                    if(Math.round(prelimsList.getTestSeries().getActualPrice())==Math.round(prelimsList.getTestSeries().getPriceForInternal())){
                        if(Math.round(prelimsList.getTestSeries().getPriceForInternal())==0){
                            discountPrice.setText(languageContext.getResources().getString(R.string.free_for_internal));
                            if(Math.round(prelimsList.getTestSeries().getActualPrice())==0) {
                                actualPrice.setVisibility(View.GONE);
                            }else{
                                actualPrice.setText(""+Math.round(prelimsList.getTestSeries().getActualPrice()));
                            }
                        }else{
                            discountPrice.setText(""+Math.round(prelimsList.getTestSeries().getPriceForInternal()));
                            // Here the actual price goes through Helper.getPrice with an empty
                            // first argument, while the internal free case above sets the raw
                            // rounded number.
                            actualPrice.setText(Helper.getPrice("",Math.round(prelimsList.getTestSeries().getActualPrice())));
                        }
                    }else{
                        discountPrice.setText(""+Math.round(prelimsList.getTestSeries().getPriceForInternal()));
                        actualPrice.setText(Helper.getPrice("",Math.round(prelimsList.getTestSeries().getActualPrice())));
                    }

                }
            }else{
                if(prelimsList.getHasPurchased()){
                    amountLayout.setVisibility(View.GONE);
                }else{
                    amountLayout.setVisibility(View.VISIBLE);
                    // For external users, equal prices that round to zero hide the whole amount
                    // area. Equal non-zero prices and differing prices both show the external and
                    // actual prices.
                    if(Math.round(prelimsList.getTestSeries().getActualPrice())==Math.round(prelimsList.getTestSeries().getPriceForExternal())){
                        if(Math.round(prelimsList.getTestSeries().getPriceForExternal())==0){
                            amountLayout.setVisibility(View.GONE);
                        }else{
                            discountPrice.setText(""+Math.round(prelimsList.getTestSeries().getPriceForExternal()));
                            actualPrice.setText(Helper.getPrice("",Math.round(prelimsList.getTestSeries().getActualPrice())));
                        }
                    }else{
                        discountPrice.setText(""+Math.round(prelimsList.getTestSeries().getPriceForExternal()));
                        actualPrice.setText(Helper.getPrice("",Math.round(prelimsList.getTestSeries().getActualPrice())));
                    }
                }
            }
            // A null attempted flag is treated as not attempted, the same way getTestStatus treats
            // it.
            Boolean hasAttempted=false;
            if(prelimsList.getHasAttempted()!=null){
                hasAttempted=prelimsList.getHasAttempted();
            }
            // The ribbon depends only on hasAttempted. The purchased and unpurchased branches
            // differ only in the trailing spaces on the unattempted label: three when unpurchased,
            // two when purchased.
            if(!prelimsList.getHasPurchased()){
                if(hasAttempted){
                    attemptImg.setImageResource(R.drawable.ribbon_green);
                    attemptText.setText(languageContext.getResources().getString(R.string.attempted)+"     ");
                }else{
                    attemptImg.setImageResource(R.drawable.ribbon);
                    attemptText.setText(languageContext.getResources().getString(R.string.unattempted)+"   ");
                }
            }else{
                if(hasAttempted){
                    attemptImg.setImageResource(R.drawable.ribbon_green);
                    attemptText.setText(languageContext.getResources().getString(R.string.attempted)+"     ");
                }else{
                    attemptImg.setImageResource(R.drawable.ribbon);
                    attemptText.setText(languageContext.getResources().getString(R.string.unattempted)+"  ");
                }
            }

            // A null bookmark flag is shown as not bookmarked. Both bookmark controls are set
            // together here so they agree after each bind.
            if(prelimsList.getIsBookmarked()!=null){
                if(prelimsList.getIsBookmarked()){
                    bookmarkImg.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                    txtBookmarkTest.setText(languageContext.getResources().getString(R.string.bookmarked));

                    imgBookmarkImportantPrelims.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                    txtBookmarkImportantPrelims.setText(languageContext.getResources().getString(R.string.bookmarked));
                }else{
                    bookmarkImg.setImageResource(R.drawable.bookmark);
                    txtBookmarkTest.setText(languageContext.getResources().getString(R.string.bookmark));

                    imgBookmarkImportantPrelims.setImageResource(R.drawable.bookmark);
                    txtBookmarkImportantPrelims.setText(languageContext.getResources().getString(R.string.bookmark));
                }
            }else{
                bookmarkImg.setImageResource(R.drawable.bookmark);
                txtBookmarkTest.setText(languageContext.getResources().getString(R.string.bookmark));

                imgBookmarkImportantPrelims.setImageResource(R.drawable.bookmark);
                txtBookmarkImportantPrelims.setText(languageContext.getResources().getString(R.string.bookmark));
            }
            // The premium badge shows only when isSharedPublicly is explicitly false and the user
            // is an internal student. A null flag counts as shared.
            Boolean noPublicShare=false;
            if(prelimsList.getIsSharedPublicly()!=null){
                if(!prelimsList.getIsSharedPublicly()){
                    noPublicShare=true;
                }
            }
            if(noPublicShare && isStudent){
                premiumLayout.setVisibility(View.VISIBLE);
            }else{
                premiumLayout.setVisibility(View.GONE);
            }
            // This listener is reinstalled on each bind and only shows the premium message through
            // BaseActivity.
            premiumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity)context).showPremiumMessage();
                }
            });

            Log.d(TAG,"Status -"+testStatus);
            // Statuses come from getTestStatus and are matched lowercased. "Not Available Yet" and
            // "Buy Test Series" show the detail area with a button to the series page. "Start"
            // with pricing model "p" takes the next branch, and every other status, such as
            // "Resume" or "Re-attempt", takes the final branch.
            if(testStatus.toLowerCase().equals("not available yet")){
                buytestText.setText(languageContext.getResources().getString(R.string.not_available));
                testDetailLayout.setVisibility(View.VISIBLE);
                lockImg.setVisibility(View.GONE);
                startTestLayout.setVisibility(View.GONE);
                videoStartLayout.setVisibility(View.GONE);
                // Opens the test series detail screen with the series id, the series name and the
                // test's image URL as extras. The buy branch installs an identical listener.
                buyTestLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(context, PrelimsTestSeriesDetail.class);
                        intent.putExtra("test_series_id",prelimsList.getTestSeries().getId());
                        intent.putExtra("title",prelimsList.getTestSeries().getName());
                        intent.putExtra("image",prelimsList.getImageUrl());
                        context.startActivity(intent);
                    }
                });
            }else if(testStatus.toLowerCase().equals("buy test series")){
                buytestText.setText(languageContext.getResources().getString(R.string.buy_test_series));
                testDetailLayout.setVisibility(View.VISIBLE);
                startTestLayout.setVisibility(View.GONE);
                videoStartLayout.setVisibility(View.GONE);
                // Only the buy branch shows the lock icon; the not-available branch hides it.
                lockImg.setVisibility(View.VISIBLE);
                if(isStudent) {
                    prelimsList.getTestSeries().getPriceForInternal();
                }else{
                    prelimsList.getTestSeries().getPriceForExternal();
                }
                buyTestLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(context, PrelimsTestSeriesDetail.class);
                        intent.putExtra("test_series_id",prelimsList.getTestSeries().getId());
                        intent.putExtra("title",prelimsList.getTestSeries().getName());
                        intent.putExtra("image",prelimsList.getImageUrl());
                        context.startActivity(intent);
                    }
                });
            }else if(testStatus.toLowerCase().equals("start") &&
                    prelimsList.getPricingModel().toLowerCase().equals("p")) {
                // Both start branches hide the detail area and choose between the start button and
                // the video button from the attempt data.
                testDetailLayout.setVisibility(View.GONE);
                // Attempt status "N" or "I" shows the start button. Status "A" shows the video
                // button only if the report is released and the explanation URL is non-null and
                // non-empty; otherwise it shows the start button. For example, "A" with a released
                // report and an empty URL gets the start button. Any other code leaves both
                // visibilities as a previous bind set them.
                if (hasAttempted) {
                    if (prelimsList.getAttemptStatus().equals("N")) {
                        startTestLayout.setVisibility(View.VISIBLE);
                        videoStartLayout.setVisibility(View.GONE);
                    }else if (prelimsList.getAttemptStatus().equals("I")) {
                        startTestLayout.setVisibility(View.VISIBLE);
                        videoStartLayout.setVisibility(View.GONE);
                    }else if(prelimsList.getAttemptStatus().equals("A")){
                        if(!prelimsList.isReportReleased()){
                            startTestLayout.setVisibility(View.VISIBLE);
                            videoStartLayout.setVisibility(View.GONE);
                        }else if (prelimsList.getTestExplanationVideoUrl()==null) {
                            startTestLayout.setVisibility(View.VISIBLE);
                            videoStartLayout.setVisibility(View.GONE);
                        }else if (prelimsList.getTestExplanationVideoUrl().equals("")) {
                            startTestLayout.setVisibility(View.VISIBLE);
                            videoStartLayout.setVisibility(View.GONE);
                        }else{
                            startTestLayout.setVisibility(View.GONE);
                            videoStartLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }else{
                    startTestLayout.setVisibility(View.VISIBLE);
                    videoStartLayout.setVisibility(View.GONE);
                }
                // A single listener launches PrelimsTestStartActivity with the test id and title
                // as extras and FLAG_ACTIVITY_NEW_TASK set. It is attached to seeTestDetailLayout,
                // testDetailCard and startTestVideoLayout.
                View.OnClickListener onClickListener=new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PrelimsTestStartActivity.class);
                        intent.putExtra("test_id", prelimsList.getId());
                        intent.putExtra("test_name",prelimsList.getTitle());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                };
                seeTestDetailLayout.setOnClickListener(onClickListener);
                testDetailCard.setOnClickListener(onClickListener);
                startTestVideoLayout.setOnClickListener(onClickListener);
            } else{
                // Reached for any status not matched above, including "Start" when the pricing
                // model is not "p". It applies the same attempt-status rules and start listener as
                // the branch above, and also logs the explanation URL for attempted "A" items.
                testDetailLayout.setVisibility(View.GONE);

                if (hasAttempted) {
                    if (prelimsList.getAttemptStatus().equals("N")) {
                        startTestLayout.setVisibility(View.VISIBLE);
                        videoStartLayout.setVisibility(View.GONE);
                    }else  if (prelimsList.getAttemptStatus().equals("I")) {
                        startTestLayout.setVisibility(View.VISIBLE);
                        videoStartLayout.setVisibility(View.GONE);
                    }else  if (prelimsList.getAttemptStatus().equals("A")) {
                        Log.d(TAG,"Explanation Url -"+prelimsList.getTestExplanationVideoUrl());
                        if(!prelimsList.isReportReleased()) {
                            startTestLayout.setVisibility(View.VISIBLE);
                            videoStartLayout.setVisibility(View.GONE);
                        }else if (prelimsList.getTestExplanationVideoUrl()==null) {
                            startTestLayout.setVisibility(View.VISIBLE);
                            videoStartLayout.setVisibility(View.GONE);
                        }else if (prelimsList.getTestExplanationVideoUrl().equals("")) {
                            startTestLayout.setVisibility(View.VISIBLE);
                            videoStartLayout.setVisibility(View.GONE);
                        }else{
                            startTestLayout.setVisibility(View.GONE);
                            videoStartLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }else{
                    startTestLayout.setVisibility(View.VISIBLE);
                    videoStartLayout.setVisibility(View.GONE);
                }
                View.OnClickListener onClickListener=new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PrelimsTestStartActivity.class);
                        intent.putExtra("test_id", prelimsList.getId());
                        intent.putExtra("test_name",prelimsList.getTitle());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                };
                seeTestDetailLayout.setOnClickListener(onClickListener);
                testDetailCard.setOnClickListener(onClickListener);
                startTestVideoLayout.setOnClickListener(onClickListener);
            }
            // Pricing model "f", in any case, gets the free border and label. Every other value,
            // including "p", gets the paid style.
            if( prelimsList.getPricingModel().toLowerCase().equals("f")) {
                paidRibbon.setBackgroundResource(R.drawable.free_test_border);
                paidText.setText(languageContext.getResources().getString(R.string.free_test));
            }else {
                paidRibbon.setBackgroundResource(R.drawable.paid_test_border);
                paidText.setText(languageContext.getResources().getString(R.string.paid_test));
            }

        } catch (IOException e) {
            // Only JSON parse failures are caught here; any other exception thrown by the steps
            // above propagates to the caller.
            e.printStackTrace();
        }
    }

    /**
     * Derives a display status from the pricing model, publish type, schedule flag, purchase and
     * attempt flags, and whether the local database holds the test id. For pricing "p", "pl"
     * publishing while scheduled wins over everything else; an unpurchased test gives "Buy Test
     * Series" and a purchased one goes on to the attempt check. For example, pricing "F", publish
     * "PL", not scheduled, attempted null and no database entry gives "Re-attempt".
     */
    private String getTestStatus(PrelimsFeed prelimsFeed) {
        Log.d(TAG,"Test series status "+prelimsFeed.getHasPurchased()+" "+prelimsFeed.getPublishType());

        Boolean hasAttempted=false;
        if(prelimsFeed.getHasAttempted()!=null){
            hasAttempted=prelimsFeed.getHasAttempted();
        }
        if(prelimsFeed.getPricingModel().toLowerCase().equals("p")){
            // Publish type "pl" blocks the test only while isScheduled is true; no other publish
            // type returns "Not Available Yet".
            if(prelimsFeed.getPublishType().toLowerCase().equals("pl") && prelimsFeed.isScheduled()){
                return "Not Available Yet";
            }else{
                if(prelimsFeed.getHasPurchased()){
                    // Attempted items return "Start". Unattempted ones return "Resume" when
                    // VajiDataBaseHelper.isTestExit finds the id locally, and "Re-attempt"
                    // otherwise.
                    if(hasAttempted){
                        return "Start";
                    }else{
                        if(VajiDataBaseHelper.getInstance(context).isTestExit(prelimsFeed.getId())){
                            return "Resume";
                        }else {
                            return "Re-attempt";
                        }
                    }
                }else{
                    return "Buy Test Series";
                }

            }
        }else{
            // Applies the same rules as the "p" branch without the purchase check, so non-"p"
            // tests never return "Buy Test Series".
            if(prelimsFeed.getPublishType().toLowerCase().equals("pl") && prelimsFeed.isScheduled()){
                return "Not Available Yet";
            }else{
                if(hasAttempted){
                    return "Start";
                }else{
                    if(VajiDataBaseHelper.getInstance(context).isTestExit(prelimsFeed.getId())){
                        return "Resume";
                    }else {
                        return "Re-attempt";
                    }
                }
            }

        }
    }
}
