/*
 * Shows thumbnails of the chosen answer image URIs, with a delete overlay on each row. The overlay
 * is hidden while the owning upload fragment's isImageUploading flag is set, and that flag is read
 * only at bind time. Tapping a thumbnail opens ImageGalleryFragment at that row, with the same URI
 * list and remove listener. Tapping the overlay reports the row's position to the remove listener.
 */
package com.tordero.iasprep.adapter.mainstestseries;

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
import com.tordero.iasprep.adapter.mainsquestions.SubmitAnswerImagesAdapter;
import com.tordero.iasprep.fragment.ImageGalleryFragment;
import com.tordero.iasprep.fragment.UploadMainsTestFragment;
import com.tordero.iasprep.interfaces.ImageRemoveListener;

import java.util.ArrayList;

public class SubmitAnswerImageAdapter extends RecyclerView.Adapter<SubmitAnswerImageAdapter.ViewHolder> {

  private static final String TAG = SubmitAnswerImagesAdapter.class.getSimpleName();
  private Context context;
  ArrayList<Uri> images;
  ImageRemoveListener imageRemoveListener;
  private UploadMainsTestFragment uploadFragment;
  public View viewDisableLayout;

  public SubmitAnswerImageAdapter(Context context, ArrayList<Uri> images, ImageRemoveListener imageRemoveListener, UploadMainsTestFragment uploadFragment) {
    this.context = context;
    this.images = images;
    this.imageRemoveListener = imageRemoveListener;
    this.uploadFragment =  uploadFragment;
  }

  @NonNull
  @Override
  public SubmitAnswerImageAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_answer_image_small,
        parent, false);
    return new SubmitAnswerImageAdapter.ViewHolder(view);

  }

  @Override
  public void onBindViewHolder(@NonNull SubmitAnswerImageAdapter.ViewHolder holder, int position) {

    // Glide loads the URI off the main thread and shows the placeholder until it is ready.
    // DiskCacheStrategy.ALL keeps both the source and the resized image on disk.
    Glide.with(context).load(images.get(position))
        .placeholder(R.drawable.vajiram_logo_placeholder)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .into(holder.imgAnswer);

    // A change to isImageUploading takes effect only when rows are bound again, so the caller must
    // refresh the adapter after toggling it.
    if (uploadFragment.isImageUploading){
      holder.deleteImageLayout.setVisibility(View.GONE);
    }else {
      holder.deleteImageLayout.setVisibility(View.VISIBLE);
    }

  }

  @Override
  public int getItemCount() {
    // A null list is treated as empty rather than throwing.
    return images != null ? images.size() : 0;
  }

  public class ViewHolder extends RecyclerView.ViewHolder {

    ImageView imgAnswer;
    RelativeLayout deleteImageLayout;

    public ViewHolder(@NonNull View itemView) {

      super(itemView);
      imgAnswer = itemView.findViewById(R.id.imgAnswer);
      deleteImageLayout = itemView.findViewById(R.id.deleteImageLayout);
      viewDisableLayout = itemView.findViewById(R.id.viewDisableLayout);

      View.OnClickListener imageClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

          ImageGalleryFragment imageGalleryFragment = new ImageGalleryFragment();
          // The gallery opens on the tapped image and gets the whole URI list to page through.
          imageGalleryFragment.setStartPosition(getAdapterPosition());
          imageGalleryFragment.setUri(true);
          imageGalleryFragment.setImageUris(images);
          imageGalleryFragment.setImageRemoveListener(imageRemoveListener);

          // The context must be a BaseActivity, or this cast throws when the image is tapped.
          FragmentTransaction ft = ((BaseActivity) context).getSupportFragmentManager().beginTransaction();
          // Any gallery already shown under the "gallery" tag is removed in the same transaction,
          // so only one gallery is open at a time.
          Fragment prev = ((BaseActivity) context).getSupportFragmentManager().findFragmentByTag("gallery");
          if (prev != null) {
            ft.remove(prev);
          }
          // Adding to the back stack lets the back button close the gallery.
          ft.addToBackStack(null);

          imageGalleryFragment.show(ft, "gallery");

        }
      };
      imgAnswer.setOnClickListener(imageClick);

      View.OnClickListener deleteImageClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // NO_POSITION means the row is gone or not yet laid out, so no index is reported.
          if (getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
          }
          imageRemoveListener.onImageRemove(getAdapterPosition());
        }
      };
      deleteImageLayout.setOnClickListener(deleteImageClick);

    }
  }
}
