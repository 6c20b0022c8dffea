/*
 * Bottom sheet that shows the result of an NFC read. NFCActivity shows it and then calls setData.
 * Unless that is the initial call, setData stores the data and runs startReadWriteTask. That
 * method shows a spinner, waits about a second on a background thread, and then on the main thread
 * either shows failure and dismisses, or opens the read page for configured data or the write page
 * otherwise. showLoading and updateWriteProgress share isWriting, so progress text is only written
 * in writing mode.
 */
package com.jaltalin.linkus.business.nfc;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.brand.RegionBrandInfo;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.ScreenUtils;

import log.Logger;

import nfc.NFCData;

public class NFCBottomFragment extends DialogFragment {

    private View titleView;
    private ImageView iconView;
    private TextView tipView;
    private ProgressBar progressBar;
    private boolean isWriting;
    private NFCData nfcData;
    /**
     * Runs the delayed dismiss and page-opening steps one second after a result is shown.
     */
    private Handler handler = new Handler();

    public static NFCBottomFragment newInstance() {
        Bundle args = new Bundle();
        NFCBottomFragment fragment = new NFCBottomFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window setup: full width, content height, pinned to the bottom with the slide animation.
        // An empty ColorDrawable replaces the default dialog background, so the layout's own
        // background fills the window edge to edge.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.BottomDialogAnimation;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable());

        View rootView = inflater.inflate(R.layout.fragment_nfc_bottom, container, false);
        titleView = rootView.findViewById(R.id.tvTitle);
        iconView = rootView.findViewById(R.id.ivDesc);
        tipView = rootView.findViewById(R.id.tvTip);

        String desc;
        String phoneName = RegionBrandInfo.isPrivateCloudOnly()?"ExampleCorp":getString(com.tencent.bugly.R.string.app_name);
        if(ScreenUtils.isTablet()){
            desc  = getString(R.string.nfc_close_tip);
        }else{
            desc  = getString(R.string.nfc_close_tip,phoneName);
        }
        tipView.setText(desc);

        progressBar = rootView.findViewById(R.id.pb);

        Logger.info("onCreateView -------------------");
        return rootView;
    }

    /**
     * With isInit true nothing is stored or started, and the sheet keeps the prompt set in
     * onCreateView.
     */
    public void setData(NFCData nfcData, boolean isInit) {
        Logger.info("bottom setData init = %b, nfcData = %s", isInit, JSON.toJSONString(nfcData));
        if(isInit){
            return;
        }
        this.nfcData = nfcData;
        startReadWriteTask();
    }

    /**
     * Example: after showLoading(true) has set isWriting, updateWriteProgress(42) sets the tip to
     * the writing text followed by " 42%". Calls are ignored when not in writing mode.
     */
    public void updateWriteProgress(int percentage) {
        if (isWriting) {
            String writing = getString(R.string.nfc_writing_tip);
            String progress = percentage + "%";
            tipView.setText(String.format("%s %s", writing, progress));
        }
    }

    /**
     * Hides the result icon and shows the spinner. The flag stored here also gates
     * updateWriteProgress.
     */
    public void showLoading(boolean isWriting) {
        iconView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        this.isWriting = isWriting;
        if (isWriting) {
            tipView.setText(R.string.nfc_writing_tip);
        } else {
            tipView.setText(R.string.public_loading);
        }
    }

    private void startReadWriteTask() {
        Logger.info("switchView -------------------");

        // Reading mode, so the tip shows the generic loading text and progress updates are
        // ignored.
        showLoading(false);

        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The sleep only delays the result so that the loading state stays visible for
                    // about a second. An interrupt just ends the wait early.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);

                // Null data, which comes from a failed read, a failed password check or invalid
                // data, shows failure and closes the sheet a second later without opening any
                // page.
                if (nfcData == null) {
                    showFailure();
                    handler.postDelayed(this::dismissIfAttached, 1000);
                } else {
                    // Unconfigured data skips showSuccess, so the spinner stays visible until the
                    // write page opens.
                    boolean isSuccess = nfcData.isConfigured();
                    if (isSuccess) {
                        showSuccess();
                    }
                    handler.postDelayed(() ->
                            openResultPage(isSuccess), 1000);
                }
            }

            // Dismissing is skipped once the host activity is gone. dismissAllowingStateLoss still
            // works after the activity has saved its state.
            private void dismissIfAttached() {
                if (getActivity() == null || getActivity().isDestroyed()) return;
                NFCBottomFragment.this.dismissAllowingStateLoss();
            }

            private void openResultPage(boolean isSuccess) {
                if (isSuccess) {
                    // The application context is used here rather than the activity, which is why
                    // NFCReadPageActivity.start adds FLAG_ACTIVITY_NEW_TASK.
                    NFCReadPageActivity.start(App.getInstance(), nfcData);
                } else {
                    NFCWritePageActivity.start(App.getInstance(), nfcData);
                }

                // The result page is started even if the host activity is gone; only the dismiss
                // is skipped.
                if (getActivity() == null || getActivity().isDestroyed()) return;
                NFCBottomFragment.this.dismissAllowingStateLoss();
            }

        }.executeParallel();
    }

    private void showSuccess() {
        titleView.setVisibility(View.INVISIBLE);
        iconView.setImageResource(R.drawable.nfc_success);
        iconView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        tipView.setText(R.string.nfc_read_success_tip);
    }

    private void showFailure() {
        titleView.setVisibility(View.INVISIBLE);
        iconView.setImageResource(R.drawable.nfc_fail);
        iconView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        tipView.setText(R.string.nfc_read_failed_tip);
    }

}
