package com.torroren.android.sdk.ui.menu;

import com.torroren.android.sdk.core.DefaultScanFlowDelegate;
import com.torroren.android.sdk.ui.Page;
import com.torroren.android.sdk.ui.fragments.AbstractHandlingFragment;

/**
 * What a page asks of the main activity: show a scan result, or open a page.
 */
public interface MenuListHandler {

    void onResult(DefaultScanFlowDelegate.FlowResult result);

    void onPage(Page page, AbstractHandlingFragment handlingFragment);
}
