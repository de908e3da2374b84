/*
 * Base class for the SDK's fragments. It holds an optional MenuListHandler and forwards result
 * events and page requests to it, logging each one. Events that arrive before setEventHandler has
 * been called, or after a null handler has been set, are logged and then dropped.
 */
package com.torroren.android.sdk.ui.fragments;

import androidx.fragment.app.Fragment;

import com.torroren.android.sdk.core.DefaultScanFlowDelegate;
import com.torroren.android.sdk.ui.Page;
import com.torroren.android.sdk.ui.menu.MenuListHandler;
import com.torroren.android.sdk.utils.log.LogAV;

public abstract class AbstractHandlingFragment extends Fragment {
    /**
     * May be null. Every forwarding method checks for null before using it.
     */
    protected MenuListHandler menuListHandler;

    public void setEventHandler(MenuListHandler menuListHandler) {
        LogAV.d("AbstractHandlingFragment setEventHandler");
        this.menuListHandler = menuListHandler;
    }

    public void onResultEvent (DefaultScanFlowDelegate.FlowResult result) {
        // result must be non-null, because its fields are read for the log before anything else.
        LogAV.d("AbstractHandlingFragment onResultEvent: " + result.layoutRes + ", " + result.resultName);
        if (menuListHandler != null) {
            menuListHandler.onResult(result);
        }
    }

    /**
     * calledFromFragmentInstance may be null, as AboutTemplateFragment passes.
     */
    public void onPage (Page page, AbstractHandlingFragment calledFromFragmentInstance) {
        LogAV.d("AbstractHandlingFragment onPage: " + page);
        if (menuListHandler != null) {
            menuListHandler.onPage(page, calledFromFragmentInstance);
        }
    }
}
