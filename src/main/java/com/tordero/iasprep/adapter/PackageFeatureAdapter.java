/*
 * Lists TestSeriesList entries, one row each, labelled with the series name and its published test
 * count. The rows are display only: this adapter sets no click handling.
 */
package com.tordero.iasprep.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.model.packages.TestSeriesList;
import com.tordero.iasprep.util.CustomTextView;

import java.util.List;

public class PackageFeatureAdapter extends RecyclerView.Adapter<PackageFeatureAdapter.ViewHolder>{
    private static final String TAG = PackageFeatureAdapter.class.getSimpleName();
    /**
     * Read directly by position on every bind; the size of this list is the row count.
     */
    private List<TestSeriesList> features;
    private Context context;
    String endGradientColor;

    public PackageFeatureAdapter(Context context, List<TestSeriesList> features){
        this.context = context;
        this.features = features;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_feature_package, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TestSeriesList feature = features.get(position);
        // Joins the name and the count into one label; for example, name "Polity" with count 12
        // gives "Polity (12 Tests)".
        holder.packageFeatureText.setText(feature.getName() + " (" + feature.getPublishedTestCount() + " Tests)");
    }

    @Override
    public int getItemCount() {
        return features.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        CustomTextView packageFeatureText;
        RelativeLayout numOfTest;
        public ViewHolder(View itemView) {
            super(itemView);
            // No cast is needed here because the generic findViewById infers the field's
            // CustomTextView type.
            packageFeatureText = itemView.findViewById(R.id.testName);
            numOfTest = (RelativeLayout) itemView.findViewById(R.id.numOfTest);
        }
    }
}
