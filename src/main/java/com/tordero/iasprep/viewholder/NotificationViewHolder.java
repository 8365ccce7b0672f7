/*
 * Binds a dismissible notification banner in a feed list. bindData parses the item's JSON into a
 * SpecialNotification, renders its HTML message and colours the icon, text and backgrounds by
 * messageType: "warning" red, "info" blue, "success" green. Taps on the text or image area and
 * taps on the close icon go to separate methods of the OnNotificationClickListener supplied at
 * bind time. Both click paths do nothing until a notification has been parsed and a listener set.
 */
package com.tordero.iasprep.viewholder;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.interfaces.OnNotificationClickListener;
import com.tordero.iasprep.model.feed.ItemFeed;
import com.tordero.iasprep.model.feed.SpecialNotification;
import com.tordero.iasprep.util.Log;

import java.io.IOException;

public class NotificationViewHolder extends RecyclerView.ViewHolder{
    private static final String TAG = NotificationViewHolder.class.getSimpleName();
    /**
     * Null before the first bind and after a parse failure, which makes every click a no-op for
     * that row.
     */
    SpecialNotification specialNotification;
    ImageView ivNotification;
    TextView tvNotification;
    ConstraintLayout rlNotification;
    RelativeLayout rlImage;
    RelativeLayout rlText;
    ImageView ivNotificationClose;
    Context context;
    OnNotificationClickListener onNotificationClickListener;

    public NotificationViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        ivNotification = itemView.findViewById(R.id.ivNotification);
        tvNotification = itemView.findViewById(R.id.tvNotification);
        rlNotification = itemView.findViewById(R.id.rlNotification);
        rlImage = itemView.findViewById(R.id.rlImage);
        rlText = itemView.findViewById(R.id.rlText);
        ivNotificationClose = itemView.findViewById(R.id.ivNotificationClose);

        // Shared by the message text and the image block; the outer layout and the text block are
        // not wired to it.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(specialNotification!=null && onNotificationClickListener!=null){
                    onNotificationClickListener.notificationClicked(specialNotification);
                }
            }
        };

        ivNotificationClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing passes the parsed notification back, so the listener knows which one to
                // dismiss.
                if(specialNotification!=null && onNotificationClickListener!=null){
                    onNotificationClickListener.notificationCloseClicked(specialNotification);
                }
            }
        });
        tvNotification.setOnClickListener(onClickListener);
        rlImage.setOnClickListener(onClickListener);
    }

    /**
     * The listener is stored before parsing, so it is kept even when the JSON fails to parse.
     */
    public void bindData(ItemFeed itemFeed, OnNotificationClickListener onNotificationClickListener){
        this.onNotificationClickListener = onNotificationClickListener;

        try {
            ObjectMapper mapper = new ObjectMapper();
            specialNotification = mapper.readValue(itemFeed.getFeedItemString(), SpecialNotification.class);
            Log.d(TAG, "Notification message -" +specialNotification.getMessage());

            tvNotification.setText(Html.fromHtml(specialNotification.getMessage()));

            // The type is matched exactly and case-sensitively. A type other than the three listed
            // sets no icon or colours here.
            if(specialNotification.getMessageType().equals("warning")){
                // The icon is loaded through Glide into ivNotification, with a placeholder shown
                // until it is ready.
                Glide.with(context).load(R.drawable.ic_alert_red)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.vajiram_logo_placeholder_gray)
                        .into(ivNotification);

                tvNotification.setTextColor(context.getResources().getColor(R.color.notification_red));
                rlImage.setBackground(context.getResources().getDrawable(R.drawable.background_red));
                rlText.setBackground(context.getResources().getDrawable(R.drawable.background_light_red));
                rlNotification.setBackground(context.getResources().getDrawable(R.drawable.background_notification_red));
            }else if(specialNotification.getMessageType().equals("info")){
                Glide.with(context).load(R.drawable.ic_alert_blue)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.vajiram_logo_placeholder_gray)
                        .into(ivNotification);

                tvNotification.setTextColor(context.getResources().getColor(R.color.notification_blue));
                rlImage.setBackground(context.getResources().getDrawable(R.drawable.background_blue));
                rlText.setBackground(context.getResources().getDrawable(R.drawable.background_light_blue));
                rlNotification.setBackground(context.getResources().getDrawable(R.drawable.background_notification_blue));
            }else if(specialNotification.getMessageType().equals("success")){
                Glide.with(context).load(R.drawable.ic_alert_green)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.vajiram_logo_placeholder_gray)
                        .into(ivNotification);

                tvNotification.setTextColor(context.getResources().getColor(R.color.notification_green));
                rlImage.setBackground(context.getResources().getDrawable(R.drawable.background_green));
                rlText.setBackground(context.getResources().getDrawable(R.drawable.background_light_green));
                rlNotification.setBackground(context.getResources().getDrawable(R.drawable.background_notification_green));
            }
            // The close icon is enabled and made clickable again on every successful bind.
            ivNotificationClose.setEnabled(true);
            ivNotificationClose.setClickable(true);

        } catch (IOException e) {
            e.printStackTrace();
            specialNotification = null;
            tvNotification.setText("");
        }
    }
}
