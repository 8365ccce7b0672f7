/*
 * Lists the attached files of one bookmarked article inside that article's card and lets the user
 * save or open them. Each row shows the file's name and size plus one of three states, checked in
 * order: being downloaded (found in ArticlesBookmarksFragment.MATERIALS_BEING_DOWNLOADED), already
 * saved on the device, or not saved. A tap reads the state back from the row's label text. It then
 * either offers to open the saved file or asks to confirm a download, which the fragment runs with
 * the article's position and the file's position.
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
import com.tordero.iasprep.fragment.ArticlesBookmarksFragment;
import com.tordero.iasprep.model.articles.ArticleFile;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

public class BookmarkedArticleFileAdapter extends RecyclerView.Adapter<BookmarkedArticleFileAdapter.ViewHolder> {

    ArrayList<ArticleFile> articleFiles;
    ArticlesBookmarksFragment articlesBookmarksFragment;
    Context context, languageContext;
    /**
     * Position of the parent article in the outer list. Combined with a file position, it forms
     * keys such as "2;0" for the first file of article 2.
     */
    int articlePosition;


    public BookmarkedArticleFileAdapter(Context context, ArrayList<ArticleFile> articleFiles, ArticlesBookmarksFragment articlesBookmarksFragment, int articlePosition, Context languageContext) {
        this.articleFiles = articleFiles;
        this.articlePosition = articlePosition;
        this.articlesBookmarksFragment = articlesBookmarksFragment;
        this.context = context;
        this.languageContext = languageContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_announcement_file, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ArticleFile articleFile = articleFiles.get(position);
        holder.txtFileDownloadName.setText(articleFile.getName());
        holder.txtFileSize.setText(articleFile.getSize());
        // Night mode only changes which icon is used for the saving and saved states.
        Boolean isNightModeEnabled = SharedPreferenceManager.getInstance(context).isNightModeEnabled();
        // The in-progress check runs before the disk check, so a file that is still downloading
        // shows as saving even if a file with that name already exists. Only the map's values are
        // searched, so its keys play no part here.
        if (ArticlesBookmarksFragment.MATERIALS_BEING_DOWNLOADED.containsValue(articlePosition + ";" + position)) {
            holder.imgFileDownload.setVisibility(View.GONE);
            if (isNightModeEnabled) {
                holder.imgFileDownloading.setImageResource(R.drawable.downloading_night);
            } else {
                holder.imgFileDownloading.setImageResource(R.drawable.downloading);
            }
            holder.imgFileDownloading.setVisibility(View.VISIBLE);
            holder.txtFileDownload.setText(context.getResources().getString(R.string.saving));
        } else if (((BaseActivity) articlesBookmarksFragment.getActivity()).fileExists(articleFile.getName())) {
            holder.imgFileDownload.setVisibility(View.VISIBLE);
            if (isNightModeEnabled) {
                holder.imgFileDownload.setImageResource(R.drawable.download_complete_night);
            } else {
                holder.imgFileDownload.setImageResource(R.drawable.downloaded);
            }
            holder.imgFileDownloading.setVisibility(View.GONE);
            holder.txtFileDownload.setText(context.getResources().getString(R.string.saved));
        } else {
            // Each branch sets the visibility of both icons, which a recycled row needs in order
            // to drop the previous file's state.
            holder.imgFileDownload.setImageResource(R.drawable.download_gray);
            holder.imgFileDownload.setVisibility(View.VISIBLE);
            holder.imgFileDownloading.setVisibility(View.GONE);
            holder.txtFileDownload.setText(context.getResources().getString(R.string.save));
        }
    }

    @Override
    public int getItemCount() {
        return articleFiles != null ? articleFiles.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout fileDownloadLayout;
        CustomTextView txtFileDownloadName, txtFileSize, txtFileDownload;
        ImageView imgFileDownload;
        pl.droidsonroids.gif.GifImageView imgFileDownloading;

        public ViewHolder(View view) {
            super(view);
            fileDownloadLayout = (RelativeLayout) view.findViewById(R.id.fileDownloadLayout);
            txtFileDownloadName = (CustomTextView) view.findViewById(R.id.txtFileDownloadName);
            txtFileSize = (CustomTextView) view.findViewById(R.id.txtFileSize);
            imgFileDownload = (ImageView) view.findViewById(R.id.imgFileDownload);
            imgFileDownloading = (pl.droidsonroids.gif.GifImageView) view.findViewById(R.id.imgFileDownloading);
            txtFileDownload = (CustomTextView) view.findViewById(R.id.txtFileDownload);


            View.OnClickListener fileLayoutClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asking for permission does not end the click; the code below still runs.
                    if (!((BaseActivity) articlesBookmarksFragment.getActivity()).isPermissionGranted())
                        ((BaseActivity) articlesBookmarksFragment.getActivity()).askPermission();
                    int position = getAdapterPosition();
                    // NO_POSITION (-1) means the row is being removed or is not yet laid out, so
                    // there is nothing to act on.
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    ArticleFile articleFile = articleFiles.get(position);
                    // The shown label serves as the row's state: saved opens the file and save
                    // asks to download. Saving, shown during a download, matches neither, so the
                    // tap is ignored.
                    if (txtFileDownload.getText().equals(context.getResources().getString(R.string.saved)))
                        ((BaseActivity) articlesBookmarksFragment.getActivity()).showOpenFileConfirmationDialog(articleFile.getName());
                    else if (txtFileDownload.getText().equals(context.getResources().getString(R.string.save)))
                        showDownloadConfirmationAlert(getAdapterPosition(), articleFile.getName(), articleFile.getLink());
                }
            };

            fileDownloadLayout.setOnClickListener(fileLayoutClickListener);
        }
    }

    /**
     * The affirmative label is on the negative button. Confirming checks the permission again;
     * without it, only the request is shown and nothing downloads, so the user has to confirm
     * again after granting it.
     */
    public void showDownloadConfirmationAlert(int adapterPosition, String fileName, String downLoadLink) {
        AlertDialog.Builder builder = new AlertDialog.Builder(articlesBookmarksFragment.getActivity());
        builder.setMessage(context.getResources().getString(R.string.download_bookmark_dialog) + fileName + "?");
        builder.setNegativeButton(context.getResources().getString(R.string.article_dialog_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Requires context to be a BaseActivity, while the row click uses the fragment's
                // activity instead.
                if (!((BaseActivity) context).isPermissionGranted())
                    ((BaseActivity) context).askPermission();
                else
                    articlesBookmarksFragment.downloadFile(downLoadLink, fileName, articlePosition, adapterPosition);
            }
        });

        builder.setPositiveButton(context.getResources().getString(R.string.article_dialog_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }

        });
        builder.setCancelable(true);
        builder.show();
    }
}
