/*
 * Shows a list of legend entries in a RecyclerView, each as a colored icon and a name. The adapter
 * stores a reference to the caller's list and reads it on every bind and count, so changes to that
 * list appear only after the adapter is notified.
 */
package com.tordero.iasprep.adapter.prelims;

import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.model.prelimstest.PrelimsLegendModel;

import java.util.List;

public class PrelimsLegendAdapter
        extends RecyclerView.Adapter<PrelimsLegendAdapter.ViewHolder> {

    public List<PrelimsLegendModel> prelimsLegendModels;

    public PrelimsLegendAdapter(List<PrelimsLegendModel> prelimsLegendModels) {
        this.prelimsLegendModels = prelimsLegendModels;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_legend, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PrelimsLegendModel model = prelimsLegendModels.get(position);
        // The model's icon value is inserted into the icon_format string resource and the result
        // is parsed as HTML, so that resource decides how the icon text renders.
        Spanned iconspan = Html.fromHtml(holder.tvicon.getContext()
                .getString(R.string.icon_format,model.getIcon()));
        // The model's color must be a string Color.parseColor accepts, such as "#RRGGBB"; any
        // other value throws IllegalArgumentException and the bind fails.
        holder.tvicon.setTextColor(Color.parseColor(model.getColor()));
        holder.tvicon.setText(iconspan);
        holder.tvname.setText(model.getName());

    }


    @Override
    public int getItemCount() {
        return prelimsLegendModels.size();
    }


    public class ViewHolder
            extends RecyclerView.ViewHolder {
        public TextView tvicon;
        public TextView tvname;

        public ViewHolder(View view) {
            super(view);

            // Both ids must exist in item_legend, or these fields stay null and the first bind
            // throws.
            tvicon = view.findViewById(R.id.tvlegendicon);
            tvname = view.findViewById(R.id.tvlegendname);
        }


    }


}
