/*
 * Shows downloaded files in a RecyclerView, one row each with a type icon, name, size and a
 * selection checkbox. Selection state lives in the hosting activity's selectionList, which binding
 * reads and the row listeners change. A tap either asks to open the file or, in selection mode,
 * toggles the item. A long press enters selection mode. showAllCheckBox and hideAllCheckBox switch
 * that mode and rebind every row.
 */
package com.tordero.iasprep.adapter.downloads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.MyDownloadsActivity;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.model.downloads.DownloadedItem;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Log;

import java.util.ArrayList;

public class DownloadsAdapter extends RecyclerView.Adapter<DownloadsAdapter.ViewHolder> {

    private static final String TAG = DownloadsAdapter.class.getSimpleName();
    ArrayList<DownloadedItem> downloadedItems;
    /**
     * Selection mode flag, read both when binding and when a row is tapped.
     */
    public boolean showCheckBox = false;
    MyDownloadsActivity downloadsActivity;

    Context context;

    public  DownloadsAdapter(Context context, ArrayList<DownloadedItem> downloadedItems) {
        this.context=context;
        // The cast throws ClassCastException unless the context is a MyDownloadsActivity. The tap
        // handler also casts it to BaseActivity.
        downloadsActivity = (MyDownloadsActivity) context;
        this.downloadedItems = downloadedItems;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_study_material_download, parent, false);
        return new ViewHolder(viewType, view, downloadsActivity);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DownloadedItem downloadedItem = downloadedItems.get(position);
        // The icon comes from a substring match on the lowercased name, not from the extension,
        // and "pdf" is tested first. So "notes.docx" gets the word icon, while "pdf_doc.txt" gets
        // the pdf icon.
        if (
                downloadedItem.getFileName().toLowerCase().contains("pdf")
        ) {
            holder.imgFileTypeIcon.setImageResource(R.drawable.pdf);
        } else if (
                downloadedItem.getFileName().toLowerCase().contains("doc")
        ) {
            holder.imgFileTypeIcon.setImageResource(R.drawable.word);
        }else {
            holder.imgFileTypeIcon.setImageResource(R.drawable.generic_download);
        }
        if (showCheckBox)
            holder.checkBox.setChecked(true);
        else
            holder.checkBox.setChecked(false);

        holder.txtFileDownloadName.setText(downloadedItem.getFileName());
        holder.txtFileSize.setText(downloadedItem.getFileSize());
        // Visibility follows the mode. The checked state is then taken from the activity's
        // selectionList, so a recycled row never keeps another item's tick.
        holder.checkBox.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(downloadsActivity.selectionList.contains(downloadedItem));
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return downloadedItems != null ? downloadedItems.size() : 0;
    }

    /**
     * Declared as an inner class so its listeners can read the adapter's showCheckBox, context and
     * downloadedItems and call notifyItemChanged.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout fileDownloadLayout;
        ImageView imgFileTypeIcon;
        CustomTextView txtFileDownloadName, txtFileSize;
        public CheckBox checkBox;
        MyDownloadsActivity downloadsActivity;

        public ViewHolder(int viewType, @NonNull View itemView, MyDownloadsActivity downloadsActivity) {
            super(itemView);

            fileDownloadLayout = itemView.findViewById(R.id.fileDownloadLayout);
            txtFileDownloadName = itemView.findViewById(R.id.txtFileDownloadName);
            txtFileSize = itemView.findViewById(R.id.txtFileSize);
            imgFileTypeIcon = itemView.findViewById(R.id.imgFileTypeIcon);
            checkBox = itemView.findViewById(R.id.chbDownloadedItem);
            this.downloadsActivity = downloadsActivity;


            // Checkbox taps go to the activity's prepareSelection with the row's adapter position,
            // which is not checked against NO_POSITION here.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadsActivity.prepareSelection(v, getAdapterPosition());
                }
            });

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row being removed or awaiting layout reports NO_POSITION (-1). Indexing a
                    // list with it would throw.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Whenever the activity's newDownloadedItems has entries, the tapped position
                    // indexes that list instead of this adapter's list.
                    if (downloadsActivity.newDownloadedItems.size() >= 1) {
                        DownloadedItem item = downloadsActivity.newDownloadedItems.get(getAdapterPosition());
                        if (!showCheckBox) {
                            ((BaseActivity) context).showDownloadedFileOpenConfirmationDialog(item.getFileName());
                        } else {

                            // Toggles membership: a first tap adds the item, and a second tap
                            // removes it again.
                            if (!downloadsActivity.selectionList.contains(item)){
                                downloadsActivity.selectionList.add(item);
                            }

                            else{
                                downloadsActivity.selectionList.remove(item);
                            }

                        }
                    } else {
                        if (!downloadsActivity.searchView().isSearchOpen() || downloadsActivity.newDownloadedItems.size() == 0) {
                            // In this branch the adapter's own list supplies the item at the
                            // tapped position.
                            DownloadedItem item = downloadedItems.get(getAdapterPosition());
                            if (!showCheckBox) {
                                ((BaseActivity) context).showDownloadedFileOpenConfirmationDialog(item.getFileName());
                            } else {
                                if (!downloadsActivity.selectionList.contains(item)){
                                    downloadsActivity.selectionList.add(item);
                                    Log.d(TAG, "OnClickView- "+item.getFileName());
                                }

                                else{
                                    downloadsActivity.selectionList.remove(item);
                                    Log.d(TAG, "OnClickViewRemove- "+item.getFileName());
                                }
                            }
                        }

                    }
                    // These run after either branch, so the activity's counter and icon match the
                    // new selection. Rebinding the row then redraws its checkbox from
                    // selectionList.
                    downloadsActivity.updateCounter();
                    downloadsActivity.changeSelectedIcon();
                    notifyItemChanged(getAdapterPosition());
                }
            };
            fileDownloadLayout.setOnClickListener(onClickListener);

            View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return true;
                    }
                    // Only the first long press acts, while the selection layout is hidden. It
                    // selects the item without duplicating it, redraws the row and shows the
                    // layout, after which taps toggle items.
                    if (!downloadsActivity.isSelectedLayoutShown()) {
                        // Unlike a tap, a long press always indexes this adapter's list.
                        DownloadedItem item = downloadedItems.get(getAdapterPosition());
                        if (!downloadsActivity.selectionList.contains(item)){
                            downloadsActivity.selectionList.add(item);
                        }

                        notifyItemChanged(getAdapterPosition());
                        downloadsActivity.showSelectedLayout(true);
                    }
                    // Consumed, so lifting the finger does not also click the row, which would
                    // unselect the item just selected.
                    return true;
                }
            };
            fileDownloadLayout.setOnLongClickListener(onLongClickListener);
        }
    }

    /**
     * Each selected item is removed from both this adapter's list and the activity. Items not in
     * the list are skipped by ArrayList.remove. A single full refresh follows the loop.
     */
    public void removeItem(ArrayList<DownloadedItem> selectedList) {

        for(DownloadedItem selectedItem: selectedList){
            downloadedItems.remove(selectedItem);
            downloadsActivity.removeDownloadedItem(selectedItem);
        }
        notifyDataSetChanged();
    }

    /**
     * Enters selection mode. A full refresh is needed because every visible row must show its
     * checkbox.
     */
    public void showAllCheckBox() {
        showCheckBox = true;
        notifyDataSetChanged();
    }

    /**
     * Leaves selection mode and rebinds all rows so their checkboxes are hidden.
     */
    public void hideAllCheckBox() {
        showCheckBox = false;
        notifyDataSetChanged();
    }

}
