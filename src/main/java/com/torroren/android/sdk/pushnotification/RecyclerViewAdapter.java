/*
 * Binds stored notification rows to card views, showing the title, description, icon and a time
 * label, in bold or normal style by read state. Clicking a card opens its link, if it has one, in
 * the brand's web view activity. The click also marks the row opened in the database and restyles
 * the card. The caller's list is used directly: insert and remove change it and notify the view,
 * and remove also deletes the row from the database.
 */
package com.torroren.android.sdk.pushnotification;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.pushnotification.data.PnDataDbDaoV1;
import com.torroren.android.sdk.pushnotification.data.PnDbHelper;
import com.torroren.android.sdk.utils.time.CurrentTimeStamp;

import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<ViewHolder>{
    List<PnDataDbDaoV1> list;
    Context context;
    /**
     * The highest position animated so far; it starts at -1 so that position 0 animates first.
     */
    private int lastPosition = -1;


    public RecyclerViewAdapter(List<PnDataDbDaoV1> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pn_cardview_row_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.tvTitle.setText(list.get(position).title);
        holder.tvDescription.setText(list.get(position).description);
        holder.ivIcon.setImageBitmap(list.get(position).imageBitmap);

        //show a "today" label for notifications received today, otherwise the stored timestamp
        if(list.get(position).timeStamp.contains(CurrentTimeStamp.getPushNotificationTime())){
            holder.tvReceivingTime.setText(context.getString(R.string.PushNotificationToday));
        }else{
            holder.tvReceivingTime.setText(list.get(position).timeStamp);
        }

        // The style is set on every bind because holders are recycled and would otherwise keep an
        // earlier row's style.
        setPnStyle(holder, list.get(position).wasOpened);

        holder.cvPushNotification.setOnClickListener(v -> {
            // The row may have moved since it was bound, so its position is taken at the click.
            int clicked = holder.getAdapterPosition();
            if (clicked == RecyclerView.NO_POSITION) {
                return;
            }
            //if there is a url, show receiving url otherwise just update pn as opened
            String url = list.get(clicked).link;
            if(url!= null && !url.isEmpty()) {
                Intent mIntent = new Intent(v.getContext(), CheckIfReal.getCheckIfReal().getResultWebViewTemplateActivity());
                mIntent.putExtra("isPushNotificationLink", list.get(clicked).link);
                // This flag lets the start succeed even when the view's context is not an
                // activity.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(mIntent);
            }

            // The row is marked opened whether or not it had a link. The change is saved and the
            // holder restyled directly, without notifying the adapter.
            PnDbHelper dataBaseHelper = new PnDbHelper(v.getContext());
            PnDataDbDaoV1 pnObj = list.get(clicked);
            pnObj.wasOpened = true;   //set opened to true
            dataBaseHelper.updateRow(pnObj);
            setPnStyle(holder, true);
        });

        // Here you apply the animation when the view is bound
        setAnimation(holder.rlPushNotification, position);
    }

    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            // lastPosition only grows, so rows reached again by scrolling back do not animate; a
            // new adapter starts over from -1.
            lastPosition = position;
        }
    }

    /**
     * Both branches set all four attributes, so a recycled holder is fully reset either way.
     */
    private void setPnStyle(ViewHolder holder, boolean wasOpened){
        if(!wasOpened){
            holder.tvTitle.setTypeface(null, Typeface.BOLD);
            holder.tvDescription.setTypeface(null, Typeface.BOLD);
            holder.tvReceivingTime.setTextColor(CheckIfReal.getCheckIfReal().getColorInterface().getPush_notification_highlight_text());
            holder.tvReceivingTime.setTypeface(null, Typeface.BOLD);
        }else{
            holder.tvTitle.setTypeface(null, Typeface.NORMAL);
            holder.tvDescription.setTypeface(null, Typeface.NORMAL);
            holder.tvReceivingTime.setTextColor(CheckIfReal.getCheckIfReal().getColorInterface().getPush_notification_std_text());
            holder.tvReceivingTime.setTypeface(null, Typeface.NORMAL);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void insert(int position, PnDataDbDaoV1 pn){
        // The position must lie from 0 to the list size; notifyItemInserted lets the view animate
        // only that row.
        list.add(position, pn);
        notifyItemInserted(position);
    }

    public void remove(PnDataDbDaoV1 pn){
        // The position is found with indexOf, which uses equals, before the removal so the view
        // can be told which row went; the database row is deleted afterwards.
        int position = list.indexOf(pn);
        list.remove(position);
        notifyItemRemoved(position);

        PnDbHelper dataBaseHelper = new PnDbHelper(context);
        dataBaseHelper.deleteARow(pn);
    }
}
