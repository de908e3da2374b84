/*
 * Shows a loading dialog that can't be canceled. The dialog has a transparent window and a white
 * DoubleBounce animation as its progress bar's indeterminate drawable.
 */
package com.torroren.android.sdk.utils.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.scan.progressbar.spinkit.style.DoubleBounce;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class DialogFactory {
    /**
     * Set by DialogFactory_.init_; it stays null if this class is built with new directly.
     */
    @Bean
    protected BackgroundFaktory backgroundFaktory;

    public ProgressDialog getSimpleProgressBarDialog(Context context) {
        // show displays the dialog at once, with no title or message and not cancelable. The
        // caller must dismiss it.
        ProgressDialog progressDialog = ProgressDialog.show(context, null, null, false, false);
        progressDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        // Called after show, so it replaces the dialog's default content.
        progressDialog.setContentView(R.layout.simple_loader_bar);
        DoubleBounce doubleBounce = new DoubleBounce();
        doubleBounce.setColor(CheckIfReal.getCheckIfReal().getColorInterface().getWhite());

        ProgressBar progressBar = progressDialog.findViewById(R.id.progressBar);
        // If the layout has no progressBar id, the default indeterminate drawable stays.
        if (progressBar != null) {
            progressBar.setIndeterminateDrawable(doubleBounce);
        }
        return progressDialog;
    }
}
