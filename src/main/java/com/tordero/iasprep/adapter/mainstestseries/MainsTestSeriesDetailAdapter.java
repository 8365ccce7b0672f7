/*
 * Binds each test of one mains test series into a card showing its title, question count,
 * validity, attempt-status ribbon and maximum marks. Access is decided at series level through the
 * MainsTestSeriesDetail passed to the constructor. A purchased series, or one whose pricing model
 * is "f", unlocks every row; otherwise each row offers a buy card for the whole series. Open
 * clicks start MainsTestActivity for that single test, while buy clicks start PaymentActivity with
 * the series data and a price chosen by the internal-student flag. Strings come from
 * languageContext, while starting activities and reading preferences use the activity.
 */
package com.tordero.iasprep.adapter.mainstestseries;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.PaymentActivity;
import com.tordero.iasprep.activity.mainstestseries.MainsTestActivity;
import com.tordero.iasprep.activity.mainstestseries.MainsTestSeriesDetailActivity;
import com.tordero.iasprep.model.mainstestseries.MainsTest;
import com.tordero.iasprep.model.mainstestseries.MainsTestSeriesDetail;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

public class MainsTestSeriesDetailAdapter extends RecyclerView.Adapter<MainsTestSeriesDetailAdapter.ViewHolder> {

    MainsTestSeriesDetailActivity activity;
    Context languageContext;
    ArrayList<MainsTest> mainsTestList;
    MainsTestSeriesDetail testSeries;


    /**
     * The list and the series are kept as given and must be non-null, because binding and
     * getItemCount use them without checks.
     */
    public MainsTestSeriesDetailAdapter(MainsTestSeriesDetailActivity activity, Context languageContext, ArrayList<MainsTest> mainsTestList, MainsTestSeriesDetail testSeries) {
        this.activity = activity;
        this.languageContext = languageContext;
        this.mainsTestList = mainsTestList;
        this.testSeries = testSeries;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, since RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_mains_test_series_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final MainsTest mainsTest = mainsTestList.get(position);
        // Both start labels are set from the same start_test string, resolved through
        // languageContext.
        holder.txtOpenTest.setText(languageContext.getResources().getString(R.string.start_test));
        holder.txtStartTest.setText(languageContext.getResources().getString(R.string.start_test));
        getTestStatus(testSeries);
        // Read on each bind; the buy listener below captures this value, so the price sent
        // reflects the flag at the row's last bind.
        Boolean isInternalStudent = SharedPreferenceManager.getInstance(activity).isInternalStudent();
        holder.buytestText.setTypeface(holder.buytestText.getTypeface(), Typeface.BOLD);
        holder.prelimsSubTitle.setText(mainsTest.getTitle());
        // The duration view is hidden for every row of this adapter.
        holder.txtTestDuration.setVisibility(View.GONE);
        holder.txtQuestionCount.setText(mainsTest.getQuestionsCount() + " " + languageContext.getResources().getString(R.string.mcq_question));
        if (mainsTest.getExpiryDateTime() != null) {
            // With an expiry time the row shows the valid_till string and then the formatted date
            // and time; without one it shows only the validity string.
            holder.expireDateText.setText(languageContext.getResources().getString(R.string.valid_till) + " " + Helper.getFormattedDateAndTime(mainsTest.getExpiryDateTime()));
        } else {
            holder.expireDateText.setText(languageContext.getResources().getString(R.string.validity));
        }
        // The layout is made visible and the drawable cleared on each bind, because a recycled
        // holder may carry a hidden layout or a ribbon from another row.
        holder.attemptLayout.setVisibility(View.VISIBLE);
        // The raw status plus padding spaces is the fallback text, kept for any status the
        // branches below do not match.
        holder.attemptText.setText(mainsTest.getStatus() + "     ");
        holder.attemptImg.setImageDrawable(null);
        // Only an explicit false counts as unpurchased, and a null flag falls to the else branch.
        // An unpurchased test shows a green ribbon only when attempted and otherwise hides the
        // status layout.
        if (mainsTest.getHasPurchased() != null && !mainsTest.getHasPurchased()) {
            if (mainsTest.getStatus().equals("attempted")) {
                holder.attemptImg.setImageResource(R.drawable.ribbon_green);
                holder.attemptText.setText(languageContext.getResources().getString(R.string.attempted) + "     ");
            } else {
                holder.attemptLayout.setVisibility(View.GONE);
            }
        } else {
            // Scheduled and missed get fixed English labels and no image; unattempted and
            // attempted get ribbons with localised labels.
            if (mainsTest.getStatus().equals("scheduled")) {
                holder.attemptText.setText("Scheduled     ");
            } else if (mainsTest.getStatus().equals("missed")) {
                holder.attemptText.setText("Missed     ");
            } else if (mainsTest.getStatus().equals("unattempted")) {
                holder.attemptImg.setImageResource(R.drawable.ribbon);
                holder.attemptText.setText(languageContext.getResources().getString(R.string.unattempted) + "  ");
            } else if (mainsTest.getStatus().equals("attempted")) {
                holder.attemptImg.setImageResource(R.drawable.ribbon_green);
                holder.attemptText.setText(languageContext.getResources().getString(R.string.attempted) + "     ");
            }
        }
        holder.markObtainText.setVisibility(View.VISIBLE);
        // Built from a fixed English prefix, the maximum marks and the localised marks string; for
        // example, 250 gives "Maximum marks :250 " followed by that string.
        holder.markObtainText.setText("Maximum marks :" + mainsTest.getMaximumMarks() + " " + languageContext.getResources().getString(R.string.marks));
        // A purchased series unlocks every test: the buy card and lock are hidden, and both the
        // detail layout and the whole card open the test.
        if (testSeries.getHasPurchased()) {
            holder.buyTestCard.setVisibility(View.GONE);
            holder.lockImg.setVisibility(View.GONE);
            holder.startTestLayout.setVisibility(View.VISIBLE);

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, MainsTestActivity.class);
                    intent.putExtra("test_id", mainsTest.getId());
                    intent.putExtra("test_name", mainsTest.getTitle());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            };
            holder.seeTestDetailLayout.setOnClickListener(onClickListener);
            holder.testDetailCard.setOnClickListener(onClickListener);
        } else {
            // The pricing model is lowercased before comparison, so "F" and "f" both mark a free
            // series, which opens tests just like a purchased one.
            if (testSeries.getPricingModel() != null && testSeries.getPricingModel().toLowerCase().equals("f")) {
                holder.buyTestCard.setVisibility(View.GONE);
                holder.lockImg.setVisibility(View.GONE);
                holder.startTestLayout.setVisibility(View.VISIBLE);
                View.OnClickListener start = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, MainsTestActivity.class);
                        intent.putExtra("test_id", mainsTest.getId());
                        intent.putExtra("test_name", mainsTest.getTitle());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                };
                holder.seeTestDetailLayout.setOnClickListener(start);
                holder.testDetailCard.setOnClickListener(start);
            } else {
                // Neither purchased nor free: the row is locked and its buy card sells the whole
                // series, not this test, sending the series id, prices, published test count and
                // expiry.
                holder.buytestText.setText(languageContext.getResources().getString(R.string.buy_test_series));
                holder.buyTestCard.setVisibility(View.VISIBLE);
                holder.lockImg.setVisibility(View.VISIBLE);
                holder.startTestLayout.setVisibility(View.GONE);
                holder.buyTestCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Double discountedPrice;
                        // Same price choice as the list adapter: the internal or external series
                        // price, while actual_price always carries the undiscounted value.
                        if (isInternalStudent) {
                            discountedPrice = testSeries.getPriceForInternal();
                        } else {
                            discountedPrice = testSeries.getPriceForExternal();
                        }
                        Intent intent = new Intent(activity, PaymentActivity.class);
                        activity.startActivity(intent
                                .putExtra("purchase_type", "MT")
                                .putExtra("id", testSeries.getId())
                                .putExtra("name", testSeries.getName())
                                .putExtra("actual_price", testSeries.getActualPrice())
                                .putExtra("discounted_price", discountedPrice)
                                .putExtra("test_count", testSeries.getPublishedTestCount())
                                .putExtra("validity", testSeries.getExpiryDate()));
                    }
                });
            }
        }
        // The free or paid ribbon depends only on the pricing model, so a purchased paid series
        // still shows the paid ribbon.
        if (testSeries.getPricingModel() != null && testSeries.getPricingModel().toLowerCase().equals("f")) {
            holder.paidRibbon.setBackgroundResource(R.drawable.free_test_border);
            holder.paidText.setText(languageContext.getResources().getString(R.string.free_test));
        } else {
            holder.paidRibbon.setBackgroundResource(R.drawable.paid_test_border);
            holder.paidText.setText(languageContext.getResources().getString(R.string.paid_test));
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the constructor's list directly, so items added to that list appear
        // only after the adapter is notified.
        return mainsTestList.size();
    }

    /**
     * Holds the view lookups for one inflated row, done once in the constructor and reused on
     * every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imgPrelimsTest, attemptImg, bookmarkImg, lockImg, imgBookmarkImportantPrelims;
        RelativeLayout attemptLayout, bookmarkLayout, premiumLayout, paidRibbon, seeTestDetailLayout, importantPrelimsBookmarkLayout;
        CustomTextView attemptText, prelimsSubTitle, txtQuestionCount,markObtainText, txtTestDuration, expireDateText, txtOpenTest, txtBookmarkTest, txtBookmarkImportantPrelims, txtStartTest;
        CardView testDetailCard;

        LinearLayout buyTestCard, startTestLayout;
        CustomTextView buytestText,paidText;
        View borderView;

        public ViewHolder(View itemView) {
            super(itemView);
            imgPrelimsTest = (ImageView) itemView.findViewById(R.id.imgMainsTest);
            attemptLayout = (RelativeLayout) itemView.findViewById(R.id.attemptLayout);
            attemptImg = (ImageView) itemView.findViewById(R.id.attemptImg);
            attemptText = (CustomTextView) itemView.findViewById(R.id.attemptText);
            prelimsSubTitle = (CustomTextView) itemView.findViewById(R.id.mainsSubTitle);
            txtQuestionCount = (CustomTextView) itemView.findViewById(R.id.txtQuestionCount);
            txtTestDuration = (CustomTextView) itemView.findViewById(R.id.txtTestDuration);
            expireDateText = (CustomTextView) itemView.findViewById(R.id.expireDateText);
            seeTestDetailLayout = (RelativeLayout) itemView.findViewById(R.id.seeTestDetailLayout);
            testDetailCard = (CardView) itemView.findViewById(R.id.testDetailCard);
            bookmarkLayout = (RelativeLayout) itemView.findViewById(R.id.bookmarkLayout);
            bookmarkImg = (ImageView) itemView.findViewById(R.id.bookmarkImg);
            premiumLayout = (RelativeLayout) itemView.findViewById(R.id.premiumLayout);
            txtBookmarkTest = (CustomTextView) itemView.findViewById(R.id.txtBookmarkTest);
            buyTestCard = (LinearLayout) itemView.findViewById(R.id.buyTestCard);
            buytestText = (CustomTextView) itemView.findViewById(R.id.buytestText);
            lockImg = (ImageView) itemView.findViewById(R.id.lockImg);
            startTestLayout = (LinearLayout) itemView.findViewById(R.id.startTestLayout);
            borderView=itemView.findViewById(R.id.borderView);
            markObtainText=(CustomTextView) itemView.findViewById(R.id.markObtainText);
            paidRibbon=(RelativeLayout)itemView.findViewById(R.id.paidRibbon);
            paidText=(CustomTextView)itemView.findViewById(R.id.paidText);
            txtOpenTest = itemView.findViewById(R.id.txtOpenTest);
            // These three lookups reuse the ids of txtBookmarkTest, bookmarkLayout and
            // bookmarkImg, so each pair of fields refers to the same view.
            txtBookmarkImportantPrelims = (CustomTextView) itemView.findViewById(R.id.txtBookmarkTest);
            txtStartTest = itemView.findViewById(R.id.txtStartTest);
            importantPrelimsBookmarkLayout = itemView.findViewById(R.id.bookmarkLayout);
            imgBookmarkImportantPrelims = itemView.findViewById(R.id.bookmarkImg);

        }
    }
    private String getTestStatus(MainsTestSeriesDetail testSeries) {
        String status = null;

        if (testSeries.getPricingModel() != null && testSeries.getPricingModel().toLowerCase().equals("p")) {
            // no status is derived for paid series
        }
        return status;
    }
}
