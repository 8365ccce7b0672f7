/*
 * Lists the files attached to one bookmarked mentor article and lets the user save or open each
 * one. Each row shows one of three states, saving, saved or save. The state comes from the
 * fragment's static MATERIALS_BEING_DOWNLOADED map and from the activity's fileExists check on the
 * filename. A tap reads the state back from the row's label: saved offers to open the file, and
 * save asks for confirmation before passing the URL, name, article position and file position to
 * the fragment's downloadFile. The parent adapter creates a new instance on each bind, so
 * articlePosition follows the article's current row.
 */
package com.tordero.iasprep.adapter.bookmarks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.fragment.MentorArticlesBookmarksFragment;
import com.tordero.iasprep.model.mentorarticles.MentorArticleFileList;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class BookmarkedMentorArticleFileAdapter extends RecyclerView.Adapter<BookmarkedMentorArticleFileAdapter.ViewHolder> {

    Context context;
    ArrayList<MentorArticleFileList> articleFiles;
    MentorArticlesBookmarksFragment articlesBookmarksFragment;
    /**
     * The index of the owning article in the parent list. Together with the file index, it forms
     * the download-state key.
     */
    int articlePosition;
    Context languageContext;

    public BookmarkedMentorArticleFileAdapter(Context context, ArrayList<MentorArticleFileList> articleFiles, MentorArticlesBookmarksFragment articlesBookmarksFragment, int articlePosition, Context languageContext) {
        this.articleFiles = articleFiles;
        this.articlePosition = articlePosition;
        this.articlesBookmarksFragment = articlesBookmarksFragment;
        this.context = context;
        this.languageContext = languageContext;
    }

    @NonNull
    @Override
    public BookmarkedMentorArticleFileAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_announcement_file, parent, false);

        BookmarkedMentorArticleFileAdapter.ViewHolder viewHolder = new BookmarkedMentorArticleFileAdapter.ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull BookmarkedMentorArticleFileAdapter.ViewHolder holder, int position) {
        // The position comes from RecyclerView and stays within getItemCount, so a null
        // articleFiles never reaches this line.
        MentorArticleFileList articleFile = articleFiles.get(position);

        holder.txtFileDownloadName.setText(articleFile.getFilename());
        holder.txtFileSize.setText(articleFile.getSize());

        // Only the saving and saved icons have night variants. The save icon is the same in both
        // modes.
        Boolean isNightModeEnabled = SharedPreferenceManager.getInstance(context).isNightModeEnabled();

        // Searches the map's values, not its keys, for "article;file". Example: the second
        // article's first file is "1;0". A download in progress takes priority over a file already
        // on disk.
        if (MentorArticlesBookmarksFragment.MATERIALS_BEING_DOWNLOADED.containsValue(articlePosition + ";" + position)) {
            holder.imgFileDownload.setVisibility(View.GONE);
            if (isNightModeEnabled) {
                holder.imgFileDownloading.setImageResource(R.drawable.downloading_night);
            } else {
                holder.imgFileDownloading.setImageResource(R.drawable.downloading);
            }
            holder.imgFileDownloading.setVisibility(View.VISIBLE);
            holder.txtFileDownload.setText(context.getResources().getString(R.string.saving));
        } else if (((BaseActivity) articlesBookmarksFragment.getActivity()).fileExists(articleFile.getFilename())) {
            holder.imgFileDownload.setVisibility(View.VISIBLE);
            if (isNightModeEnabled) {
                holder.imgFileDownload.setImageResource(R.drawable.download_complete_night);
            } else {
                holder.imgFileDownload.setImageResource(R.drawable.downloaded);
            }
            holder.imgFileDownloading.setVisibility(View.GONE);
            holder.txtFileDownload.setText(context.getResources().getString(R.string.saved));
        } else {
            holder.imgFileDownload.setImageResource(R.drawable.download_gray);
            holder.imgFileDownload.setVisibility(View.VISIBLE);
            holder.imgFileDownloading.setVisibility(View.GONE);
            // The label set here is the state that the click listener reads later.
            holder.txtFileDownload.setText(context.getResources().getString(R.string.save));

        }
    }

    @Override
    public int getItemCount() {
        return articleFiles != null ? articleFiles.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout fileDownloadLayout;
        CustomTextView txtFileDownloadName;
        CustomTextView txtFileSize;
        ImageView imgFileDownload;
        GifImageView imgFileDownloading;
        CustomTextView txtFileDownload;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            fileDownloadLayout = (RelativeLayout) itemView.findViewById(R.id.fileDownloadLayout);
            txtFileDownloadName = (CustomTextView) itemView.findViewById(R.id.txtFileDownloadName);
            txtFileSize = (CustomTextView) itemView.findViewById(R.id.txtFileSize);
            imgFileDownload = (ImageView) itemView.findViewById(R.id.imgFileDownload);
            imgFileDownloading = (GifImageView) itemView.findViewById(R.id.imgFileDownloading);
            txtFileDownload = (CustomTextView) itemView.findViewById(R.id.txtFileDownload);

            View.OnClickListener fileDownloadListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Asking for permission does not stop the tap. The flow continues, and the
                    // dialog checks permission again before downloading.
                    if (!((BaseActivity) articlesBookmarksFragment.getActivity()).isPermissionGranted()) {
                        ((BaseActivity) articlesBookmarksFragment.getActivity()).askPermission();
                    }

                    // NO_POSITION means the row is being removed or rebound. Returning here avoids
                    // articleFiles.get(-1).
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    MentorArticleFileList articleFile = articleFiles.get(getAdapterPosition());
                    // The action depends on the label text, compared with the resource strings.
                    // While the label reads saving, neither branch matches and the tap does
                    // nothing.
                    if (txtFileDownload.getText().equals(context.getResources().getString(R.string.saved))) {
                        ((BaseActivity) articlesBookmarksFragment.getActivity()).showOpenFileConfirmationDialog(articleFile.getFilename());
                    } else if (txtFileDownload.getText().equals(context.getResources().getString(R.string.save))) {
                        showDownloadConfirmationAlert(getAdapterPosition(), articleFile.getFilename(), articleFile.getFileUrl());
                    }
                }
            };

            fileDownloadLayout.setOnClickListener(fileDownloadListener);

        }
    }

    /**
     * adapterPosition is the file index and is passed on with articlePosition, so the fragment can
     * record "article;file" as in progress.
     */
    public void showDownloadConfirmationAlert(final int adapterPosition, final String filename, final String fileUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(articlesBookmarksFragment.getActivity());
        builder.setMessage(context.getResources().getString(R.string.download_bookmark_dialog) + filename + "?");
        builder.setNegativeButton(context.getResources().getString(R.string.article_dialog_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If permission is still missing, this only asks for it and starts no download.
                // The user has to tap the row again after granting it.
                if (!((BaseActivity) context).isPermissionGranted()) {
                    ((BaseActivity) context).askPermission();
                } else {
                    // The fragment owns the download and its progress state. This adapter only
                    // reflects that state the next time it binds.
                    articlesBookmarksFragment.downloadFile(fileUrl, filename, articlePosition, adapterPosition);
                }
            }
        });

        builder.setPositiveButton(context.getResources().getString(R.string.article_dialog_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Back or a tap outside closes the dialog without starting a download.
        builder.setCancelable(true);
        builder.show();
    }

}
