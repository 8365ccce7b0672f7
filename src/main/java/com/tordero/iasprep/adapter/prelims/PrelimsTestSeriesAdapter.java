/*
 * Binds a list of test series to cards in a RecyclerView, showing each series' name, published
 * test count, image, date range, attempt progress and a price or take-test state. Which price
 * applies comes from SharedPreferenceManager's internal-student flag, read on each bind: internal
 * students get getPriceForInternal, everyone else getPriceForExternal. imageUrl is read at the
 * same position as prelimsTestSeriesArrayList, so the two lists must run in parallel. Taps on the
 * card, see-details or take-test open PrelimsTestSeriesDetail, and the buy card opens
 * PaymentActivity with the price for the student's group.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.PaymentActivity;
import com.tordero.iasprep.activity.prelims.PrelimsTestSeriesDetail;
import com.tordero.iasprep.model.prelims.TestSeriesList;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

public class PrelimsTestSeriesAdapter extends RecyclerView.Adapter<PrelimsTestSeriesAdapter.ViewHolder> {

    Context context;
    ArrayList<TestSeriesList> prelimsTestSeriesArrayList;
    /**
     * Read by position alongside prelimsTestSeriesArrayList, but getItemCount counts only that
     * list, so this list must be at least as long or binding throws IndexOutOfBoundsException.
     */
    ArrayList<String> imageUrl;
    /**
     * Used only to look up string resources (mock_test, see_details, buy_test, take_test), so
     * labels follow this context's language; context is used for Glide, preferences and starting
     * activities.
     */
    Context languageContext;

    public PrelimsTestSeriesAdapter(Context context, ArrayList<String> imageUrl, ArrayList<TestSeriesList> prelimsTestSeriesArrayList, Context languageContext) {
        this.context = context;
        this.prelimsTestSeriesArrayList = prelimsTestSeriesArrayList;
        this.imageUrl = imageUrl;
        this.languageContext = languageContext;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_prelims_test_series_card, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {

        TestSeriesList testSeriesList = prelimsTestSeriesArrayList.get(position);
        // Keeps the current typeface family and only forces the bold style.
        viewHolder.prelimsTestSeriesName.setTypeface(viewHolder.prelimsTestSeriesName.getTypeface(), Typeface.BOLD);
        viewHolder.prelimsTestSeriesName.setText(testSeriesList.getName());
        // A series with 20 published tests shows "20 " followed by the mock_test string.
        viewHolder.publishTestCount.setText(testSeriesList.getPublishedTestCount()+" "+languageContext.getResources().getString(R.string.mock_test));
        Log.d("PrelimsAdapter","Image -"+imageUrl.get(position));
        // The placeholder shows while the image loads; DiskCacheStrategy.ALL caches both the
        // original and the resized image on disk.
        Glide.with(context).load(imageUrl.get(position)).placeholder(R.drawable.vajiram_logo_placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.prelimsTestImg);

        // Also captured by the buy listener below to pick which discounted price is sent to
        // payment.
        Boolean isInternalStudent = SharedPreferenceManager.getInstance(context).isInternalStudent();

        if(isInternalStudent){

            // An exception from any getter in this branch stops it partway, so the views not yet
            // set keep whatever state a recycled holder last had.
            try {

                // Purchased series hide the buy card and price and show take-test plus the attempt
                // progress.
                if(testSeriesList.getHasPurchased()){

                    viewHolder.buyTestLayoutCard.setVisibility(View.GONE);
                    viewHolder.takeTestCard.setVisibility(View.VISIBLE);
                    viewHolder.coveredTest.setVisibility(View.VISIBLE);
                    viewHolder.testDetailLayout.setVisibility(View.GONE);
                    viewHolder.amountLayout.setVisibility(View.GONE);

                }else{

                    // Shown for every unpurchased series, including the free case below where
                    // take-test is shown as well.
                    viewHolder.buyTestLayoutCard.setVisibility(View.VISIBLE);
                    // Prices are compared after rounding, so actual 499.4 and internal 499.0 both
                    // become 499 and count as no discount.
                    if(Math.round(testSeriesList.getActualPrice()) == Math.round(testSeriesList.getPriceForInternal())){

                        // A rounded internal price of 0 means the series is free, so it shows
                        // take-test and progress instead of a price.
                        if(Math.round(testSeriesList.getPriceForInternal()) == 0) {

                            viewHolder.takeTestCard.setVisibility(View.VISIBLE);
                            viewHolder.coveredTest.setVisibility(View.VISIBLE);
                            viewHolder.testDetailLayout.setVisibility(View.GONE);
                            viewHolder.amountLayout.setVisibility(View.GONE);

                        }else{

                            // Same non-zero price: only one price is shown; the actual-price text
                            // is still set but the view stays hidden.
                            viewHolder.testDetailLayout.setVisibility(View.VISIBLE);
                            viewHolder.amountLayout.setVisibility(View.VISIBLE);
                            viewHolder.takeTestCard.setVisibility(View.GONE);
                            viewHolder.testSeriesPrice.setText(""+ Math.round(testSeriesList.getPriceForInternal()));
                            viewHolder.coveredTest.setVisibility(View.GONE);
                            viewHolder.testSeriesActualPrice.setVisibility(View.GONE);
                            viewHolder.testSeriesActualPrice.setText(Helper.getPrice("",Math.round(testSeriesList.getActualPrice())));
                        }


                    }else{

                        // Discounted: both prices show, e.g. actual 1000 and internal 800 give
                        // "800" beside the actual price formatted by Helper.getPrice.
                        viewHolder.testDetailLayout.setVisibility(View.VISIBLE);
                        viewHolder.amountLayout.setVisibility(View.VISIBLE);
                        viewHolder.takeTestCard.setVisibility(View.GONE);
                        viewHolder.testSeriesPrice.setText(""+ Math.round(testSeriesList.getPriceForInternal()));
                        viewHolder.coveredTest.setVisibility(View.GONE);
                        viewHolder.testSeriesActualPrice.setVisibility(View.VISIBLE);
                        viewHolder.testSeriesActualPrice.setText(Helper.getPrice("",Math.round(testSeriesList.getActualPrice())));

                    }

                }

            }
            catch (Exception e){
                // Missing price data leaves the card as it is
            }

        }else{

            // Mirrors the internal branch with getPriceForExternal, without the surrounding try.
            if (testSeriesList.getHasPurchased()) {

                viewHolder.buyTestLayoutCard.setVisibility(View.GONE);
                viewHolder.takeTestCard.setVisibility(View.VISIBLE);
                viewHolder.coveredTest.setVisibility(View.VISIBLE);
                viewHolder.testDetailLayout.setVisibility(View.GONE);
                viewHolder.amountLayout.setVisibility(View.GONE);

            } else {

                Log.d("Adapter","Price "+testSeriesList.getPriceForExternal());
                viewHolder.buyTestLayoutCard.setVisibility(View.VISIBLE);

                // Rounded comparison as above, e.g. actual 999.6 and external 1000.0 both round to
                // 1000 and are treated as undiscounted.
                if (Math.round(testSeriesList.getActualPrice())== Math.round(testSeriesList.getPriceForExternal())) {

                    if(Math.round(testSeriesList.getPriceForExternal()) == 0) {

                        viewHolder.takeTestCard.setVisibility(View.VISIBLE);
                        viewHolder.coveredTest.setVisibility(View.VISIBLE);
                        viewHolder.testDetailLayout.setVisibility(View.GONE);
                        viewHolder.amountLayout.setVisibility(View.GONE);

                    }else{

                        viewHolder.testDetailLayout.setVisibility(View.VISIBLE);
                        viewHolder.amountLayout.setVisibility(View.VISIBLE);
                        viewHolder.takeTestCard.setVisibility(View.GONE);
                        viewHolder.testSeriesPrice.setText(""+ Math.round(testSeriesList.getPriceForExternal()));
                        viewHolder.coveredTest.setVisibility(View.GONE);
                        viewHolder.testSeriesActualPrice.setVisibility(View.GONE);
                        viewHolder.testSeriesActualPrice.setText(Helper.getPrice("",Math.round(testSeriesList.getActualPrice())));

                    }

                } else {
                    viewHolder.testDetailLayout.setVisibility(View.VISIBLE);
                    viewHolder.amountLayout.setVisibility(View.VISIBLE);
                    viewHolder.takeTestCard.setVisibility(View.GONE);
                    viewHolder.testSeriesPrice.setText(""+ Math.round(testSeriesList.getPriceForExternal()));
                    viewHolder.coveredTest.setVisibility(View.GONE);
                    viewHolder.testSeriesActualPrice.setVisibility(View.VISIBLE);
                    viewHolder.testSeriesActualPrice.setText(Helper.getPrice("",Math.round(testSeriesList.getActualPrice())));
                }

            }

        }

        // With an expiry the text reads "<start> - <expiry>"; without one the series is open-ended
        // and reads "<start> to Onwards".
        if (testSeriesList.getExpiryDateTime() != null) {

            viewHolder.startDate.setText(Helper.getFormattedDateByShortMonthName(testSeriesList.getStartDateTime())+" - "+Helper.getFormattedDate(testSeriesList.getExpiryDateTime()));

        }
        else {

            viewHolder.startDate.setText(Helper.getFormattedDateByShortMonthName(testSeriesList.getStartDateTime())+" to Onwards");

        }

        // Stays 0 when no attempts are recorded, so the bar is empty.
        int value = 0;
        if(testSeriesList.getAttemptedTestCount() != null)
        {
            // Percentage of published tests attempted, truncated by the cast: 7 of 20 gives 35, 1
            // of 3 gives 33.33 and so 33. Double division with 0 published does not throw; it
            // yields NaN or Infinity, which the cast turns into 0 or Integer.MAX_VALUE.
            value = (int) ((testSeriesList.getAttemptedTestCount() * 100.0) / testSeriesList.getPublishedTestCount());
        }

        // ProgressBar clamps the value to its range.
        viewHolder.testProgressBar.setProgress(value);
        // Null attempts display as 0, e.g. "0/20 Tests Attempted".
        viewHolder.txtCoveredLabel.setText((testSeriesList.getAttemptedTestCount() != null ? testSeriesList.getAttemptedTestCount() : 0)+"/"+testSeriesList.getPublishedTestCount()+" "+"Tests Attempted");


        // One listener serves three views; it captures this bind's series and position.
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Log.d("PrelimsTestAdapter","id -"+testSeriesList.getId());

                Intent intent = new Intent(context,PrelimsTestSeriesDetail.class);
                // Extra keys the detail screen reads: series id, title and image URL.
                intent.putExtra("test_series_id",testSeriesList.getId());
                intent.putExtra("title",testSeriesList.getName());
                intent.putExtra("image",imageUrl.get(position));
                context.startActivity(intent);
            }
        };

        viewHolder.prelimsLayout.setOnClickListener(clickListener);
        viewHolder.seeDetailCard.setOnClickListener(clickListener);
        viewHolder.takeTestCard.setOnClickListener(clickListener);

        viewHolder.buyTestLayoutCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sends the price for the student's group as the discounted price, matching the
                // price shown on the card.
                Double discountedPrice = isInternalStudent ? testSeriesList.getPriceForInternal() : testSeriesList.getPriceForExternal();

                // "ts" marks the purchase as a test series; actual price, test count and validity
                // go along so the payment screen can show them.
                context.startActivity(new Intent(context, PaymentActivity.class)
                        .putExtra("purchase_type", "ts")
                        .putExtra("id",testSeriesList.getId())
                        .putExtra("name",testSeriesList.getName())
                        .putExtra("actual_price",testSeriesList.getActualPrice())
                        .putExtra("discounted_price",discountedPrice)
                        .putExtra("image",imageUrl.get(position))
                        .putExtra("test_count",testSeriesList.getPublishedTestCount())
                        .putExtra("validity",testSeriesList.getExpiryDate()

                        ));


            }
        });

        // A series is premium only when getIsSharedPublicly is explicitly false; null counts as
        // not premium.
        Boolean isPremiumTestSeries = false;
        if(testSeriesList.getIsSharedPublicly() != null){
            isPremiumTestSeries = !testSeriesList.getIsSharedPublicly();
        }

        // The premium badge is shown only to internal students, and is hidden otherwise so
        // recycled holders don't keep it.
        if (isPremiumTestSeries && isInternalStudent) {
            viewHolder.premiumLayout.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.premiumLayout.setVisibility(View.GONE);
        }

        // Button labels are set on every bind from languageContext so they match the chosen
        // language.
        viewHolder.txtOpenTest.setText(languageContext.getResources().getString(R.string.see_details));
        viewHolder.txtBuyTest.setText(languageContext.getResources().getString(R.string.buy_test));
        viewHolder.takeTestText.setText(languageContext.getResources().getString(R.string.take_test));
    }

    @Override
    public int getItemCount() {
        return prelimsTestSeriesArrayList.size();
    }

    /**
     * Looks up each card's child views once when the card is inflated, so binds only set their
     * contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView prelimsTestImg;
        CustomTextView prelimsTestSeriesName,publishTestCount,startDate;
        RelativeLayout buyTestLayout,rlMain,buyTestLayoutCard,seeDetailCard;
        public RelativeLayout premiumLayout;
        CustomTextView studentEnroll;
        ProgressBar testProgressBar;
        CustomTextView txtCoveredLabel;
        LinearLayout testDetailLayout,takeTestCard,coveredTest,amountLayout;
        LinearLayout prelimsLayout;
        CustomTextView testSeriesPrice,testSeriesActualPrice;
        CustomTextView takeTestText;
        CustomTextView txtBuyTest;
        CustomTextView txtOpenTest;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            prelimsTestImg=itemView.findViewById(R.id.prelimsTestImg);
            prelimsTestSeriesName=itemView.findViewById(R.id.prelimsTestSeriesName);
            publishTestCount=itemView.findViewById(R.id.publishTestCount);
            buyTestLayoutCard=itemView.findViewById(R.id.buyTestLayoutCard);
            buyTestLayout=itemView.findViewById(R.id.buyTestLayout);
            prelimsLayout=itemView.findViewById(R.id.prelimsLayout);
            premiumLayout = itemView.findViewById(R.id.premiumLayout);
            rlMain = itemView.findViewById(R.id.rlMain);
            startDate = itemView.findViewById(R.id.startDate);
            seeDetailCard = itemView.findViewById(R.id.seeDetailCard);
            testDetailLayout = itemView.findViewById(R.id.testDetailLayout);
            takeTestCard = itemView.findViewById(R.id.takeTestCard);
            testSeriesPrice=itemView.findViewById(R.id.testSeriesPrice);
            amountLayout=itemView.findViewById(R.id.amountLayout);
            testSeriesActualPrice=itemView.findViewById(R.id.testSeriesActualPrice);
            // The progress bar's layout id is monthProgressBar, not testProgressBar.
            testProgressBar = (ProgressBar)itemView.findViewById(R.id.monthProgressBar);
            txtCoveredLabel = (CustomTextView)itemView.findViewById(R.id.txtCoveredLabel);
            coveredTest = itemView.findViewById(R.id.coveredTest);
            studentEnroll = (CustomTextView) itemView.findViewById(R.id.studentEnroll);
            takeTestText = itemView.findViewById(R.id.takeTestText);
            txtBuyTest = itemView.findViewById(R.id.txtBuyTest);
            txtOpenTest = itemView.findViewById(R.id.txtOpenTest);
        }
    }
}
