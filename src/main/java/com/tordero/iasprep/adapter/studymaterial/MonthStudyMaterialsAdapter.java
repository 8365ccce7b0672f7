/*
 * Shows one card per month of study materials, with the month name and year in bold and the
 * month's material count after a localized label. The list is held by reference and read again on
 * every bind. Tapping a card starts StudyMaterialsMonthActivity and passes that month's year and
 * month as string extras, which the activity reads to load the month.
 */
package com.tordero.iasprep.adapter.studymaterial;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.studymaterials.StudyMaterialsMonthActivity;
import com.tordero.iasprep.model.studymaterials.MonthStudyMaterials;
import com.tordero.iasprep.util.CustomTextView;

import java.util.ArrayList;

public class MonthStudyMaterialsAdapter extends RecyclerView.Adapter<MonthStudyMaterialsAdapter.MonthStudyMaterialsViewHolder> {
    private static final String TAG = MonthStudyMaterialsAdapter.class.getSimpleName();

    private Context context;
    ArrayList<MonthStudyMaterials> months;
    Context languageContext;

    public MonthStudyMaterialsAdapter(Context context, ArrayList<MonthStudyMaterials> months, Context languageContext) {
        this.context = context;
        this.months=months;
        this.languageContext=languageContext;
    }

    @Override
    public MonthStudyMaterialsAdapter.MonthStudyMaterialsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_month_current_affairs, parent, false);
        return new MonthStudyMaterialsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MonthStudyMaterialsAdapter.MonthStudyMaterialsViewHolder holder, final int position) {
        final MonthStudyMaterials monthStudyMaterials=months.get(position);
        // Views are recycled, so bold is applied again on every bind using the view's current
        // typeface, rather than once at inflation.
        holder.txtMonthLabel.setTypeface(holder.txtMonthLabel.getTypeface(), Typeface.BOLD);
        // The label is the name, a comma, a space and the year; for example, a name of "May" and a
        // year of 2020 give "May, 2020".
        holder.txtMonthLabel.setText( monthStudyMaterials.getMonthName()+", "+monthStudyMaterials.getYear());
        holder.txtMonthCurrentAffairs.setText(context.getResources().getString(R.string.total_materials)+" "+monthStudyMaterials.getStudyMaterialsCount());
        // Each bind sets a new listener that captures this position's item, so a recycled card
        // always opens the month it now shows.
        holder.cardMonthCurrentAffairs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, StudyMaterialsMonthActivity.class);
                // Both extras are sent as strings made with toString, so the receiving activity
                // must read them as strings, not numbers.
                intent.putExtra("year",monthStudyMaterials.getYear().toString());
                intent.putExtra("month",monthStudyMaterials.getMonth().toString());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty list instead of throwing.
        return months != null ? months.size() : 0;
    }

    public class MonthStudyMaterialsViewHolder extends RecyclerView.ViewHolder {
        public CardView cardMonthCurrentAffairs;
        public CustomTextView txtMonthLabel;
        public CustomTextView txtMonthCurrentAffairs;

        public MonthStudyMaterialsViewHolder(View view) {
            super(view);
            cardMonthCurrentAffairs=view.findViewById(R.id.cardMonthCurrentAffairs);
            txtMonthLabel=view.findViewById(R.id.txtMonthLabel);
            txtMonthCurrentAffairs=view.findViewById(R.id.txtMonthCurrentAffairs);
        }
    }
}
