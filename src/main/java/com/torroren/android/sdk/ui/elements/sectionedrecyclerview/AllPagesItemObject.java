/*
 * Holds one entry of the page list: the text shown for it, the page it opens, and a flow result
 * that HeaderRecyclerViewSection passes on when the page is RESULT.
 */
package com.torroren.android.sdk.ui.elements.sectionedrecyclerview;

import com.torroren.android.sdk.core.DefaultScanFlowDelegate;
import com.torroren.android.sdk.ui.Page;

public class AllPagesItemObject {
    private String contents;
    private Page page;
    private DefaultScanFlowDelegate.FlowResult flowResult;

    public AllPagesItemObject(String contents, Page page, DefaultScanFlowDelegate.FlowResult flowResult) {
        super();
        this.contents = contents;
        this.page = page;
        this.flowResult = flowResult;
    }

    public String getContents() {
        return contents;
    }

    public Page getPage() {
        return page;
    }

    public DefaultScanFlowDelegate.FlowResult getFlowResult() {
        return flowResult;
    }
}
