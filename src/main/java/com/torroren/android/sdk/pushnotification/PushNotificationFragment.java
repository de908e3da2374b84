/*
 * Shows the stored push notifications in a list and syncs new ones from the server. init styles
 * the header and the empty-state icon from the branding colors and creates the database helper.
 * Each resume redraws the list from the database and then starts a background fetch. loadPnData
 * stores the fetched notifications and redraws the list, and its dialog and list calls run on the
 * UI thread. On pause, the unread count is written to the launcher badge, so init must have run
 * before onResume and onPause use the helper.
 */
package com.torroren.android.sdk.pushnotification;

import android.app.ProgressDialog;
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
import com.torroren.android.sdk.pushnotification.data.PnDataDbDaoV1;
import com.torroren.android.sdk.pushnotification.data.PnDbHelper;
import com.torroren.android.sdk.ui.fragments.AbstractHandlingFragment;
import com.torroren.android.sdk.utils.device.MetricsUtil;
import com.torroren.android.sdk.utils.log.LogAV;
import com.torroren.android.sdk.utils.ui.DialogFactory;

import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "fragment_push_notification")
public class PushNotificationFragment extends AbstractHandlingFragment {

    @ViewById
    protected TextView tvTopBarTitle;
    @ViewById
    protected TextView tvNoPN1;
    @ViewById
    protected TextView tvNoPN2;
    @ViewById
    protected RelativeLayout rlTopBar;
    @ViewById
    protected RecyclerView rvNotifications;
    @ViewById
    protected ImageView ivNoPushNotifcationReceived;
    @ViewById
    protected RelativeLayout rlNoPushNotification;
    @Bean
    protected DialogFactory dialogFactory;
    @Bean
    protected PushNotificationGetRequest pushNotificationGetRequest;

    private PnDbHelper dataBaseHelper;

    /**
     * Rows last read from the database and handed to the adapter; replaced on each
     * initializeRecyclerView.
     */
    List<PnDataDbDaoV1> data;
    RecyclerViewAdapter adapter;
    /**
     * Made on the first createProgressDialog and reused later; after each fetch it is hidden
     * rather than dismissed.
     */
    ProgressDialog progressDialog;


    @AfterViews
    protected void init() {
        LogAV.d("PushNotificationFragment, init");

        ColorInterface colorInterface = CheckIfReal.getCheckIfReal().getColorInterface();
        rlTopBar.setBackgroundColor(colorInterface.getFragmentTitleBackground());
        // The header height is set to the action bar height so the bar lines up with it.
        rlTopBar.getLayoutParams().height = (int) MetricsUtil.getActionBarYlength();

        tvTopBarTitle.setTextColor(colorInterface.getFragmentTitleText());

        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_notifications_off_black_24dp, null);
        // With a multiplier of 0 the icon's own color is dropped and the brand color is added, so
        // every pixel takes the brand color and keeps its alpha.
        drawable.setColorFilter(new LightingColorFilter(0, colorInterface.getPN_no_notification_image()));

        ivNoPushNotifcationReceived.setImageDrawable(drawable);
        // The icon is square, with each side one eighth of the display width; for example, 1080 px
        // gives 135 px.
        ivNoPushNotifcationReceived.getLayoutParams().height = (int)((MetricsUtil.getDisplayXlength(getContext())/8.0F));
        ivNoPushNotifcationReceived.getLayoutParams().width = (int)((MetricsUtil.getDisplayXlength(getContext())/8.0F));
        ivNoPushNotifcationReceived.requestLayout();

        tvNoPN1.setTextColor(colorInterface.getPN1_no_notification_text());

        // Created here, after the views are bound; onResume, onPause and loadPnData all rely on
        // it.
        dataBaseHelper = new PnDbHelper(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        LogAV.d("PushNotificationFragment, onResume");

        // Stored rows are shown at once, and the fetch then redraws the list only if it brings new
        // items.
        initializeRecyclerView();
        loadPnData();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogAV.d("PushNotificationFragment, onPause");
        // The dialog is dismissed so it does not stay up while the fragment is paused. A hidden
        // dialog still holds its window, so it is dismissed too.
        if(this.progressDialog!=null) {
            this.progressDialog.dismiss();
        }

        // For example, 3 unread rows set a badge of 3, and 0 removes the badge.
        int pnUnreadCount = dataBaseHelper.getUnreadPnCount();
        if(pnUnreadCount > 0){
            ShortcutBadger.applyCount(getContext(), pnUnreadCount);
        }else {
            ShortcutBadger.removeCount(getContext());
        }
    }

    @OptionsItem(resName = "menu_refresh")
    protected boolean onSendClicked()   {
        loadPnData();
        return true;
    }

    @Background
    protected void loadPnData(){
        // Runs on a background thread, so the dialog call is posted to the UI thread and may
        // appear after the fetch has begun.
        createProgressDialog();

        // The last stored id goes into the request. A null result counts as a failure, while an
        // empty list only means nothing new.
        long lastId = dataBaseHelper.getLastPnId();
        List<PnDataV1> listOfFetchedPNDataV1 = pushNotificationGetRequest.getPushNotifications(lastId);

        if(listOfFetchedPNDataV1 != null){
            // The fetched items are turned into database rows using the context, and each row is
            // inserted on its own.
            java.util.List<PnDataDbDaoV1> newPNData = PnDataDbDaoV1.getPushNotificationsData(getContext(),listOfFetchedPNDataV1);
            for(PnDataDbDaoV1 pdd : newPNData){
                dataBaseHelper.insertIntoDB(pdd);
            }
            // The list is rebuilt only when at least one item came back.
            if(listOfFetchedPNDataV1.size()>0) {
                initializeRecyclerView();
            }
        }else {
            showError();
        }

        cancelProgressDialog();
    }

    /**
     * REUSE runs the body at once when already on the main thread, otherwise it posts it there.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void initializeRecyclerView() {
        // The user may have left the screen while the fetch ran.
        if (rvNotifications == null) {
            return;
        }
        // The full list is read from the database each time, and a new adapter is built. That
        // resets the adapter's animation tracking, so rows slide in again.
        data = dataBaseHelper.getDataFromDB();

        adapter = new RecyclerViewAdapter(data, getContext());
        rvNotifications.setAdapter(adapter);
        rvNotifications.setLayoutManager(new LinearLayoutManager(getContext()));
        rvNotifications.setItemAnimator(new DefaultItemAnimator());

        //show the "no notifications" hint only when there is no data
        if(data.isEmpty()){
            rlNoPushNotification.setVisibility(View.VISIBLE);
        }else {
            rlNoPushNotification.setVisibility(View.GONE);
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void showError(){
        LogAV.e("PushNotificationFragment, Unexpected Error during PN sync");
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void createProgressDialog(){
        // Created lazily, so onPause can find it null if no fetch has run yet.
        if(progressDialog == null) {
            progressDialog = dialogFactory.getSimpleProgressBarDialog(getContext());
        }
        progressDialog.show();
    }
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void cancelProgressDialog(){
        if(progressDialog != null) {
            progressDialog.hide();
        }
    }
}
