/*
 * Holds the views of one notification row so that a RecyclerView adapter can fill them without
 * looking them up again. The constructor resolves each child once by id from the inflated row, and
 * the final fields keep those references for every later bind of the recycled row.
 */
package com.torroren.android.sdk.pushnotification;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.torroren.android.sdk.R;

/**
 * The views of one row of the notification list (pn_cardview_row_layout).
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    public final CardView cvPushNotification;
    public final RelativeLayout rlPushNotification;
    public final ImageView ivIcon;
    public final TextView tvTitle;
    public final TextView tvDescription;
    public final TextView tvReceivingTime;

    /**
     * The view must be the inflated row layout; an id that the layout lacks leaves its field null.
     */
    public ViewHolder(View view) {
        super(view);
        cvPushNotification = view.findViewById(R.id.cvPushNotification);
        rlPushNotification = view.findViewById(R.id.rlPushNotification);
        ivIcon = view.findViewById(R.id.ivIcon);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvDescription = view.findViewById(R.id.tvDescription);
        tvReceivingTime = view.findViewById(R.id.tvReceivingTime);
    }
}
