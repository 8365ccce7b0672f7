/*
 * Shows a list of Offer objects as rows in a RecyclerView, each with its code and its description.
 * Tapping a row copies that offer's code to the system clipboard and confirms it with a toast. The
 * adapter reads the caller's list directly, so any change to that list reaches the screen only
 * after the owner notifies the adapter.
 */
package com.tordero.iasprep.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.model.prelims.Offer;
import com.tordero.iasprep.util.CustomTextView;

import java.util.ArrayList;

public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.ViewHolder> {
    Context context;
    /**
     * Held by reference, not copied, so adapter positions index straight into the caller's list.
     */
    ArrayList<Offer> offers;

    public OffersAdapter(Context context, ArrayList<Offer> offers){
        this.context = context;
        this.offers = offers;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_offer_code, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Declared final so the anonymous listener can capture it. A fresh listener is built on
        // every bind, so a recycled holder always copies the code of the row it currently shows.
        final Offer offer = offers.get(position);
        holder.txtCode.setText(offer.getCode());
        holder.txtCodeDescription.setText(offer.getDescription());

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyCode(offer);
            }
        };

        // The copy card and the whole code row share one listener, so tapping either one does the
        // same copy.
        holder.cardCopyCode.setOnClickListener(onClickListener);
        holder.codeLayout.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout codeLayout;
        CustomTextView txtCode, txtCodeDescription;
        CardView cardCopyCode;

        public ViewHolder(View itemView) {
            super(itemView);
            codeLayout = (RelativeLayout)itemView.findViewById(R.id.codeLayout);
            txtCode = (CustomTextView)itemView.findViewById(R.id.txtCode);
            txtCodeDescription = (CustomTextView)itemView.findViewById(R.id.txtCodeDescription);
            cardCopyCode = (CardView)itemView.findViewById(R.id.cardCopyCode);
        }
    }

    /**
     * Replaces whatever the clipboard held with the code as plain text under the label "code". It
     * then shows a long toast; for example, code "SAVE10" gives "SAVE10 copied!".
     */
    public void copyCode(Offer offer){
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("code", offer.getCode());
        clipboardManager.setPrimaryClip(clipData);

        Toast.makeText(context, offer.getCode() + " copied!", Toast.LENGTH_LONG).show();
    }
}
