/*
 * Pages through a list of image Uris at full screen, one zoomable PhotoView per page, each loaded
 * with Glide. It follows the same inflate, tag, add and remove steps as the URL-based gallery
 * pager. It also shows the progress bar explicitly on each new page and reports every page as
 * changed, so the pager rebuilds its pages whenever the data set is reported changed.
 */
package com.tordero.iasprep.adapter.mainsquestions;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.tordero.iasprep.R;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class GalleryImageUriAdapter extends PagerAdapter
{

    public GalleryImageUriAdapter(DialogFragment dialogFragment, ArrayList<Uri> images)
    {
        this.dialogFragment = dialogFragment;
        // The list is held by reference, so changes the caller makes to it show after
        // notifyDataSetChanged.
        this.images = images;
    }

    private DialogFragment dialogFragment;
    private LayoutInflater inflater;
    private ArrayList<Uri> images;

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        // The fragment must be attached, since the inflater comes from its activity.
        inflater = (LayoutInflater) dialogFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image, container,false);


        viewLayout.setTag("IMG"+position);
        PhotoView imgDisplay = (PhotoView) viewLayout.findViewById(R.id.imgDisplay);
        final ProgressBar pbImageLoad = viewLayout.findViewById(R.id.pbImageLoad);
        // The progress bar is shown on each new page and hidden only in onResourceReady, so a
        // failed load leaves it visible.
        pbImageLoad.setVisibility(View.VISIBLE);

        Glide.with(dialogFragment.getContext())
                .load(images.get(position))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) { return false; }
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        pbImageLoad.setVisibility(View.GONE);
                        return false; } })
                .into(imgDisplay);

        ViewPager vp = (ViewPager) container;
        vp.addView(viewLayout);
        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewPager vp = (ViewPager) container;
        RelativeLayout relativeLayout = (RelativeLayout) object;
        vp.removeView(relativeLayout);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
