/*
 * Shows offers in the same row layout as the clipboard offer list. The action label is set to
 * APPLY, and a tap hands the offer's code to a caller-supplied ApplyOfferListener instead of
 * copying it. The adapter does no checking of its own: what applying means is left to the
 * listener.
 */
package com.tordero.iasprep.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.interfaces.ApplyOfferListener;
import com.tordero.iasprep.model.prelims.Offer;
import com.tordero.iasprep.util.CustomTextView;

import java.util.ArrayList;

public class PaymentOffersAdapter extends RecyclerView.Adapter<PaymentOffersAdapter.ViewHolder>{
    Context context;
    ArrayList<Offer> offers;
    /**
     * Called directly on every tap with no null check, so the caller must pass a non-null
     * listener.
     */
    ApplyOfferListener applyOfferListener;

    public PaymentOffersAdapter(Context context, ArrayList<Offer> offers, ApplyOfferListener applyOfferListener){
        this.context = context;
        this.offers = offers;
        this.applyOfferListener = applyOfferListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_offer_code, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Offer offer = offers.get(position);
        holder.txtCode.setText(offer.getCode());
        holder.txtCodeDescription.setText(offer.getDescription());
        // The shared layout carries its own label, so the text is overwritten on each bind to read
        // APPLY.
        holder.txtCopy.setText("APPLY");

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the code string reaches the listener, not the Offer object.
                applyOfferListener.onOfferApply(offer.getCode());
            }
        };

        // The card and the surrounding row share one listener, so either tap applies the same
        // code.
        holder.cardCopyCode.setOnClickListener(onClickListener);
        holder.codeLayout.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout codeLayout;
        CustomTextView txtCode, txtCodeDescription, txtCopy;
        CardView cardCopyCode;

        public ViewHolder(View itemView) {
            super(itemView);
            codeLayout = (RelativeLayout)itemView.findViewById(R.id.codeLayout);
            txtCode = (CustomTextView)itemView.findViewById(R.id.txtCode);
            txtCodeDescription = (CustomTextView)itemView.findViewById(R.id.txtCodeDescription);
            cardCopyCode = (CardView)itemView.findViewById(R.id.cardCopyCode);
            txtCopy = (CustomTextView)itemView.findViewById(R.id.txtCopy);
        }
    }
}
