/*
 * Lists stored push notification entries in a RecyclerView and shows a placeholder when there are
 * none. init runs once the views are bound. It applies ColorInterface colours to the top bar and
 * the placeholder texts, and it tints and sizes the placeholder icon. onResume then reloads the
 * entries from the database through loadData on every resume and builds a fresh
 * RecyclerViewAdapter over them. It also toggles the placeholder, so the list reflects entries
 * added while the fragment was hidden.
 */
package com.torroren.android.sdk.ui.fragments;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.branding.ColorInterface;
import com.torroren.android.sdk.pushnotification.RecyclerViewAdapter;
import com.torroren.android.sdk.pushnotification.data.PnDataDbDaoV1;
import com.torroren.android.sdk.pushnotification.data.PnDbHelper;
import com.torroren.android.sdk.utils.device.MetricsUtil;
import com.torroren.android.sdk.utils.log.LogAV;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(resName="fragment_push_notification")
public class ScanHistoryFragment extends AbstractHandlingFragment{



    @ViewById
    protected TextView tvTopBarTitle;

    @ViewById
    protected TextView tvNoPN1, tvNoPN2;

    @ViewById
    protected RelativeLayout rlTopBar;


    @ViewById
    protected RecyclerView rvNotifications;

    RecyclerViewAdapter adapter;


    @ViewById
    protected ImageView ivNoPushNotifcationReceived;

    @ViewById
    protected RelativeLayout rlNoPushNotification;

    List<PnDataDbDaoV1> data;

    @AfterViews
    protected void init() {
        LogAV.d("PushNotificationFragment, init");
        getResources();

        ColorInterface colorInterface= CheckIfReal.getCheckIfReal().getColorInterface();
        rlTopBar.setBackgroundColor(colorInterface.getFragmentTitleBackground());
        // The top bar takes its height from MetricsUtil.getActionBarYlength, truncated to int.
        rlTopBar.getLayoutParams().height =(int) MetricsUtil.getActionBarYlength();
        tvTopBarTitle.setTextColor(colorInterface.getFragmentTitleText());

        Drawable myDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_notifications_off_black_24dp, null);
        // A LightingColorFilter multiplies each RGB channel by the first colour and then adds the
        // second. Multiplying by 0x000000 zeroes every channel, so each pixel becomes the
        // configured colour while its alpha is kept, turning the icon into a solid silhouette.
        myDrawable.setColorFilter(new LightingColorFilter(0x000000, colorInterface.getPN_no_notification_image()));
        ivNoPushNotifcationReceived.setImageDrawable(myDrawable);

        // The icon is made square at the display x length over 2.5; 720 gives 288.
        ivNoPushNotifcationReceived.getLayoutParams().height = (int)(MetricsUtil.getDisplayXlength(getContext())/2.5f);
        ivNoPushNotifcationReceived.getLayoutParams().width = (int)(MetricsUtil.getDisplayXlength(getContext())/2.5f);
        ivNoPushNotifcationReceived.requestLayout();


        tvNoPN1.setTextColor(colorInterface.getPN1_no_notification_text());
        tvNoPN2.setTextColor(colorInterface.getPN2_no_notification_text());



    }


    @Override
    public void onResume() {
        LogAV.d("PushNotificationFragment, onResume");
        super.onResume();

        // The list is read from the database on every resume rather than once, so each return to
        // the fragment sees the current rows.
        data = loadData();

        adapter = new RecyclerViewAdapter(data, getContext());

        rvNotifications.setAdapter(adapter);
        // A LinearLayoutManager built from a context alone lays items out vertically.
        rvNotifications.setLayoutManager(new LinearLayoutManager(getContext()));

        rvNotifications.setItemAnimator(new DefaultItemAnimator());
        // If there is no notification show a no notification information.
        if(data.isEmpty())
            rlNoPushNotification.setVisibility(View.VISIBLE);
        else
            rlNoPushNotification.setVisibility(View.GONE);


    }

    @Override
    public void onPause() {
        LogAV.d("PushNotificationFragment, onPause");
        super.onPause();

    }


    public List<PnDataDbDaoV1> loadData(){

        // A new helper is created on each call; getDataFromDB supplies the list that onResume
        // shows.
        PnDbHelper dbHelper = new PnDbHelper(getContext());

        return dbHelper.getDataFromDB();

    }
}
