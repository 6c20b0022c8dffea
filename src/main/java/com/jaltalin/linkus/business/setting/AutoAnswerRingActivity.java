/*
 * Edits the auto-answer ring time. The current value arrives as the int extra "data" and fills a
 * numeric field limited to three digits, so it runs from 0 to 999. Save writes it through
 * AutoAnswerConfig on a background task, behind a progress dialog. The screen closes only if the
 * save succeeds; otherwise a failure toast is shown and the screen stays open.
 */
package com.jaltalin.linkus.business.setting;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.viewbinding.ViewBinding;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.databinding.ActivityAutoAnswerRingBinding;
import com.jaltalin.linkus.libs.base.ToolBarBindingActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.ColorTextUtils;
import com.jaltalin.linkus.libs.utils.InputFilterFactory;

import config.AutoAnswerConfig;

/**
 * set the automatically answer ring.
 */
public class AutoAnswerRingActivity extends ToolBarBindingActivity<ActivityAutoAnswerRingBinding> {

    public AutoAnswerRingActivity() {
        super(R.string.setting_advance_autoanswer_ring);
    }

    private void onCancelClick(View view) {
        finish();
    }

    @Override
    public ViewBinding createViewBinding() {
        return ActivityAutoAnswerRingBinding.inflate(getLayoutInflater());
    }

    @Override
    public void findView() {
        // A missing extra shows as 0.
        int number = getIntent().getIntExtra("data", 0);
        getBinding().etAutoAnswerRingValue.setText("" + number);

        ColorTextUtils.applyInputLimit(getBinding().etAutoAnswerRingValue, 3, InputFilterFactory.createNumberFilter(), true);

        setLeftTv(R.string.public_cancel, this::onCancelClick);

        // Save reads the field inside doInBackground and stores it off the main thread. For
        // example, "15" calls saveRingTime(15), and an empty field saves 0.
        setRightTv(R.string.public_save, view -> new BackgroundTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                showProgressDialog();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                String input = getBinding().etAutoAnswerRingValue.getText().toString();
                int number = TextUtils.isEmpty(input) ? 0 : Integer.valueOf(input);
                return AutoAnswerConfig.getInstance().saveRingTime(number);
            }

            @Override
            protected void onPostExecute(Boolean isPassed) {
                closeProgressDialog();
                if (isPassed) {
                    closeProgressDialog();
                    finish();
                } else {
                    showToast(R.string.public_failed);
                }
            }
        }.executeParallel());
    }

    /**
     * Callers pass the current ring time, which is shown as the initial value.
     */
    public static void start(Context context, int data) {
        Intent intent = new Intent(context, AutoAnswerRingActivity.class);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

}
