/*
 * Shows one special-notification entry of the exclusive feed as a coloured banner. bindData parses
 * the item's JSON into a SpecialNotification, renders its HTML message, and picks the icon, text
 * colour and three backgrounds from the message type. Click listeners built in the constructor and
 * in bindData read the specialNotification field at tap time, so they report whatever was bound
 * last. Taps on the text or image area report a click, and the close icon reports a close.
 */
package com.tordero.iasprep.viewholder.exclusive;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.interfaces.OnNotificationClickListener;
import com.tordero.iasprep.model.feed.ExclusiveItemFeed;
import com.tordero.iasprep.model.feed.SpecialNotification;

import java.io.IOException;
import java.util.List;

/**
 * Views are found once in the constructor; specialNotification and onNotificationClickListener
 * change on every bind.
 */
public class ExclusiveNotificationViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = ExclusiveNotificationViewHolder.class.getSimpleName();

    Context context;
    List<ExclusiveItemFeed> allExclusiveFeedItems;
    ImageView ivNotification;
    TextView tvNotification;
    ConstraintLayout rlNotification;
    ImageView ivNotificationClose;
    SpecialNotification specialNotification;
    OnNotificationClickListener onNotificationClickListener;
    RelativeLayout rlImage;
    RelativeLayout rlText;


    public ExclusiveNotificationViewHolder(@NonNull View itemView) {
        super(itemView);
        context = itemView.getContext();
        ivNotification = itemView.findViewById(R.id.ivNotification);
        tvNotification = itemView.findViewById(R.id.tvNotification);
        rlNotification = itemView.findViewById(R.id.rlNotification);
        rlImage = itemView.findViewById(R.id.rlImage);
        rlText = itemView.findViewById(R.id.rlText);
        ivNotificationClose = itemView.findViewById(R.id.ivNotificationClose);

        // Both fields must be non-null, so taps before the first bind, or after a failed parse, do
        // nothing.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (specialNotification != null && onNotificationClickListener != null) {
                    onNotificationClickListener.notificationClicked(specialNotification);
                }
            }
        };
        tvNotification.setOnClickListener(onClickListener);
        rlImage.setOnClickListener(onClickListener);
    }

    /**
     * The listener is stored before parsing, so even a bind whose parse fails changes which
     * listener later text and image taps reach.
     */
    public void bindData(ExclusiveItemFeed item, OnNotificationClickListener onNotificationClickListener) {
        this.onNotificationClickListener = onNotificationClickListener;
        try {
            specialNotification = new ObjectMapper().readValue(item.getFeedItemString(), SpecialNotification.class);
            tvNotification.setText(Html.fromHtml(specialNotification.getMessage()));
            // Matching is exact and case-sensitive against "warning", "info" and "success"; for
            // any other value this bind changes none of the icon, text colour or backgrounds.
            if (specialNotification.getMessageType().equals("warning")) {
                // Glide shows the placeholder until the local drawable is ready;
                // DiskCacheStrategy.ALL caches both the source and the transformed image.
                Glide.with(context).load(R.drawable.ic_alert_red).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.vajiram_logo_placeholder_gray).into(ivNotification);
                tvNotification.setTextColor(context.getResources().getColor(R.color.notification_red));
                rlImage.setBackground(context.getResources().getDrawable(R.drawable.background_red));
                rlText.setBackground(context.getResources().getDrawable(R.drawable.background_light_red));
                rlNotification.setBackground(context.getResources().getDrawable(R.drawable.background_notification_red));

            } else if (specialNotification.getMessageType().equals("info")) {
                Glide.with(context).load(R.drawable.ic_alert_blue).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.vajiram_logo_placeholder_gray).into(ivNotification);
                tvNotification.setTextColor(context.getResources().getColor(R.color.notification_blue));
                rlImage.setBackground(context.getResources().getDrawable(R.drawable.background_blue));
                rlText.setBackground(context.getResources().getDrawable(R.drawable.background_light_blue));
                rlNotification.setBackground(context.getResources().getDrawable(R.drawable.background_notification_blue));

            } else if (specialNotification.getMessageType().equals("success")) {
                Glide.with(context).load(R.drawable.ic_alert_green).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.vajiram_logo_placeholder_gray).into(ivNotification);
                tvNotification.setTextColor(context.getResources().getColor(R.color.notification_green));
                rlImage.setBackground(context.getResources().getDrawable(R.drawable.background_green));
                rlText.setBackground(context.getResources().getDrawable(R.drawable.background_light_green));
                rlNotification.setBackground(context.getResources().getDrawable(R.drawable.background_notification_green));
            }


            // A new close listener replaces the previous one on each bind; it captures this bind's
            // listener argument, which shadows the field, but reads the specialNotification field
            // when tapped.
            ivNotificationClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (specialNotification != null) {
                        if (onNotificationClickListener != null) {
                            onNotificationClickListener.notificationCloseClicked(specialNotification);
                        }
                    }
                }
            });
        } catch (IOException e) {
            // Only parse errors are caught here. The text and specialNotification are cleared so
            // the row neither shows nor reports the previous bind's notification.
            specialNotification = null;
            tvNotification.setText(null);
            e.printStackTrace();
        }
    }
}
