/*
 * Keeps a stored list of recorded scans and the next scan id, adds one entry for each finished
 * authentication, and sends the UI to a result page. recModulInit must run first: it binds the
 * ScanFragment that every later method uses for toasts, page changes and results. recordingInit
 * then loads the serialized list from "scan_data.info", works out the next id and sets the shared
 * static dataDir that new entries use. onAuthenticatingREC starts a countdown for public recording
 * apps whose finish reports an authentic result through the fragment. recModulStop cancels that
 * countdown and may record a timeout, depending on the core state and recording mode. Shared state
 * lives in the preferences (recording mode, current scan id) and in CoreDelegate.currentCoreState.
 */
package com.torroren.android.sdk.ui.views.recmodule;

import android.os.Bundle;
import android.os.CountDownTimer;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.config.SDKPreferences_;
import com.torroren.android.sdk.core.CoreDelegate;
import com.torroren.android.sdk.core.services.StorageService;
import com.torroren.android.sdk.scan.ScanFragment;
import com.torroren.android.sdk.ui.Page;
import com.torroren.android.sdk.ui.elements.recmodule.RecModuleItem;
import com.torroren.android.sdk.ui.fragments.AbstractHandlingFragment;
import com.torroren.android.sdk.ui.fragments.RecordingModuleResultScanFragment_;
import com.torroren.android.sdk.ui.fragments.SettingsTemplateFragment;
import com.torroren.android.sdk.utils.ObjectSerializer;
import com.torroren.android.sdk.utils.log.LogAV;
import com.torroren.android.sdk.utils.time.CurrentTimeStamp;
import com.torroren.core.Core;
import com.torroren.core.IDelegate;

import java.util.ArrayList;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton scope means one instance shares the item list, the timer and the bound fragment across
 * all callers.
 */
@EBean(scope = EBean.Scope.Singleton)
public class RecordingModuleHandler {

    @Pref
    protected SDKPreferences_ preferences;
    @Bean
    public StorageService storageService;

    ScanFragment scanFragment;
    CountDownTimer countDownTimer;
    public ArrayList<RecModuleItem> recModuleItems;
    /**
     * Set by recordingInit and read as dataDir.dataDir by onAuthenticationCompletedREC, so
     * recordingInit must run before an item is stored.
     */
    public static StorageService.DataDir dataDir;
    /**
     * Created empty by recModulInit and filled by addCbfTagsInCore, so recModulInit must run
     * before any tag is added.
     */
    JSONArray appTagArray;

    public RecordingModuleHandler() {
    }

    /**
     * Recording-Module -- starts the controller for scan
     */
    public void recModulInit(ScanFragment scanFragment) {
        this.scanFragment = scanFragment;
        appTagArray = new JSONArray();
    }

    /**
     * Recording-Module -- stop the controller scan
     */
    public void recModulStop() {
        // Cancelling first keeps a pending onFinish from reporting an authentic result after the
        // scan has stopped.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // In NORMAL mode, a stop while authenticating or in error is recorded as a timeout. In
        // IMMEDIATELY mode the same happens, and also while the label is still being searched for.
        // Any other state and mode combination records nothing; for example, NORMAL mode while
        // FindingLabel matches neither branch.
        if ((CoreDelegate.currentCoreState == IDelegate.State.Authenticating || CoreDelegate.currentCoreState == IDelegate.State.Error) && preferences.recording().get() == SettingsTemplateFragment.Recording.NORMAL.getIndex()) {
            // isScanable false stores the item but opens no result page.
            onAuthenticationCompletedREC(Core.AuthenticationResult.Timeout, null, false);
        } else if (CoreDelegate.currentCoreState == IDelegate.State.FindingLabel || CoreDelegate.currentCoreState == IDelegate.State.Authenticating || CoreDelegate.currentCoreState == IDelegate.State.Error)
            if (preferences.recording().get() == SettingsTemplateFragment.Recording.IMMEDIATELY.getIndex()) {
                onAuthenticationCompletedREC(Core.AuthenticationResult.Timeout, null, false);
            }
    }

    /**
     * Recording-Module -- loads the stored scan data, sets the next scan id and checks the storage
     */
    public void recordingInit(boolean authenticationActive) {
        LogAV.d("authenticationActive");
        // DISABLED skips loading entirely, leaving recModuleItems and dataDir as they were.
        if (preferences.recording().get() != SettingsTemplateFragment.Recording.DISABLED.getIndex()) {
            recModuleItems = (ArrayList<RecModuleItem>) ObjectSerializer.deserialize(storageService.readScanDataFromStorage("scan_data.info"));
            // A null result (nothing readable stored) starts an empty list and leaves the stored
            // scan id unchanged.
            if (recModuleItems == null) {
                recModuleItems = new ArrayList<>();
            } else if (recModuleItems.size() == 0) {
                preferences.edit().currentScanId().put(0).apply();
            } else if (recModuleItems.size() != 0) {
                // The next id is the highest stored id plus one, found by a full scan so that list
                // order does not matter; for example, ids 3, 7, 5 give currentScanId 8.
                Integer tmpMostRecId = recModuleItems.get(0).getRecModuleId();
                for (int i = 0; i < recModuleItems.size(); i++) {
                    if (recModuleItems.get(i).getRecModuleId() > tmpMostRecId) {
                        tmpMostRecId = recModuleItems.get(i).getRecModuleId();
                    }
                }
                preferences.edit().currentScanId().put(tmpMostRecId + 1).apply();
            }
            // Uses the id just written, so it must come after the id update; the result carries
            // the data directory and a failure kind that the switch reports.
            dataDir = storageService.checkStorageAndInformCore(preferences.currentScanId().get(), authenticationActive);
            switch (dataDir.storagePathFailure) {
                case WRITE_ON_INTERNAL:
                    scanFragment.showToast("write on SD-Card fail use internal");
                    break;
                case WRITE_ON_STORAGE_FAIL:
                    scanFragment.showToast("write on storage fail");
                    break;
                // Besides the toast, a full storage also opens the result page with the
                // full-storage layout.
                case STORAGE_FULL:
                    scanFragment.showToast("Full-Storage - please upload");
                    AbstractHandlingFragment recordingModuleResultScanFragment = new RecordingModuleResultScanFragment_();
                    Bundle argument = new Bundle();
                    argument.putSerializable("layout", R.layout.recording_result_full_sd_card);
                    recordingModuleResultScanFragment.setArguments(argument);
                    scanFragment.onPage(Page.RECORDING_RESULT_PAGE, recordingModuleResultScanFragment);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Recording-Module -- starts the timer for public recording apps
     */
    public void onAuthenticatingREC(String slid) {
        // Non-public apps start no timer, so their result has to come from the core.
        if (preferences.isPublicRecApp().get()) {
            startTimer(slid);
        }
    }

    /**
     * Recording-Module -- start the controller for  save data after scan, need to giv the result from Core.AuthenticationResult
     */
    public void onAuthenticationCompletedREC(Core.AuthenticationResult result, String resultExtraInfo, boolean isScanable) {
        LogAV.d("onAuthenticationCompleted");
        if (preferences.recording().get() != SettingsTemplateFragment.Recording.DISABLED.getIndex()) {
            // The list is null if recordingInit has not loaded it; then nothing is stored, but the
            // result page can still open.
            if (recModuleItems != null) {
                int scenarioId = CheckIfReal.scenarioId;
                int appearanceId = CheckIfReal.appearanceId;
                // For example, a resource value "CheckIfReal (Demo App)" loses "CheckIfReal", then
                // its parentheses and spaces, giving "DemoApp".
                String appName = scanFragment.getResources().getString(R.string.application_name).replace("CheckIfReal", "").replaceAll("[() ]", "");
                String scanResult = null;
                if (preferences.isPublicRecApp().get()) {
                    // For example, scenario 4 and appearance 2 give "preset:4/2".
                    scanResult = "preset" + ":" + scenarioId + "/" + appearanceId;
                } else {
                    scanResult = (result == Core.AuthenticationResult.Authentic) ? "authentic scan" : "non authentic scan";
                }

                // The item takes the current id, the whole list is rewritten, and only then is the
                // id raised, so the next item gets a fresh id.
                RecModuleItem recModuleItem = new RecModuleItem(preferences.currentScanId().get(), dataDir.dataDir, appName, false, CurrentTimeStamp.getCurrentTimeStampWithTZ(), scanResult , scenarioId, appearanceId);
                recModuleItems.add(recModuleItem);
                storageService.writeScanDataToStorage(ObjectSerializer.serialize(recModuleItems), "scan_data.info");
                int currentScanId = preferences.currentScanId().get() + 1;
                preferences.edit().currentScanId().put(currentScanId).apply();
            }
            if (isScanable) {
                AbstractHandlingFragment recordingModuleResultScanFragment = new RecordingModuleResultScanFragment_();
                Bundle argument = new Bundle();
                argument.putSerializable("layout", R.layout.recording_result_scan);
                argument.putSerializable("authentication_result", result);
                recordingModuleResultScanFragment.setArguments(argument);
                scanFragment.onPage(Page.RECORDING_RESULT_PAGE, recordingModuleResultScanFragment);
            }
        } else {
            // With recording disabled nothing is stored, and the result goes straight to the
            // fragment.
            scanFragment.onAuthenticationShowResult(result, resultExtraInfo);
        }
    }

    /**
     * Recording-Module -- start preview time from CheckIfReal, Show authentic after time
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void startTimer(String slid) {
        // The annotation runs this on the main thread, directly when the caller is already there;
        // any previous countdown is replaced, not stacked.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Runs for CheckIfReal.recordingTime milliseconds; ticks every 1000 ms are ignored.
        countDownTimer = new CountDownTimer(CheckIfReal.recordingTime, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // Saving stops and the state becomes AuthenticationCompleted, a state recModulStop
                // does not check, so a later stop records nothing more.
                storageService.cancelSaving();
                CoreDelegate.currentCoreState = IDelegate.State.AuthenticationCompleted;
                scanFragment.onAuthenticationCompleted(Core.AuthenticationResult.Authentic, null);
            }
        };
        countDownTimer.start();
    }

    /**
     * Adds one tag object to appTagArray. valueType 0 stores the value as a number, so "2.5"
     * becomes 2.5; any other type keeps the string.
     */
    public void addCbfTagsInCore(String tagName, String tagValue, int valueType, String description) {
        JSONObject object = new JSONObject();
        try {
            object.put("tag_name", tagName);
            object.put("value_type", valueType);
            if (valueType == 0) {
                object.put("tag_value", Double.parseDouble(tagValue));
            } else {
                object.put("tag_value", tagValue);
            }
            object.put("description", description);
            appTagArray.put(object);
        } catch (JSONException e1) {
            LogAV.e(e1.getMessage());
        }
    }
}
