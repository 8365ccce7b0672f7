/*
 * Binds a list of prelims tests into cards for the PrelimsTestSeriesDetail screen, showing each
 * test's title, duration, question count, validity, attempt ribbon, score, bookmark state and free
 * or paid label. For each row onBindViewHolder first asks getTestStatus for a status string, built
 * from the test's pricing model, publish type, status, purchase flag and a local database lookup,
 * and then uses that string to pick a buy, not-available, expired or start/video action area.
 * Clicks open PaymentActivity, PrelimsTestStartActivity or PrelimsVimeoPlayerActivity, while
 * bookmark taps in the ViewHolder call back into the activity and save the changed row through
 * SharedPreferenceManager. The adapter keeps the caller's list object itself, so bookmark flags
 * flipped here show on later binds.
 */
package com.tordero.iasprep.adapter.prelims;

import android.content.Context;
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
import com.tordero.iasprep.activity.PaymentActivity;
import com.tordero.iasprep.activity.prelims.PrelimsTestSeriesDetail;
import com.tordero.iasprep.activity.prelims.PrelimsTestStartActivity;
import com.tordero.iasprep.activity.prelims.PrelimsVimeoPlayerActivity;
import com.tordero.iasprep.database.VajiDataBaseHelper;
import com.tordero.iasprep.model.prelims.TestList;
import com.tordero.iasprep.model.prelims.TestSeries;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

public class PrelimsTestDetailAdapter extends RecyclerView.Adapter<PrelimsTestDetailAdapter.ViewHolder> {

    private static String TAG=PrelimsTestDetailAdapter.class.getSimpleName();
    /**
     * Hosting activity, used as the Context for Glide, intents, preferences and the database
     * helper, and called directly for bookmarking, intent flags and the premium message.
     */
    PrelimsTestSeriesDetail context;
    ArrayList<TestList> prelimsTestDetailArrayList;
    /**
     * Only index 0 is ever read, as every row's thumbnail and as the payment image extra, so the
     * list must hold at least one entry or binding throws IndexOutOfBoundsException.
     */
    ArrayList<String> imageUrl;
    /**
     * Series-level data: its pricing model gates the start branch, and its id, name, prices,
     * published test count and expiry are sent to payment.
     */
    TestSeries testSeries;
    /**
     * Every label string is read from this context's resources rather than the activity's, so the
     * labels follow whatever configuration this context carries.
     */
    Context languageContext;
    public PrelimsTestDetailAdapter(PrelimsTestSeriesDetail context, ArrayList<String> imageUrl, ArrayList<TestList> prelimsTestDetailArrayList, TestSeries testSeries, Context languageContext) {
        this.context = context;
        this.prelimsTestDetailArrayList=prelimsTestDetailArrayList;
        this.imageUrl=imageUrl;
        this.testSeries=testSeries;
        this.languageContext=languageContext;
    }

    @NonNull
    @Override
    public PrelimsTestDetailAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view= LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_prelims_test_detail,parent,false);
        return new PrelimsTestDetailAdapter.ViewHolder(view);    }

    @Override
    public void onBindViewHolder(@NonNull PrelimsTestDetailAdapter.ViewHolder holder, final int position) {
        // The item is read once here for display; the click listeners below read the list again at
        // the same bound position.
        final TestList testList=prelimsTestDetailArrayList.get(position);
        holder.txtOpenTest.setText(languageContext.getResources().getString(R.string.start_test));
        holder.txtStartTest.setText(languageContext.getResources().getString(R.string.start_test));
        holder.textSeeVideo.setText(languageContext.getResources().getString(R.string.see_video));
        // Holds one of Not Available Yet, Buy Test Series, Expired, Start, Resume or Re-attempt;
        // the branches below compare it in lower case.
        String status=getTestStatus(testList);
        // Chooses which series price goes to payment; the Boolean is unboxed in the ternary below.
        final Boolean isInternalStudent= SharedPreferenceManager.getInstance(context).isInternalStudent();
        holder.buytestText.setTypeface(holder.buytestText.getTypeface(), Typeface.BOLD);
        holder.prelimsSubTitle.setText(testList.getTitle());
        // The number and the localized unit are joined with a space, e.g. a time limit of 120
        // gives "120 " followed by the mcq_minutes text.
        holder.txtTestDuration.setText(testList.getTimeLimit()+" "+languageContext.getResources().getString(R.string.mcq_minutes));
        holder.txtQuestionCount.setText(testList.getQuestionsCount()+" "+languageContext.getResources().getString(R.string.mcq_question));

        // Every row loads the same first URL, showing the placeholder until it arrives and caching
        // both source and transformed images on disk.
        Glide.with(context).load(imageUrl.get(0))
                .placeholder(R.drawable.vajiram_logo_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.imgPrelimsTest);
        // A null expiry gives the plain validity label; otherwise the label is followed by the
        // date Helper formats.
        if (testList.getExpiryDateTime()!=null) {
            holder.expireDateText.setText(languageContext.getResources().getString(R.string.valid_till)+" "+Helper.getFormattedDateAndTime(testList.getExpiryDateTime()));
        } else {
            holder.expireDateText.setText(languageContext.getResources().getString(R.string.validity));
        }
        Log.d(TAG,"Test status -"+testList.getStatus());
        // The raw status is written first so that statuses not matched below still show some text;
        // the trailing spaces pad the ribbon.
        holder.attemptText.setText(testList.getStatus()+"     ");
        // Reset to visible because a recycled holder may have been hidden by an earlier bind.
        holder.attemptLayout.setVisibility(View.VISIBLE);
        // For tests not purchased the ribbon appears only for attempted; every other status hides
        // it.
        if (!testList.getHasPurchased()){
            if (testList.getStatus().equals("attempted")){
                holder.attemptImg.setImageResource(R.drawable.ribbon_green);
                holder.attemptText.setText(languageContext.getResources().getString(R.string.attempted)+"     ");
            }else {
                holder.attemptLayout.setVisibility(View.GONE);
            }
        }else {
            if (testList.getStatus().equals("unattempted")){
                holder.attemptImg.setImageResource(R.drawable.ribbon);
                holder.attemptText.setText(languageContext.getResources().getString(R.string.unattempted)+"  ");
            }else if (testList.getStatus().equals("attempted")){
                holder.attemptImg.setImageResource(R.drawable.ribbon_green);
                holder.attemptText.setText(languageContext.getResources().getString(R.string.attempted)+"     ");
            }
        }
        Log.d(TAG,"Marks - "+testList.getMarksObtained());
        // The score shows only when the report is released, the status is attempted and marks are
        // non-null; every other combination hides it.
        if (testList.isReportReleased()){
            if (testList.getStatus().equals("attempted")){
                if (testList.getMarksObtained()!=null){
                    holder.markObtainText.setVisibility(View.VISIBLE);
                    // For example 42 marks gives the scored label, a space, 42, a space and the
                    // marks label.
                    holder.markObtainText.setText(languageContext.getResources().getString(R.string.scored)+" "+testList.getMarksObtained()+" "+languageContext.getResources().getString(R.string.marks));
                }else {
                    holder.markObtainText.setVisibility(View.GONE);
                }
            }else {
                holder.markObtainText.setVisibility(View.GONE);
            }
        }else {
            holder.markObtainText.setVisibility(View.GONE);
        }

        // Recycled holders keep old listeners, so these three are cleared first; the not-available
        // and expired branches set none, leaving those taps inert.
        holder.seeTestDetailLayout.setOnClickListener(null);
        holder.testDetailCard.setOnClickListener(null);
        holder.startTestVideoLayout.setOnClickListener(null);
        if (status.toLowerCase().equals("not available yet")){
            holder.buytestText.setText(languageContext.getResources().getString(R.string.not_available));
            holder.videoStartLayout.setVisibility(View.GONE);
            holder.buyTestCard.setVisibility(View.VISIBLE);
            holder.lockImg.setVisibility(View.GONE);
            holder.startTestLayout.setVisibility(View.GONE);
            // Disabling the card stops it from handling clicks, so a buy listener left over from
            // an earlier bind does not fire here.
            holder.buyTestCard.setEnabled(false);
        }else if (status.toLowerCase().equals("buy test series")){
            holder.buytestText.setText(languageContext.getResources().getString(R.string.buy_test_series));
            holder.lockImg.setVisibility(View.VISIBLE);
            holder.videoStartLayout.setVisibility(View.GONE);
            holder.buyTestCard.setVisibility(View.VISIBLE);
            holder.startTestLayout.setVisibility(View.GONE);
            holder.buyTestCard.setEnabled(true);
            // Picked once at bind time and captured as final for the click handler, so a later
            // change to the internal-student flag needs a rebind to take effect.
            final Double amount=isInternalStudent?testSeries.getPriceForInternal():testSeries.getPriceForExternal();
            holder.buyTestCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(context, PaymentActivity.class);
                    // NEW_TASK is added to the flags because the intent is started through the
                    // context; CLEAR_TOP is set together with it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The purchase type is "ts" and the discounted price is the audience-specific
                    // amount chosen above.
                    context.startActivity(intent.putExtra("purchase_type","ts").putExtra("id",testSeries.getId()).putExtra("name",testSeries.getName()).putExtra("actual_price",testSeries.getActualPrice()).putExtra("discounted_price",amount).putExtra("image",imageUrl.get(0)).putExtra("test_count",testSeries.getPublishTestCount()).putExtra("validity",testSeries.getExpiryDate()));
                }
            });

        }else if (status.toLowerCase().equals("expired")){
            holder.buytestText.setText(languageContext.getResources().getString(R.string.expired));
            holder.videoStartLayout.setVisibility(View.GONE);
            holder.buyTestCard.setVisibility(View.VISIBLE);
            holder.lockImg.setVisibility(View.GONE);
            holder.startTestLayout.setVisibility(View.GONE);
            holder.buyTestCard.setEnabled(false);
        }else if (status.toLowerCase().equals("start")
                &&(testSeries.getPricingModel().toLowerCase().equals("p"))){
            holder.buyTestCard.setVisibility(View.GONE);

            if (testList.getAttemptStatus().equals("N")) {
                holder.startTestLayout.setVisibility(View.VISIBLE);
                holder.videoStartLayout.setVisibility(View.GONE);
            }else if (testList.getAttemptStatus().equals("I")) {
                holder.startTestLayout.setVisibility(View.VISIBLE);
                holder.videoStartLayout.setVisibility(View.GONE);
            }else if (testList.getAttemptStatus().equals("A")) {
                // For A the video area replaces the start area only when the report is released
                // and the explanation URL is neither null nor empty.
                if (!testList.isReportReleased()) {
                    holder.startTestLayout.setVisibility(View.VISIBLE);
                    holder.videoStartLayout.setVisibility(View.GONE);
                }else if (testList.getTestExplanationVideoUrl()==null) {
                    holder.startTestLayout.setVisibility(View.VISIBLE);
                    holder.videoStartLayout.setVisibility(View.GONE);
                }else if (testList.getTestExplanationVideoUrl().equals("")) {
                    holder.startTestLayout.setVisibility(View.VISIBLE);
                    holder.videoStartLayout.setVisibility(View.GONE);
                }else {
                    holder.startTestLayout.setVisibility(View.GONE);
                    holder.videoStartLayout.setVisibility(View.VISIBLE);
                }
            }

            // One listener serves the detail link, the whole card and the start/video area, each
            // opening the test screen with the id and title of the bound item.
            View.OnClickListener onClickListener=new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i=new Intent(context, PrelimsTestStartActivity.class);
                    i.putExtra("test_id",prelimsTestDetailArrayList.get(position).getId());
                    i.putExtra("test_name",prelimsTestDetailArrayList.get(position).getTitle());
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            };
            holder.seeTestDetailLayout.setOnClickListener(onClickListener);
            holder.testDetailCard.setOnClickListener(onClickListener);
            holder.startTestVideoLayout.setOnClickListener(onClickListener);


        }else {
            // Reached for Resume, Re-attempt, and for Start on a series whose pricing model is not
            // p; the layout choice and listeners repeat the branch above.
            holder.buyTestCard.setVisibility(View.GONE);

            if (testList.getAttemptStatus().equals("N")) {
                holder.startTestLayout.setVisibility(View.VISIBLE);
                holder.videoStartLayout.setVisibility(View.GONE);
            }else if (testList.getAttemptStatus().equals("I")) {
                holder.startTestLayout.setVisibility(View.VISIBLE);
                holder.videoStartLayout.setVisibility(View.GONE);
            }else if (testList.getAttemptStatus().equals("A")) {
                if (!testList.isReportReleased()) {
                    holder.startTestLayout.setVisibility(View.VISIBLE);
                    holder.videoStartLayout.setVisibility(View.GONE);
                }else if (testList.getTestExplanationVideoUrl()==null) {
                    holder.startTestLayout.setVisibility(View.VISIBLE);
                    holder.videoStartLayout.setVisibility(View.GONE);
                }else if (testList.getTestExplanationVideoUrl().equals("")) {
                    holder.startTestLayout.setVisibility(View.VISIBLE);
                    holder.videoStartLayout.setVisibility(View.GONE);
                }else {
                    holder.startTestLayout.setVisibility(View.GONE);
                    holder.videoStartLayout.setVisibility(View.VISIBLE);
                }
            }

            View.OnClickListener onClickListener=new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i=new Intent(context, PrelimsTestStartActivity.class);
                    i.putExtra("test_id",prelimsTestDetailArrayList.get(position).getId());
                    i.putExtra("test_name",prelimsTestDetailArrayList.get(position).getTitle());
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            };
            holder.seeTestDetailLayout.setOnClickListener(onClickListener);
            holder.testDetailCard.setOnClickListener(onClickListener);
            holder.startTestVideoLayout.setOnClickListener(onClickListener);

        }


        // A null bookmark flag counts as not bookmarked; both bookmark controls on the card are
        // set together.
        if (testList.getIsBookmarked()!=null&&testList.getIsBookmarked()){
            // The bookmarked icon comes from Helper and depends on the current mode, while the
            // unbookmarked icon is fixed.
            holder.bookmarkImg.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
            holder.txtBookmarkTest.setText(languageContext.getResources().getString(R.string.bookmarked));
            holder.imgBookmarkImportantPrelims.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
            holder.txtBookmarkImportantPrelims.setText(languageContext.getResources().getString(R.string.bookmarked));
        }else {
            holder.bookmarkImg.setImageResource(R.drawable.bookmark);
            holder.txtBookmarkTest.setText(languageContext.getResources().getString(R.string.bookmark));
            holder.imgBookmarkImportantPrelims.setImageResource(R.drawable.bookmark);
            holder.txtBookmarkImportantPrelims.setText(languageContext.getResources().getString(R.string.bookmark));
        }

        // The ribbon uses the test's own pricing model, not the series'; f in any case means free
        // and every other value is shown as paid.
        if (testList.getPricingModel().toLowerCase().equals("f")){
            holder.paidRibbon.setBackgroundResource(R.drawable.free_test_border);
            holder.paidText.setText(languageContext.getResources().getString(R.string.free_test));
        }else {
            holder.paidRibbon.setBackgroundResource(R.drawable.paid_test_border);
            holder.paidText.setText(languageContext.getResources().getString(R.string.paid_test));
        }


    }

    @Override
    public int getItemCount() {
        // The row count is the size of the shared list, so items added to or removed from it
        // outside this adapter need a notify call to show.
        return prelimsTestDetailArrayList.size();
    }

    /**
     * Builds the status from the test alone, despite the parameter name; e.g. pricing p, publish
     * type pl and status scheduled gives Not Available Yet before the purchase flag is checked.
     */
    private String getTestStatus(TestList testSeries){
        String status="";
        Log.d(TAG,"Test series status "+testSeries.getStatus()+" "+testSeries.getPricingModel()+" "+testSeries.getPublishType());
        // Paid tests: the scheduled check comes first, then purchase decides between Buy Test
        // Series and the status-based outcomes.
        if (testSeries.getPricingModel().toLowerCase().equals("p")) {
            // Both parts must hold; a pl test with any other status, or a scheduled test with
            // another publish type, goes on to the checks below.
            if (testSeries.getPublishType().toLowerCase().equals("pl") && testSeries.getStatus().toLowerCase().equals("scheduled")){
                status= "Not Available Yet";
            } else {
                if (testSeries.getHasPurchased()) {//this is paid test series
                    if (testSeries.getStatus().toLowerCase().equals("unattempted")){
                        status="Start";
                    } else if (testSeries.getStatus().toLowerCase().equals("expired")) {
                        status= "Expired";
                    } else {
                        // For statuses other than unattempted and expired, a true result from
                        // isTestExit for this id gives Resume and false gives Re-attempt.
                        if (VajiDataBaseHelper.getInstance(context).isTestExit(testSeries.getId())){
                            status="Resume";
                        }else {
                            status="Re-attempt";
                        }

                    }
                } else {
                    status= "Buy Test Series";
                }
            }

        } else{
            // Non-paid tests use the same rules as paid ones but skip the purchase flag, so they
            // never reach Buy Test Series.
            if (testSeries.getPublishType().toLowerCase().equals("pl") && testSeries.getStatus().toLowerCase().equals("scheduled")){
                status= "Not Available Yet";
            } else {
                if (testSeries.getStatus().toLowerCase().equals("unattempted")){
                    status="Start";
                } else if (testSeries.getStatus().toLowerCase().equals("expired")) {
                    status= "Expired";
                } else {
                    if (VajiDataBaseHelper.getInstance(context).isTestExit(testSeries.getId())){
                        status="Resume";
                    }else {
                        status="Re-attempt";
                    }

                }
            }
        }
        return status;
    }

    /**
     * Inner class so its click handlers can reach the adapter's list, activity and language
     * context; the listeners are attached once per holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imgPrelimsTest,attemptImg,bookmarkImg,lockImg,imgBookmarkImportantPrelims;
        RelativeLayout attemptLayout,premiumLayout,importantPrelimsBookmarkLayout,videoLayout,paidRibbon;
        LinearLayout buyTestCard,startTestLayout,videoStartLayout;
        CardView testDetailCard;
        CustomTextView prelimsSubTitle,txtTestDuration,txtQuestionCount,buytestText,markObtainText,txtBookmarkTest
                ,paidText,expireDateText,attemptText,txtOpenTest,txtStartTest,textSeeVideo,txtBookmarkImportantPrelims;
        View borderView;
        RelativeLayout seeTestDetailLayout,bookmarkLayout,startTestVideoLayout;
        /**
         * Listeners set here outlive rebinding, so they resolve the row through getAdapterPosition
         * at click time rather than a bound index.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imgPrelimsTest=itemView.findViewById(R.id.imgPrelimsTest);
            attemptLayout=itemView.findViewById(R.id.attemptLayout);
            attemptImg=itemView.findViewById(R.id.attemptImg);
            attemptText=itemView.findViewById(R.id.attemptText);
            prelimsSubTitle=itemView.findViewById(R.id.prelimsSubTitle);
            txtQuestionCount=itemView.findViewById(R.id.txtQuestionCount);
            txtTestDuration=itemView.findViewById(R.id.txtTestDuration);
            expireDateText=itemView.findViewById(R.id.expireDateText);
            seeTestDetailLayout=itemView.findViewById(R.id.seeTestDetailLayout);
            testDetailCard=itemView.findViewById(R.id.testDetailCard);
            bookmarkLayout=itemView.findViewById(R.id.bookmarkLayout);
            bookmarkImg=itemView.findViewById(R.id.bookmarkImg);
            premiumLayout=itemView.findViewById(R.id.premiumLayout);
            txtBookmarkTest=itemView.findViewById(R.id.txtBookmarkTest);
            buyTestCard=itemView.findViewById(R.id.buyTestCard);
            buytestText=itemView.findViewById(R.id.buytestText);
            lockImg=itemView.findViewById(R.id.lockImg);
            startTestLayout=itemView.findViewById(R.id.startTestLayout);
            borderView=itemView.findViewById(R.id.borderView);
            markObtainText=itemView.findViewById(R.id.markObtainText);
            paidRibbon=itemView.findViewById(R.id.paidRibbon);
            paidText=itemView.findViewById(R.id.paidText);
            txtOpenTest=itemView.findViewById(R.id.txtOpenTest);
            textSeeVideo=itemView.findViewById(R.id.textSeeVideo);
            txtBookmarkImportantPrelims=itemView.findViewById(R.id.txtBookmarkImportantPrelims);
            txtStartTest=itemView.findViewById(R.id.txtStartTest);
            videoStartLayout=itemView.findViewById(R.id.videoStartLayout);
            startTestVideoLayout=itemView.findViewById(R.id.startTestVideoLayout);
            // This field is bound to the prelimsLayout id and handles video playback.
            videoLayout=itemView.findViewById(R.id.prelimsLayout);
            importantPrelimsBookmarkLayout=itemView.findViewById(R.id.importantPrelimsBookmarkLayout);
            imgBookmarkImportantPrelims=itemView.findViewById(R.id.imgBookmarkImportantPrelims);

            // Toggles the bookmark from the important-prelims control; only this control's views
            // change now, and the other bookmark control catches up on the next bind.
            importantPrelimsBookmarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // If the row is no longer bound, getAdapterPosition returns NO_POSITION
                        // (-1), the list lookup throws, and the catch below logs it without
                        // changing anything.
                        TestList testList=prelimsTestDetailArrayList.get(getAdapterPosition());
                        if (testList.getIsBookmarked()!=null&&testList.getIsBookmarked()) {
                            txtBookmarkImportantPrelims.setText(languageContext.getResources().getString(R.string.bookmark));
                            imgBookmarkImportantPrelims.setImageResource(R.drawable.bookmark);
                            // The view is updated before the activity call, and the model flag is
                            // flipped afterwards; PT is the type passed for prelims tests.
                            context.removeBookmark(testList.getId(), "PT");
                            prelimsTestDetailArrayList.get(getAdapterPosition()).setIsBookmarked(false);
                        } else {
                            txtBookmarkImportantPrelims.setText(languageContext.getResources().getString(R.string.bookmarked));
                            imgBookmarkImportantPrelims.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                            context.addBookmark(testList.getId(), "PT");
                            prelimsTestDetailArrayList.get(getAdapterPosition()).setIsBookmarked(true);

                        }
                        // Persists the item with its flipped flag so the stored prelims list
                        // matches what is shown.
                        SharedPreferenceManager.getInstance(context).updatePrelimsTestList(prelimsTestDetailArrayList.get(getAdapterPosition()));
                    }catch (Exception e){
                        e.printStackTrace();
                        Log.e(TAG,"Unexpected error..."+e.getMessage());
                    }
                }
            });

            // Same toggle as above, driven from the main bookmark control and updating only its
            // own icon and text.
            bookmarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        TestList testList=prelimsTestDetailArrayList.get(getAdapterPosition());
                        if (testList.getIsBookmarked()!=null&&testList.getIsBookmarked()) {
                            txtBookmarkTest.setText(languageContext.getResources().getString(R.string.bookmark));
                            bookmarkImg.setImageResource(R.drawable.bookmark);
                            context.removeBookmark(testList.getId(), "PT");
                            prelimsTestDetailArrayList.get(getAdapterPosition()).setIsBookmarked(false);
                        } else {
                            txtBookmarkTest.setText(languageContext.getResources().getString(R.string.bookmarked));
                            bookmarkImg.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                            context.addBookmark(testList.getId(), "PT");
                            prelimsTestDetailArrayList.get(getAdapterPosition()).setIsBookmarked(true);

                        }
                        SharedPreferenceManager.getInstance(context).updatePrelimsTestList(prelimsTestDetailArrayList.get(getAdapterPosition()));
                    }catch (Exception e){
                        e.printStackTrace();
                        Log.e(TAG,"Unexpected error..."+e.getMessage());
                    }
                }
            });
            videoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the bookmark handlers, this one returns early when the row is unbound
                    // instead of relying on an exception.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Intent intent=new Intent(context, PrelimsVimeoPlayerActivity.class);
                    // Passes the explanation URL of the current item, which may be null or empty
                    // if the video area was not the visible action.
                    intent.putExtra("video_url", prelimsTestDetailArrayList.get(getAdapterPosition()).getTestExplanationVideoUrl());
                    // The activity sets the intent flags before the player is started.
                    context.setIntentFlag(intent);
                    context.startActivity(intent);
                }
            });

            premiumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The premium control holds no row state; it only asks the activity to show
                    // its premium message.
                    context.showPremiumMessage();
                }
            });

        }
    }
}
