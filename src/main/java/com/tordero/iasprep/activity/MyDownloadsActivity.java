/*
 * Lists every file stored one folder deep under the app's external Downloads directory, newest
 * first, and lets the user filter, multi-select and delete them. onResume rebuilds downloadedItems
 * and originalItems from disk. downloadedItems is the list the adapter shows until a search of
 * three or more characters puts a filtered copy in newDownloadedItems behind a new adapter.
 * selectionList holds the checked items from whichever list is showing. The delete bar removes
 * those items from storage and from the adapter, then resets selection mode. A speech result is
 * written into the search query.
 */
package com.tordero.iasprep.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.articles.ArticlesMonthActivity;
import com.tordero.iasprep.activity.base.BaseDrawerActivity;
import com.tordero.iasprep.adapter.downloads.DownloadsAdapter;
import com.tordero.iasprep.model.downloads.DownloadedItem;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class MyDownloadsActivity extends BaseDrawerActivity {

    private static final String TAG = ArticlesMonthActivity.class.getSimpleName();
    /**
     * Locale-adjusted context from setLocaleBasedOnPref; the toolbar title and the menu titles
     * read their strings through it so they use its resources.
     */
    Context context;
    MenuItem menuItem;
    RelativeLayout downloadsLayout, noDownloadsLayout, deleteLayout, closeSelectedLayout,selectLayout,deleteSelectedLayout;
    public RecyclerView rvDownloads;
    public ImageView imgEmptyDrawer,imgDelete,downloadClose,imgSelectAll,imgUnselectAll;
    /**
     * Full list from the last scan. The adapter built in setupDownloads holds this same list
     * object, so clearing and refilling it in populateDownloads updates that adapter without
     * replacing it.
     */
    ArrayList<DownloadedItem> downloadedItems;
    /**
     * Filled alongside downloadedItems with the same item objects; only its size is read, to
     * decide whether clearing the search shows the empty layout.
     */
    ArrayList<DownloadedItem> originalItems;
    DownloadsAdapter downloadsAdapter;
    /**
     * Search results. Empty means no filter applies, which prepareSelection and the select-all
     * handler use to decide which list an adapter position refers to.
     */
    public ArrayList<DownloadedItem> newDownloadedItems = new ArrayList<>();
    LinearLayoutManager linearLayoutManager;
    /**
     * Items checked in selection mode; its size drives the counter text, the select-all icon and
     * whether deleting is allowed.
     */
    public ArrayList<DownloadedItem> selectionList = new ArrayList<>();
    CustomTextView counterTextview;
    /**
     * Matched in onActivityResult to recognise the result coming back from the speech recogniser.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);
        // Must run before setupToolbar, which reads the title string through this context; moved
        // later, context would still be null there.
        context = setLocaleBasedOnPref();
        setupToolbar();
        setupDrawer();
        updateName();
        setupDownloads();
        selectionList.clear();
    }


    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(context.getResources().getString(R.string.my_downloads));

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_and_threedot, menu);
        // Kept so the search view can be attached to this menu item below.
        menuItem = menu.findItem(R.id.searchMenu);
        MenuItem rateusMenuItem = menu.findItem(R.id.nav_rate);
        rateusMenuItem.setTitle(context.getResources().getString(R.string.rate_us));
        MenuItem shareusMenuItem = menu.findItem(R.id.nav_share);
        shareusMenuItem.setTitle(context.getResources().getString(R.string.share_app));
        MenuItem contactusMenuItem = menu.findItem(R.id.nav_contact2);
        contactusMenuItem.setTitle(context.getResources().getString(R.string.contact_us));

        searchView().setMenuItem(menuItem);
        voiceSearch().setVisibility(View.INVISIBLE);
        searchView().setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting drops keyboard focus but keeps the search bar open; returning true
                // tells the search view the submit was handled.
                if (searchView().isSearchOpen()) {
                    searchView().clearFocus();
                    searchView().showSearch();
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // An empty query clears the filter and restores an adapter over the full list, or
                // the empty layout if nothing is downloaded.
                if (s.length() == 0) {
                    // Emptying the results makes later positions index downloadedItems again.
                    newDownloadedItems.clear();
                    if (originalItems.size() == 0) {
                        noDownloadsLayout.setVisibility(View.VISIBLE);
                        if (SharedPreferenceManager.getInstance(getApplicationContext()).isNightModeEnabled()) {
                            imgEmptyDrawer.setImageResource(R.drawable.lost_error_image_transparent);
                        } else {
                            imgEmptyDrawer.setImageResource(R.drawable.empty_box);
                        }
                        downloadsLayout.setVisibility(View.GONE);
                    } else {
                        noDownloadsLayout.setVisibility(View.GONE);
                        downloadsLayout.setVisibility(View.VISIBLE);
                        // Rebinds the full list because a filter may have swapped in an adapter
                        // over newDownloadedItems.
                        downloadsAdapter = new DownloadsAdapter(MyDownloadsActivity.this, downloadedItems);
                        rvDownloads.setAdapter(downloadsAdapter);
                        downloadsAdapter.notifyDataSetChanged();
                    }
                } else if (s.length() >= 3) {
                    filterFiles(s);
                }

                return false;
            }
        });

        searchView().setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                voiceSearch().setVisibility(View.INVISIBLE);
                if (getSupportActionBar() != null) {
                    // The toolbar turns solid while searching and gets its gradient back when the
                    // search closes.
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.toolbar_orangedark)));
                }

            }

            @Override
            public void onSearchViewClosed() {
                voiceSearch().setVisibility(View.INVISIBLE);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_toolbar));
                }
            }
        });

        voiceSearch().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promptSpeechInput();
            }
        });
        return true;
    }


    @Override
    public void promptSpeechInput() {

        Intent intent = new Intent(
                RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Asks the recogniser for the device's default language as a language tag such as en-US.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                "Say something");

        // Without any app that handles the recognise action, startActivityForResult throws and a
        // toast is shown instead.
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            showToast(true, "Sorry! Your device doesn't support speech input");
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                // A cancelled or failed recognition returns a non-OK code or no data, and the
                // query is left unchanged.
                if (resultCode == RESULT_OK && null != data) {

                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Only the first and most likely result is used; false puts it in the query
                    // without submitting it.
                    searchView().setQuery(result.get(0), false);
                }
                break;
            }

        }
    }


    private void setupDownloads() {
        closeSelectedLayout = findViewById(R.id.closeSelectedLayout);
        selectLayout = findViewById(R.id.selectLayout);
        deleteSelectedLayout = findViewById(R.id.deleteSelectedLayout);
        downloadsLayout = findViewById(R.id.downloadsLayout);
        deleteLayout = findViewById(R.id.deleteLayout);
        rvDownloads = findViewById(R.id.rvDownloads);
        linearLayoutManager = new LinearLayoutManager(this.getApplicationContext(),RecyclerView.VERTICAL,false);
        rvDownloads.setLayoutManager(linearLayoutManager);
        noDownloadsLayout = findViewById(R.id.noDownloadsLayout);
        imgEmptyDrawer = findViewById(R.id.imgEmptyDrawer);
        downloadedItems = new ArrayList<>();
        originalItems = new ArrayList<>();
        downloadedItems = new ArrayList<>();
        originalItems = new ArrayList<>();
        // Bound to downloadedItems itself, so the later scans in populateDownloads reach this
        // adapter through the shared list.
        downloadsAdapter = new DownloadsAdapter(this, downloadedItems);
        rvDownloads.setAdapter(downloadsAdapter);
        counterTextview = findViewById(R.id.counter);
        imgDelete = findViewById(R.id.imgDelete);
        downloadClose = findViewById(R.id.downloadClose);
        imgUnselectAll = findViewById(R.id.imgUnselectAll);
        imgSelectAll = findViewById(R.id.imgSelectAll);

        // Deleting needs at least one checked item; with none, only a toast is shown.
        deleteSelectedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionList.size() >= 1) {
                    showDownloadedFileDeleteConfirmationDialog();
                }else{
                    showToast(true,"Please select at least one item to delete");
                }
            }
        });



        // Updates the icon and then leaves selection mode, which also clears selectionList and any
        // search results.
        closeSelectedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeSelectedIcon();
                showSelectedLayout(false);
            }
        });

        selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A visible select-all icon means not everything is selected yet, so the tap
                // selects all; otherwise the tap acts as unselect-all.
                if (imgSelectAll.getVisibility() == View.VISIBLE){
                    selectionList.clear();
                    // With a search open and matches present, only the matches are selected; with
                    // no matches, such as a one- or two-character query, or no search open, the
                    // whole list is.
                    if (searchView().isSearchOpen()){
                        if (newDownloadedItems.size()==0) {
                            selectionList.addAll(downloadedItems);
                        }else{
                            selectionList.addAll(newDownloadedItems);
                        }
                    }else{
                        selectionList.addAll(downloadedItems);
                    }

                    // changeSelectedIcon now sees equal sizes and switches to unselect-all;
                    // notifying lets the rows show their new state.
                    changeSelectedIcon();
                    updateCounter();
                    downloadsAdapter.notifyDataSetChanged();
                }else{
                    // Unselect-all keeps the checkboxes shown and empties the selection, so the
                    // user stays in selection mode.
                    downloadsAdapter.showAllCheckBox();
                    selectionList.clear();
                    changeSelectedIcon();
                    updateCounter();
                }
            }
        });

    }

    public void showDownloadedFileDeleteConfirmationDialog() {
        //Ask to delete downloaded file
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to delete selected material(s) ?");
        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // The Yes choice deletes each checked file from storage, removes the same items from the
        // adapter, and then clears the selection and search results and leaves selection mode.
        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {


                for (int i = 0; i < selectionList.size(); i++) {
                    // Runs before selectionList is cleared because deleteItems compares the two
                    // list sizes to choose the layout.
                    deleteItems(selectionList.get(i).getFileName());
                }
                downloadsAdapter.removeItem(selectionList);
                selectionList.clear();
                newDownloadedItems.clear();
                showSelectedLayout(false);
            }
        });
        builder.setCancelable(true);
        builder.show();

    }

    /**
     * Rebuilds both lists from disk on every resume, so files added or removed meanwhile show up
     * on return to the screen.
     */
    private void populateDownloads() {
        downloadedItems.clear();
        originalItems.clear();
        // Stays false when the directory is missing, when it holds no files, or when the listing
        // throws; each case ends in the empty layout.
        Boolean isDownloadExists = false;
        try {
            // The screens save into several "*_downloads" folders here; the files of all of them are listed.
            File downloadDir = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
            Log.d(TAG, "DownloadDirectory - " + downloadDir.getAbsolutePath());
            if (downloadDir.exists()) {
                Log.d(TAG, "DownloadDirectory2 - " + downloadDir.getAbsolutePath());

                ArrayList<File> savedFiles = new ArrayList<>();
                // Only entries inside subfolders are listed: plain files directly in Downloads are
                // skipped, and a folder nested in a subfolder becomes an entry itself.
                for (File folder : downloadDir.listFiles()) {
                    if (folder.isDirectory()) {
                        savedFiles.addAll(Arrays.asList(folder.listFiles()));
                    }
                }
                File[] fileList = savedFiles.toArray(new File[0]);
                // Sorting ascending by last-modified time and then reversing gives newest first.
                // If listFiles returns null, the listing throws, the catch below logs it, and the
                // empty layout is shown.
                Arrays.sort(fileList, new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2) {
                        // Long.compare avoids the overflow that subtracting two millisecond
                        // timestamps and casting to int could cause. Example: files modified at
                        // 10, 30 and 20 sort to 10, 20, 30 and reverse to 30, 20, 10.
                        return Long.compare(f1.lastModified(), f2.lastModified());
                    }
                });

                // newest first
                Collections.reverse(Arrays.asList(fileList));


                if (fileList.length > 0) {
                    isDownloadExists = true;
                    for (File file : fileList) {
                        // Only the name and a readable size are stored; deleteItems finds the file
                        // again from the name.
                        DownloadedItem downloadedItem = new DownloadedItem();
                        downloadedItem.setFileName(file.getName());
                        downloadedItem.setFileSize(getFileSizeString(file.length()));
                        downloadedItems.add(downloadedItem);
                        originalItems.add(downloadedItem);
                    }

                    downloadsAdapter.notifyDataSetChanged();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error while setting up downloads - " + e.getMessage());
        }
        if (isDownloadExists) {
            downloadsLayout.setVisibility(View.VISIBLE);
            noDownloadsLayout.setVisibility(View.GONE);
        } else {
            downloadsLayout.setVisibility(View.GONE);
            noDownloadsLayout.setVisibility(View.VISIBLE);
            if (SharedPreferenceManager.getInstance(getApplicationContext()).isNightModeEnabled()) {
                imgEmptyDrawer.setImageResource(R.drawable.lost_error_image_transparent);
            } else {
                imgEmptyDrawer.setImageResource(R.drawable.empty_box);
            }
        }

    }


    /**
     * Removes one file from storage, asks the media scanner to update, and picks the layout from
     * how many items will remain; the in-memory lists are trimmed by the caller.
     */
    public void deleteItems(String fileName) {

        Boolean isDownloadExists = true;

        //Remove from external directory
        // The folder the list found the file in.
        File vajiram_downloadsDir = fileExists(fileName) ? getDownloadedFile(fileName).getParentFile() : getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File vajiramDownloadFile = new File(vajiram_downloadsDir, fileName);
        // When the folder is gone, the delete is skipped, but the scan broadcast below still goes
        // out.
        boolean isExternalDirExists = vajiram_downloadsDir.exists();
        if (isExternalDirExists) {
            Log.d(TAG,"FileLen  "+vajiramDownloadFile);
            Log.d(TAG,"FileLen  "+fileName);

            vajiramDownloadFile.delete();
        }
        // From KitKat on, a scan request for the single file updates the media index; older
        // versions get a mounted broadcast for the whole external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // this will be called only in android 4.4 or higher
            Intent mediaScanIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(vajiramDownloadFile);
            mediaScanIntent.setData(contentUri);
            this.sendBroadcast(mediaScanIntent);
        } else { // this will be called only in android 4.3 or lower
            this.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://"
                            + Environment.getExternalStorageDirectory())));
        }

        downloadsAdapter.notifyDataSetChanged();

        // Called once per checked item before any are removed from downloadedItems, so this
        // difference is the count that will remain: 5 listed and 5 checked gives 0 and the empty
        // layout, 5 and 2 gives 3.
        if (downloadedItems.size()-selectionList.size() == 0) {
            isDownloadExists = false;
        }

        if (isDownloadExists) {
            downloadsLayout.setVisibility(View.VISIBLE);
            noDownloadsLayout.setVisibility(View.GONE);
        } else {
            downloadsLayout.setVisibility(View.GONE);
            noDownloadsLayout.setVisibility(View.VISIBLE);
            if (SharedPreferenceManager.getInstance(getApplicationContext()).isNightModeEnabled()) {
                imgEmptyDrawer.setImageResource(R.drawable.lost_error_image_transparent);
            } else {
                imgEmptyDrawer.setImageResource(R.drawable.empty_box);
            }
        }
    }


    /**
     * Maps an adapter position to an item, indexing newDownloadedItems while a filter has results
     * and downloadedItems otherwise. The view must be the CheckBox whose state just changed.
     */
    public void prepareSelection(View view, int position) {
        try {
            if (newDownloadedItems.size() >= 1) {
                if (((CheckBox) view).isChecked()) {
                    selectionList.add(newDownloadedItems.get(position));
                    updateCounter();

                } else {
                    selectionList.remove(newDownloadedItems.get(position));
                    updateCounter();
                }

            } else {
                if (((CheckBox) view).isChecked()) {
                    selectionList.add(downloadedItems.get(position));
                    updateCounter();
                } else {
                    selectionList.remove(downloadedItems.get(position));
                    updateCounter();

                }

            }
            changeSelectedIcon();
        } catch (Exception e) {
            Log.d(TAG,"ONCHECKED- "+e.getMessage());
        }
    }

    /**
     * Only a selection of exactly one gets the singular: 0 gives "0 item selected", 1 gives "1
     * item selected", 3 gives "3 items selected".
     */
    public void updateCounter() {
        if (selectionList.size() == 0) {
            counterTextview.setText("0 item selected");
        } else if (selectionList.size() == 1) {
            counterTextview.setText("1 item selected");
        } else counterTextview.setText(selectionList.size() + " items selected");
    }

    @Override
    protected void onResume() {
        // Rescans before clearing the selection, so no selection carries over into the fresh list.
        populateDownloads();
        selectionList.clear();
        updateCounter();
        super.onResume();
    }

    /**
     * Uses 1024-based units with one decimal, in the default locale's format: 1572864 bytes gives
     * "1.5 MB", 2048 gives "2.0 KB", 500 gives "500.0 bytes".
     */
    private String getFileSizeString(long size) {
        double kilobyte = 1024;
        double megabyte = kilobyte * 1024;
        String fileSize;

        if ((size / megabyte) >= 1) {
            fileSize = String.format("%.1f", (size / megabyte)) + " MB";
        } else if ((size / kilobyte) >= 1) {
            fileSize = String.format("%.1f", (size / kilobyte)) + " KB";
        } else fileSize = (double) size + " bytes";


        return fileSize;
    }

    /**
     * Case-insensitive substring match over the full list, not over earlier results, so each call
     * starts fresh; "note" matches "Notes_1.pdf".
     */
    private void filterFiles(String s) {
        newDownloadedItems.clear();
        for (DownloadedItem item : downloadedItems) {
            if (item.getFileName().toLowerCase().contains(s.toLowerCase())) {
                Log.d(TAG,"filter -"+item.getFileName()+" "+newDownloadedItems.size());
                newDownloadedItems.add(item);
            }
        }
        if (newDownloadedItems.size() == 0) {
            noDownloadsLayout.setVisibility(View.VISIBLE);
            downloadsLayout.setVisibility(View.GONE);
            Log.d(TAG,"download item size -"+noDownloadsLayout.getVisibility()+" "+downloadsLayout.getVisibility());
            if (SharedPreferenceManager.getInstance(getApplicationContext()).isNightModeEnabled()) {
                imgEmptyDrawer.setImageResource(R.drawable.lost_error_image_transparent);
            } else {
                imgEmptyDrawer.setImageResource(R.drawable.empty_box);
            }
        } else {
            noDownloadsLayout.setVisibility(View.GONE);
            downloadsLayout.setVisibility(View.VISIBLE);
        }
        // A new adapter over the results is bound even when nothing matches, so later calls
        // through downloadsAdapter act on it until the full list is rebound.
        downloadsAdapter = new DownloadsAdapter(this, newDownloadedItems);
        rvDownloads.setAdapter(downloadsAdapter);
        downloadsAdapter.notifyDataSetChanged();
    }

    /**
     * Back first leaves selection mode, then closes an open search and rebinds the full list, and
     * only after that leaves the screen.
     */
    @Override
    public void onBackPressed() {

        // The adapter's showCheckBox flag tells whether selection mode is on.
        if (downloadsAdapter.showCheckBox) {
            downloadsAdapter.hideAllCheckBox();
            deleteLayout.setVisibility(View.GONE);
            ((View) toolbar.getParent()).setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getActionBarSize()));
            // Together with the container's action-bar height restored just above, this brings
            // back the toolbar that selection mode hid.
            toolbar.setVisibility(View.VISIBLE);
            selectionList.clear();
            changeSelectedIcon();
            updateCounter();
            downloadsAdapter.notifyDataSetChanged();
        } else {
            if (searchView().isSearchOpen()){
                searchView().closeSearch();
                downloadsAdapter = new DownloadsAdapter(this, downloadedItems);
                rvDownloads.setAdapter(downloadsAdapter);
            }else{
                super.onBackPressed();
            }
        }
    }

    /**
     * Entering selection mode shrinks the toolbar's container to 0 by 0, hides the toolbar and
     * shows the delete bar with checkboxes. Leaving reverses this and also clears the selection
     * and the search results.
     */
    public void showSelectedLayout(Boolean isShowing) {

        if (isShowing) {
            deleteLayout.setVisibility(View.VISIBLE);
            ((View) toolbar.getParent()).setLayoutParams(new LinearLayout.LayoutParams(
                    0, 0));
            toolbar.setVisibility(View.GONE);
            updateCounter();
            downloadsAdapter.showAllCheckBox();
            downloadsAdapter.notifyDataSetChanged();
        } else {
            downloadsAdapter.hideAllCheckBox();
            deleteLayout.setVisibility(View.GONE);
            ((View) toolbar.getParent()).setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getActionBarSize()));
            toolbar.setVisibility(View.VISIBLE);
            selectionList.clear();
            newDownloadedItems.clear();
            changeSelectedIcon();
            updateCounter();
            downloadsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows unselect-all when the selection is as large as the full list or the results, and
     * select-all when it is smaller. Example: 4 listed, 2 matches and 2 selected shows
     * unselect-all.
     */
    public void changeSelectedIcon() {
        Log.d(TAG, "SizeOfLists- " + downloadedItems.size() + " " + selectionList.size());
        if (selectionList.size() == downloadedItems.size()||selectionList.size()==newDownloadedItems.size()) {
            imgUnselectAll.setVisibility(View.VISIBLE);
            imgSelectAll.setVisibility(View.GONE);
        } else if (selectionList.size() < downloadedItems.size()) {
            imgUnselectAll.setVisibility(View.GONE);
            imgSelectAll.setVisibility(View.VISIBLE);
        }
        // An empty selection always shows select-all, overriding the first test, which is also
        // true when both sizes are 0.
        if (selectionList.size() == 0) {
            imgUnselectAll.setVisibility(View.GONE);
            imgSelectAll.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Selection mode is read from the delete bar: only GONE counts as hidden, so INVISIBLE counts
     * as shown.
     */
    public Boolean isSelectedLayoutShown() {
        if (deleteLayout.getVisibility() == View.GONE) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Drops one item from both the results and the full list; an item in neither list leaves both
     * unchanged.
     */
    public void removeDownloadedItem(DownloadedItem downloadedItem){
        if (newDownloadedItems.contains(downloadedItem)){
            newDownloadedItems.remove(downloadedItem);
        }
        if (downloadedItems.contains(downloadedItem)){
            downloadedItems.remove(downloadedItem);
        }
    }
    /**
     * Reads the theme's actionBarSize in pixels, or 0 when the theme leaves it unset; the
     * TypedArray is recycled once the value is read.
     */
    public int getActionBarSize() {
        // Calculate ActionBar height
        TypedArray styledAttributes = getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.actionBarSize}
        );
        int actionBarHeight = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();

        return actionBarHeight;
    }
}
