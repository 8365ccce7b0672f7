/*
 * Binds each purchasable package to a card showing its title, rounded list price, selling price
 * and a nested vertical list of its test series, and opens PaymentActivity with that package's
 * details when the buy area is tapped. packageLists sets the item count, while packageOffers is
 * read at the same position, so the offer list must hold at least as many entries. Rows whose
 * offer reports a purchase are hidden and shrunk to zero size. The discount code sent to payment
 * is kept in an adapter-wide field that binding fills and the click handler reads later.
 */
package com.tordero.iasprep.adapter.packages;

import android.content.Context;
import android.content.Intent;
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
import com.tordero.iasprep.adapter.PackageFeatureAdapter;
import com.tordero.iasprep.model.packages.PackageList;
import com.tordero.iasprep.model.packages.PackageOffer;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;

import java.util.ArrayList;

public class PackageAdapter extends RecyclerView.Adapter<PackageAdapter.ViewHolder> {
    /**
     * Overwritten on every bind and used here only to build the displayed offer price of the row
     * being bound.
     */
    double sellingPrice;
    ArrayList<PackageList> packageLists;
    ArrayList<PackageOffer> packageOffers;
    Context context;
    Context languageContext;
    /**
     * code and discount are shared by all rows: they are written only when a bound row's offer is
     * active and are not cleared otherwise, so their values persist from the most recent offer row
     * to bind.
     */
    String code = null;
    Double discount = null;

    public PackageAdapter(Context context, ArrayList<PackageList> packageLists, Context languageContext, ArrayList<PackageOffer> packageOffers) {
        this.context = context;
        this.packageLists = packageLists;
        this.languageContext = languageContext;
        this.packageOffers = packageOffers;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.buy_package_card, parent, false);
        return new PackageAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Both lists are read at the same index; a packageOffers list shorter than packageLists
        // throws IndexOutOfBoundsException here.
        final PackageList packages = packageLists.get(position);
        final PackageOffer offer = packageOffers.get(position);
        // Already purchased packages are collapsed out of the list
        if (offer.getHasPurchased()) {
            holder.itemView.setVisibility(View.GONE);
            // Replacing the layout params with a zero width and height makes the card take no room
            // in the list, in addition to being invisible.
            RecyclerView.LayoutParams params = new
                    RecyclerView.LayoutParams(0, 0);
            holder.itemView.setLayoutParams(params);
        }
        if (offer.getOffer()) {
            code = offer.getCode();
            discount = offer.getDiscount();
        }
        sellingPrice = packages.getSellingPrice();
        // Hidden on every bind, so a recycled card never carries a saving amount over from an
        // earlier row.
        holder.savingAmount.setVisibility(View.GONE);

        holder.packageTitle.setText(packages.getTitle());
        // The actual price is rounded to the nearest whole unit before formatting, e.g. 499.5
        // becomes 500 and 499.4 becomes 499; the selling price on the next line is not rounded, so
        // 399.0 shows as "₹ 399.0".
        holder.packagePrice.setText(Helper.getPackagePrice("", Math.round(packages.getActualPrice())));
        holder.offerPrice.setText("\u20B9 " + sellingPrice);

        // A new feature adapter and layout manager are built on every bind, replacing whatever the
        // recycled holder showed; nested scrolling is turned off so the inner list moves with the
        // outer one.
        PackageFeatureAdapter adapter = new PackageFeatureAdapter(context, packages.getTestSeriesList());
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        holder.rvPackageFeatures.setLayoutManager(layoutManager);
        holder.rvPackageFeatures.setHasFixedSize(true);
        holder.rvPackageFeatures.setNestedScrollingEnabled(false);
        holder.rvPackageFeatures.setAdapter(adapter);

        holder.packageBuyNowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PaymentActivity.class);
                // Extras carry the package id, title, both prices and test count; discount_code is
                // read from the shared field when the tap happens, not when the row was bound, and
                // is null if no offer row has bound yet.
                context.startActivity(intent.putExtra("purchase_type", "pk").putExtra("id", packages.getId()).putExtra("name", packages.getTitle()).putExtra("actual_price", packages.getActualPrice())
                        .putExtra("discounted_price", packages.getSellingPrice()).putExtra("test_count", packages.getTestSeriesCount()).putExtra("discount_code",code ));
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from packageLists alone, so hidden purchased rows still count as items.
        return packageLists.size();
    }

    /**
     * Looks up each card view once per inflated layout, so binding only has to set values on the
     * stored references.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout packageHeader;
        CustomTextView packageTitle, packagePrice, packageValidityText;
        RecyclerView rvExamsCovered, rvPackageFeatures;
        RelativeLayout packageBuyNowLayout, packageCardLayout;
        CustomTextView examsCoveredText, whatYouGetHeader, offerPrice;
        TextView savingAmount, testSeriesName;

        public ViewHolder(View itemView) {
            super(itemView);

            this.packageHeader = itemView.findViewById(R.id.packageHeader);
            this.packageTitle = itemView.findViewById(R.id.packageTitle);
            this.packagePrice = itemView.findViewById(R.id.packagePrice);
            this.packageValidityText = itemView.findViewById(R.id.packageValidityText);
            this.rvExamsCovered = itemView.findViewById(R.id.rvExamsCovered);
            this.rvPackageFeatures = itemView.findViewById(R.id.rvPackageFeatures);
            this.packageBuyNowLayout = itemView.findViewById(R.id.packageBuyNowLayout);
            this.packageCardLayout = itemView.findViewById(R.id.packageCardLayout);
            this.examsCoveredText = itemView.findViewById(R.id.examsCoveredText);
            this.whatYouGetHeader = itemView.findViewById(R.id.whatYouGetHeader);
            this.savingAmount = itemView.findViewById(R.id.savingAmount);
            this.testSeriesName = itemView.findViewById(R.id.testSeriesName);
            this.offerPrice = itemView.findViewById(R.id.offerPrice);
        }
    }
}
