/*
 * Gives the app's fragments shared helpers, most of which forward to the host activity cast to
 * BaseActivity, so a subclass must be attached to a BaseActivity when it calls them. It also owns
 * a progress bar created in onCreate and reads an optional "article_api_path" argument.
 */
package com.tordero.iasprep.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;

import androidx.fragment.app.Fragment;

import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.util.CustomProgressBar;

import okhttp3.OkHttpClient;

public class BaseFragment extends Fragment {
    /**
     * Created in onCreate, so showProgressBar and hideProgressBar rely on onCreate having run.
     */
    private CustomProgressBar customProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customProgressBar = new CustomProgressBar(getActivity());
    }

    /**
     * Returns false when the fragment is detached; otherwise it reports the activity's running
     * flag.
     */
    protected Boolean isFragmentRunning(){
        if((BaseActivity) getActivity()!=null)
            return ((BaseActivity) getActivity()).getActivityRunning();
        return false;
    }

    public String getLanguage() {
        return ((BaseActivity) getActivity()).getLanguage();
    }

    protected MaterialSearchView searchView() {
        return ((BaseActivity) getActivity()).searchView();
    }

    protected void showToast(Boolean isPositive, String message) {
        ((BaseActivity) getActivity()).showToast(isPositive, message);
    }

    protected OkHttpClient getRESTClient() {
        return ((BaseActivity) getActivity()).getRESTClient();
    }

    protected void showProgressBar() {
        customProgressBar.show();
    }

    protected void hideProgressBar() {
        ((BaseActivity) getActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                customProgressBar.cancel();
            }
        });
    }

    protected int getHeightforSwipeLayout() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Integer division gives one ninth of the display height in pixels: a 1920 px tall screen
        // yields 213.
        return size.y / 9;
    }

    public String loadJSON(String assetName) {
        return ((BaseActivity) getActivity()).loadJSON(assetName);
    }

    public void setIntentFlag(Intent intent) {
        ((BaseActivity) getActivity()).setIntentFlag(intent);
    }

    public Context setLocaleBasedOnPref() {
        return ((BaseActivity) getActivity()).setLocaleBasedOnPref();
    }

    /**
     * To get whether API is needed to be overriden for article.
     *
     * @return API path from bundle, else null.
     */
    protected String getApiPathForArticle() {
        if (getArguments() != null && getArguments().containsKey("article_api_path")) {
            return getArguments().getString("article_api_path");
        }
        return null;
    }
}
