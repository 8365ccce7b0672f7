/*
 * Shows a full-screen, swipeable image gallery in a dialog, fed either by a caller-supplied list
 * of Uris or by the gallery image list held in SharedPreferenceManager. The caller configures it
 * through the setters before the dialog is shown, because onCreateView reads isUri, imageUris and
 * startPosition once to build the adapter and pick the first page. The support action bar is
 * hidden while the gallery is open and shown again on dismiss. Rotate turns the current page's
 * view in quarter turns, and delete hands the current index to the registered ImageRemoveListener
 * and closes the dialog.
 */
package com.tordero.iasprep.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.tordero.iasprep.R;
import com.tordero.iasprep.adapter.mainsquestions.GalleryImageAdapter;
import com.tordero.iasprep.adapter.mainsquestions.GalleryImageUriAdapter;
import com.tordero.iasprep.interfaces.ImageRemoveListener;
import com.tordero.iasprep.model.mainsquestions.AnswerImagesAndIcon;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.HackyViewPager;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class ImageGalleryFragment extends DialogFragment {

    private static final String TAG = ImageGalleryFragment.class.getSimpleName();
    public View galleryLayout;
    HackyViewPager vpImageGallery;
    CustomTextView txtCounter;
    List<AnswerImagesAndIcon> images;
    RelativeLayout backLayout, deleteLayout, rotateLayout;
    GalleryImageAdapter galleryImageAdapter;
    GalleryImageUriAdapter galleryImageUriAdapter;
    Context context;
    /**
     * Page to open on; applied only when it is nonzero and a valid adapter index.
     */
    int startPosition = 0;
    /**
     * True selects the Uri adapter and shows the delete button; false loads the stored image list
     * instead.
     */
    Boolean isUri = false;
    /**
     * Used only in Uri mode; it is written to and read back from the saved instance state.
     */
    ArrayList<Uri> imageUris;
    ImageRemoveListener imageRemoveListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the dialog's content is set, so this runs
        // before the layout is inflated and returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();

        // Inflating through a clone of the inflater themed with AppTheme gives the layout the app
        // theme, while the dialog window itself keeps the device theme set in onCreate.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme);
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
        galleryLayout = localInflater.inflate(R.layout.fragment_gallery, container, false);
        context = getContext();
        vpImageGallery = galleryLayout.findViewById(R.id.vpImageGallery);
        txtCounter = galleryLayout.findViewById(R.id.txtCounter);
        backLayout = galleryLayout.findViewById(R.id.backLayout);
        deleteLayout = galleryLayout.findViewById(R.id.deleteLayout);
        rotateLayout = galleryLayout.findViewById(R.id.rotateLayout);

        if (isUri) {
            galleryImageUriAdapter = new GalleryImageUriAdapter(ImageGalleryFragment.this, imageUris);
            vpImageGallery.setAdapter(galleryImageUriAdapter);
            deleteLayout.setVisibility(View.VISIBLE);
        } else {
            // Non-Uri mode always reloads the list from preferences, so the list itself is not
            // saved in onSaveInstanceState.
            images = SharedPreferenceManager.getInstance(context).getGalleryImagesList();
            galleryImageAdapter = new GalleryImageAdapter(ImageGalleryFragment.this, images);
            vpImageGallery.setAdapter(galleryImageAdapter);
        }

        // Out-of-range values are ignored: with 3 images and startPosition 4, 4 <= 2 fails and the
        // pager stays on page 0.
        if (startPosition != 0)
            if (startPosition <= vpImageGallery.getAdapter().getCount() - 1)
                vpImageGallery.setCurrentItem(startPosition);

        vpImageGallery.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The counter changes only while pages scroll; position is the page at the left
                // edge, so position 2 of 5 images shows "3/5".
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                if (isUri)
                    txtCounter.setText(position + 1 + "/" + imageUris.size());
                else
                    txtCounter.setText(position + 1 + "/" + images.size());
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the index goes to the listener; the listener owns the removal, and the
                // dialog closes right after so the old list is not left showing.
                Integer currentPosition = vpImageGallery.getCurrentItem();
                if (imageRemoveListener != null) {
                    imageRemoveListener.onImageRemove(currentPosition);
                }
                dismiss();
            }
        });

        rotateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer currentPosition = vpImageGallery.getCurrentItem();
                // Finds the current page's view by the tag "IMG" plus its index; if no view
                // carries that tag, nothing rotates.
                View rotateImage = vpImageGallery.findViewWithTag("IMG" + currentPosition);
                if (rotateImage != null) {
                    float currentRotation = rotateImage.getRotation();
                    // Rotation cycles 0, 90, 180, 270 and then back to 0 instead of growing past
                    // 270.
                    if (currentRotation == 270)
                        currentRotation = 0;
                    else
                        currentRotation = currentRotation + 90;

                    rotateImage.setRotation(currentRotation);
                }
            }
        });

        return galleryLayout;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the full-screen device default theme for the dialog window.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault);
        // Restores the mode, the Uris and the page after recreation; the remove listener is not
        // saved, so it stays null unless set again.
        if (savedInstanceState != null) {
            isUri = savedInstanceState.getBoolean("isUri", false);
            imageUris = savedInstanceState.getParcelableArrayList("imageUris");
            startPosition = savedInstanceState.getInt("startPosition", 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isUri", Boolean.TRUE.equals(isUri));
        outState.putParcelableArrayList("imageUris", imageUris);
        // Saves the page being viewed if the pager exists, so the gallery reopens on it; otherwise
        // keeps the requested start page.
        outState.putInt("startPosition", vpImageGallery != null ? vpImageGallery.getCurrentItem() : startPosition);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Undoes the hide done in onCreateView.
        super.onDismiss(dialog);
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
    }

    /**
     * Setters take effect only if called before onCreateView runs.
     */
    public void setStartPosition(int position) {
        startPosition = position;
    }

    public void setUri(Boolean isUri) {
        this.isUri = isUri;
    }

    public void setImageUris(ArrayList<Uri> imageUris) {
        this.imageUris = imageUris;
    }

    public void setImageRemoveListener(ImageRemoveListener imageRemoveListener) {
        this.imageRemoveListener = imageRemoveListener;
    }
}
