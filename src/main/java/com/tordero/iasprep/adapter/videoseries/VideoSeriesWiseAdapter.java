/*
 * Shows each video series as a card with its name and video count, and opens SelectedVideoActivity
 * for the series tapped. onBindViewHolder fills the text from the item at the bound position. The
 * card's click listener, built once per holder, reads the series id and name from the shared list
 * at click time and passes them as extras.
 */
package com.tordero.iasprep.adapter.videoseries;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.videoseries.SelectedVideoActivity;
import com.tordero.iasprep.model.Video.VideoSeriesList;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Log;

import java.util.ArrayList;

public class VideoSeriesWiseAdapter extends RecyclerView.Adapter<VideoSeriesWiseAdapter.ViewHolder> {

    /**
     * Any Context is accepted. The start adds FLAG_ACTIVITY_NEW_TASK, which the platform needs
     * when this context is not an Activity.
     */
    Context context;
    /**
     * Stored as given; a null list yields zero rows.
     */
    ArrayList<VideoSeriesList> videoSeriesListArrayList;

    public VideoSeriesWiseAdapter(Context context, ArrayList<VideoSeriesList> videoSeriesListArrayList) {
        this.context = context;
        this.videoSeriesListArrayList = videoSeriesListArrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_video_series, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final VideoSeriesWiseAdapter.ViewHolder holder, int position) {
        final VideoSeriesList videoSeriesList = videoSeriesListArrayList.get(position);
        // Bold is derived from the view's current typeface, so the CustomTextView's own face is
        // kept and only its style changes.
        holder.VideoSeriesTitle.setTypeface(holder.VideoSeriesTitle.getTypeface(), Typeface.BOLD);
        holder.VideoSeriesTitle.setText(Html.fromHtml(videoSeriesList.getVideoSeriesName()));

        // A count of 12 gives "Videos : 12". The count is joined into the string before fromHtml,
        // so it is shown as plain text whatever its type.
        holder.NoOfVideos.setText(Html.fromHtml("Videos : "+ videoSeriesList.getVideoCount()));
    }

    @Override
    public int getItemCount() {
        return (videoSeriesListArrayList != null ? videoSeriesListArrayList.size() : 0);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardVideoSeries;
        ImageView imgVideoLogo;
        CustomTextView NoOfVideos;
        CustomTextView VideoSeriesTitle;


        public ViewHolder(View view) {
            super(view);
            cardVideoSeries = view.findViewById(R.id.cardVideoSeries);
            imgVideoLogo = view.findViewById(R.id.imgVideoLogo);
            NoOfVideos = view.findViewById(R.id.NoOfVideos);
            VideoSeriesTitle = view.findViewById(R.id.VideoSeriesTitle);

            cardVideoSeries.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION (-1) occurs for a holder that is being removed, and the list
                    // reads below would throw with it.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Log.d("PostionOfView:- ",""+getAdapterPosition());
                    Intent intent = new Intent(context, SelectedVideoActivity.class);
                    // Id and name are read by adapter position at click time.
                    intent.putExtra("videos_series_id", videoSeriesListArrayList.get(getAdapterPosition()).getVideoSeriesId());
                    intent.putExtra("videos_series_name", videoSeriesListArrayList.get(getAdapterPosition()).getVideoSeriesName());
                    Log.d("PostionOfView:- ",""+videoSeriesListArrayList);
                    // The flag only has to be set before startActivity; its place after the extras
                    // has no effect.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });


        }
    }

}
