/*
 * Builds the status tips for a conference screen and ends a conference left in an exception state.
 * The sticky ConferenceExceptionEvent on EventBus is the shared state: buildTipList reads it, and
 * the end path reads it and clears it once resolved. Ending runs from the permission request to
 * endConference, then a background returnConferenceBlock call, and finally onPostExecute on the
 * result code.
 */
package app.conference.tip;

import android.Manifest;
import android.os.Build;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.libs.base.BaseActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils2;
import com.jaltalin.linkus.model.ConferenceModel;
import com.jaltalin.linkus.model.TipModel;

import app.call.SdkHolder;
import app.call.CallManager;
import app.call.ConferenceManager;
import app.call.ConversationManager;
import app.call.FloatWindowHelper;
import app.call.LoginManager;
import app.call.PermissionManager;
import events.ConferenceExceptionEvent;
import org.greenrobot.eventbus.EventBus;
import app.extension.sync.ExtensionManager;
import log.Logger;
import app.manager.AppManager;
import permission.PermissionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConferenceTipHelper {

    /**
     * Network problems short-circuit: unavailable gives only tip 0, not connected only tip 1.
     * Otherwise at most one transfer or exception tip (4 or 3) and at most one source tip are
     * added, so the list never exceeds two. fromWhere values other than 0 or 1 get no source tip.
     * Example: connected, no transfer devices, no sticky event, fromWhere 1, conversation
     * disconnected gives [TipModel(5)].
     */
    public static List<TipModel> buildTipList(String name, int fromWhere) {
        List<TipModel> strings = new ArrayList<>();
        if (!NetworkUtils2.isNetworkAvailable(App.getInstance().getAppContext())) {
            strings.add(new TipModel(0));
        } else if (!NetworkUtils.isConnected()) {
            strings.add(new TipModel(1));
        } else {
            if (CallManager.getInstance().hasTransferDevices()) {
                strings.add(new TipModel(4));
            } else if (EventBus.getDefault().getStickyEvent(ConferenceExceptionEvent.class) != null && !FloatWindowHelper.getInstance().isFloatWindowShowing()) {
                strings.add(new TipModel(3));
            }
            if (fromWhere == 0) {
                if (ImCache.isImStop()) {
                    strings.add(new TipModel(2));
                } else if (LoginManager.getInstance().isSystemFlagSet()) {
                    strings.add(new TipModel(6));
                }
            } else if (fromWhere == 1) {
                if (!ConversationManager.getInstance().isConnected()) {
                    strings.add(new TipModel(5));
                } else if (LoginManager.getInstance().isSystemFlagSet()) {
                    strings.add(new TipModel(6));
                }
            }
        }
        Logger.log("initTipShow all---" + name + "#" + strings);
        return strings;
    }

    /**
     * The start happens after an async result, so the activity may already be finishing or
     * destroyed; in that case nothing is started.
     */
    private static void joinConference(BaseActivity activity, ConferenceModel conferenceModel) {
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            ConferenceManager.getInstance().startConference(activity, conferenceModel);
        }
    }

    public static void requestPermissionsThenEnd(BaseActivity activity, ConferenceEndCallback callback) {
        List<String> permissions = new ArrayList<>();
        // BLUETOOTH_CONNECT is requested only on Android 12 (API S) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions.addAll(Arrays.asList(new String[]{Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT}));
        } else {
            permissions.addAll(Arrays.asList(new String[]{Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.RECORD_AUDIO}));
        }
        PermissionManager.getInstance().requestPermissions(activity, new PermissionHelper.PermissionCallback() {
            @Override
            public void onSuccessful(List<String> permissionsGranted) {
                endConference(activity, callback);
            }

            // On denial nothing happens and the callback is never run.
            @Override
            public void onFailure(List<String> deniedPermissions) {
            }
        }, permissions);
    }

    /**
     * Does nothing unless AppManager.checkConnected passes. With no sticky event or no conference
     * in it, the callback completes at once with no server call.
     */
    public static void endConference(BaseActivity activity, ConferenceEndCallback callback) {
        if (AppManager.checkConnected(activity)) {
            activity.showProgressDialog(R.string.conference_tip_get_information);
            final ConferenceExceptionEvent floatWindowEvent = EventBus.getDefault().getStickyEvent(ConferenceExceptionEvent.class);
            if (floatWindowEvent != null && floatWindowEvent.getConference() != null) {
                final ConferenceModel conference = floatWindowEvent.getConference();
                // The current conference is set before the request and reset to null only in the
                // generic error branch.
                ConferenceManager.getInstance().setCurrentConference(conference);
                new BackgroundTask<Void, Void, Integer>() {
                    @Override
                    protected Integer doInBackground(Void... voids) {
                        if (ExtensionManager.getInstance().getExtension() != null) {
                            return SdkHolder.getInstance().getApi().returnConferenceBlock(conference.getConferenceId(), ExtensionManager.getInstance().getExtension()).getCode();
                        }
                        // With no extension, code 1 is returned, which falls into the generic
                        // error branch in onPostExecute.
                        return 1;
                    }

                    @Override
                    protected void onPostExecute(Integer code) {
                        // Code 0 clears the sticky event, runs the callback, then rejoins the
                        // conference. Code 4 shows a toast and finishes locally. Any other code
                        // drops the current conference and shows a network error.
                        if (code == 0) {
                            EventBus.getDefault().removeStickyEvent(ConferenceExceptionEvent.class);
                            if (callback != null) {
                                callback.onComplete();
                            }
                            joinConference(activity, conference);
                        } else if (code == 4) {
                            activity.showToast(R.string.conference_tip_end);
                            finishConferenceLocally(callback);
                        } else {
                            ConferenceManager.getInstance().setCurrentConference(null);
                            activity.showToast(R.string.nonetworktip_error);
                        }
                        // Closed after every branch, so the dialog opened in endConference never
                        // stays up once a result arrives.
                        activity.closeProgressDialog();
                    }
                }.executeParallel();
            } else {
                if (callback != null) {
                    callback.onComplete();
                }
                activity.closeProgressDialog();
            }
        }
    }

    /**
     * Ends the conference on the client only: it clears the current conference and the sticky
     * event without any server call. The callback may be null.
     */
    public static void finishConferenceLocally(ConferenceEndCallback callback) {
        ConferenceManager.getInstance().setCurrentConference(null);
        EventBus.getDefault().removeStickyEvent(ConferenceExceptionEvent.class);
        if (callback != null) {
            callback.onComplete();
        }
    }

    public interface ConferenceEndCallback {
        void onComplete();
    }
}
