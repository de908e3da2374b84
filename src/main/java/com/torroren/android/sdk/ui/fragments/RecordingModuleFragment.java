/*
 * Shows the recorded scans stored in "scan_data.info" and lets the user select, delete or upload
 * them with the tus resumable-upload protocol. onResume reads the list from storage and binds it
 * to the adapter. The select-all box and each item's cbChecked flag are kept in step by
 * checkedChangeListener and checkIfAllSelected. An upload handles one checked item at a time:
 * uploadFile picks the first checked item, stores its index in preferences, and then either drops
 * it or starts an UploadTask whose onPostExecute removes the item and calls uploadFile again,
 * until no checked item is left. The shared count and totalCount fields feed the "scan n/m" dialog
 * text.
 */
package com.torroren.android.sdk.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.branding.ColorInterface;
import com.torroren.android.sdk.config.SDKPreferences_;
import com.torroren.android.sdk.core.services.StorageService;
import com.torroren.android.sdk.ui.elements.recmodule.RecModuleItem;
import com.torroren.android.sdk.ui.elements.recmodule.RecModuleListAdapter;
import com.torroren.android.sdk.utils.ObjectSerializer;
import com.torroren.android.sdk.utils.device.MetricsUtil;
import com.torroren.android.sdk.utils.log.LogAV;
import com.torroren.android.sdk.utils.tus.TusAndroidUpload;
import com.torroren.android.sdk.utils.tus.TusPreferencesURLStore;
import com.torroren.android.sdk.utils.ui.BackgroundFaktory;
import com.torroren.core.Core;

import io.tus.java.client.TusClient;
import io.tus.java.client.TusUpload;
import io.tus.java.client.TusUploader;

import java.io.FileNotFoundException;
import java.net.URL;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(resName = "fragment_recording_module")
public class RecordingModuleFragment extends AbstractHandlingFragment {
    /**
     * Holds recModuleSelectAll, which is restored into the select-all box on resume, and
     * itemIndex, the list position of the item now being handled, which onPostExecute reads back.
     */
    @Pref
    protected SDKPreferences_ preferences;
    @ViewById
    protected TextView tvStorage;
    @Bean
    protected BackgroundFaktory backgroundFaktory;

    @ViewById
    protected RelativeLayout rlTopBar;

    @ViewById
    protected TextView tvTopBarTitle;

    @ViewById
    protected CheckBox cbSelectAll;

    @ViewById
    protected Button btnModuleDelete;

    @ViewById
    protected Button btnModuleUpload;

    @ViewById
    protected ListView lvRecUpload;

    @Bean
    protected StorageService storageService;

    /**
     * Rebuilt on every onResume around the list that was just read.
     */
    protected RecModuleListAdapter recModuleListAdapter;

    /**
     * Only the most recent task is kept, so onDestroy can cancel only that one.
     */
    protected UploadTask uploadTask;

    /**
     * The last error dialog; showError dismisses it before showing a new one, so errors don't
     * stack.
     */
    protected AlertDialog dialog;
    protected AlertDialog.Builder builder;

    /**
     * Null until onResume runs. The adapter shares this list, and deletes and uploads change it in
     * place.
     */
    public ArrayList<RecModuleItem> recModuleItems;

    /**
     * totalCount is the number of checked items when Upload is pressed; count is the 1-based
     * position shown to the user. With 3 items checked the first dialog reads "scan 1/3", and
     * count becomes 2 once that item is finished or dropped.
     */
    protected int totalCount = 0;
    protected int count = 1;

    /**
     * Read once in init to set the client's upload-creation URL; later changes have no effect on a
     * client that already exists.
     */
    public static String TUS_SERVER_ADDRESS = "https://uploads.example:8082/tus";

    /**
     * Created in init before the URL is built, so if building the URL throws, the client exists
     * but has no creation URL and an error dialog is shown.
     */
    protected TusClient client;

    /**
     * Runs once the views are bound: it applies the branding colours, sets the top bar to the
     * action-bar height, attaches the select-all listener and configures the tus client.
     */
    @AfterViews
    protected void init() {
        ColorInterface col = CheckIfReal.getCheckIfReal().getColorInterface();

        backgroundFaktory.setButtonPrimaryColor(btnModuleDelete, col.getButton_primary_1_background(), col.getButton_primary_1_text());
        backgroundFaktory.setButtonSecondaryColor(btnModuleUpload, col.getButton_primary_1_background(), col.getButton_primary_1_text());
        backgroundFaktory.setCheckBoxColor(cbSelectAll, col.getCbCheckedColor(), col.getCbUnCheckedColor());

        rlTopBar.setBackgroundColor(col.getFragmentTitleBackground());
        rlTopBar.getLayoutParams().height = (int) MetricsUtil.getActionBarYlength();

        tvTopBarTitle.setTextColor(col.getFragmentTitleText());

        // The listener is attached in code so checkIfAllSelected can detach it while it sets the
        // box itself.
        cbSelectAll.setOnCheckedChangeListener(checkedChangeListener);

        try {
            // The private "tus" preferences hold the fingerprint-to-upload-URL map, so an
            // interrupted upload can resume at the server's offset instead of starting over.
            final SharedPreferences pref = getActivity().getSharedPreferences("tus", Context.MODE_PRIVATE);

            // Create TusClient instance
            client = new TusClient();

            LogAV.d("TUS, Server, " + TUS_SERVER_ADDRESS);

            // Configure tus HTTP endpoint
            client.setUploadCreationURL(new URL(TUS_SERVER_ADDRESS));

            // Enable resumable uploads by storing fingerprint to upload URL mapping in
            // the SharedPreferences.
            client.enableResuming(new TusPreferencesURLStore(pref));
        } catch (Exception e) {
            LogAV.e(e.getMessage());
            showError(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The label reflects whichever storage location checkStorageInitPath reports at each
        // resume.
        String modi = storageService.checkStorageInitPath().useExternalStorage ? "Storage: External" : "Storage: Internal";
        tvStorage.setText(modi);

        // Load scans and display all available scans

        readRecModuleItems();

        // A missing or unreadable store can yield null; an empty list keeps the loops and the
        // adapter from getting null.
        if(recModuleItems == null) {
            recModuleItems = new ArrayList<>();
        }

        recModuleListAdapter = new RecModuleListAdapter(this, recModuleItems);
        lvRecUpload.setAdapter(recModuleListAdapter);

        // The listener is already attached, so if the stored value differs from the box's current
        // state, this also sets every item's flag to the stored value.
        cbSelectAll.setChecked(preferences.recModuleSelectAll().get());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An upload still running would reach for the activity that is gone.
        if (uploadTask != null) {
            // Passing true lets the running worker thread be interrupted; after cancel,
            // onPostExecute does not run.
            uploadTask.cancel(true);
        }
    }


    /**
     * Saves the new state, forces every item's flag to match it, and redraws the list. A null
     * element throws, and the exception is logged and that element is skipped.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            preferences.edit().recModuleSelectAll().put(isChecked).apply();
            for (int i = 0; i < recModuleItems.size(); i++) {
                try {
                    recModuleItems.get(i).cbChecked = isChecked;
                }
                catch (NullPointerException e) {
                    LogAV.e(e.getMessage());
                }
            }
            recModuleListAdapter.notifyDataSetChanged();
            LogAV.d("changeListener-Fragment");
        }
    };

    /**
     * The box ends up checked only when every item is checked, and an empty list also gives true.
     * For [true, false] it gives false; with the listener still attached, that setChecked would
     * uncheck both items.
     */
    public void checkIfAllSelected () {
        cbSelectAll.setOnCheckedChangeListener(null);
        boolean allChecked = true;
        for (int i = 0; i < recModuleItems.size(); i++) {
            if (!recModuleItems.get(i).cbChecked) {
                allChecked = false;
                break;
            }
        }
        cbSelectAll.setChecked(allChecked);
        preferences.edit().recModuleSelectAll().put(allChecked).apply();
        cbSelectAll.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * Both buttons share one listener, which tells them apart by the button id.
     */
    @Click
    public void btnModuleDeleteClicked () {
        LogAV.d("delete clicked");
        new AlertDialog.Builder(getContext())
                .setMessage("Are you sure?")
                .setPositiveButton("Yes", dialogDeleteListener)
                .setNegativeButton("No", dialogDeleteListener)
                .show();
    }

    DialogInterface.OnClickListener dialogDeleteListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    // After a remove, i is decremented so the element that moved into slot i is
                    // examined. For [A checked, B checked], A is removed at 0, i returns to 0, and
                    // B is examined next. Each folder is deleted before its item is removed.
                    for (int i = 0; i < recModuleItems.size(); i++) {
                        LogAV.d("Item: " + recModuleItems.get(i).storagePath);
                        if (recModuleItems.get(i).cbChecked) {
                            LogAV.d("Remove item: " + recModuleItems.get(i).storagePath);
                            storageService.deleteFolder(recModuleItems.get(i).storagePath);
                            recModuleItems.remove(i);
                            i--;
                        }
                    }
                    // The list is saved once, after all removals.
                    writeRecModuleItems();
                    recModuleListAdapter.notifyDataSetChanged();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

    @Click
    public void btnModuleUploadClicked () {
        LogAV.d("uploadFiles clicked");

        // Reset before uploadInit counts again, so a second upload run starts from "scan 1/…".
        totalCount = 0;
        count = 1;

        uploadInit();
        recModuleListAdapter.notifyDataSetChanged();
    }

    private void readRecModuleItems () {
        // The cast is unchecked; whatever the stored bytes deserialize to is used as the list.
        recModuleItems = (ArrayList<RecModuleItem>) ObjectSerializer.deserialize(storageService.readScanDataFromStorage("scan_data.info"));
    }

    private void writeRecModuleItems () {
        storageService.writeScanDataToStorage(ObjectSerializer.serialize(recModuleItems), "scan_data.info");
    }

    /**
     * Counts the checked items into totalCount, then starts the chain with the first of them.
     */
    private void uploadInit () {
        LogAV.d("RecordingModuleFragment, uploadInit");
        for (int i = 0; i < recModuleItems.size(); i++) {
            if (recModuleItems.get(i).cbChecked) {
                totalCount++;
            }
        }

        uploadFile();
    }


    /**
     * Handles only the first checked item and then returns. The next item is reached either by the
     * recursive call in the drop branch or by onPostExecute, and when no checked item is left the
     * method does nothing, which ends the run.
     */
    private void uploadFile () {
        LogAV.d("RecordingModuleFragment, uploadFile");

        for (int i = 0; i < recModuleItems.size(); i++) {
            if (recModuleItems.get(i).cbChecked) {
                // Persisted so that onPostExecute, which runs later on the UI thread, knows which
                // position to remove.
                preferences.edit().itemIndex().put(i).apply();
                final String folderPath = recModuleItems.get(i).storagePath;

                LogAV.d("Upload folderPath: " + folderPath);

                boolean folderEmpty = false;
                if (storageService.getFileCountInFolder(folderPath) == 0) {
                    folderEmpty = true;
                }

                // True for an empty folder, and for any folder whose first file name lacks ".spk".
                boolean folderIs040 = true;
                if (!folderEmpty) {
                    if (!storageService.getFirstFileNameInFolder(recModuleItems.get(i).storagePath).contains(".spk")) {
                        folderIs040 = true;
                    } else {
                        folderIs040 = false;
                    }
                }

                // Empty folders and folders without a sequence pack are dropped instead of uploaded
                if (folderEmpty || folderIs040) {
                    count++;

                    // Removing the item shifts the next one into position i, so the recursive call
                    // finds the next checked item. Each dropped item adds one level of recursion.
                    if (recModuleItems.size() >= preferences.itemIndex().get()) {
                        storageService.deleteFolder(recModuleItems.get(i).storagePath);
                        recModuleItems.remove((int)preferences.itemIndex().get());
                    }
                    recModuleListAdapter.notifyDataSetChanged();
                    writeRecModuleItems();
                    uploadFile();
                }
                else {
                    // Only the first file in the folder is uploaded.
                    final String filePath = folderPath + "/" + storageService.getFirstFileNameInFolder(recModuleItems.get(i).storagePath);
                    uploadTask = new UploadTask(this, client, folderPath, filePath);

                    uploadTask.execute();
                }
                return;
            }
        }
    }

    /**
     * Compresses the scan file and then uploads it in chunks on a worker thread, posting progress
     * to a dialog. It reads the fragment's count, totalCount, preferences and storageService
     * directly.
     */
    private class UploadTask extends AsyncTask<Void, Long, Void> {
        private ProgressDialog progressDialog;
        private ProgressDialog convertDialog;
        private TusClient client;
        String oldFilePath;
        String newFilePath;
        String folderPath;
        private RecordingModuleFragment recordingModuleFragment;
        private Activity activity;
        /**
         * Set by doInBackground when the upload throws, and read by onCancelled to show the error.
         */
        private Exception exception;

        // file to upload
        private TusUpload upload;

        /**
         * newFilePath is decided in doInBackground, and activity is set in onPreExecute.
         */
        public UploadTask(RecordingModuleFragment _recordingModuleFragment, TusClient _client, final String folderPath, final String filePath) {
            recordingModuleFragment = _recordingModuleFragment;
            client = _client;
            oldFilePath = filePath;
            this.folderPath = folderPath;
        }

        @Override
        protected void onPreExecute () {
            // Created here on the UI thread. It is shown from doInBackground via runOnUiThread, on
            // the activity taken here, unless the task was cancelled by then.
            activity = getActivity();
            convertDialog = new ProgressDialog(getActivity());
            convertDialog.setCancelable(false);
            convertDialog.setMessage("Converting...(scan " + count + "/" + totalCount + ")");
        }

        /**
         * AsyncTask calls this only when the task was not cancelled. A failed upload cancels
         * itself, so its item stays in the list and the chain stops.
         */
        @Override
        protected void onPostExecute(Void result) {
            count++;

            if (recModuleItems.size() >= preferences.itemIndex().get()) {
                storageService.deleteFolder(recModuleItems.get(preferences.itemIndex().get()).storagePath);
                recModuleItems.remove((int) preferences.itemIndex().get());
            }

            writeRecModuleItems();

            if(progressDialog != null) {
                progressDialog.dismiss();
            }

            recModuleListAdapter.notifyDataSetChanged();
            uploadFile();
        }

        @Override
        protected void onCancelled() {
            LogAV.d("RecordingModuleFragment, onCancelled");
            if(exception != null && recordingModuleFragment.isAdded()) {
                recordingModuleFragment.showError(exception);

                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }

        /**
         * Runs off the UI thread, so every dialog change is posted with runOnUiThread.
         */
        @Override
        protected Void doInBackground(Void... params) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isCancelled()) {
                        convertDialog.show();
                    }
                }
            });

            // Compression is skipped only when the path already contains "_compressed" and it is
            // the sole file in the folder. Otherwise the output is the path, without a marker it
            // already holds, plus "_compressed" (for example "x/a.spk" becomes
            // "x/a.spk_compressed"), and the source file is deleted.
            if (!oldFilePath.contains("_compressed") || !(storageService.getFileCountInFolder(folderPath) == 1)) {
                if (storageService.getFileCountInFolder(folderPath) > 1 && oldFilePath.contains("_compressed")) {
                    oldFilePath = oldFilePath.replace("_compressed", "");
                }
                newFilePath = oldFilePath + "_compressed";
                LogAV.d("RecordingModuleFragment, convertBMPtoPNG, " + oldFilePath);

                // Runs synchronously on the worker thread; the upload starts only after it
                // returns, and the source file is then deleted.
                Core.compressSequencePack(oldFilePath, newFilePath);

                LogAV.d("RecordingModuleFragment, convertBMPtoPNG, finished,  " + newFilePath);
                storageService.deleteFile(oldFilePath);
            }
            else {
                newFilePath = oldFilePath;
            }

            try {
                upload = new TusAndroidUpload(newFilePath);
            } catch (FileNotFoundException e) {
                LogAV.e(e.getMessage());
            }

            // Swaps the conversion dialog for the progress dialog on the UI thread; a cancelled
            // task gets no progress dialog.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (convertDialog.isShowing()) {
                        convertDialog.dismiss();
                    }
                    if (!isCancelled()) {
                        progressDialogInit("scan " + count + "/" + totalCount);
                    }
                }
            });

            try {
                // The URL store set in init lets a file with a known fingerprint continue from the
                // server's offset instead of starting again.
                final TusUploader tusUploader = client.resumeOrCreateUpload(upload);
                final long totalBytes = upload.getSize();
                tusUploader.getOffset();

                // Upload file in 10KB chunks
                final int chunkSize = 10*1024;
                tusUploader.setChunkSize(chunkSize);

                long uploadStartTime = System.nanoTime();
                // Stops when uploadChunk returns 0 or less, or when the task is cancelled. Each
                // pass reports the offset, the total size, the chunk size and that chunk's
                // duration in nanoseconds.
                while(!isCancelled() && tusUploader.uploadChunk() > 0) {
                    long uploadDuration = System.nanoTime() - uploadStartTime;
                    publishProgress(tusUploader.getOffset(), totalBytes, (long) chunkSize, uploadDuration);
                    uploadStartTime = System.nanoTime();
                }

                // Also reached when the loop ended because the task was cancelled.
                tusUploader.finish();

            } catch (Exception e) {
                LogAV.e(e.getMessage());
                exception = e;
                // Cancelling routes completion to onCancelled instead of onPostExecute.
                cancel(true);
            }

            return null;
        }
        @Override
        protected void onProgressUpdate(Long... updates) {
            long uploadedBytes = updates[0];
            long totalBytes = updates[1];
            long chunkSize = updates[2];
            // Nanoseconds divided by 10^6 gives milliseconds; for example 25,000,000 ns gives 25.
            long millisecondsUsedforLastChunk = updates[3] / 1000000;

            if (progressDialog != null) {
                // Percent of bytes sent: 51,200 of 204,800 gives 0.25 × 100 = 25. Updates that
                // arrive before the dialog exists are dropped by the null check.
                progressDialog.setProgress((int)(((double)uploadedBytes/(double)totalBytes)*100));
            }
        }

        /**
         * Must run on the UI thread. It builds a determinate 0–100 bar that the user cannot
         * dismiss.
         */
        public void progressDialogInit (String currentScan) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle("Uploading... " + currentScan);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            progressDialog.show();
        }
    }


    /**
     * Logs the exception, replaces any open error dialog with one showing the exception's message,
     * and prints the stack trace.
     */
    private void showError(Exception e) {
        LogAV.w("RecordingModuleFragment", e);

        if (dialog != null) {
            dialog.dismiss();
        }

        builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Internal TUS error");
        builder.setMessage(e.getMessage());

        dialog = builder.create();
        dialog.show();
        e.printStackTrace();
    }

    /**
     * Integer division by 1,048,576 truncates, so 3,000,000 bytes gives 2.
     */
    public Long byteToMB (long bytesize) {
        return bytesize/(1024*1024);
    }

}
