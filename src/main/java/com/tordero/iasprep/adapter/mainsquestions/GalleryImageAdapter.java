/*
 * Pages through answer images at full screen, one page per item, each showing the item's image URL
 * in a zoomable PhotoView. Each page is inflated when ViewPager asks for it and tagged "IMG" plus
 * its position. Its progress bar is hidden once Glide delivers the image. The inflated view is
 * itself the page key, which is why isViewFromObject compares by identity and destroyItem removes
 * the object it is given.
 */
package com.tordero.iasprep.adapter.mainsquestions;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.tordero.iasprep.model.mainsquestions.AnswerImagesAndIcon;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class GalleryImageAdapter extends PagerAdapter
{

    public GalleryImageAdapter(DialogFragment dialogFragment, List<AnswerImagesAndIcon> images) {
        this.dialogFragment = dialogFragment;
        this.images = images;
    }


    private DialogFragment dialogFragment;
    private LayoutInflater inflater;
    private List<AnswerImagesAndIcon> images;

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
        // The inflater is fetched from the dialog's activity on every call, so pages can only be
        // built while the fragment is attached.
        inflater = (LayoutInflater) dialogFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image, container,false);


        // For position 2 the tag is "IMG2", so a page can be found later with findViewWithTag.
        viewLayout.setTag("IMG"+position);
        PhotoView imgDisplay = (PhotoView) viewLayout.findViewById(R.id.imgDisplay);
        final ProgressBar pbImageLoad = viewLayout.findViewById(R.id.pbImageLoad);

        Glide.with(dialogFragment.getContext())
                .load(images.get(position).getImageUrl())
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
        // The cast requires the root of the fullscreen layout to be a RelativeLayout.
        RelativeLayout relativeLayout = (RelativeLayout) object;
        vp.removeView(relativeLayout);
    }
}
