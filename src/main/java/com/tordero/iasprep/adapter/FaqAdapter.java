/*
 * Drives an expandable list from two lists kept side by side: groups give the question rows, and
 * children, matched by index, give the answer rows under each question.
 */
package com.tordero.iasprep.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * FAQ list: each group is one question (key "question"), and its single child is the answer (key
 * "answer", HTML). Group i's children are children.get(i). The lists are used as given, so
 * changes made to them show after notifyDataSetChanged.
 */
public class FaqAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<HashMap<String, String>> groups;
    /**
     * Must hold at least one entry per group; a group index with no entry here makes
     * getChildrenCount and getChild throw IndexOutOfBoundsException.
     */
    private ArrayList<ArrayList<HashMap<String, String>>> children;

    public FaqAdapter(Context context, ArrayList<HashMap<String, String>> groups,
                      ArrayList<ArrayList<HashMap<String, String>>> children) {
        this.context = context;
        this.groups = groups;
        this.children = children;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are only positions, and hasStableIds reports false, so the list does not rely on an
        // id keeping its row after the data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as is, and only its text is set again, so every group row
            // uses the same platform layout with text1.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        TextView text = convertView.findViewById(android.R.id.text1);
        // A group with no "question" key shows an empty row.
        text.setText(groups.get(groupPosition).get("question"));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView text = convertView.findViewById(android.R.id.text1);
        String answer = children.get(groupPosition).get(childPosition).get("answer");
        // A missing answer shows as empty text rather than being passed to Html.fromHtml.
        text.setText(answer != null ? Html.fromHtml(answer) : "");
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Answers can't be selected, so tapping an answer row does nothing.
        return false;
    }
}
