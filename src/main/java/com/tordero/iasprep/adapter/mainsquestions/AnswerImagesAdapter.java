/*
 * Shows answer images as a list of thumbnails and opens a full-screen gallery when one is tapped.
 * Each row loads the item's icon URL with Glide, keeps a placeholder until the image arrives and
 * caches both source and resized data on disk. A tap saves the whole image list through
 * SharedPreferenceManager, then shows an ImageGalleryFragment dialog that starts at the tapped
 * row's position.
 */
package com.tordero.iasprep.adapter.mainsquestions;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.mainsquestions.MainsQuestionDetailActivity;
import com.tordero.iasprep.fragment.ImageGalleryFragment;
import com.tordero.iasprep.model.mainsquestions.AnswerImagesAndIcon;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.List;

public class AnswerImagesAdapter extends RecyclerView.Adapter<AnswerImagesAdapter.ViewHolder> {
    private static final String TAG = AnswerImagesAdapter.class.getSimpleName();
    /**
     * The click handler in ViewHolder saves this same list for the gallery. A null list gives an
     * item count of zero.
     */
    List<AnswerImagesAndIcon> images;

    /**
     * Typed as the detail activity rather than a plain Context because the click handler needs its
     * support fragment manager.
     */
    private MainsQuestionDetailActivity context;


    public AnswerImagesAdapter(MainsQuestionDetailActivity context, List<AnswerImagesAndIcon> images) {
        this.context = context;
        this.images=images;
    }


    @Override
    public AnswerImagesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_answer_image, parent, false);
        AnswerImagesAdapter.ViewHolder viewHolder = new AnswerImagesAdapter.ViewHolder(view);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(AnswerImagesAdapter.ViewHolder holder, int position) {
        final AnswerImagesAndIcon image = images.get(position);

        Glide.with(context)
                .load(image.getIconUrl())
                .placeholder(R.drawable.vajiram_logo_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.imgAnswer);
    }


    @Override
    public int getItemCount() {
        return images != null ? images.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        ImageView imgAnswer;
        public ViewHolder(View v){
            super(v);
            imgAnswer = (ImageView) v.findViewById(R.id.imgAnswer);
            // The listener is set once per holder rather than in onBindViewHolder, so it reads the
            // current position at tap time through getAdapterPosition instead of using a captured
            // index.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferenceManager.getInstance(context).saveGalleryImagesList(images);
                    ImageGalleryFragment dialogFragment1 =  new ImageGalleryFragment();
                    dialogFragment1.setStartPosition(getAdapterPosition());
                    FragmentTransaction transaction = context.getSupportFragmentManager().beginTransaction();
                    // Any dialog already under the "gallery" tag is removed in the same
                    // transaction, so repeated taps leave one gallery on screen. Adding to the
                    // back stack lets Back dismiss it.
                    Fragment prev = context.getSupportFragmentManager().findFragmentByTag("gallery");
                    if (prev != null) {
                        transaction.remove(prev);
                    }
                    transaction.addToBackStack(null);
                    dialogFragment1.show(transaction,"gallery");
                }
            };
            imgAnswer.setOnClickListener(onClickListener);
        }
    }

}
