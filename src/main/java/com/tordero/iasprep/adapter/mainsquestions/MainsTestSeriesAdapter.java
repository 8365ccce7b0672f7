/*
 * RecyclerView adapter over a list of MainsTestSeries that inflates one test-series row per item.
 * Each row's holder caches a logo image, a name label and a buy card.
 */
package com.tordero.iasprep.adapter.mainsquestions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.model.mainsquestions.MainsTestSeries;
import com.tordero.iasprep.util.CustomTextView;

import java.util.ArrayList;

public class MainsTestSeriesAdapter extends RecyclerView.Adapter<MainsTestSeriesAdapter.TestSeriesHolder> {

    /**
     * Held by reference. Its size is the item count, so it must be non-null.
     */
    ArrayList<MainsTestSeries> mainsTestSeriesList;
    Context context;

    public MainsTestSeriesAdapter(Context context, ArrayList<MainsTestSeries> mainsTestSeriesList) {
        this.context = context;
        this.mainsTestSeriesList = mainsTestSeriesList;
    }

    @NonNull
    @Override
    public MainsTestSeriesAdapter.TestSeriesHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The parent is passed with attachToRoot false, so the row gets the RecyclerView's layout
        // params without being attached early.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_mains_tests, parent, false);

        return new TestSeriesHolder(view);
    }

    @Override
    public int getItemCount() {
        return mainsTestSeriesList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MainsTestSeriesAdapter.TestSeriesHolder holder, int position) {

    }

    /**
     * Looks up the logo, name and buy card once per inflated row, so binding does not repeat
     * findViewById.
     */
    public class TestSeriesHolder extends RecyclerView.ViewHolder {

        ImageView testSeriesLogo;
        CustomTextView testSeriesName;
        CardView buyTestSeriesCard;

        public TestSeriesHolder(@NonNull View itemView) {
            super(itemView);

            testSeriesLogo = itemView.findViewById(R.id.testSeriesLogo);
            testSeriesName = itemView.findViewById(R.id.testSeriesName);
            buyTestSeriesCard = itemView.findViewById(R.id.buyTestSeriesCard);
        }
    }
}
