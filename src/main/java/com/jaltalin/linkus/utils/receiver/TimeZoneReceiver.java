/*
 * On a time-zone change, clears all call logs and refreshes DateUtils on TaskPoolManager's pool
 * rather than the broadcast thread, reporting any exception to ErrorReporter.
 */
package com.jaltalin.linkus.utils.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaltalin.linkus.libs.utils.DateUtils;

import app.manager.ErrorReporter;

import java.util.TimeZone;
import java.util.concurrent.FutureTask;

import app.calllog.CallLogManager;

import app.task.TaskPoolManager;

import log.Logger;

public class TimeZoneReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // The action is read before submitting so the lambda can compare it later. Other actions
        // still run the task but do nothing except the finally step.
        FutureTask<Void> futureTask = new FutureTask<>(() -> {
            try {
                if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    TimeZone timeZone = java.util.TimeZone.getDefault();
                    Logger.info("TimeZoneReceiver timezone change to:%s", timeZone.getDisplayName());
                    CallLogManager.getInstance().clearAll();
                    DateUtils.refresh();
                }
            } catch (Exception e) {
                ErrorReporter.report(e, "TimeZoneReceiver");
            } finally {
                // Runs whether the work succeeds, throws or is skipped, so removeCallTask is
                // called each time the task runs.
                TaskPoolManager.getInstance().removeCallTask();
            }
            return null;
        });
        TaskPoolManager.getInstance().submitCall(futureTask);
    }
}
