/*
 * Lists the images picked for an answer submission as thumbnails, each with a delete button and a
 * tap that opens the images in a full-screen gallery dialog. Deletion is delegated: the delete
 * button, and the gallery through the same ImageRemoveListener, report positions, and the adapter
 * itself never changes the images list. The upload fragment's isImageUploading flag is read at
 * bind time to hide or show the delete buttons.
 */
package com.tordero.iasprep.adapter.mainsquestions;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.fragment.ImageGalleryFragment;
import com.tordero.iasprep.fragment.UploadFragment;
import com.tordero.iasprep.interfaces.ImageRemoveListener;

import java.util.ArrayList;

public class SubmitAnswerImagesAdapter extends RecyclerView.Adapter<SubmitAnswerImagesAdapter.ViewHolder> {

    private static final String TAG = SubmitAnswerImagesAdapter.class.getSimpleName();
    private Context context;

    ArrayList<Uri> images;
    ImageRemoveListener imageRemoveListener;
    /**
     * Public, and reassigned in every ViewHolder constructor, so it refers to the view in the most
     * recently created holder only.
     */
    public View viewDisableLayout;
    private UploadFragment uploadFragment;

    public SubmitAnswerImagesAdapter(Context context, ArrayList<Uri> images, ImageRemoveListener imageRemoveListener, UploadFragment uploadFragment) {
        this.context = context;
        this.images = images;
        this.imageRemoveListener = imageRemoveListener;
        this.uploadFragment = uploadFragment;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_answer_image_small, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
       // Glide shows the placeholder while each Uri loads and caches both the source and the
       // transformed image on disk.
       Glide.with(context).load(images.get(position))
                .placeholder(R.drawable.vajiram_logo_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.imgAnswer);
       // Images can't be removed while an upload is in progress
       if(uploadFragment.isImageUploading) {
           holder.deleteImageLayout.setVisibility(View.GONE);
       } else {
           // Both branches are set because recycled holders keep their last visibility; the flag
           // is read only here, so a change in it shows once the rows are rebound.
           holder.deleteImageLayout.setVisibility(View.VISIBLE);
       }


    }

    @Override
    public int getItemCount() {
        return images != null ? images.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgAnswer;
        RelativeLayout deleteImageLayout;

        public ViewHolder(@NonNull final View itemView) {
            super(itemView);
            imgAnswer = itemView.findViewById(R.id.imgAnswer);
            deleteImageLayout = itemView.findViewById(R.id.deleteImageLayout);
            viewDisableLayout = itemView.findViewById(R.id.viewDisableLayout);

            imgAnswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap builds a new gallery that starts at the tapped image, in Uri mode,
                    // over the same images list and removal listener as this adapter.
                    ImageGalleryFragment imageGalleryFragment = new ImageGalleryFragment();
                    imageGalleryFragment.setStartPosition(getAdapterPosition());
                    imageGalleryFragment.setUri(true);
                    imageGalleryFragment.setImageUris(images);
                    imageGalleryFragment.setImageRemoveListener(imageRemoveListener);
                    FragmentTransaction transaction = ((BaseActivity)context).getSupportFragmentManager().beginTransaction();
                    // Any dialog already shown under the "gallery" tag is removed in the same
                    // transaction, so at most one gallery is open; addToBackStack lets the back
                    // button dismiss it.
                    Fragment prev = ((BaseActivity)context).getSupportFragmentManager().findFragmentByTag("gallery");
                    if (prev != null) transaction.remove(prev);
                    transaction.addToBackStack(null);
                    imageGalleryFragment.show(transaction, "gallery");
                }
            });

            deleteImageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Only the position is passed; removing the image and refreshing the list are
                    // left to the listener.
                    imageRemoveListener.onImageRemove(getAdapterPosition());
                }
            });
        }
    }
}
