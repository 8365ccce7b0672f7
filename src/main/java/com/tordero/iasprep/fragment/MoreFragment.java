/*
 * Shows a bottom sheet with a vertical list of more items through MoreAdapter. It passes the host
 * activity as the click listener when the host implements MoreItemClickListener, along with a
 * context localized from the saved user language. When the sheet is detached or its view is
 * destroyed, it resets HomeActivity's bottom navigation selection to the current pager position.
 */
package com.tordero.iasprep.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.HomeActivity;
import com.tordero.iasprep.adapter.MoreAdapter;
import com.tordero.iasprep.interfaces.MoreItemClickListener;
import com.tordero.iasprep.model.user.UserInfo;
import com.tordero.iasprep.util.LocaleHelper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

public class MoreFragment extends BottomSheetDialogFragment {

    RecyclerView rvMore;
    MoreAdapter moreAdapter;
    /**
     * Stays null if the host does not implement MoreItemClickListener, and the adapter then
     * receives null.
     */
    private MoreItemClickListener moreItemClickListener;
    private HomeActivity homeActivity;
    Context languageContext;

    public MoreFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        // Must come before setupMore, because the adapter is built with languageContext.
        languageContext = setLocaleBasedOnPref();

        setupMore(view);
        return view;
    }

    private void setupMore(View view){
        rvMore = (RecyclerView) view.findViewById(R.id.rvMore);
        rvMore.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        moreAdapter = new MoreAdapter(getContext(), moreItemClickListener, languageContext);
        rvMore.setAdapter(moreAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MoreItemClickListener){
            moreItemClickListener = (MoreItemClickListener) context;
        }
        // The host must be HomeActivity; any other host makes this cast throw.
        homeActivity = (HomeActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Restores the bottom navigation selection to the visible page after the sheet closes.
        homeActivity.setBottomNavigationSelectedItem(homeActivity.getCurrentPagerPosition());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        homeActivity.setBottomNavigationSelectedItem(homeActivity.getCurrentPagerPosition());
    }

    /**
     * Maps the saved language "H" to locale "hi" and "E" to "en". Any other value, or an exception
     * such as missing saved user info, falls back to the activity itself.
     */
    public Context setLocaleBasedOnPref(){
        Context context = null;
        try {
            UserInfo userInfo = SharedPreferenceManager.getInstance(getActivity()).getSavedUserInfo();
            if (userInfo.getPersonalInfo().getLanguage().equals("H")) {
                context = LocaleHelper.setLocale(getActivity(), "hi");
            } else if (userInfo.getPersonalInfo().getLanguage().equals("E")) {
                context = LocaleHelper.setLocale(getActivity(), "en");
            }
        } catch (Exception e){
            Log.e("ERROR MESSAGE", "" + e);
            e.printStackTrace();
        }
        if (context != null){
            return context;
        }
        return getActivity();
    }
}
