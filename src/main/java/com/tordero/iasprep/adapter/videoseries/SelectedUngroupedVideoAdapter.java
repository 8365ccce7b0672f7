/*
 * Binds a list of ungrouped videos into rows with a bold title, duration, a category line with
 * creation and expiry dates, a bookmark icon and a premium badge. A tap on the thumbnail opens a
 * detail screen chosen by the item's source string. A tap on the bookmark area toggles the
 * bookmark through the hosting BaseActivity, flips the item's flag in the list and stores the item
 * through SharedPreferenceManager. The adapter and its inner holders share the context and the
 * list. The context is cast to BaseActivity on each bookmark tap; if it is any other kind of
 * context, the cast throws and the catch block only logs.
 */
package com.tordero.iasprep.adapter.videoseries;

import static android.content.ContentValues.TAG;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.activity.videoseries.VideoDetailActivity;
import com.tordero.iasprep.activity.videoseries.VimeoVideoDetailActivity;
import com.tordero.iasprep.model.Video.UngroupedVideosList;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

public class SelectedUngroupedVideoAdapter extends RecyclerView.Adapter<SelectedUngroupedVideoAdapter.ViewHolder> {
                /**
                 * Used for Glide, the font asset, the package manager, preferences and starting
                 * activities, and cast to BaseActivity by the bookmark handler.
                 */
                Context context;
                /**
                 * The list is changed in place by bookmark taps through setIsBookmarked, so later
                 * binds of the same row show the toggled state.
                 */
                ArrayList<UngroupedVideosList> ungroupedVideosListArrayList;
                public SelectedUngroupedVideoAdapter(Context context, ArrayList<UngroupedVideosList> ungroupedVideosListArrayList) {
                    this.context = context;
                    this.ungroupedVideosListArrayList = ungroupedVideosListArrayList;
                }

                @NonNull
                @Override
                public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    View v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_selected_video, parent, false);
                    ViewHolder viewHolder = new ViewHolder(v);
                    return viewHolder;
                }

                @Override
                public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                    UngroupedVideosList ungroupedVideosList = ungroupedVideosListArrayList.get(position);
                    holder.txtVideoName.setTypeface(holder.txtVideoName.getTypeface(), Typeface.BOLD);
                    holder.txtVideoName.setText(Html.fromHtml((ungroupedVideosList.getTitle())));
                    // Logs the raw length before it is formatted, so a null length shows in the
                    // log as "Time -null".
                    android.util.Log.d(TAG, "Time -" + ungroupedVideosList.getLength());
                    if (ungroupedVideosList.getLength() != null) {
                        holder.txtVideoTimeInVS.setText(Helper.getFormattedTime(ungroupedVideosList.getLength()));
                    } else {
                        holder.txtVideoTimeInVS.setText("");
                    }

                    if (ungroupedVideosList.getVideoCategoryName() != null) {
                        // The line is built as HTML: the category, a separator, then the formatted
                        // creation date, a line break and an italic "Valid upto - <expiry date>"
                        // with a bold label. For category "Polity" the text reads "Polity |
                        // <created>" on the first line and "Valid upto - <expiry>" on the second.
                        holder.txtvideoCategoryAndDate.setText(Html.fromHtml(ungroupedVideosList.getVideoCategoryName() + "   |   " + Helper.getFormattedDate(ungroupedVideosList.getCreatedOn())+ "<br><i><b>Valid upto</b> - " + Helper.getFormattedDate(ungroupedVideosList.getExpiryDate())+"</i>"));
                        holder.txtvideoCategoryAndDate.setVisibility(View.VISIBLE);
                        holder.ivTag.setVisibility(View.VISIBLE);
                    } else {
                        // With no category name, the date line and its tag icon are hidden. The
                        // branch above shows them again for rows that have a category.
                        holder.txtvideoCategoryAndDate.setVisibility(View.GONE);
                        holder.ivTag.setVisibility(View.GONE);
                    }
                    // Bookmarked items get the mode-dependent icon from Helper and others get the
                    // plain bookmark drawable. It is set on every bind because holders are reused.
                    if (ungroupedVideosList.getIsBookmarked()) {
                        holder.ivBookmark.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                    } else {
                        holder.ivBookmark.setImageResource(R.drawable.bookmark);
                    }

                    Log.d("TAGUngrouped :-", ungroupedVideosList.getTitle() + " " + ungroupedVideosList.getDescription());
                    //Use Glide to place thumbnail
                    Glide.with(context)
                            .load(ungroupedVideosList.getPreviewImageUrl())
                            .placeholder(R.drawable.video_thumbnail)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.video_thumbnail);

                    if (ungroupedVideosList.getIsBookmarked()) {
                        holder.ivBookmark.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                    } else {
                        holder.ivBookmark.setImageResource(R.drawable.bookmark);
                    }

                    // Premium means isSharedPublicly is explicitly false: false gives true, while
                    // true or null both give false.
                    Boolean premiumContent = ungroupedVideosList.getIsSharedPublicly() != null ? !ungroupedVideosList.getIsSharedPublicly() : false;
                    Boolean isInternalStudent = SharedPreferenceManager.getInstance(context).isInternalStudent();

                    // Both branches set the visibility so a recycled row never keeps the badge
                    // from an earlier item.
                    if (premiumContent && isInternalStudent) {
                        holder.premiumLayout.setVisibility(View.VISIBLE);

                    } else {
                        holder.premiumLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public int getItemCount() {
                    // A null list gives zero rows instead of a crash.
                    return ungroupedVideosListArrayList != null ? ungroupedVideosListArrayList.size() : 0;
                }

                /**
                 * A non-static inner class, so its listeners read the adapter's context and list
                 * directly.
                 */
                public class ViewHolder extends RecyclerView.ViewHolder {
                    CustomTextView txtVideoName;
                    ImageView video_thumbnail;
                    RelativeLayout layoutVideoDesc, bookmarkLayout;
                    ImageView btnPlay;
                    LinearLayout iconPlay;
                    View view1;
                    ImageView ivTag, ivBookmark;
                    TextView txtVideoTimeInVS;
                    TextView txtvideoCategoryAndDate;
                    RelativeLayout premiumLayout;
                    /**
                     * Holds the result of the package lookup in the constructor. It stays null
                     * when the package is not installed, because that exception is caught.
                     */
                    ApplicationInfo applicationInfo;
                    String youtube_packagename = "com.google.android.youtube";
                    Boolean expandable = true;
                    Boolean expand = false;

                    public ViewHolder(View itemView) {
                        super(itemView);
                        video_thumbnail = itemView.findViewById(R.id.ivSelectedVideo);
                        layoutVideoDesc = itemView.findViewById(R.id.layoutVideoDesc);
                        btnPlay = itemView.findViewById(R.id.btnPlay);
                        txtVideoName = itemView.findViewById(R.id.txtvideoName);
                        iconPlay = itemView.findViewById(R.id.iconPlay);
                        view1 = itemView.findViewById(R.id.view1);
                        ivTag = itemView.findViewById(R.id.ivTag);
                        ivBookmark = itemView.findViewById(R.id.ivBookmark);
                        bookmarkLayout = itemView.findViewById(R.id.bookmarkLayout);
                        txtvideoCategoryAndDate = itemView.findViewById(R.id.txtvideoCategoryAndDate);
                        txtVideoTimeInVS = itemView.findViewById(R.id.txtVideoTimeInVS);
                        premiumLayout = itemView.findViewById(R.id.premiumLayout);
                        // Loads the font from the app's assets each time a holder is built and
                        // applies it to the title. onBindViewHolder later applies BOLD on top of
                        // this face.
                        Typeface font = Typeface.createFromAsset(context.getAssets(), "font/Roboto-Bold1.ttf");
                        txtVideoName.setTypeface(font);


                        //Use Glide to place thumbnail
                        Glide.with(context)
                                .load("https://i.ytimg.com/vi/jZxZIFnJ9jE/hqdefault.jpg")
                                .into(video_thumbnail);


                        // The lookup result is only stored in applicationInfo, and nothing below
                        // reads it.
                        PackageManager packageManager = context.getPackageManager();
                        applicationInfo = null;
                        // getApplicationInfo throws NameNotFoundException when the package is
                        // absent. The catch prints the trace and construction continues with
                        // applicationInfo left null.
                        try {
                            // Getting YouTube by its package name
                            applicationInfo = packageManager.getApplicationInfo(youtube_packagename, 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        //Open the detail screen matching the video source

                        video_thumbnail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Position is read at click time rather than at bind time, so it
                                // stays correct after recycling. NO_POSITION returns early to
                                // avoid reading index -1.
                                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                                    return;
                                }
                                // A null source opens nothing, and the tap only logs the id.
                                // YOUTUBE opens VideoDetailActivity, and VIMEO or RALRONIA opens
                                // VimeoVideoDetailActivity. Any other source value opens nothing.
                                if(ungroupedVideosListArrayList.get(getAdapterPosition()).getSource() != null) {
                                    // equals is case-sensitive, so a source such as "youtube"
                                    // matches neither branch and opens nothing.
                                    if (ungroupedVideosListArrayList.get(getAdapterPosition()).getSource().equals("YOUTUBE")) {
                                        Intent intent = new Intent(context, VideoDetailActivity.class);
                                        // NEW_TASK permits starting from a non-activity context.
                                        // CLEAR_TOP finishes any activities above an existing
                                        // instance of the target and reuses that instance.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("video_details_id", ungroupedVideosListArrayList.get(getAdapterPosition()).getVideoId());
                                        intent.putExtra("video_name", ungroupedVideosListArrayList.get(getAdapterPosition()).getTitle());
                                        intent.putExtra("video_desc", ungroupedVideosListArrayList.get(getAdapterPosition()).getDescription());
                                        intent.putExtra("video_id", ungroupedVideosListArrayList.get(getAdapterPosition()).getId());
                                        intent.putExtra("video_source", ungroupedVideosListArrayList.get(getAdapterPosition()).getSource());
                                        intent.putExtra("video_date", ungroupedVideosListArrayList.get(getAdapterPosition()).getCreatedOn());
                                        // Unlike the recent-video cards, these intents also carry
                                        // the category name, and "ungroupedvideos" as the
                                        // back-press value.
                                        intent.putExtra("video_category", ungroupedVideosListArrayList.get(getAdapterPosition()).getVideoCategoryName());
                                        intent.putExtra("on_back_press", "ungroupedvideos");
                                        context.startActivity(intent);
                                    } else if (ungroupedVideosListArrayList.get(getAdapterPosition()).getSource().equals("VIMEO") || ungroupedVideosListArrayList.get(getAdapterPosition()).getSource().equals("RALRONIA")) {
                                        Intent intent = new Intent(context, VimeoVideoDetailActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("video_details_id", ungroupedVideosListArrayList.get(getAdapterPosition()).getVideoId());
                                        intent.putExtra("video_name", ungroupedVideosListArrayList.get(getAdapterPosition()).getTitle());
                                        intent.putExtra("video_desc", ungroupedVideosListArrayList.get(getAdapterPosition()).getDescription());
                                        intent.putExtra("video_id", ungroupedVideosListArrayList.get(getAdapterPosition()).getId());
                                        intent.putExtra("video_source", ungroupedVideosListArrayList.get(getAdapterPosition()).getSource());
                                        intent.putExtra("video_date", ungroupedVideosListArrayList.get(getAdapterPosition()).getCreatedOn());
                                        intent.putExtra("video_category", ungroupedVideosListArrayList.get(getAdapterPosition()).getVideoCategoryName());
                                        intent.putExtra("on_back_press", "ungroupedvideos");
                                        context.startActivity(intent);
                                    }
                                }
                                // Runs for every tap that passes the position check, including
                                // taps whose source was null or unmatched.
                                Log.d("TAG", ungroupedVideosListArrayList.get(getAdapterPosition()).getId());
                            }
                        });


                        // The whole bookmark area is the tap target, not only the icon.
                        bookmarkLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Any exception in the handler is printed and logged rather than
                                // crashing. This covers a context that is not a BaseActivity, or
                                // get(-1) when the position is NO_POSITION.
                                try {
                                    UngroupedVideosList ungroupedVideosList = ungroupedVideosListArrayList.get(getAdapterPosition());
                                    Log.d(TAG, ungroupedVideosList.getId());
                                    Log.d(TAG, ungroupedVideosList.getIsBookmarked() + "");
                                    // The icon changes first for immediate feedback, then the
                                    // BaseActivity call is made with the item id and type "VI",
                                    // then the flag is flipped. For example, a bookmarked item
                                    // gets the plain icon, removeBookmark is called, and its flag
                                    // becomes false.
                                    if (ungroupedVideosList.getIsBookmarked()) {
                                        ivBookmark.setImageResource(R.drawable.bookmark);
                                        ((BaseActivity) context).removeBookmark(ungroupedVideosList.getId(), "VI");
                                        // Flipping the flag on the list element keeps
                                        // onBindViewHolder in step when this row is bound again.
                                        ungroupedVideosListArrayList.get(getAdapterPosition()).setIsBookmarked(false);

                                    } else {

                                        ivBookmark.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                                        ((BaseActivity) context).addBookmark(ungroupedVideosList.getId(), "VI");
                                        ungroupedVideosListArrayList.get(getAdapterPosition()).setIsBookmarked(true);
                                    }
                                    // Runs after either branch and after the flag change, so the
                                    // stored copy carries the new bookmark state.
                                    SharedPreferenceManager.getInstance(context).updateUngrouppedVideoList(ungroupedVideosListArrayList.get(getAdapterPosition()));
                                    // The local variable points to the same list element that was
                                    // just updated, so this logs the value after the toggle.
                                    Log.d(TAG, ungroupedVideosList.getIsBookmarked() + " AfterClick");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e(TAG, "Unexpected error...");
                                }
                            }
                        });
                    }

                }

            }
