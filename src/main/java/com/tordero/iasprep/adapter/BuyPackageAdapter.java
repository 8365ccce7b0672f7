/*
 * Renders purchasable packages as cards. Each card pairs a Packages entry with the Offer at the
 * same position to decide the displayed price, and nests a PackageFeatureAdapter that lists the
 * package's test series. Tapping a card's buy-now area starts a new PaymentActivity with the
 * package's id, title, prices, test count and a discount code as extras. The sellingPrice field is
 * shared by all cards and rewritten on each bind.
 */
package com.tordero.iasprep.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.PaymentActivity;
import com.tordero.iasprep.interfaces.BuyPackageListener;
import com.tordero.iasprep.model.prelims.Offer;
import com.tordero.iasprep.model.prelims.Packages;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;

import java.util.ArrayList;

/**
 * Shows one buy card per package. packageOfferList is read at the same position as packagesList,
 * so it must hold at least as many entries.
 */
public class BuyPackageAdapter extends RecyclerView.Adapter<BuyPackageAdapter.ViewHolder> {

    private static final String TAG = BuyPackageAdapter.class.getSimpleName();
    /**
     * Host activity, used as the context for the nested list and for intents, and read for its
     * testPrice field.
     */
    private PaymentActivity paymentActivity;

    private ArrayList<Packages> packagesList;
    private GradientDrawable gd;
    private String startGradientColor, endGradientColor;
    BuyPackageListener buyPackageListener;
    /**
     * Sent as the discount_code extra; this class initialises it to null and never assigns it.
     */
    String code = null;
    /**
     * Holds the price computed for the card currently being bound; every bind overwrites it, so
     * only the text already placed in offerPrice belongs to a given card.
     */
    double sellingPrice;
    ArrayList<Offer> packageOfferList;
    Boolean isOffer;

    public BuyPackageAdapter(PaymentActivity paymentActivity, ArrayList<Packages> packagesList, BuyPackageListener buyPackageListener, ArrayList<Offer> packageOfferList, Boolean isOffer) {
        this.paymentActivity = paymentActivity;
        this.packagesList = packagesList;
        this.buyPackageListener = buyPackageListener;
        this.packageOfferList = packageOfferList;
        this.isOffer = isOffer;
    }

    @NonNull
    @Override
    public BuyPackageAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.buy_package_card, parent, false);
        return new BuyPackageAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final BuyPackageAdapter.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        try {
            final Packages packages = packagesList.get(position);
            final Offer offer = packageOfferList.get(position);
            double testPrice;
            // Applies bold on top of the title's current typeface at every bind, so recycled
            // holders stay bold.
            holder.packageTitle.setTypeface(holder.packageTitle.getTypeface(), Typeface.BOLD);
            // When the offer applies, the discount is a percentage of the selling price and the
            // result is floored. For example, a price of 999 with a discount of 20 gives 199.8
            // off, and floor(799.2) = 799.0, shown as "799.0" with no currency prefix.
            if (offer.getOffer()) {
                double percentage =  (packages.getSellingPrice() * offer.getDiscount()) / 100;
                sellingPrice = Math.floor(packages.getSellingPrice() - percentage);
                testPrice = paymentActivity.testPrice;
                holder.savingAmount.setText("Buy Package and Save Money!");
                holder.packageTitle.setText(packages.getTitle());
                // Rounds the list price to a whole number before Helper formats it; for example,
                // 1499.5 becomes 1500.
                long actualAmount = Math.round(packages.getActualPrice().doubleValue());
                holder.packagePrice.setText(Helper.getPackagePrice("",actualAmount));
                holder.offerPrice.setText("" + sellingPrice);
                holder.packageValidityText.setText("Valid for " + packages.getValidTillInMonths() + " Months");
            } else {
                // Without an offer, the package's own selling price is shown unchanged, with a
                // currency symbol in front.
                sellingPrice = packages.getSellingPrice();
                testPrice = packages.getSellingPrice();
                testPrice = paymentActivity.testPrice;
                holder.savingAmount.setText("Buy Package and Save Money!");
                holder.packageTitle.setText(packages.getTitle());
                long actualAmount = Math.round(packages.getActualPrice().doubleValue());
                holder.packagePrice.setText(Helper.getPackagePrice("",actualAmount));
                holder.offerPrice.setText("\u20B9 " + sellingPrice);
                holder.packageValidityText.setText("Valid for " + packages.getValidTillInMonths() + " Months");

            }

            // A new feature adapter is built on every bind, so a recycled holder shows only the
            // current package's test series.
            PackageFeatureAdapter packageFeatureAdapter = new PackageFeatureAdapter(this.paymentActivity, packages.getTestSeriesList());
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.paymentActivity, RecyclerView.VERTICAL, false);
            holder.rvPackageFeatures.setLayoutManager(linearLayoutManager);
            // Disabling nested scrolling makes the inner list scroll along with the outer package
            // list instead of on its own.
            holder.rvPackageFeatures.setHasFixedSize(true);
            holder.rvPackageFeatures.setNestedScrollingEnabled(false);
            holder.rvPackageFeatures.setAdapter(packageFeatureAdapter);

            View.OnClickListener buyNowClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens another PaymentActivity on top of the current one with purchase_type
                    // "pk". The discounted_price extra is the package's own selling price, not the
                    // offer-reduced value shown on the card.
                    final Intent intent = new Intent(paymentActivity, PaymentActivity.class);
                    paymentActivity.startActivity(
                            intent.putExtra("purchase_type", "pk")
                                    .putExtra("id", packages.getId())
                                    .putExtra("name", packages.getTitle())
                                    .putExtra("actual_price", packages.getActualPrice())
                                    .putExtra("discounted_price", packages.getSellingPrice())
                                    .putExtra("test_count", packages.getTestSeriesCount())
                                    .putExtra("discount_code", code)
                    );
                }
            };

            // Click Listeners
            holder.packageBuyNowLayout.setOnClickListener(buyNowClickListener);

        } catch (Exception e) {

        }

    }

    @Override
    public int getItemCount() {
        // The card count comes from packagesList alone, so the offers list must keep pace with it.
        return packagesList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder  {

        LinearLayout packageHeader;
        CustomTextView packageTitle;
        CustomTextView packagePrice;
        CustomTextView packageValidityText;
        RecyclerView rvExamsCovered, rvPackageFeatures;
        RelativeLayout packageBuyNowLayout;
        RelativeLayout packageCardLayout;
        CustomTextView examsCoveredText, whatYouGetHeader;
        TextView savingAmount;
        TextView testSeriesName;
        CustomTextView offerPrice;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            packageHeader = itemView.findViewById(R.id.packageHeader);
            packageTitle = itemView.findViewById(R.id.packageTitle);
            packagePrice = itemView.findViewById(R.id.packagePrice);
            packageValidityText = itemView.findViewById(R.id.packageValidityText);
            rvExamsCovered = itemView.findViewById(R.id.rvExamsCovered);
            rvPackageFeatures = itemView.findViewById(R.id.rvPackageFeatures);
            packageBuyNowLayout = itemView.findViewById(R.id.packageBuyNowLayout);
            packageCardLayout = itemView.findViewById(R.id.packageCardLayout);
            examsCoveredText = itemView.findViewById(R.id.examsCoveredText);
            whatYouGetHeader = itemView.findViewById(R.id.whatYouGetHeader);
            savingAmount = itemView.findViewById(R.id.savingAmount);
            testSeriesName = itemView.findViewById(R.id.testSeriesName);
            offerPrice = itemView.findViewById(R.id.offerPrice);


        }

    }

}
