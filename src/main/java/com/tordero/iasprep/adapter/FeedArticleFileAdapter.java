/*
 * Shows the downloadable files attached to one feed article as rows, each labelled SAVE, SAVING or
 * SAVED. onBindViewHolder works out the state from FeedFragment's shared ARTICLES_BEING_DOWNLOADED
 * map and from the host activity's fileExists check. The row's click listener reads that label
 * back to decide whether to offer opening the saved file or to confirm a download. A confirmed
 * download goes to FeedFragment.downloadArticleFile with both the article index and the file
 * index, the same pair the bind step looks up. The context must be a BaseActivity, since the
 * permission, file and dialog calls cast it.
 */
package com.tordero.iasprep.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.fragment.FeedFragment;
import com.tordero.iasprep.model.articles.ArticleFile;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class FeedArticleFileAdapter extends RecyclerView.Adapter<FeedArticleFileAdapter.ViewHolder> {
    /**
     * Backing list for the rows; it may be null, in which case getItemCount reports zero rows.
     */
    ArrayList<ArticleFile> articleFiles;
    Context context;
    FeedFragment feedFragment;
    /**
     * Index of the parent article in the feed; combined with a file row index, it forms the key
     * that marks a download in progress.
     */
    int articlePosition;

    public FeedArticleFileAdapter(Context context, ArrayList<ArticleFile> data, FeedFragment feedFragment, int articlePosition) {
        this.articleFiles = data;
        this.context = context;
        this.feedFragment = feedFragment;
        this.articlePosition = articlePosition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contactView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_announcement_file, parent, false);
        return new ViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(FeedArticleFileAdapter.ViewHolder holder, int position) {
        ArticleFile articleFile = articleFiles.get(position);

        holder.txtFileDownloadName.setText(articleFile.getName());
        holder.txtFileSize.setText(articleFile.getSize());
        // Night mode picks the dark variant of the progress and completed icons; the idle gray
        // icon has no variant.
        Boolean changeColor = SharedPreferenceManager.getInstance(context).isNightModeEnabled();


        // The in-progress check comes first, so a file still downloading shows SAVING even if
        // fileExists would already report it. The key is "articlePosition;position": for example,
        // article 3, file 1 gives "3;1", which is matched against the map's values, not its keys.
        if (FeedFragment.ARTICLES_BEING_DOWNLOADED.containsValue(articlePosition + ";" + position)) {
            holder.imgFileDownload.setVisibility(View.GONE);
            if (changeColor)
                holder.imgFileDownloading.setImageResource(R.drawable.downloading_night);
            else
                holder.imgFileDownloading.setImageResource(R.drawable.downloading);

            holder.imgFileDownloading.setVisibility(View.VISIBLE);
            // The click listener compares against these label strings, so changing the text here
            // without changing it there stops the row from responding.
            holder.txtFileDownload.setText("SAVING");
        } else if (((BaseActivity) context).fileExists(articleFile.getName())) {
            holder.imgFileDownload.setVisibility(View.VISIBLE);
            if (changeColor)
                holder.imgFileDownload.setImageResource(R.drawable.download_complete_night);
            else
                holder.imgFileDownload.setImageResource(R.drawable.downloaded);

            holder.imgFileDownloading.setVisibility(View.GONE);
            holder.txtFileDownload.setText("SAVED");
        } else {
            holder.imgFileDownload.setImageResource(R.drawable.download_gray);
            holder.imgFileDownload.setVisibility(View.VISIBLE);
            holder.imgFileDownloading.setVisibility(View.GONE);
            holder.txtFileDownload.setText("SAVE");
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return articleFiles != null ? articleFiles.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout fileDownloadLayout;
        CustomTextView txtFileDownloadName, txtFileSize, txtFileDownload;
        ImageView imgFileDownload;
        GifImageView imgFileDownloading;

        public ViewHolder(View itemView) {
            super(itemView);

            fileDownloadLayout = (RelativeLayout) itemView.findViewById(R.id.fileDownloadLayout);
            txtFileDownloadName = (CustomTextView) itemView.findViewById(R.id.txtFileDownloadName);
            txtFileSize = (CustomTextView) itemView.findViewById(R.id.txtFileSize);
            imgFileDownload = (ImageView) itemView.findViewById(R.id.imgFileDownload);
            imgFileDownloading = (GifImageView) itemView.findViewById(R.id.imgFileDownloading);
            txtFileDownload = (CustomTextView) itemView.findViewById(R.id.txtFileDownload);

            View.OnClickListener lis = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing permission triggers a request, but the click still goes on to the
                    // label-based dispatch below.
                    if (!((BaseActivity) context).isPermissionGranted()) {
                        ((BaseActivity) context).askPermission();
                    }
                    // NO_POSITION means the holder is not bound to a current adapter row, for
                    // example during removal, so there is no file to act on.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    ArticleFile articleFile = articleFiles.get(getAdapterPosition());
                        // Dispatch follows the visible label: SAVED offers to open the file, SAVE
                        // offers to download it, and SAVING matches neither and does nothing.
                        if (txtFileDownload.getText().equals("SAVED"))
                            ((BaseActivity) context).showOpenFileConfirmationDialog(articleFile.getName());
                        else if (txtFileDownload.getText().equals("SAVE")) {
                            showDownloadConfirmationAlert(getAdapterPosition(), articleFile.getName(), articleFile.getLink());
                        }
                }
            };
            fileDownloadLayout.setOnClickListener(lis);
        }
    }

    /**
     * Builds the confirmation dialog; position is the file row index, and together with
     * articlePosition it is passed to FeedFragment so the download is tied to the same pair
     * onBindViewHolder checks.
     */
    public void showDownloadConfirmationAlert(int position, String fileName, String fileLink) {
        AlertDialog.Builder builder = new AlertDialog.Builder(feedFragment.getActivity());
        builder.setMessage("Are you sure you want to download " + fileName + "?");
        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If permission is still missing when Yes is chosen, only the request is made, and
                // the user must confirm again after granting it.
                if (!((BaseActivity) context).isPermissionGranted()) {
                    ((BaseActivity) context).askPermission();
                } else {
                    feedFragment.downloadArticleFile(fileLink, fileName, articlePosition, position);
                }
            }
        });
        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Being cancelable lets back or an outside tap dismiss the dialog without starting a
        // download.
        builder.setCancelable(true);
        builder.show();
    }
}
