/*
 * Supplies StateList names to an AdapterView such as a Spinner. The closed view and the dropdown
 * rows are built by one shared method. Passing 0 as the layout resource to the superclass works
 * because both view methods are overridden and inflate item_state themselves.
 */
package com.tordero.iasprep.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.model.feed.StateList;

import java.util.ArrayList;

public class StateAdapter extends ArrayAdapter<StateList> {
    private Context context;
    private ArrayList<StateList> stateLists;
    public Resources res;
    StateList currRowVal = null;
    LayoutInflater inflater;

    public StateAdapter(Context context, ArrayList<StateList> stateLists) {
        super(context, 0, stateLists);
        this.context = context;
        this.stateLists = stateLists;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return initView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return initView(position, convertView, parent);
    }

    private View initView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is; inflation happens only when none is offered.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_state, parent, false);
        }

        TextView stateNameTextView = (TextView) convertView.findViewById(R.id.stateName);
        StateList currentItem = stateLists.get(position);

        // A null entry is skipped rather than dereferenced, and the view is still returned.
        if (currentItem != null) {
            stateNameTextView.setText(currentItem.getName());
        }

        return convertView;
    }
}
