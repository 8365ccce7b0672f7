/*
 * Binds a list of mains test series into cards, choosing for each row between a purchase offer
 * with prices and a take-test button. onBindViewHolder reads whether the user is an internal
 * student from SharedPreferenceManager on every bind. It uses that flag both for the price it
 * displays and for the price it sends to PaymentActivity. The list arrives later through
 * setMainsTestSeriesList, so the adapter reports no rows until then. The see-details and take-test
 * cards open MainsTestSeriesDetailActivity for the series, while the buy card opens
 * PaymentActivity.
 */
package com.tordero.iasprep.adapter.mainstestseries;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.PaymentActivity;
import com.tordero.iasprep.activity.mainstestseries.MainsTestSeriesDetailActivity;
import com.tordero.iasprep.fragment.MainsTestSeriesFragment;
import com.tordero.iasprep.model.mainstestseries.MainsTestSeries;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

public class MainsTestSeriesAdapter extends RecyclerView.Adapter<MainsTestSeriesAdapter.ViewHolder>{
    ArrayList<MainsTestSeries> mainsTestSeriesList;
    Context context;
    MainsTestSeriesFragment mainsTestSeriesFragment;
    /**
     * The fragment reference is only stored; context supplies string resources and preferences,
     * and is used to start the activities.
     */
    public MainsTestSeriesAdapter(MainsTestSeriesFragment mainsTestSeriesFragment, Context context){
        this.mainsTestSeriesFragment = mainsTestSeriesFragment;
        this.context = context;
    }

    /**
     * Stores the given list and rebinds every visible row; in this adapter this is the only call
     * that notifies RecyclerView of data changes.
     */
    public void setMainsTestSeriesList(ArrayList<MainsTestSeries> mainsTestSeriesList) {
        this.mainsTestSeriesList = mainsTestSeriesList;
        notifyDataSetChanged();
    }

    @Override
    public MainsTestSeriesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout parameters but not attached, because RecyclerView
        // attaches rows itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mains_test_series, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder,final int position) {
        // position indexes the list passed to setMainsTestSeriesList, and getItemCount keeps it
        // within that list's size.
        final MainsTestSeries mainsTestSeries = mainsTestSeriesList.get(position);

        // Read again on each bind, so a change to the stored student type shows at the next
        // rebind; the buy listener below captures this same value.
        Boolean isInternalStudent = SharedPreferenceManager.getInstance(context).isInternalStudent();
        holder.tvMainsTestSeriesName.setText(mainsTestSeries.getName());

        holder.txtOpenTest.setText(context.getResources().getString(R.string.see_details));
        holder.txtBuyTest.setText(context.getResources().getString(R.string.buy_test));
        holder.takeTestText.setText(context.getResources().getString(R.string.take_test));

        if (isInternalStudent) {
            // Any exception raised while choosing the internal-student layout is caught and
            // ignored, leaving the row's views as they were.
            try {
                // A purchased series hides all pricing and the buy card and offers only the
                // take-test card.
                if (mainsTestSeries.getHasPurchased()) {
                    holder.buyTestLayoutCard.setVisibility(View.GONE);
                    holder.takeTestCard.setVisibility(View.VISIBLE);
                    holder.testDetailLayout.setVisibility(View.GONE);
                    holder.llPricing.setVisibility(View.GONE);
                } else {
                    Log.d("Test Series", "text " + position + "=" + holder.txtBuyTest.getText().toString());
                    // Prices are compared after rounding to whole units, so an actual price of
                    // 499.6 and an internal price of 500.2 both become 500 and count as equal.
                    if (Math.round(mainsTestSeries.getActualPrice()) == Math.round(mainsTestSeries.getPriceForInternal())) {
                        //if actual price and discount etc are same
                        if (Math.round(mainsTestSeries.getPriceForInternal()) == 0) {
                            holder.takeTestCard.setVisibility(View.VISIBLE);
                            holder.testDetailLayout.setVisibility(View.GONE);
                            holder.llPricing.setVisibility(View.GONE);
                        } else {
                            holder.testDetailLayout.setVisibility(View.VISIBLE);
                            holder.llPricing.setVisibility(View.VISIBLE);
                            holder.buyTestLayoutCard.setVisibility(View.VISIBLE);
                            holder.takeTestCard.setVisibility(View.GONE);
                            // Shows the internal price with a rupee sign. The actual price text is
                            // still filled in, but it stays hidden because it matches the
                            // displayed price.
                            holder.coursePrice.setText("\u20B9" + Math.round(mainsTestSeries.getPriceForInternal()));
                            holder.courseActualPrice.setVisibility(View.GONE);
                            holder.courseActualPrice.setText(Helper.getPrice("", Math.round(mainsTestSeries.getActualPrice())));
                        }
                    } else {
                        //discounted price differs from the actual price
                        holder.testDetailLayout.setVisibility(View.VISIBLE);
                        holder.buyTestLayoutCard.setVisibility(View.VISIBLE);
                        holder.llPricing.setVisibility(View.VISIBLE);
                        holder.takeTestCard.setVisibility(View.GONE);
                        holder.coursePrice.setText("\u20B9" + Math.round(mainsTestSeries.getPriceForInternal()));
                        // Here both prices show: for example, an internal price of 400 beside a
                        // struck-through actual price of 600, with the strike set in the
                        // ViewHolder constructor.
                        holder.courseActualPrice.setVisibility(View.VISIBLE);
                        holder.courseActualPrice.setText(Helper.getPrice("", Math.round(mainsTestSeries.getActualPrice())));
                    }

                }
            } catch (Exception e) {}
        } else {
            // External students go through the same three cases as internal students, but priced
            // by getPriceForExternal.
            if (mainsTestSeries.getHasPurchased()) {
                holder.buyTestLayoutCard.setVisibility(View.GONE);
                holder.takeTestCard.setVisibility(View.VISIBLE);
                holder.testDetailLayout.setVisibility(View.GONE);
                holder.llPricing.setVisibility(View.GONE);
            } else {
                Log.d("Test Series", "text " + position + "=" + holder.txtBuyTest.getText().toString());
                if (Math.round(mainsTestSeries.getActualPrice()) == Math.round(mainsTestSeries.getPriceForExternal())) {
                    //if actual price and discount etc are same
                    if (Math.round(mainsTestSeries.getPriceForExternal()) == 0) {
                        holder.takeTestCard.setVisibility(View.VISIBLE);
                        holder.testDetailLayout.setVisibility(View.GONE);
                        holder.llPricing.setVisibility(View.GONE);
                    } else {
                        holder.buyTestLayoutCard.setVisibility(View.VISIBLE);
                        holder.testDetailLayout.setVisibility(View.VISIBLE);
                        holder.llPricing.setVisibility(View.VISIBLE);
                        holder.takeTestCard.setVisibility(View.GONE);
                        holder.coursePrice.setText("\u20B9" + Math.round(mainsTestSeries.getPriceForExternal()));
                        holder.courseActualPrice.setVisibility(View.GONE);
                        holder.courseActualPrice.setText(Helper.getPrice("", Math.round(mainsTestSeries.getActualPrice())));
                    }
                }else {
                    //discounted price differs from the actual price
                    holder.testDetailLayout.setVisibility(View.VISIBLE);
                    holder.buyTestLayoutCard.setVisibility(View.VISIBLE);
                    holder.llPricing.setVisibility(View.VISIBLE);
                    holder.takeTestCard.setVisibility(View.GONE);
                    holder.coursePrice.setText("\u20B9" + Math.round(mainsTestSeries.getPriceForExternal()));
                    holder.courseActualPrice.setVisibility(View.VISIBLE);
                    holder.courseActualPrice.setText(Helper.getPrice("", Math.round(mainsTestSeries.getActualPrice())));
                }

            }
        }


        // Without an expiry date the range is open-ended: the formatted start date followed by "to
        // Onwards".
        if(mainsTestSeries.getExpiryDate()!=null) {
            holder.tvTestDate.setText(Helper.getFormattedDateByShortMonthName(mainsTestSeries.getStartDate())
                    + " - " + Helper.getFormattedDateByShortMonthName(mainsTestSeries.getExpiryDate()));
        }else{
            holder.tvTestDate.setText(Helper.getFormattedDateByShortMonthName(mainsTestSeries.getStartDate())
                    + " to Onwards");
        }
        // One listener serves both the see-details and take-test cards, passing the series id and
        // name as test_series_id and title.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("PrelimsTestAdapter", "id -" + mainsTestSeries.getId());
                Intent intent = new Intent(context, MainsTestSeriesDetailActivity.class);
                intent.putExtra("test_series_id",mainsTestSeries.getId());
                intent.putExtra("title",mainsTestSeries.getName());
                context.startActivity(intent);
            }
        };

        holder.seeDetailCard.setOnClickListener(onClickListener);
        holder.takeTestCard.setOnClickListener(onClickListener);
        // Picks the price that matches the student type captured at bind time and sends the series
        // to PaymentActivity with purchase type MT; the detail adapter sends the same extra keys.
        holder.buyTestLayoutCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Double discountedPrice;
                if (isInternalStudent) {
                    discountedPrice = mainsTestSeries.getPriceForInternal();
                } else {
                    discountedPrice = mainsTestSeries.getPriceForExternal();
                }
                Intent intent = new Intent(context, PaymentActivity.class);
                // Intent.putExtra returns the same intent, so the extras are chained onto it
                // before the activity starts.
                context.startActivity(intent
                        .putExtra("purchase_type","MT")
                        .putExtra("id",mainsTestSeries.getId())
                        .putExtra("name",mainsTestSeries.getName())
                        .putExtra("actual_price", mainsTestSeries.getActualPrice())
                        .putExtra("discounted_price", discountedPrice)
                        .putExtra("test_count",mainsTestSeries.getPublishedTestCount())
                        .putExtra("validity",mainsTestSeries.getExpiryDate()));
            }
        });
        // A series counts as premium only when isSharedPublicly is explicitly false; a null value
        // leaves it non-premium.
        Boolean isPremium = false;
        if(mainsTestSeries.getIsSharedPublicly()!=null && mainsTestSeries.getIsSharedPublicly() == false){
            isPremium = true;
        }
        // The premium badge shows only for internal students; every other row hides it, so a
        // recycled holder does not keep a stale badge.
        if(isPremium && isInternalStudent){
            holder.premiumLayout.setVisibility(View.VISIBLE);
        }else{
            holder.premiumLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 until setMainsTestSeriesList has been called with a non-null list.
        if (mainsTestSeriesList != null) {
            return mainsTestSeriesList.size();
        }else{
            return 0;
        }
    }

    /**
     * Looks up the row's views once per inflated item, so later binds reuse these references.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvMainsTestSeriesName, courseActualPrice;
        public TextView coursePrice,tvTestDate;
        public LinearLayout llNotPurchased;
        public RelativeLayout buyTestLayoutCard;
        private LinearLayout takeTestCard;
        LinearLayout testDetailLayout, llPricing;
        RelativeLayout seeDetailCard;
        RelativeLayout premiumLayout;
        CustomTextView txtOpenTest, txtBuyTest, takeTestText;

        public ViewHolder(View itemView) {
            super(itemView);
            tvMainsTestSeriesName = itemView.findViewById(R.id.tvMainsTestSeriesName);
            courseActualPrice =  itemView.findViewById(R.id.courseActualPrice);
            coursePrice = itemView.findViewById(R.id.coursePrice);
            tvTestDate = itemView.findViewById(R.id.tvTestDate);
            llNotPurchased=itemView.findViewById(R.id.llNotPurchased);
            buyTestLayoutCard=itemView.findViewById(R.id.buyTestLayoutCard);
            takeTestCard=itemView.findViewById(R.id.takeTestCard);
            testDetailLayout=itemView.findViewById(R.id.testDetailLayout);
            llPricing=itemView.findViewById(R.id.llPricing);
            seeDetailCard=itemView.findViewById(R.id.seeDetailCard);
            premiumLayout = itemView.findViewById(R.id.premiumLayout);
            takeTestText = itemView.findViewById(R.id.takeTestText);

            txtBuyTest = itemView.findViewById(R.id.txtBuyTest);
            txtOpenTest = itemView.findViewById(R.id.txtOpenTest);
            // The strike-through flag is added once here, so every bind of this holder shows the
            // actual price struck through.
            courseActualPrice.setPaintFlags(courseActualPrice.getPaintFlags() |Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }
}
