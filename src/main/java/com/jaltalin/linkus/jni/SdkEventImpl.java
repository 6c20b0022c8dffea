/*
 * Turns callbacks from the native SDK into local state updates, forced logouts and EventBus posts
 * for the telephony client. doSdkEventCode handles numeric notify codes: type 0 codes run at once
 * or queue their own task, and type 1 codes all run inside one data-sync FutureTask. Most other
 * do* callbacks put their work in a FutureTask and submit it to a TaskPoolManager pool, and the
 * task's finally block calls that pool's matching remove method. Many handlers read the cached
 * LoginResultModel from LoginManager, change one field, save it back and only then post an event.
 * Extension contact packages are collected across calls in two static fields until every package
 * number has arrived.
 */
package com.jaltalin.linkus.jni;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.GdPrActivity;
import com.jaltalin.linkus.business.dod.DodManager;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.DeviceTypeUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.message.vo.ConversationVo;
import com.jaltalin.linkus.message.vo.MsgsVo;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ExtensionStatusModel;
import com.jaltalin.linkus.model.InCallModel;
import com.jaltalin.linkus.model.LoginResultModel;
import com.jaltalin.linkus.model.PSeriesUserInfo;
import com.jaltalin.linkus.model.PresenceModel;
import com.jaltalin.linkus.model.RegisterModel;
import com.jaltalin.linkus.vo.ConferenceMemberChangeVo;
import com.jaltalin.linkus.vo.SwitchFlipStatusVo;

import app.brand.RegionBrandInfo;
import app.call.AccountManager;
import app.call.CallManager;
import app.call.CommonVersionManager;
import app.call.ConferenceManager;
import app.call.ConversationManager;
import app.call.FavoriteManager;
import app.call.LinkedIdManager;
import app.call.LoginManager;
import app.call.LoginModeManager;
import app.call.PresenceManager;
import app.call.RouteManager;
import app.call.SettingConfManager;
import app.call.LogoutManager;
import app.call.VoiceRecordManager;
import app.call.event.MissedCallHandler;
import app.calllog.CallLogManager;
import app.callnumber.CallNumberHelper;
import app.codec.CodecManager;
import app.conference.IncomingCallModel;
import app.extension.sync.ExtGroupRepository;
import app.extension.sync.ExtensionManager;
import app.extension.sync.OrganizationManager;
import app.manager.AppManager;
import app.manager.ErrorReporter;
import app.task.TaskPoolManager;

import calllog.online.CdrOnlineManager;

import config.AutoAnswerConfig;

import config.ConfigSyncManager;

import contacts.PhoneBookManager;
import settings.SettingsManager;

import events.CallControlEvent;
import event.CallLogChangeEvent;
import event.CallStatusEvent;
import event.CdrOnlineChangeEvent;
import event.CdrQueuePermissionChangeEvent;
import events.ConferenceMutePopEvent;
import events.ConferenceStatusEvent;
import event.ConnectionChangeEvent;
import event.ImStatusEvent;
import event.LoginInfoEvent;
import event.MessageStatusEvent;
import events.OrgStatusEvent;
import event.OrganizationChangeEvent;
import event.PresenceChangeEvent;
import events.RecordEvent;
import events.SwitchFlipEvent;
import event.ViewRecordEvent;
import event.VoiceMailUnreadCountEvent;

import generalconfig.GeneralConfigManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.FutureTask;

import log.Logger;

import permission.PermissionManager;

/**
 * Implements SdkEventInterface with no instance fields; the only mutable state is the static
 * package-reassembly buffer, so every instance shares that progress.
 */
public class SdkEventImpl implements SdkEventInterface {
    /**
     * Call device list change, handled in the data-sync branch, where the JSON argument is parsed
     * and passed whole to CallManager.updateCallDevices.
     */
    public static final int P_EVENT_CALL_FILP_DEVICE_CHANGE = 20120;
    /**
     * switch,flip结果通知
     */
    public static final int P_EVENT_CALL_FILP_PROCESS = 20122;

    /**
     * 会议室状态
     */
    public static final int P_EVENT_WEB_CONFERENCE_STATUS = 20121;
    /**
     * web会议室 web客户端解除静音弹框
     */
    public static final int P_EVENT_WEB_CONFERENCE_MUTE_POP = 20124;
    /**
     * 常用通讯录
     */
    public static final int P_EVENT_FAVORITE_CHANGE = 20114;
    /**
     * Record按钮状态变更 {"global_view_record": 0/1}
     */
    public static final int P_EVENT_CM_RECORDING_CONTROL = 21004;
    /**
     * Menu permission codes. Both are handled in the data-sync branch by
     * PermissionManager.refresh, each with its own integer argument.
     */
    public static final int P_EVENT_OPERATION_MENU_PERMISSION = 20148;
    public static final int P_EVENT_SHOW_MENU_PERMISSION = 20149;
    /**
     * 组织状态变化
     */
    public static final int P_EVENT_ORGANIZATION_SWITCH = 20109;
    /**
     * 组织结构更新
     */
    public static final int P_EVENT_ORGANIZATION_CHANGE = 20108;
    /**
     * File name appended to ErrorReporter.getProjectPath() when doLoginInfoIllegal checks for the
     * session file; the two strings are joined with no separator added between them.
     */
    private static final String USER_SESSION = "user.session";
    /**
     * Group permission change. The data-sync branch refreshes organization permissions when
     * organizations are enabled, and extension-group permissions otherwise.
     */
    public static final int P_EVENT_ORG_GROUP_PERMISSION_CHANGE = 20116;
    /**
     * Queue missed-call processing update, forwarded with its raw argument to
     * CdrOnlineManager.onProcessUpdate.
     */
    public static final int P_EVENT_QUEUE_PROCESS_MISSCALL = 20155;
    /**
     * Queue call permission change. On API 16 or later it resets and reloads the online CDR unread
     * counts and posts CdrQueuePermissionChangeEvent; on older servers it resets the call log and
     * resyncs queue permissions.
     */
    public static final int P_NOTIFY_QUEUE_CALL_PERMISSION = 20157;
    /**
     * Phonebook license status. Its JSON field phonebook_status is set on the cached login model,
     * then contacts are refreshed.
     */
    public static final int P_EVENT_PHONEBOOK_LICENSE_STATUS = 21003;
    /**
     * Contacts permission change, which clears the SettingsManager cache before refreshing
     * contacts.
     */
    public static final int P_EVENT_CONTACTS_PERMISSIONS_CHANGE = 20064;

    /**
     * Company and personal contacts changes. Company sync clears the settings cache first;
     * personal sync does not.
     */
    public static final int P_EVENT_COMPANY_CONTACTS_CHANGE = 20062;
    public static final int P_EVENT_PERSONAL_CONTACTS_CHANGE = 20063;

    /**
     * Phonebook changes. A relation change clears the settings cache, then syncs phonebooks before
     * their relations.
     */
    public static final int P_EVENT_PHONEBOOK_CHANGE = 20100;
    public static final int P_EVENT_PHONEBOOK_REL_CHANGE = 20101;
    /**
     * Web client online status, handled inline on the SDK's calling thread rather than as a queued
     * task.
     */
    public static final int P_EVENT_WEBCLIENT_STATUS = 20103;

    /**
     * CDR delete, delete-all and missed-call CDR changes, each passing its raw argument to the
     * matching CdrOnlineManager method in the data-sync branch.
     */
    public static final int P_EVENT_PERSONAL_CDR_DELETE = 20050;
    public static final int P_EVENT_PERSONAL_CDR_DELETE_ALL = 20161;
    public static final int P_EVENT_MISSCALL_CDR_CHANGE = 20067;

    /**
     * RAS server disabled and expired codes. Each maps to a localized message and calls
     * LogoutManager.sendLogoutMessage straight away.
     */
    public static final int EVENT_P_RAS_SERVER_DISABLED = 4011;
    public static final int EVENT_P_RAS_SERVER_EXPIRED = 4012;
    /**
     * Country IP restriction. Like the license expiry code, it logs the user out with a fixed
     * localized message.
     */
    public static final int P_EVENT_COUNTRY_IP_LIMIT = 20083;

    /**
     * 授权过期
     */
    public static final int P_EVENT_LICENSE_EXPIRE = 20093;
    /**
     * Emergency number change, which triggers a full ConfigSyncManager.sync in the data-sync
     * branch.
     */
    public static final int P_EVENT_EMERGENCY_NUMBER_CHANGE = 20171;
    /**
     * Recording control with JSON of the form enb_ctl_record 0/1/2 and enb_view_record 0/1,
     * decoded in handlerRecordControl.
     */
    public static final int P_EVENT_RECORDING_CONTROL = 20047;

    /**
     * Global DOD change, which refreshes DodManager in the data-sync branch.
     */
    public static final int P_EVENT_GLOBAL_DOD_CHANGE = 20180;

    /*接收同步的分机列表*/
    private static Map<Integer, Integer> extensionNotifyMap = null;
    /**
     * Reassembly state for doExtContactDataInfo: extensionNotifyMap, declared just above, records
     * each package number received, and tempList collects their extensions. Both are static and
     * reset when package 1 arrives. The map is set to null once the set is complete, so later
     * packages are not counted until a new package 1 starts over.
     */
    private static List<ExtensionModel> tempList = null;
    /**
     * Live call transcription control and message codes. Both are forwarded as a CallControlEvent
     * with kind 0 or 1 and the raw JSON string.
     */
    public static final int P_EVENT_VOICEMAIL_STT_CONTROL = 20096;
    public static final int P_EVENT_VOICEMAIL_STT = 20098;
    /**
     * Client configuration change. The JSON string is stored unchanged by AutoAnswerConfig.save.
     */
    public static final int P_EVENT_EXT_CLIENT_CONF_CHANGED = 20192;
    /**
     * Contacts favorite change, passed raw to SettingsManager.onFavoriteChange.
     */
    public static final int P_EVENT_CONTACTS_FAVORITE_CHANGE = 20160;

    /**
     * codec编码类型变更
     */
    public static final int P_EVENT_CODEC_CHANGE = 20138;

    /**
     * Video license status; videoStatusChange copies video_status into the cached login model.
     */
    public static final int P_EVENT_VIDEO_LICENSE_STATUS = 21005;

    /**
     * Entry point for numbered notifications. With type 0 it switches on notifyCode on the calling
     * thread. Some branches act inline (logouts, web client status, video license, mute prompt,
     * message license), and the others queue their own task. With type 1 the whole switch is
     * wrapped in a single FutureTask for the data-sync pool. Any other type, and any unknown code,
     * does nothing beyond the two log lines.
     */
    @Override
    public void doSdkEventCode(int notifyCode, int type, Object arg) {
        Logger.info("===============doSdkEventCode=================");
        Logger.info("doSdkEventCode code=%d", notifyCode);
        Context context = App.getInstance().getAppContext();
        if (type == 0) {
            switch (notifyCode) {
                case P_EVENT_CALL_FILP_PROCESS: {
                    switchFlipProcessChange(arg);
                }
                break;
                case P_EVENT_RECORDING_CONTROL: {
                    //{"enb_ctl_record":0/1/2,"enb_view_record":0/1}
                    handlerRecordControl(arg);
                }

                break;
                // Logout codes resolve their text against the application context fetched above,
                // because this method receives no context argument.
                case P_EVENT_COUNTRY_IP_LIMIT: {
                    String msg = context.getString(R.string.login_tip_allowed_countryip);
                    LogoutManager.getInstance().sendLogoutMessage(msg);
                }

                break;
                case P_EVENT_LICENSE_EXPIRE: {
                    String msg = context.getString(R.string.login_tip_device_inactive);
                    LogoutManager.getInstance().sendLogoutMessage(msg);
                }

                break;
                //【20096】实时通话转写控制
                case P_EVENT_VOICEMAIL_STT_CONTROL: {
                    // The argument is cast to String with no null check; a null argument is cast
                    // without error and posted as a null payload.
                    String jsonString = (String) arg;
                    EventBus.getDefault().post(new CallControlEvent(0, jsonString));
                }
                break;
                //【20098】实时通话转写消息
                case P_EVENT_VOICEMAIL_STT: {
                    String jsonString = (String) arg;
                    EventBus.getDefault().post(new CallControlEvent(1, jsonString));
                }
                break;
                case P_EVENT_WEBCLIENT_STATUS: {
                    // Parsed inline. webclientStatusChange has no catch, so malformed JSON throws
                    // back to the SDK caller.
                    webclientStatusChange((String) arg);
                }

                break;

                case P_EVENT_VIDEO_LICENSE_STATUS:
                    videoStatusChange(arg);
                    break;

                case P_EVENT_WEB_CONFERENCE_STATUS:
                    webConferenceStatusChange((String) arg);
                    break;

                case P_EVENT_WEB_CONFERENCE_MUTE_POP: {
                    webConferenceMutePopChange(arg);
                }

                break;

                case P_EVENT_CM_RECORDING_CONTROL: //Record按钮状态变更。
                    handlerCmRecordingControl(arg);
                    break;

                // Unnamed codes carry IM traffic: new messages, conversation operations and
                // message status updates. Each is handed to a static helper that drops null input
                // and queues an SDK task.
                case 20140:
                    onNewMessage(arg);
                    break;
                case 20141:
                    onCnvOperator(arg);
                    break;
                case 20142:
                    onMessageStatus(arg);
                    break;
                // Only the message_license_status string is taken from the JSON and passed on; a
                // null argument skips the update.
                case 21006:
                    if (arg != null) {
                        String messageLicenseStatus = JSON.parseObject(arg.toString()).getString("message_license_status");
                        ConversationManager.getInstance().onConnectionStateChanged(messageLicenseStatus);
                    }
                    break;
                case EVENT_P_RAS_SERVER_DISABLED: {
                    String msg = context.getString(R.string.login_tip_ras_stopped);
                    LogoutManager.getInstance().sendLogoutMessage(msg);
                }
                break;
                case EVENT_P_RAS_SERVER_EXPIRED: {
                    String msg = context.getString(R.string.login_tip_ras_expired);
                    LogoutManager.getInstance().sendLogoutMessage(msg);
                }
                break;
                default:
                    break;

            }
        } else if (type == 1) { // DATA_SYNC_TYPE
            // All data-sync codes share one task. Each case has its own try/catch that reports
            // under the same tag, so one failing case never skips the outer finally.
            FutureTask dataSyncLinkUsTask = new FutureTask(() -> {
                try {
                    switch (notifyCode) {
                        case P_EVENT_COMPANY_CONTACTS_CHANGE:
                            try {
                                // Clearing the settings cache before the company sync keeps stale
                                // company entries from being reused; personal sync below skips
                                // this step.
                                SettingsManager.getInstance().clearCache();
                                SettingsManager.getInstance().syncCompanyContacts();
                            } catch (Exception e) {
                                ErrorReporter.report(e, "doSdkEventCode DATA_SYNC_TYPE");
                            }
                            break;
                        case P_EVENT_PERSONAL_CONTACTS_CHANGE:
                            try {
                                SettingsManager.getInstance().syncPersonalContacts();
                            } catch (Exception e) {
                                ErrorReporter.report(e, "doSdkEventCode DATA_SYNC_TYPE");
                            }
                            break;
                        case P_EVENT_CONTACTS_PERMISSIONS_CHANGE:
                            try {
                                SettingsManager.getInstance().clearCache();
                                SettingsManager.getInstance().refreshContacts();
                            } catch (Exception e) {
                                ErrorReporter.report(e, "doSdkEventCode DATA_SYNC_TYPE");
                            }
                            break;
                        case P_EVENT_PERSONAL_CDR_DELETE:
                            try {
                                CdrOnlineManager.getInstance().onDeleteCdr(arg);
                            } catch (Exception e) {
                                ErrorReporter.report(e, "doSdkEventCode DATA_SYNC_TYPE");
                            }
                            break;

                        case P_EVENT_PERSONAL_CDR_DELETE_ALL:
                            try {
                                CdrOnlineManager.getInstance().onDeleteAllCdr(arg);
                            } catch (Exception e) {
                                ErrorReporter.report(e, "doSdkEventCode DATA_SYNC_TYPE");
                            }
                            break;

                        case P_EVENT_MISSCALL_CDR_CHANGE:
                            try {
                                CdrOnlineManager.getInstance().onUnreadCount(arg);
                            } catch (Exception e) {
                                ErrorReporter.report(e, "doSdkEventCode DATA_SYNC_TYPE");
                            }
                            break;

                        case P_EVENT_ORGANIZATION_CHANGE:
                            try {
                                OrganizationManager.getInstance().refresh();
                            } catch (Exception e) {
                                ErrorReporter.report(e, "doSdkEventCode DATA_SYNC_TYPE");
                            }
                            break;

                        case P_EVENT_ORGANIZATION_SWITCH:
                            try {
                                orgStatusNotify((String) arg);
                            } catch (Exception e) {
                                ErrorReporter.report(e, "doSdkEventCode DATA_SYNC_TYPE");
                            }
                            break;

                        case P_EVENT_PHONEBOOK_CHANGE:
                            try {
                                PhoneBookManager.getInstance().syncPhoneBooks();
                            } catch (Exception e) {
                                ErrorReporter.report(e, "doSdkEventCode DATA_SYNC_TYPE");
                            }
                            break;
                        case P_EVENT_PHONEBOOK_REL_CHANGE:
                            try {
                                SettingsManager.getInstance().clearCache();
                                PhoneBookManager.getInstance().syncPhoneBooks();
                                PhoneBookManager.getInstance().syncPhoneBookRelations();
                            } catch (Exception e) {
                                ErrorReporter.report(e, "doSdkEventCode DATA_SYNC_TYPE");
                            }
                            break;

                        case P_EVENT_FAVORITE_CHANGE:
                            try {
                                FavoriteManager.getInstance().refresh();
                            } catch (Exception e) {
                                ErrorReporter.report(e, "doSdkEventCode DATA_SYNC_TYPE");
                            }
                            break;
                        case P_EVENT_ORG_GROUP_PERMISSION_CHANGE:
                            try {
                                // The refresh target depends on the current login setting:
                                // organization permissions or the flat extension-group
                                // permissions.
                                if (LoginManager.getInstance().isOrganizationEnabled()) {
                                    OrganizationManager.getInstance().refreshPermission();
                                } else {
                                    ExtGroupRepository.getInstance().refreshPermission();
                                }
                            } catch (Exception e) {
                                ErrorReporter.report(e, "doSdkEventCode DATA_SYNC_TYPE");
                            }
                            break;
                        case P_EVENT_CALL_FILP_DEVICE_CHANGE:
                            try {
                                // Null arguments are skipped. The JSON is logged and then given
                                // whole to CallManager.
                                if (arg != null) {
                                    String jsonString = arg.toString();
                                    Logger.info("callFlipDeviceChange:%s", jsonString);
                                    JSONObject jsonObject = JSON.parseObject(jsonString);
                                    CallManager.getInstance().updateCallDevices(jsonObject);
                                }
                            } catch (Exception e) {
                                ErrorReporter.report(e, "doSdkEventCode DATA_SYNC_TYPE");
                            }
                            break;
                        case P_EVENT_CODEC_CHANGE:
                            try {
                                //linkus_mobile_codec:g711a,g711u
                                //enb_ice:yes/no
                                if (arg != null) {
                                    // Both keys are optional: an empty or absent value leaves that
                                    // stored setting untouched. For example, a payload with only
                                    // linkus_mobile_codec g711a saves the codec and leaves enb_ice
                                    // as it was.
                                    JSONObject jsonObject = JSON.parseObject(arg.toString());
                                    String codec = jsonObject.getString("linkus_mobile_codec");
                                    if (!TextUtils.isEmpty(codec)) {
                                        CodecManager.getInstance().saveCodec(codec);
                                    }
                                    String enb_ice = jsonObject.getString("enb_ice");
                                    if (!TextUtils.isEmpty(enb_ice)) {
                                        GeneralConfigManager.getInstance().saveEnbIce(enb_ice);
                                    }
                                }
                            } catch (Exception e) {
                                ErrorReporter.report(e, "doSdkEventCode DATA_SYNC_TYPE");
                            }
                            break;
                        //【20157】呼叫队列权限变更/设置权限变更
                        case P_NOTIFY_QUEUE_CALL_PERMISSION:
                            try {
                                // The API level picks the call history back end: online CDR on 16
                                // or later, the local call log before that.
                                if (LoginManager.getInstance().isApiVersion16OrLater()) {
                                    CdrOnlineManager.getInstance().resetUnread();
                                    CdrOnlineManager.getInstance().loadUnreadCounts();
                                    EventBus.getDefault().post(new CdrQueuePermissionChangeEvent());
                                } else {
                                    CallLogManager.getInstance().reset();
                                    CallLogManager.getInstance().syncQueuePermissions();
                                }
                            } catch (Exception e) {
                                ErrorReporter.report(e, "doSdkEventCode DATA_SYNC_TYPE");
                            }
                            break;
                        case P_EVENT_QUEUE_PROCESS_MISSCALL:
                            try {
                                CdrOnlineManager.getInstance().onProcessUpdate(arg);
                            } catch (Exception e) {
                                ErrorReporter.report(e, "doSdkEventCode DATA_SYNC_TYPE");
                            }
                            break;
                        case P_EVENT_OPERATION_MENU_PERMISSION:
                            try {
                                //ui控制权限
                                PermissionManager.getInstance().refresh(4);
                            } catch (Exception e) {
                                ErrorReporter.report(e, "doSdkEventCode DATA_SYNC_TYPE");
                            }
                            break;
                        case P_EVENT_SHOW_MENU_PERMISSION:
                            try {
                                PermissionManager.getInstance().refresh(2);
                            } catch (Exception e) {
                                ErrorReporter.report(e, "doSdkEventCode DATA_SYNC_TYPE");
                            }
                            break;
                        case P_EVENT_CONTACTS_FAVORITE_CHANGE:
                            try {
                                SettingsManager.getInstance().onFavoriteChange(arg);
                            } catch (Exception e) {
                                ErrorReporter.report(e, "doSdkEventCode DATA_SYNC_TYPE");
                            }
                            break;
                        case P_EVENT_GLOBAL_DOD_CHANGE:
                            try {
                                DodManager.getInstance().refresh();
                            } catch (Exception e) {
                                ErrorReporter.report(e, "doSdkEventCode DATA_SYNC_TYPE");
                            }
                            break;
                        case P_EVENT_EMERGENCY_NUMBER_CHANGE:
                            try {
                                ConfigSyncManager.getInstance().sync();
                            } catch (Exception e) {
                                ErrorReporter.report(e, "doSdkEventCode DATA_SYNC_TYPE");
                            }
                            break;
                        // Conversation-level notify, passed raw to
                        // ConversationManager.handleNotify.
                        case 20177:
                            try {
                                ConversationManager.getInstance().handleNotify(arg);
                            } catch (Exception e) {
                                ErrorReporter.report(e, "doSdkEventCode DATA_SYNC_TYPE");
                            }
                            break;
                        case P_EVENT_EXT_CLIENT_CONF_CHANGED:
                            try {
                                // A null argument throws here and is reported by the catch,
                                // leaving the stored client configuration unchanged.
                                String jsonStr = arg.toString();
                                Logger.info("clientConfChanged jsonStr=%s", jsonStr);
                                //更新本地存储
                                AutoAnswerConfig.getInstance().save(jsonStr);
                            } catch (Exception e) {
                                ErrorReporter.report(e, "doSdkEventCode DATA_SYNC_TYPE");
                            }
                            break;
                        //【21003】电话本授权状态变更
                        case P_EVENT_PHONEBOOK_LICENSE_STATUS:
                            try {
                                phonebookLicenseStatusChange(arg);
                            } catch (Exception e) {
                                ErrorReporter.report(e, "doSdkEventCode DATA_SYNC_TYPE");
                            }
                            break;
                        default:
                            break;
                    }
                } finally {
                    // Runs after every code, including unknown ones, so removeDataSyncTask is
                    // called once for each data-sync task submitted here.
                    TaskPoolManager.getInstance().removeDataSyncTask();
                }
                return null;
            });
            // The task body captures notifyCode and arg as they were at call time and runs on the
            // data-sync pool.
            TaskPoolManager.getInstance().submitDataSync(dataSyncLinkUsTask);
        }
    }

    /**
     * Queues a call-pool task that turns a missed or answered call notice into an
     * IncomingCallModel and gives it to CallManager with a MissedCallHandler.
     */
    @Override
    public void doMisscallStatus(Object context, String extNum, String linkedId, String isAnswer,
            long time, final String externalNum, final String callName)
    {
        FutureTask misscallStatusTask = new FutureTask(() -> {
            try {
                Logger.info("==================doMisscallStatus================");
                Logger.info("doMisscallStatus caller=%s, " +
                        "linkedId=%s, " +
                        "typeStr=%s, " +
                        "startTimestamp=%d, " +
                        "deleteCdr=%s",
                        extNum,
                        linkedId,
                        isAnswer,
                        time,
                        externalNum);

                // The context is cast inside the task; a non-Context argument throws, the error is
                // reported and the call task is still removed.
                Context context1 = (Context) context;
                // Only the exact string yes counts as answered (1); anything else, including null,
                // becomes 0.
                int beAnswered = "yes".equals(isAnswer) ? 1 : 0;



                IncomingCallModel callModel = new IncomingCallModel(context1, beAnswered, time, linkedId, extNum, externalNum, 0, callName);
                CallManager.getInstance().consume(callModel, new MissedCallHandler());
            } catch (Exception e) {
                ErrorReporter.report(e, "doMisscallStatus");
            } finally {
                TaskPoolManager.getInstance().removeCallTask();
            }
            return null;
        });
        TaskPoolManager.getInstance().submitCall(misscallStatusTask);
    }

    /**
     * Logs out after an abnormal login elsewhere. The logout type depends on visibility: 4000 when
     * the app is in the foreground and the screen is unlocked, 4001 otherwise.
     */
    @Override
    public void doUserRelogin(Object context) {

        Logger.info("=============doUserRelogin====================");
        Context context2 = (Context) context;
        String message = context2.getString(R.string.login_tip_abnormallogin);
        if (ScreenUtils.isAppForeground(context2, true) && !ScreenUtils.isScreenLocked(context2)) {
            LogoutManager.getInstance().logoutByType(message, 4000);
        } else {
            LogoutManager.getInstance().logoutByType(message, 4001);
        }

    }

    /**
     * Calls CallLogManager.syncCdr directly, with no task wrapper.
     */
    @Override
    public void doCdr() {
        Logger.info("==============doCdr==================");
        CallLogManager.getInstance().syncCdr();

    }

    /**
     * Queues an SDK task that stores the voicemail unread count and tells listeners about it.
     */
    @Override
    public void doVoiceMailStatus(Object context, String status, String boxuser, String msgid, int messagewaiting, String meg_caller, String meg_calleridname) {
        FutureTask voiceMailStatusTask = new FutureTask(() -> {
            try {
                Logger.info("===================doVoicemailStatus=================");
                Logger.info("doVoicemailStatus   status==" + status + "  boxuser==" + boxuser
                        + "  msgid==" + msgid + "  unReadCount==" + messagewaiting + " fromCaller==" + meg_caller + " callName==" + meg_calleridname);
                Context context1 = (Context) context;
                // A negative count is not saved, but it is still posted in
                // VoiceMailUnreadCountEvent below, so listeners can receive values below zero.
                if (messagewaiting >= 0) {
                    VoiceRecordManager.getInstance().saveVoiceMailUnreadCount(context1, messagewaiting);
                }
                // The voicemail list is marked ready whatever the count.
                VoiceRecordManager.getInstance().setListReady(true);
                EventBus.getDefault().post(new VoiceMailUnreadCountEvent(messagewaiting));
            } catch (Exception e) {
                ErrorReporter.report(e, "doVoicemailStatus");
            } finally {
                TaskPoolManager.getInstance().removeSdkTask();
            }
            return null;
        });
        TaskPoolManager.getInstance().submitSdk(voiceMailStatusTask);
    }


    /**
     * The message depends on the login route: ingress logins get the generic logout text, others
     * the password-changed text.
     */
    @Override
    public void doUserPasswordChanged(Object context) {
        Logger.info("==============doUserPasswordChanged==============");
        Context context2 = (Context) context;
        String message = null;
        if (LoginManager.getInstance().isIngressLogin()) {
            message = context2.getString(R.string.login_error_logout);
        } else {
            message = context2.getString(R.string.login_tip_passwordchanged);
        }

        // Same foreground rule as doUserRelogin, but the background logout type here is 4002.
        if (ScreenUtils.isAppForeground(context2, true) && !ScreenUtils.isScreenLocked(context2)) {
            LogoutManager.getInstance().logoutByType(message, 4000);
        } else {
            LogoutManager.getInstance().logoutByType(message, 4002);
        }

    }

    /**
     * Re-applies a fresh login result after the SDK reconnects, then reruns the post-login
     * sequence on the data-sync pool.
     */
    @Override
    public void doReconnectSuccess(Object context, String regInfoStr) {
        Logger.info("=================doReconnectSuccess===================");
        LoginResultModel regModel = null;
        // An empty payload, or a model without a SIP password, ends the method before any state
        // changes, so an incomplete payload never marks the connection as up.
        if (!TextUtils.isEmpty(regInfoStr)) {
            regModel = JSON.parseObject(regInfoStr, LoginResultModel.class);
        }
        if (regModel == null || TextUtils.isEmpty(regModel.getSippasswd())) {
            return;
        }
        // These steps run on the caller's thread before the task is queued, so the connected flag,
        // the sticky ConnectionChangeEvent and the conversation access token change even if the
        // task is cancelled later.
        NetworkUtils.setConnected(true);
        EventBus.getDefault().postSticky(new ConnectionChangeEvent(2));
        App.getInstance().setLifecycleReady(false);
        Context context1 = (Context) context;
        // Copy of regModel for the lambda: regModel is reassigned above, so it cannot be captured
        // directly.
        LoginResultModel finalRegModel = regModel;
        ConversationManager.getInstance().setAccessToken(regModel.getAccessToken());
        FutureTask reconnectSuccessTask = new FutureTask(() -> {
            try {
                Logger.info("doReconnectSuccess transport=%s nameDisplayFmt=%s", finalRegModel.getTransport(), finalRegModel.getNameDisplayFmt());
                // Everything below runs only while a user is logged in; otherwise the task just
                // removes itself from the pool.
                if (LoginManager.getInstance().isLoggedIn()) {
                    LoginModeManager.getInstance().updateLoginMode(finalRegModel);
                    LoginResultModel cacheModel = null;
                    // Failing to read the cached model ends the reconnect: the user is logged out
                    // with the unknown-error message and nothing after this runs.
                    try {
                        cacheModel = LoginManager.getInstance().getLoginResultModel();
                    } catch (Exception e) {
                        ErrorReporter.report(e, "doReconnectSuccess");
                        LogoutManager.getInstance().sendLogoutMessage(context1.getString(R.string.sip_unknown));
                        return null;
                    }
                    //切换账号或者清掉数据
                    if (!TextUtils.isEmpty(finalRegModel.getOldSn()) && cacheModel != null && !TextUtils.isEmpty(cacheModel.getSn()) && !TextUtils.isEmpty(finalRegModel.getSn())) {
                        if (!cacheModel.getSn().equals(finalRegModel.getSn())) {
                            LoginManager.getInstance().onSnChanged(cacheModel.getSn(), finalRegModel.getSn());
                            AccountManager.getInstance().saveHotStandbyAccount(cacheModel.getSn(), finalRegModel.getSn(), finalRegModel.getUserName());
                            LinkedIdManager.getInstance().clearCache();
                        }
                    }

                    // IM info is refreshed from the new model and synchronized from the cached IM
                    // status to the new one. This is skipped when the payload has no IM status or
                    // no model is cached.
                    if (!TextUtils.isEmpty(finalRegModel.getImStatus()) && cacheModel != null) {
                        //刷新缓存的数据
                        ImCache.updateImInfoModel(finalRegModel);
                        ImCache.synchronizeImInfo(cacheModel.getImStatus(), finalRegModel.getImStatus());
                    }

                    // The new result is applied against the cached one first; the change check
                    // below still compares the hashes of these two objects.
                    LoginManager.getInstance().applyLoginResult(finalRegModel, cacheModel);
                    //Register中数据变化了
                    int old = cacheModel != null ? cacheModel.hashCode() : 0;
                    if (finalRegModel.hashCode() != old) {
                        if (cacheModel != null && !Objects.equals(cacheModel.getViewRecord(),finalRegModel.getViewRecord())) {
                            EventBus.getDefault().post(new ViewRecordEvent());
                        }
                        //机构状态不一致
                        if (cacheModel != null && !Objects.equals(cacheModel.getEnableOrganization(), finalRegModel.getEnableOrganization())) {
                            Logger.info("doReconnectSuccess orgStatus change:%s", finalRegModel.getEnableOrganization());
                            // The new organization setting is announced unless there are active
                            // calls and AppSdk reports sleep. In that one case the cached value is
                            // copied back into the new model, so the saved model keeps the old
                            // organization state.
                            if (!CallManager.getInstance().hasCalls() || !AppSdk.getSleep()) {
                                EventBus.getDefault().post(new OrgStatusEvent());
                            } else {
                                //有通话时先保留原来的机构状态
                                finalRegModel.setEnableOrganization(cacheModel.getEnableOrganization());
                            }
                        }
                        LoginManager.getInstance().saveLoginResultModel(finalRegModel);
                        EventBus.getDefault().post(new LoginInfoEvent());
                    }
                    // The GDPR page opens only when the brand region allows the service and
                    // LoginManager says the policy must be shown for the payload's flag.
                    if (RegionBrandInfo.canUseService(finalRegModel)) {
                        if (LoginManager.getInstance().shouldShowPrivacyPolicy(finalRegModel.getShowPrivacyPolicy())) {
                            //跳转到GDPR页面
                            GdPrActivity.startWithModel(context1, 1, false, finalRegModel);
                        }

                    }
                    // Push setup runs as its own task in the connect pool, which
                    // doConnectInterrupted cancels along with the data-sync pool.
                    FutureTask initPushTask = new FutureTask(() -> {
                        try {
                            AppManager.initPush();
                        } catch (Exception e) {
                            ErrorReporter.report(e, "doReconnectSuccess initPushImpl");
                        } finally {
                            TaskPoolManager.getInstance().removeConnectTask();
                        }
                        return null;
                    });

                    TaskPoolManager.getInstance().submitConnect(initPushTask);

                    NetworkUtils.reset();

                    //注册信息变化之后重置注册时间
                    if (cacheModel != null) {
                        RegisterModel oldModel = new RegisterModel(cacheModel);
                        RegisterModel contactsModel = new RegisterModel(finalRegModel);
                        if (oldModel.hashCode() != contactsModel.hashCode()) {
                            NetworkUtils.setLastRegisterTime(0L);
                        }
                    }

                    // The rest reruns the post-login sequence in this order: config sync, online
                    // status, contacts, SIP handler registration, user info reset and service
                    // start.
                    ConfigSyncManager.getInstance().sync();

                    LoginManager.getInstance().updateOnlineStatus();
                    LoginManager.getInstance().syncContacts();
                    AppSdk.registerSipHandler();

                    CallManager.getInstance().resetUserInfo();

                    LoginManager.getInstance().startServices(context1);

                    //挂断与上次CDR关联的通话
                    if (!TextUtils.isEmpty(finalRegModel.getLastCdrId())) {
                        Logger.info("doReconnectSuccess lastCdrId = " + finalRegModel.getLastCdrId());
                        hangupLastCall(finalRegModel, context1);
                    }

                    CallManager.getInstance().syncCallIds();

                    ConversationManager.getInstance().refreshConversations();
                    ConversationManager.getInstance().loadUnreads();

                    //初始化菜单权限
                    PermissionManager.getInstance().refresh(6);
                    // The online CDR sync state is set to -2 before an async sync from the server,
                    // the same pair of calls doPCdr makes.
                    if (LoginManager.getInstance().isApiVersion16OrLater()) {
                        CdrOnlineManager.getInstance().resetUnread();
                        CdrOnlineManager.getInstance().setSyncState(-2);
                        CdrOnlineManager.getInstance().syncFromServerAsync();
                    }


                    // DOD data is refreshed only when DodManager reports the feature as enabled.
                    if (DodManager.getInstance().isEnabled()) {
                        DodManager.getInstance().refresh();
                    }

                }
            } catch (Exception e) {
                // On any failure the sync result is set to 1 and a matching change event is
                // posted, through CdrOnlineManager on API 16 or later and CallLogManager before
                // that.
                if (LoginManager.getInstance().isApiVersion16OrLater()) {
                    CdrOnlineManager.getInstance().setSyncState(1);
                    EventBus.getDefault().post(new CdrOnlineChangeEvent(1));

                } else {
                    CallLogManager.getInstance().setSyncResult(1);
                    EventBus.getDefault().post(new CallLogChangeEvent(1));
                }
                ErrorReporter.report(e, "doReconnectSuccess");
            } finally {
                TaskPoolManager.getInstance().removeDataSyncTask();
            }
            return null;
        });
        TaskPoolManager.getInstance().submitDataSync(reconnectSuccessTask);
    }

    /**
     * 挂断与上次CDR关联的通话
     */
    private void hangupLastCall(LoginResultModel finalRegModel, Context context1) {
        if (CallManager.getInstance().hasCalls()) {
            InCallModel inCallModel = CallManager.getInstance().getCalls().getFirst();
            if (inCallModel.getCallType() == 0 && finalRegModel.getLastCdrId().equals(inCallModel.getLinkedId())) {
                CallManager.getInstance().hangUpCall(inCallModel.getCallId(), context1);
            }
        }
    }

    /**
     * Stores the PC login status on the cached login model and posts LoginInfoEvent. If no login
     * result is cached, the resulting exception is reported and no event is posted.
     */
    @Override
    public void doPcLogin(Object context, final String status) {
        FutureTask loginTask = new FutureTask(() -> {
            try {
                Logger.info("===============doPcLogin=================");
                Logger.info("doPcLogin  登录类型 =" + status);

                LoginResultModel regModel = LoginManager.getInstance().getLoginResultModel();
                regModel.setPcLogin(status);
                LoginManager.getInstance().saveLoginResultModel(regModel);
                EventBus.getDefault().post(new LoginInfoEvent());
            } catch (Exception e) {
                ErrorReporter.report(e, "doFeatureChangeed");
            } finally {
                TaskPoolManager.getInstance().removeSdkTask();
            }
            return null;
        });
        TaskPoolManager.getInstance().submitSdk(loginTask);
    }

    /**
     * imStatus变化时候的通知
     *
     * @param context
     * @param imStatus
     */
    @Override
    public void doImStatusChanged(Object context, final String imStatus) {
        FutureTask imStatusChangedTask = new FutureTask(() -> {
            try {
                Logger.info("========================doImStatusChanged=======================");

                Logger.info("doImStatusChanged imStatus:" + imStatus);

                LoginResultModel regModel = LoginManager.getInstance().getLoginResultModel();

                // With no cached login model the old status stays an empty string, and
                // synchronizeImInfo still runs with it.
                String oldStatus = "";
                if (regModel != null) {
                    oldStatus = regModel.getImStatus();
                    // Only ingress logins persist the new status here. Every login with a cached
                    // model then calls syncImInfo.
                    if (LoginManager.getInstance().isIngressLogin()) {
                        regModel.setImStatus(imStatus);
                        LoginManager.getInstance().saveLoginResultModel(regModel);
                    }
                    LoginManager.getInstance().syncImInfo();
                }
                ImCache.synchronizeImInfo(oldStatus, imStatus);
                // Depending on whether IM should now be shown, this either logs out of IM or sends
                // message what 1010 to AppSdk.handler.
                if (!ImCache.isShowIm()) {
                    ImCache.logoutIm();
                } else {
                    Message msg = new Message();
                    msg.what = 1010;
                    AppSdk.handler.sendMessage(msg);
                }

            } catch (Exception e) {
                ErrorReporter.report(e, "doImStatusChanged");
            } finally {
                TaskPoolManager.getInstance().removeSdkTask();
            }
            return null;
        });
        TaskPoolManager.getInstance().submitSdk(imStatusChangedTask);
    }

    /**
     * Saves the password strength flag and posts it as a sticky ImStatusEvent. The event is posted
     * even with no cached model, and sticky delivery reaches subscribers that register later.
     */
    @Override
    public void doWeakPwd(final String status) {
        FutureTask weakPwdSyncTask = new FutureTask(() -> {
            try {
                Logger.info("===============doWeakPwd=================");
                Logger.info("doWeakPwd  弱密码类型 =" + status);
                LoginResultModel regModel = LoginManager.getInstance().getLoginResultModel();
                if (regModel != null) {
                    regModel.setStrongPwd(status);
                    LoginManager.getInstance().saveLoginResultModel(regModel);
                }
                EventBus.getDefault().postSticky(new ImStatusEvent(status));
            } catch (Exception e) {
                ErrorReporter.report(e, "doWeakPwd");
            } finally {
                TaskPoolManager.getInstance().removeSdkTask();
            }
            return null;
        });
        TaskPoolManager.getInstance().submitSdk(weakPwdSyncTask);
    }

    /**
     * Queues an ExtensionManager refresh on the data-sync pool, which doConnectInterrupted
     * cancels.
     */
    @Override
    public void doExtContactChanged(Object context) {
        FutureTask extentionContactChangedTask = new FutureTask(() -> {
            try {
                Logger.info("===========doExtContactChanged===========");
                ExtensionManager.getInstance().refresh();
            } catch (Exception e) {
                ErrorReporter.report(e, "doExtContactChanged");
            } finally {
                TaskPoolManager.getInstance().removeDataSyncTask();
            }
            return null;
        });
        TaskPoolManager.getInstance().submitDataSync(extentionContactChangedTask);
    }

    /**
     * Route sync goes to the SDK pool rather than the data-sync pool.
     */
    @Override
    public void doExtRouteChanged(Object context) {
        FutureTask extRouteChangedTask = new FutureTask(() -> {
            try {
                Logger.info("============doExtRouteChanged===========");
                RouteManager.getInstance().syncRoutesFromServer();
            } catch (Exception e) {
                ErrorReporter.report(e, "doExtRouteChanged");
            } finally {
                TaskPoolManager.getInstance().removeSdkTask();
            }
            return null;
        });
        TaskPoolManager.getInstance().submitSdk(extRouteChangedTask);
    }

    /**
     * Queues SettingsManager.refreshContacts on the data-sync pool without clearing the settings
     * cache first.
     */
    @Override
    public void doContactsChange(Object context) {

        FutureTask contactsChangeTask = new FutureTask(() -> {
            try {
                Logger.info("===============doContactsChange=================");
                SettingsManager.getInstance().refreshContacts();
            } catch (Exception e) {
                ErrorReporter.report(e, "doContactsChange");
            } finally {
                TaskPoolManager.getInstance().removeDataSyncTask();
            }
            return null;
        });
        TaskPoolManager.getInstance().submitDataSync(contactsChangeTask);
    }

    /**
     * Stores the raw status as the record feature code when a login model is cached;
     * doPFeatureChanged sets the same field from a JSON key.
     */
    @Override
    public void doFeatureChanged(final String status) {
        FutureTask featureChangeTask = new FutureTask(() -> {
            try {
                Logger.info("========================doFeatureChanged=======================");
                Logger.info("doFeatureChanged recodeCode=" + status);
                LoginResultModel regModel = LoginManager.getInstance().getLoginResultModel();
                if (regModel != null) {
                    regModel.setRecordcode(status);
                    LoginManager.getInstance().saveLoginResultModel(regModel);
                }
            } catch (Exception e) {
                ErrorReporter.report(e, "doFeatureChanged");
            } finally {
                TaskPoolManager.getInstance().removeSdkTask();
            }
            return null;
        });
        TaskPoolManager.getInstance().submitSdk(featureChangeTask);
    }

    /**
     * Any PBX configuration change resets the ring timeout setting through SettingConfManager.
     */
    @Override
    public void doPbxconfChange(Object context, final int status) {
        FutureTask pbxConfChangeTask = new FutureTask(() -> {
            try {
                Logger.info("===================doPbxconfChange=================");
                SettingConfManager.getInstance().resetRingTimeout();
            } catch (Exception e) {
                ErrorReporter.report(e, "doPbxconfChange");
            } finally {
                TaskPoolManager.getInstance().removeSdkTask();
            }
            return null;
        });
        TaskPoolManager.getInstance().submitSdk(pbxConfChangeTask);
    }

    /**
     * Resets network state and then re-registers the SIP handler, in the same order as the
     * reconnect sequence.
     */
    @Override
    public void doIncomingCallRegisterSip(Object context) {
        FutureTask registerSipTask = new FutureTask(() -> {
            try {
                Logger.info("===================doIncomingCallRegisterSip=================");
                NetworkUtils.reset();
                AppSdk.registerSipHandler();
            } catch (Exception e) {
                ErrorReporter.report(e, "doIncomingCallRegisterSip");
            } finally {
                TaskPoolManager.getInstance().removeSdkTask();
            }
            return null;
        });
        TaskPoolManager.getInstance().submitSdk(registerSipTask);
    }

    /**
     * Logs out at once with the localized time message; no task is queued.
     */
    @Override
    public void doLcsReqNotStdTime(Object context) {
        Logger.info("===============doLcsReqNotStdTime=================");
        Context context1 = (Context) context;
        String msg = context1.getString(R.string.login_tip_lcs_time);
        LogoutManager.getInstance().sendLogoutMessage(msg);
    }

    /**
     * The logout text comes from RegionBrandInfo, so it follows the brand region rather than a
     * fixed string resource.
     */
    @SuppressLint("StringFormatInvalid")
    @Override
    public void doLcsServerDisabled(Object context) {
        Logger.info("===============doLcsServerDisabled=================");
        String msg = RegionBrandInfo.getLcsStoppedMessage((Context) context);
        LogoutManager.getInstance().sendLogoutMessage(msg);
    }

    /**
     * Same as the disabled case, with RegionBrandInfo's expired-server text.
     */
    @Override
    public void doLcsServerExpired(Object context) {
        Logger.info("===============doLcsServerExpired=================");
        Context context1 = (Context) context;
        String msg = RegionBrandInfo.getLcsExpiredMessage(context1);
        LogoutManager.getInstance().sendLogoutMessage(msg);
    }

    /**
     * Same foreground rule as doUserPasswordChanged, 4000 or 4002, always with the
     * password-changed text.
     */
    @Override
    public void doModifyPassword(Object context) {
        Logger.info("===========doModifyPassword===========");
        Context context1 = (Context) context;
        String msg = context1.getString(R.string.login_tip_passwordchanged);
        if (ScreenUtils.isAppForeground(context1, true) && !ScreenUtils.isScreenLocked(context1)) {
            LogoutManager.getInstance().logoutByType(msg, 4000);
        } else {
            LogoutManager.getInstance().logoutByType(msg, 4002);
        }

    }

    /**
     * Login mode change logs out with type 4000 in the foreground or 4001 in the background.
     */
    @Override
    public void doLoginModeChanged(Object context) {
        Logger.info("===========doLoginModeChanged===========");
        Context context1 = (Context) context;
        String msg = context1.getString(R.string.login_tip_loginmode);
        if (ScreenUtils.isAppForeground(context1, true) && !ScreenUtils.isScreenLocked(context1)) {
            LogoutManager.getInstance().logoutByType(msg, 4000);
        } else {
            LogoutManager.getInstance().logoutByType(msg, 4001);
        }


    }

    /**
     * Login email change follows the same rule as the login mode change, 4000 or 4001.
     */
    @Override
    public void doLoginEmailChanged(Object context) {
        Logger.info("===========doLoginEmailChanged===========");
        Context context1 = (Context) context;
        String msg = context1.getString(R.string.login_tip_username_change);

        if (ScreenUtils.isAppForeground(context1, true) && !ScreenUtils.isScreenLocked(context1)) {
            LogoutManager.getInstance().logoutByType(msg, 4000);
        } else {
            LogoutManager.getInstance().logoutByType(msg, 4001);
        }

    }

    /**
     * The session file check only writes a log line; the logout happens whether or not the file
     * exists. The login-failed message is formatted with the literal 1.
     */
    @Override
    public void doLoginInfoIllegal(Object context) {
        Logger.info("===================doLoginInfoIllegal=================");
        Context context1 = (Context) context;

        String projectPath = ErrorReporter.getProjectPath();
        Logger.info("projectPath==" + projectPath);
        if (!TextUtils.isEmpty(projectPath)) {
            File file = new File(projectPath + USER_SESSION);
            if (!file.exists()) {
                Logger.info("session 文件不存在");
            }
        }

        String msg = context1.getString(R.string.login_tip_loginfailed, "1");
        LogoutManager.getInstance().sendLogoutMessage(msg);
    }

    /**
     * Counterpart of doReconnectSuccess: it posts the sticky connection event, clears the
     * connected flag, cancels queued data-sync and connect tasks and clears the conversation
     * access token that reconnect set.
     */
    @Override
    public void doConnectInterrupted(Object context) {
        FutureTask connectInterruptedTask = new FutureTask(() -> {
            Logger.info("===============doConnectInterrupted=================");
            try {
                EventBus.getDefault().postSticky(new ConnectionChangeEvent(2));
                NetworkUtils.setConnected(false);
                TaskPoolManager.getInstance().cancelDataSyncTasks(); TaskPoolManager.getInstance().cancelConnectTasks();
                ConversationManager.getInstance().setAccessToken(null);
            } catch (Exception e) {
                ErrorReporter.report(e, "doConnectInterrupted");
            } finally {
                TaskPoolManager.getInstance().removeSdkTask();
            }
            return null;
        });
        TaskPoolManager.getInstance().submitSdk(connectInterruptedTask);
    }

    /**
     * Updates the stored SIP settings after a SIP password change and re-registers.
     */
    @Override
    public void doSipPasswordChange(Object context, String regInfoJson, final String sipuser, final String sippassword, final String hostip, final String localip, final String proxyip, final String proxyname,
            final int sipport, final int transport) {

        FutureTask sipPasswordChangeTask = new FutureTask(() -> {
            try {
                Logger.info("===================doSipPasswordChange=================");
                // The last register time is zeroed before re-registration, as doReconnectSuccess
                // does when registration data changed.
                NetworkUtils.setLastRegisterTime(0L);
                // The SIP config is rewritten only when a SIP user is given; the handler is
                // re-registered either way.
                if (!TextUtils.isEmpty(sipuser)) {
                    LoginManager.getInstance().updateSipConfig(sipuser, sippassword, hostip, localip, proxyip, sipport, transport);

                }
                AppSdk.registerSipHandler();
            } catch (Exception e) {
                ErrorReporter.report(e, "doSipPasswordChange");
            } finally {
                TaskPoolManager.getInstance().removeSdkTask();
            }
            return null;
        });
        TaskPoolManager.getInstance().submitSdk(sipPasswordChangeTask);
    }

    /**
     * The argument is the Android context, cast directly; the user is logged out with the
     * account-deleted text.
     */
    @Override
    public void doCacheLoginUserNotFound(Object arg) {
        Logger.info("===============doCacheLoginUserNotFound=================");
        Context context1 = (Context) arg;
        String msg = context1.getString(R.string.login_tip_accountdeleted);
        LogoutManager.getInstance().sendLogoutMessage(msg);

    }

    @Override
    public void doNoLoginPermission(Object context) {
        Logger.info("===========doNoLoginPermission===========");
        Context context1 = (Context) context;
        // The app name fills the forbidden message: on a tablet it is given once with an empty
        // second argument, on a phone twice.
        String appName = context1.getString(com.tencent.bugly.R.string.app_name);

        String msg = null;
        if (DeviceTypeUtils.isPad()) {
            //pad
            msg = context1.getString(R.string.login_tip_forbidden, appName, "");
        } else {
            msg = context1.getString(R.string.login_tip_forbidden, appName, appName);
        }
        // Same foreground rule, using 4002 for the background case.
        if (ScreenUtils.isAppForeground(context1, true) && !ScreenUtils.isScreenLocked(context1)) {
            LogoutManager.getInstance().logoutByType(msg, 4000);
        } else {
            LogoutManager.getInstance().logoutByType(msg, 4002);

        }

    }

    /**
     * Runs inline on the SDK thread. An empty argument is ignored; otherwise video_status, null
     * when absent, overwrites the cached model's value and the model is saved. Malformed JSON
     * throws to the caller.
     */
    private void videoStatusChange(final Object arg) {
        String jsonString = (String) arg;
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }
        String videoStatus = JSON.parseObject(jsonString).getString("video_status");
        LoginResultModel regModel = LoginManager.getInstance().getLoginResultModel();
        if (regModel != null) {
            regModel.setVideoStatus(videoStatus);
            LoginManager.getInstance().saveLoginResultModel(regModel);
        }
    }

    /**
     * Refreshes presence data and then posts PresenceChangeEvent, so listeners read the refreshed
     * data.
     */
    @Override
    public void doPPresenceInfoChange(Object context) {
        FutureTask presenceInfoChangeTask = new FutureTask(() -> {
            try {
                Logger.info("===============doPPresenceInfoChange=================");
                PresenceManager.getInstance().refreshPresence();
                EventBus.getDefault().post(new PresenceChangeEvent());
            } catch (Exception e) {
                ErrorReporter.report(e, "doPPresenceInfoChange");
            } finally {
                TaskPoolManager.getInstance().removeDataSyncTask();
            }
            return null;
        });
        TaskPoolManager.getInstance().submitDataSync(presenceInfoChangeTask);
    }

    /**
     * Marks the cached model with firebase 1 and saves it before AppManager.initPush is called. It
     * runs in the connect pool, which doConnectInterrupted cancels.
     */
    @Override
    public void doSupportFirebase() {
        FutureTask firebaseTask = new FutureTask(() -> {
            try {
                Logger.info("===============doSupportFirebase=================");
                LoginResultModel regModel = LoginManager.getInstance().getLoginResultModel();
                regModel.setFirebase("1");
                LoginManager.getInstance().saveLoginResultModel(regModel);
                AppManager.initPush();
            } catch (Exception e) {
                ErrorReporter.report(e, "doSupportFirebase");
            } finally {
                TaskPoolManager.getInstance().removeConnectTask();
            }
            return null;
        });
        TaskPoolManager.getInstance().submitConnect(firebaseTask);
    }

    /**
     * Receives extension contacts either as one payload or split into numbered packages, and saves
     * them with the server version once complete.
     */
    @Override
    @SuppressLint("UseSparseArrays")
    public void doExtContactDataInfo(Object context, String contacsJsonStr, final int version, final int currentPackageID, final int totalPackageID) {
        Logger.info("===================doExtContactDataInfo=================");
        Logger.info("doExtContactDataInfo  serverVersion==" + version + "  index==" + currentPackageID + " total==" + totalPackageID);
        List<ExtensionModel> list = new ArrayList<>();
        if (!TextUtils.isEmpty(contacsJsonStr)) {
            // Only the data array is read; an empty JSON string leaves an empty list.
            list = JSON.parseObject(contacsJsonStr).getJSONArray("data").toJavaList(ExtensionModel.class);
        }
        // Paged mode. For example, with a total of 3, packages 1, 2 and 3 that each hold
        // extensions bring the map to size 3, and saveExtensions(tempList, version) runs once. A
        // repeated package number overwrites its key instead of adding to the count, and a version
        // of 0 or less never triggers the save.
        if (totalPackageID > 0) {
            if (currentPackageID == 1) {
                extensionNotifyMap = new HashMap<>();
                if (CollectionUtils.isNotEmpty(tempList)) {
                    tempList.clear();
                }
                tempList = new ArrayList<>();
            }
            // A package arriving while the map is null, before package 1 or after a completed set,
            // is not recorded.
            if (extensionNotifyMap != null && CollectionUtils.isNotEmpty(list)) {
                extensionNotifyMap.put(currentPackageID, currentPackageID);
                tempList.addAll(list);
            }

            //判断全部接收完成
            if (extensionNotifyMap != null && extensionNotifyMap.size() == totalPackageID && version > 0) {
                extensionNotifyMap = null;
                ExtensionManager.getInstance().saveExtensions(tempList, version);
            }
        } else {
            // Unpaged mode (total 0 or less): the single list is saved directly, even when empty.
            ExtensionManager.getInstance().saveExtensions(list, version);
        }
    }

    @Override
    public void doExtensionLock(Object context) {
        // Logs out at once with the extension-locked text.
        Logger.info("===================doExtensionLock=================");
        Context context1 = (Context) context;
        String msg = context1.getString(R.string.login_tip_locked);
        LogoutManager.getInstance().sendLogoutMessage(msg);
    }

    @Override
    public void doExtStatusChanged(Object context, final String jsonStr) {
        // Status updates are accepted only after ExtensionManager reports ready; earlier ones are
        // dropped, not queued. An empty payload calls updateStatus with null.
        if (ExtensionManager.getInstance().isReady()) {
            Logger.info("===========doExtStatusChanged===========" + "\n" + jsonStr);
            FutureTask extensionStatusChangeTask = new FutureTask(() -> {
                try {
                    Logger.info("doExtStatusChanged start");
                    List<ExtensionStatusModel> extStatusModels = null;
                    if (!TextUtils.isEmpty(jsonStr)) {
                        extStatusModels = JSON.parseObject(jsonStr).getJSONArray("data").toJavaList(ExtensionStatusModel.class);
                    }
                    ExtensionManager.getInstance().updateStatus(extStatusModels);
                } catch (Exception e) {
                    ErrorReporter.report(e, "doExtStatusChanged");
                } finally {
                    TaskPoolManager.getInstance().removeDataSyncTask();
                }
                return null;
            });
            TaskPoolManager.getInstance().submitDataSync(extensionStatusChangeTask);
        }
    }

    @Override
    public void doRecordStart(Object context) {
        FutureTask recodeStartTask = new FutureTask(() -> {
            try {

                Logger.info("==============doRecordStart===============");
                // Recording start is applied only outside multi-party calls. It flags the first
                // call as recording when one exists and posts RecordEvent(true) even with no call.
                if (!CallManager.getInstance().isMultiParty()) {
                    if (CallManager.getInstance().hasCalls()) {
                        CallManager.getInstance().getCalls().getFirst().setRecord(true);
                    }
                    EventBus.getDefault().post(new RecordEvent(true));
                }
            } catch (Exception e) {
                ErrorReporter.report(e, "doRecordStart");
            } finally {
                TaskPoolManager.getInstance().removeSdkTask();
            }
            return null;
        });
        TaskPoolManager.getInstance().submitSdk(recodeStartTask);
    }

    @Override
    public void doRecordStop(Object context) {
        FutureTask recodeStopTask = new FutureTask(() -> {
            try {
                Logger.info("===================doRecordStop=================");
                // Mirror of doRecordStart: outside multi-party calls, it clears the first call's
                // record flag and posts RecordEvent(false).
                if (!CallManager.getInstance().isMultiParty()) {
                    if (CallManager.getInstance().hasCalls()) {
                        CallManager.getInstance().getCalls().getFirst().setRecord(false);
                    }
                    EventBus.getDefault().post(new RecordEvent(false));
                }
            } catch (Exception e) {
                ErrorReporter.report(e, "doRecordStop");
            } finally {
                TaskPoolManager.getInstance().removeSdkTask();
            }
            return null;

        });
        TaskPoolManager.getInstance().submitSdk(recodeStopTask);
    }

    @Override
    public void doRecordingCallStatus(final String jsonStr) {
        FutureTask recordingCallStatusTask = new FutureTask(() -> {
            try {
                Logger.info("===============doRecordingCallStatus=================");
                // Needs a non-empty JSON and an active call. After CallManager applies the status,
                // the first call's record flag, as read afterwards, is posted.
                if (!TextUtils.isEmpty(jsonStr) && CallManager.getInstance().hasCalls()) {
                    Logger.info("doRecordingCallStatus json=%s", jsonStr);
                    JSONObject jsonObject = (JSONObject) JSON.parse(jsonStr);
                    CallManager.getInstance().updateRecordStatus(jsonObject);
                    InCallModel inCallModel = CallManager.getInstance().getCalls().getFirst();
                    EventBus.getDefault().post(new RecordEvent(inCallModel.isRecord()));
                }
            } catch (Exception e) {
                ErrorReporter.report(e, "doRecordingCallStatus");
            } finally {
                TaskPoolManager.getInstance().removeCallTask();
            }
            return null;
        });
        TaskPoolManager.getInstance().submitCall(recordingCallStatusTask);
    }

    @Override
    public void doPCdr(String jsonStr) {
        Logger.info("==============doPCdr==================");
        // On API 16 or later a data-sync task waits 500 ms, clears the online CDR cache and sets
        // sync state -2, while syncFromServerAsync is started right away on this thread. On older
        // servers personal_cdr.timestamp is read and the call log is synced from it; a missing
        // personal_cdr object throws here.
        if (LoginManager.getInstance().isApiVersion16OrLater()) {
            FutureTask cdrTask = new FutureTask(() -> {
                try {
                    Thread.sleep(500L);
                    CdrOnlineManager.getInstance().clearCache();
                    CdrOnlineManager.getInstance().setSyncState(-2);
                } catch (Exception e) {
                    ErrorReporter.report(e, "doPCdr");
                } finally {
                    TaskPoolManager.getInstance().removeDataSyncTask();
                }
                return null;
            });
            TaskPoolManager.getInstance().submitDataSync(cdrTask);
            CdrOnlineManager.getInstance().syncFromServerAsync();
        } else {
            int timestamp = JSON.parseObject(jsonStr).getJSONObject("personal_cdr").getIntValue("timestamp");
            CallLogManager.getInstance().syncCdrAsync(timestamp);
        }
    }

    @Override
    public void doPExtDelete(final String jsonString) {
        FutureTask extensionChangeTask = new FutureTask(() -> {
            try {
                Logger.info("===============doPExtDelete=================");
                // Removes one extension, described by ext_num and ext_id, from ExtensionManager
                // and from organization or extension-group membership, then refreshes call history
                // through the path for the server's API level.
                if (!TextUtils.isEmpty(jsonString)) {
                    List<String> extnumStrList = new ArrayList<>();
                    List<Integer> extIdIntList = new ArrayList<>();

                    JSONObject jsonObject = JSON.parseObject(jsonString);
                    String extNum = jsonObject.getString("ext_num");
                    // getInteger returns an Integer, so a missing ext_id fails when unboxed; the
                    // catch reports it and nothing is deleted.
                    int extId = jsonObject.getInteger("ext_id");
                    extIdIntList.add(extId);
                    extnumStrList.add(extNum);
                    ExtensionManager.getInstance().delete(extnumStrList, extIdIntList);
                    if (LoginManager.getInstance().isOrganizationEnabled()) {
                        OrganizationManager.getInstance().removeMembers(extIdIntList);
                    } else {
                        ExtGroupRepository.getInstance().removeMembers(extIdIntList);
                    }
                    if (LoginManager.getInstance().isApiVersion16OrLater()) {
                        CdrOnlineManager.getInstance().refreshAllCacheAsync();
                    } else {
                        CallLogManager.getInstance().syncCdr();
                    }
                }
            } catch (Exception e) {
                ErrorReporter.report(e, "doPExtDelete");
            } finally {
                TaskPoolManager.getInstance().removeDataSyncTask();
            }
            return null;
        });
        TaskPoolManager.getInstance().submitDataSync(extensionChangeTask);
    }

    @Override
    public void doPExtContactsChange(String jsonString) {

        FutureTask extentsionChangeTask = new FutureTask(() -> {
            try {
                Logger.info("===============doPExtContactsChange=================");
                if (TextUtils.isEmpty(jsonString)) {
                    return null;
                }
                // ExtensionManager applies the raw JSON first; call history is refreshed
                // afterwards.
                ExtensionManager.getInstance().onExtContactsChange(jsonString);
                if (!LoginManager.getInstance().isApiVersion16OrLater()) {
                    CallLogManager.getInstance().syncCdr();
                } else {
                    // With call number encryption enabled the online CDR cache is not refreshed;
                    // only a debug line is written.
                    if (!CallNumberHelper.getInstance().isEncryptionEnabled()) {
                        CdrOnlineManager.getInstance().refreshAllCacheAsync();
                    } else {
                        Logger.debug("在线匹配CDR不支持实时刷新Contacts");
                    }
                }
            } catch (Exception e) {
                ErrorReporter.report(e, "doPExtContactsChange");
            } finally {
                TaskPoolManager.getInstance().removeDataSyncTask();
            }
            return null;
        });
        TaskPoolManager.getInstance().submitDataSync(extentsionChangeTask);
    }

    @Override
    public void doPVoiceMailStatus(Object context) {
        FutureTask voiceMailTask = new FutureTask(() -> {
            try {
                Logger.info("===================doPVoiceMailStatus=================");
                Context context1 = (Context) context;
                //语音信箱权限已改变，需要更新
                VoiceRecordManager.getInstance().setListReady(true);
                VoiceRecordManager.getInstance().refreshVoiceMailUnreadCount(context1);
            } catch (Exception e) {
                ErrorReporter.report(e, "doPVoiceMailStatus");
            } finally {
                TaskPoolManager.getInstance().removeSdkTask();
            }
            return null;

        });
        TaskPoolManager.getInstance().submitSdk(voiceMailTask);
    }

    @Override
    public void doPFeatureChanged(final String jsonStr) {
        FutureTask pFeatureChangeTask = new FutureTask(() -> {
            try {
                Logger.info("========================doPFeatureChanged=======================");
                Logger.info("doPFeatureChanged json=%s", jsonStr);
                if (TextUtils.isEmpty(jsonStr)) {
                    return null;
                }
                // Reads record_feature_code; when the key is absent, null is stored as the record
                // code.
                JSONObject jsonObject = (JSONObject) JSON.parse(jsonStr);
                String status = jsonObject.getString("record_feature_code");
                LoginResultModel regModel = LoginManager.getInstance().getLoginResultModel();
                if (regModel != null) {
                    regModel.setRecordcode(status);
                    LoginManager.getInstance().saveLoginResultModel(regModel);
                }
            } catch (Exception e) {
                ErrorReporter.report(e, "doPFeatureChanged");
            } finally {
                TaskPoolManager.getInstance().removeSdkTask();
            }
            return null;
        });
        TaskPoolManager.getInstance().submitSdk(pFeatureChangeTask);
    }

    /**
     * Static entry that runs applyPresenceChange on the current thread and lets any Throwable
     * escape unchanged through rethrow. The returned Void is always null.
     */
    public static Void runPresenceChange(String extId, String currentId, String presenceId, String stateInfo, String ALWAYSFORWARD, String atransferto, String atransfernum, String atransferext, String atransferprefix, String atransferqueue, String atransferringgroup, String atransferivr,
            String NOANSWERFORWARD, String ntransferto, String ntransfernum, String ntransferext, String ntransferprefix, String ntransferqueue, String ntransferringgroup, String ntransferivr, String BUSYFORWARD, String btransferto, String btransfernum, String btransferext,
            String btransferprefix, String btransferqueue, String btransferringgroup, String btransferivr, String dnd, String ringingpriority1, String ringingpriority2, String extension) {
        try {
            return applyPresenceChange(extId, currentId, presenceId, stateInfo, ALWAYSFORWARD, atransferto, atransfernum, atransferext, atransferprefix, atransferqueue, atransferringgroup, atransferivr, NOANSWERFORWARD, ntransferto, ntransfernum, ntransferext, ntransferprefix, ntransferqueue,
                    ntransferringgroup, ntransferivr, BUSYFORWARD, btransferto, btransfernum, btransferext, btransferprefix, btransferqueue, btransferringgroup, btransferivr, dnd, ringingpriority1, ringingpriority2, extension);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * T is erased, so the cast is unchecked and the original throwable is thrown as is. The
     * RuntimeException return type only lets callers write throw rethrow(e), so the compiler knows
     * that branch ends.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public void doPresenceChange(Object context, String extid, String currentId, String presenceId, String stateInfo, String ALWAYSFORWARD, String atransferto, String atransfernum, String atransferext,
            String atransferprefix,
            String atransferqueue, String atransferringgroup, String atransferivr, String NOANSWERFORWARD, String ntransferto, String ntransfernum,
            String ntransferext, String ntransferprefix, String ntransferqueue, String ntransferringgroup, String ntransferivr, String BUSYFORWARD,
            String btransferto, String btransfernum, String btransferext, String btransferprefix, String btransferqueue, String btransferringgroup,
            String btransferivr, String dnd, String ringingpriority1,
            String ringingpriority2, String extension) {

        // Packs every presence argument into a PresenceRunnable, wraps it in a FutureTask and
        // submits it to the SDK pool.
        PresenceRunnable runnable = new PresenceRunnable(extid, currentId, presenceId, stateInfo, ALWAYSFORWARD, atransferto, atransfernum, atransferext, atransferprefix, atransferqueue, atransferringgroup, atransferivr, NOANSWERFORWARD, ntransferto, ntransfernum, ntransferext, ntransferprefix, ntransferqueue, ntransferringgroup, ntransferivr, BUSYFORWARD, btransferto, btransfernum, btransferext, btransferprefix, btransferqueue, btransferringgroup, btransferivr, dnd, ringingpriority1, ringingpriority2, extension);
        FutureTask task = new FutureTask(runnable);
        TaskPoolManager.getInstance().submitSdk(task);
    }

    /**
     * Builds a PresenceModel from the always, no-answer and busy forwarding groups, DND, ringing
     * priorities and extension, and stores it only when presence is supported. The finally block
     * calls removeSdkTask on every call, including calls made through runPresenceChange.
     */
    private static Void applyPresenceChange(String extid, String currentId, String presenceId, String stateInfo, String ALWAYSFORWARD, String atransferto, String atransfernum,
            String atransferext, String atransferprefix, String atransferqueue, String atransferringgroup, String atransferivr, String NOANSWERFORWARD, String ntransferto, String ntransfernum,
            String ntransferext, String ntransferprefix, String ntransferqueue, String ntransferringgroup, String ntransferivr, String BUSYFORWARD, String btransferto, String btransfernum,
            String btransferext, String btransferprefix, String btransferqueue, String btransferringgroup, String btransferivr, String dnd, String ringingpriority1, String ringingpriority2,
            String extension) throws Exception {
        try {
            Logger.info("==================doPresenceChange================");
            if (LoginManager.getInstance().isPresenceSupported()) {
                PresenceModel presenceModel = new PresenceModel();
                presenceModel.setExtid(extid);
                presenceModel.setCurrentid(currentId);
                presenceModel.setPresenceid(presenceId);
                presenceModel.setStateinfo(stateInfo);
                presenceModel.setAlwaysforward(ALWAYSFORWARD);
                presenceModel.setAtransferto(atransferto);
                presenceModel.setAtransfernum(atransfernum);
                presenceModel.setAtransferext(atransferext);
                presenceModel.setAtransferprefix(atransferprefix);
                presenceModel.setAtransferqueue(atransferqueue);
                presenceModel.setAtransferringgroup(atransferringgroup);
                presenceModel.setAtransferivr(atransferivr);
                presenceModel.setNoanswerforward(NOANSWERFORWARD);
                presenceModel.setNtransferto(ntransferto);
                presenceModel.setNtransfernum(ntransfernum);
                presenceModel.setNtransferext(ntransferext);
                presenceModel.setNtransferprefix(ntransferprefix);
                presenceModel.setNtransferqueue(ntransferqueue);
                presenceModel.setNtransferringgroup(ntransferringgroup);
                presenceModel.setNtransferivr(ntransferivr);
                presenceModel.setBusyforward(BUSYFORWARD);
                presenceModel.setBtransferto(btransferto);
                presenceModel.setBtransfernum(btransfernum);
                presenceModel.setBtransferext(btransferext);
                presenceModel.setBtransferprefix(btransferprefix);
                presenceModel.setBtransferqueue(btransferqueue);
                presenceModel.setBtransferringgroup(btransferringgroup);
                presenceModel.setBtransferivr(btransferivr);
                presenceModel.setDnd(dnd);
                presenceModel.setRingingpriority1(ringingpriority1);
                presenceModel.setRingingpriority2(ringingpriority2);
                presenceModel.setExtension(extension);
                //currentid有变化就保存新的currentid
                if (!Objects.equals(currentId, PresenceManager.getInstance().getPresenceId())) {
                    PresenceManager.getInstance().setCurrentId(currentId);
                }
                //根据presenceId查询数据库中已有的presence
                PresenceModel presenceRecord = PresenceManager.getInstance().getPresence(presenceId);
                // When a stored record exists for this presenceId, its id is copied onto the new
                // model before saving.
                if (presenceRecord != null) {
                    //沿用之前的id
                    presenceModel.setId(presenceRecord.getId());
                }
                //更新数据库
                PresenceManager.getInstance().savePresence(presenceModel);
                EventBus.getDefault().post(new PresenceChangeEvent());
            }
        } catch (Exception e) {
            ErrorReporter.report(e, "doPresenceChange");
        } finally {
            TaskPoolManager.getInstance().removeSdkTask();
        }
        return null;
    }

    @Override
    public void doPresenceIdChange(Object context, final String extId, final String presenceId, final String stateInfo) {
        FutureTask presenceIdChangeTask = new FutureTask(() -> {
            try {
                if (LoginManager.getInstance().isPresenceSupported()) {
                    Logger.info("=================doPresenceIdChange=====================");
                    ExtensionManager.getInstance().updatePresenceId(extId, presenceId, stateInfo);
                }
            } catch (Exception e) {
                ErrorReporter.report(e, "doPresenceIdChange");
            } finally {
                TaskPoolManager.getInstance().removeSdkTask();
            }
            return null;
        });
        TaskPoolManager.getInstance().submitSdk(presenceIdChangeTask);
    }

    //【21003】电话本授权状态变更
    private void phonebookLicenseStatusChange(Object arg) {
        // Runs inside the data-sync task. Null or empty input is ignored; otherwise
        // phonebook_status is set on the cached login model and contacts are refreshed.
        if (arg == null) {
            return;
        }
        String jsonString = (String) arg;
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }
        JSONObject jsonObject = JSON.parseObject(jsonString);
        String phonebookStatus = jsonObject.getString("phonebook_status");
        LoginResultModel loginResultModel = LoginManager.getInstance().getLoginResultModel();
        loginResultModel.setPhoneBookStatus(phonebookStatus);

        //电话本授权变化，刷新电话本
        SettingsManager.getInstance().refreshContacts();
    }

    private void webConferenceStatusChange(final String jsonString) {
        FutureTask conferenceStatusChangeTask = new FutureTask(() -> {
            try {
                // Ignored when there are no calls. Every call is checked against every member
                // entry, and only entries for the current extension whose call_id equals that
                // call's SIP call id are applied.
                if (!TextUtils.isEmpty(jsonString) && CallManager.getInstance().hasCalls()) {
                    JSONObject jsonObject = JSON.parseObject(jsonString);
                    JSONArray jsonArray = jsonObject.getJSONArray("member_list");
                    String web_conference_id = jsonObject.getString("conference_id");
                    String record_status = jsonObject.getString("record_status");
                    List<ConferenceMemberChangeVo> memberChangeList = jsonArray.toJavaList(ConferenceMemberChangeVo.class);
                    ExtensionModel model = ExtensionManager.getInstance().getCurrentExtension();
                    for (InCallModel inCallModel : CallManager.getInstance().getCalls()) {
                        for (ConferenceMemberChangeVo vo : memberChangeList) {
                            if (Objects.equals(model.getExtension(), vo.getExt_num()) //针对当前分机号码匹配
                                    && Objects.equals(inCallModel.getSipCallId(), vo.getCall_id())) { //匹配通话的sip_call_id
                                boolean muted = Objects.equals(vo.getMute_status(), "MuteOn");
                                // The media mute is toggled only while both web ids are still
                                // empty, the first time a call is matched; later updates change
                                // only the stored flag. For example, a new unmuted call with
                                // MuteOn calls muteCall and then gets its ids, so a later MuteOff
                                // only sets the flag to false.
                                if (TextUtils.isEmpty(inCallModel.getWebConferenceId()) && TextUtils.isEmpty(inCallModel.getWebChannelId())) {
                                    if (inCallModel.isMute() != muted) {
                                        if (muted) {
                                            CallManager.getInstance().muteCall(inCallModel);
                                        } else {
                                            CallManager.getInstance().unMuteCall(inCallModel);
                                        }
                                    }
                                }
                                //更新录制
                                inCallModel.setRecord(Objects.equals(record_status, "recording"));

                                //更新web会议室
                                inCallModel.setWebChannelId(vo.getChannel_id());
                                inCallModel.setWebConferenceId(web_conference_id);
                                //是否处于mute状态。
                                inCallModel.setMute(muted);
                                EventBus.getDefault().post(new CallStatusEvent(inCallModel));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                ErrorReporter.report(e, "webConferenceStatusChange");
            } finally {
                TaskPoolManager.getInstance().removeCallTask();
            }
            return null;

        });
        TaskPoolManager.getInstance().submitCall(conferenceStatusChangeTask);

    }

    /**
     * web会议室 web客户端解除静音弹框
     *
     * @param arg
     */
    private void webConferenceMutePopChange(final Object arg) {

        // Runs inline on the SDK thread and ignores an empty argument.
        String jsonString = (String) arg;
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }
        // Only the first call is compared. The sticky event is posted when both the conference id
        // and the SIP call id match it, so a screen opened afterwards still receives the prompt.
        if (CallManager.getInstance().hasCalls()) {
            JSONObject jsonObject = JSON.parseObject(jsonString);
            String conferenceId = jsonObject.getString("conference_id");
            String cellId = jsonObject.getString("sip_call_id");
            InCallModel inCallModel = CallManager.getInstance().getCalls().getFirst();
            if (Objects.equals(conferenceId, inCallModel.getWebConferenceId()) && Objects.equals(cellId, inCallModel.getSipCallId())) {
                EventBus.getDefault().postSticky(new ConferenceMutePopEvent(conferenceId));
            }
        }

    }

    private void webclientStatusChange(final String jsonString) {
        JSONObject jsonObject = JSON.parseObject(jsonString);
        // getIntValue gives 0 for an absent field, so only web_online_status 1 maps to yes. The
        // value is saved and LoginInfoEvent posted only when a model is cached.
        int status = jsonObject.getIntValue("web_online_status");
        String webLogin = "no";
        if (status == 1) {
            webLogin = "yes";
        }

        LoginResultModel regModel = LoginManager.getInstance().getLoginResultModel();

        if (regModel != null) {
            regModel.setWebLogin(webLogin);
            LoginManager.getInstance().saveLoginResultModel(regModel);
            EventBus.getDefault().post(new LoginInfoEvent());
        }

    }

    // ---------------------------------IM消息变化接口---------------------------------

    //会话的操作
    private static void onCnvOperator(Object argString) {

        // Null input is dropped before queuing. The task passes the operator object's cnv_id,
        // operat, value and param to applyOperation, in that order; a missing operator object
        // throws and is reported.
        if (argString == null) {
            return;
        }

        FutureTask onCnvOperatorTask = new FutureTask(() -> {
            try {
                JSONObject jsonObject = JSON.parseObject(argString.toString());
                JSONObject operatorJson = jsonObject.getJSONObject("operator");

                int cnvId = operatorJson.getIntValue("cnv_id");
                String operation = operatorJson.getString("operat");
                int atal = operatorJson.getIntValue("value");
                String atau = operatorJson.getString("param");
                ConversationManager.getInstance().applyOperation(cnvId, operation, atal, atau);
            } catch (Exception e) {
                ErrorReporter.report(e, "onCnvOperator");
            } finally {
                TaskPoolManager.getInstance().removeSdkTask();
            }
            return null;

        });

        TaskPoolManager.getInstance().submitSdk(onCnvOperatorTask);
    }

    //消息状态变更
    private static void onMessageStatus(Object argString) {
        if (argString == null) {
            return;
        }
        // Reads msg_status as a MsgsVo, looks up its conversation and posts MessageStatusEvent
        // tagged 20142, the same event type the new-message path tags 20140.
        FutureTask onMessageStatusTask = new FutureTask(() -> {
            try {
                JSONObject jsonObject = JSON.parseObject(argString.toString());
                MsgsVo msgVo = jsonObject.getObject("msg_status", MsgsVo.class);
                ConversationVo conversationVo = ConversationManager.getInstance().getConversationForMsg(msgVo);
                EventBus.getDefault().post(new MessageStatusEvent(20142, msgVo, conversationVo));

            } catch (Exception e) {
                ErrorReporter.report(e, "onMessageStatus");
            } finally {
                TaskPoolManager.getInstance().removeSdkTask();
            }
            return null;

        });
        TaskPoolManager.getInstance().submitSdk(onMessageStatusTask);
    }

    //接收消息
    private static void onNewMessage(final Object argString) {
        if (argString == null) {
            return;
        }

        // The message goes to ConversationManager.onNewMessage before its conversation is looked
        // up, so the lookup runs after the message is handled.
        FutureTask onNewMessageTask = new FutureTask(() -> {
            try {
                JSONObject jsonObject = JSON.parseObject(argString.toString());
                MsgsVo msgVo = jsonObject.getObject("msg", MsgsVo.class);
                ConversationManager.getInstance().onNewMessage(msgVo);

                ConversationVo conversationVo = ConversationManager.getInstance().getConversationForMsg(msgVo);
                EventBus.getDefault().post(new MessageStatusEvent(20140, msgVo, conversationVo));
            } catch (Exception e) {
                ErrorReporter.report(e, "onNewMessage");
            } finally {
                TaskPoolManager.getInstance().removeSdkTask();
            }
            return null;

        });
        TaskPoolManager.getInstance().submitSdk(onNewMessageTask);
    }

    //web会议室 会议室状态

    @Override
    public void doConferenceStatusChange(Object context, final String confid, final String number, final int status) {
        // The member is updated in ConferenceManager before ConferenceStatusEvent is posted, so
        // listeners read the updated state; the status codes are listed in the log line.
        FutureTask conferenceStatusChangeTask = new FutureTask(() -> {
            try {
                Logger.info("===============doConferenceStatusChange=================");
                Logger.info("doConferenceStatusChange  会议室状态     confid==" + confid + "  " +
                        "number==" + number + "  status==" + status +
                        "  " +
                        "(status: 0.响铃 1.进入会议室 2.离开会议室 3.静音 4.取消静音 5.未接来电通知 6.异常掉线通知)");
                ConferenceManager.getInstance().updateMemberStatus(confid, number, status);
                EventBus.getDefault().post(new ConferenceStatusEvent(confid, number, status));
            } catch (Exception e) {
                ErrorReporter.report(e, "doConferenceStatusChange");
            } finally {
                TaskPoolManager.getInstance().removeCallTask();
            }
            return null;
        });
        TaskPoolManager.getInstance().submitCall(conferenceStatusChangeTask);
    }

    private void handlerRecordControl(Object arg) {
//        {"enb_ctl_record":0/1/2,"enb_view_record":0/1}
        FutureTask recordControlTask = new FutureTask(() -> {
            try {
                String jsonString = (String) arg;
                if (TextUtils.isEmpty(jsonString)) {
                    return null;
                }
                JSONObject jsonObject = (JSONObject) JSON.parse(jsonString);
                int enb_ctl_record = jsonObject.getIntValue("enb_ctl_record");
                String callRecordCode = "no";
                // enb_ctl_record 0 maps to no, 1 to yes and 2 to start; any other value keeps the
                // default no.
                switch (enb_ctl_record) {
                    case 0: // 关闭
                        callRecordCode = "no";
                        break;
                    case 1:  // 开启 自动录音
                        callRecordCode = "yes";
                        break;
                    case 2: // 开启 手机录音
                        callRecordCode = "start";
                        break;
                }

                // Without enb_view_record the view flag becomes an empty string, which still
                // overwrites the stored value.
                String viewRecord = "";
                if (jsonObject.containsKey("enb_view_record")) {
                    viewRecord = jsonObject.getIntValue("enb_view_record") == 1 ? "yes" : "no";
                }
                //更新登录数据
                LoginResultModel regModel = LoginManager.getInstance().getLoginResultModel();
                String oldViewRecord = CollectionUtils.nullToEmpty(regModel.getViewRecord()).toString();
                regModel.setCtlRecord(callRecordCode);
                regModel.setViewRecord(viewRecord);
                LoginManager.getInstance().saveLoginResultModel(regModel);
                // ViewRecordEvent is posted only when the flag changed. For example, stored no and
                // enb_view_record 1 give yes and one event; repeating the same payload posts
                // nothing.
                if ( !Objects.equals(oldViewRecord, viewRecord)) {
                    EventBus.getDefault().post(new ViewRecordEvent());
                }
            } catch (Exception e) {
                ErrorReporter.report(e, "handlerRecordControl");
            } finally {
                TaskPoolManager.getInstance().removeSdkTask();
            }
            return null;

        });
        TaskPoolManager.getInstance().submitSdk(recordControlTask);

    }

    private void switchFlipProcessChange(final Object arg) {
        // Tracks a switch or flip of a call between devices through its begin, end and fail
        // notices, and reports each one as a SwitchFlipEvent.
        FutureTask switchFlipStatusTask = new FutureTask(() -> {
            try {
                String arg1 = (String) arg;

                if (TextUtils.isEmpty(arg1)) {
                    return null;
                }
                int res = -1;
                SwitchFlipStatusVo vo = JSON.parseObject(arg1, SwitchFlipStatusVo.class);
                InCallModel call = null;
                boolean flipFinished = false;
                // A switch acts on CallManager's pending call, a flip on the first active call; if
                // that call is missing, the task ends with no event.
                if (Objects.equals(vo.getCall_type(), "switch")) {
                    call = CallManager.getInstance().getPendingCall();
                    if (call == null) {
                        Logger.info("Switch状态通知,通话对象为空,忽略");
                        return null;
                    }
                } else {
                    if (!CallManager.getInstance().hasCalls()) {
                        Logger.info("Flip状态通知,通话对象为空,忽略");
                        return null;
                    }
                    call = CallManager.getInstance().getCalls().getFirst();
                }
                // The SIP call id to match is the old leg's for a flip and the new leg's for a
                // switch.
                String callId = "flip".equals(vo.getCall_type()) ? vo.getOld_call_id() : vo.getNew_call_id();
                // Only a flip begin on the matching call stores the status; a switch begin stores
                // nothing.
                if (call != null && Objects.equals(callId, call.getSipCallId()) && Objects.equals(vo.getResult(), "begin") && Objects.equals(vo.getCall_type(), "flip")) {
                    CallManager.getInstance().setSwitchFlipStatus(vo);
                }
                if (Objects.equals(vo.getResult(), "end")) {
                    // old_answered_time is in seconds. With 30 seconds the start time moves back
                    // 30000 ms, so the new leg's timer continues from the old call's talk time.
                    if (Objects.equals(call.getSipCallId(), vo.getNew_call_id())) {
                        //修正通话的开始时间
                        call.setStartTime(call.getStartTime() - vo.getOld_answered_time() * 1000L);
                    }
                    // For a flip, flipFinished is true only if a flip begin was stored earlier,
                    // and the stored status is then cleared; a switch end clears the pending call.
                    if (Objects.equals(vo.getCall_type(), "flip")) {
                        SwitchFlipStatusVo switchFlipStatusVo = CallManager.getInstance().getSwitchFlipStatus();
                        if (switchFlipStatusVo != null) {
                            CallManager.getInstance().setSwitchFlipStatus(null);
                            flipFinished = true;
                        } else {
                            flipFinished = false;
                        }

                    } else {
                        CallManager.getInstance().setPendingCall(null);
                    }

                }
                if (Objects.equals(vo.getResult(), "fail")) {
                    if (Objects.equals(vo.getCall_type(), "flip") && Objects.equals(call.getSipCallId(), vo.getOld_call_id())) {
                        // Error codes map to tip strings separately for flip and switch; an
                        // unmatched code leaves res at -1.
                        if (vo.getErr_code() == 2) {
                            res = R.string.setting_ring_timeout;
                        } else if (vo.getErr_code() == 3) {
                            res = R.string.call_flip_fail_tip1;
                        } else if (vo.getErr_code() == 4) {
                            res = R.string.call_flip_fail_tip2;
                        } else if (vo.getErr_code() == 5) {
                            res = R.string.call_flip_fail_tip3;
                        }
                        CallManager.getInstance().setSwitchFlipStatus(null);
                    } else if (Objects.equals(vo.getCall_type(), "switch") && Objects.equals(call.getSipCallId(), vo.getNew_call_id())) {
                        if (vo.getErr_code() == 1) {
                            res = R.string.call_switch_fail_tip1;
                        } else if (vo.getErr_code() == 5) {
                            res = R.string.call_switch_fail_tip2;
                        } else if (vo.getErr_code() == 4) {
                            res = R.string.call_flip_fail_tip2;
                        } else if (vo.getErr_code() == 7) {
                            res = R.string.call_switch_fail_tip3;

                        }
                        // A failed switch clears the pending call, and flipFinished then reports
                        // that one existed.
                        if (CallManager.getInstance().getPendingCall() != null) {
                            CallManager.getInstance().setPendingCall(null);
                            flipFinished = true;
                        }
                    }
                }
                // One SwitchFlipEvent is posted for every notice that gets this far, carrying res,
                // the raw result and the finished flag.
                EventBus.getDefault().post(new SwitchFlipEvent(res, vo.getResult(), flipFinished));
            } catch (Exception e) {
                ErrorReporter.report(e, "switchFlipProcessChange");
            } finally {
                TaskPoolManager.getInstance().removeCallTask();
            }
            return null;

        });
        TaskPoolManager.getInstance().submitCall(switchFlipStatusTask);
    }

    /**
     * Called from the data-sync task with the raw JSON. It handles two separate keys, org_status
     * and org_root_status, and malformed JSON throws to that task's catch.
     */
    private void orgStatusNotify(final String jsonString) {
        JSONObject jsonObject = (JSONObject) JSON.parse(jsonString);
        if (jsonObject.containsKey("org_status")) {
            int orgStatus = jsonObject.getIntValue("org_status");
            LoginResultModel regModel = LoginManager.getInstance().getLoginResultModel();
            String oldStatus = regModel.getEnableOrganization();
            String newStatus = "no";
            if (orgStatus == 1) {
                newStatus = "yes";
            }
            // org_status 1 means yes, anything else no. A change is applied only when no call is
            // active, and is dropped otherwise. Applying it saves the model, refreshes extensions,
            // posts OrgStatusEvent and refreshes contacts.
            if (!Objects.equals(oldStatus, newStatus) && !CallManager.getInstance().hasCalls()) {
                //状态变化
                regModel.setEnableOrganization(newStatus);
                LoginManager.getInstance().saveLoginResultModel(regModel);

                //机构状态改变，刷新分机机构，通知页面
                ExtensionManager.getInstance().refresh();
                EventBus.getDefault().post(new OrgStatusEvent());
                //机构状态改变，刷新电话本
                SettingsManager.getInstance().refreshContacts();
            }
        }

        if (jsonObject.containsKey("org_root_status")) {
            int orgRootStatus = jsonObject.getIntValue("org_root_status");
            String orgializationVersion = CommonVersionManager.getInstance().getOrgVersion();
            // The root status is ignored while the stored organization version equals this
            // literal, or when it equals the stored root status. Otherwise the version is saved
            // again with the new root status and OrganizationChangeEvent is posted.
            if ("0-0-0-0-0".equals(orgializationVersion)) {
                return;
            }
            //状态没变，直接返回
            if (CommonVersionManager.getInstance().getOrgRoot() == orgRootStatus) {
                return;
            }
            CommonVersionManager.getInstance().saveOrgVersion(orgializationVersion, orgRootStatus);
            EventBus.getDefault().post(new OrganizationChangeEvent());
        }
    }

    private void handlerCmRecordingControl(final Object arg) {

        FutureTask handlerCmRecordingControlTask = new FutureTask(() -> {
            try {
                String arg1 = (String) arg;

                if (TextUtils.isEmpty(arg1)) {
                    return null;
                }

                //{"global_view_record": 0/1}
                JSONObject jsonObject = (JSONObject) JSON.parse(arg1);
                boolean hasViewRecord = jsonObject.containsKey("global_view_record");
                String progress = "";
                String viewRecord = "";
                // Without global_view_record both values stay empty: the view flag is overwritten
                // with an empty string and the control code is kept.
                if (hasViewRecord) {
                    // Value 1 reads the current extension's P-series presence block from AppSdk. A
                    // missing extension, block or extension key ends the task without saving
                    // anything.
                    if (jsonObject.getIntValue("global_view_record") == 1) {
                        ExtensionModel extensionModel = ExtensionManager.getInstance().getCurrentExtension();
                        if (extensionModel == null) {
                            return null;
                        }
                        String presenceInfo = AppSdk.getPSeriesPresenceBlock(extensionModel.getExtId());
                        Logger.info("获取p系列presence信息 getPSeriesPresenceBlock= %s", presenceInfo);
                        if (presenceInfo == null) {
                            return null;
                        }
                        JSONObject presenceJson = JSON.parseObject(presenceInfo);
                        if (!presenceJson.containsKey("extension")) {
                            return null;
                        }
                        String userInfo = presenceJson.getString("extension");
                        Logger.debug("PSeries userInfo json = %s", userInfo);
                        PSeriesUserInfo pseriesModel = JSON.parseObject(userInfo, PSeriesUserInfo.class);
                        viewRecord = pseriesModel.getEnb_view_record() == 1 ? "yes" : "no";
                        // enb_ctl_record 1 maps to yes, 2 to start and anything else to no; the
                        // default branch is listed first but catches only unmatched values.
                        switch (pseriesModel.getEnb_ctl_record()) {
                            default:
                                progress = "no";
                                break;
                            case 1:
                                progress = "yes";
                                break;
                            case 2:
                                progress = "start";
                                break;
                        }
                    } else {
                        // Any global_view_record value other than 1 sets the view flag to no and
                        // leaves the control code unchanged.
                        viewRecord = "no";
                    }
                }
                //更新登录数据
                LoginResultModel regModel = LoginManager.getInstance().getLoginResultModel();
                String oldViewRecord = CollectionUtils.nullToEmpty(regModel.getViewRecord()).toString();
                regModel.setViewRecord(viewRecord);
                // The control code is written only when the presence path produced one.
                if (!TextUtils.isEmpty(progress)) {
                    regModel.setCtlRecord(progress);
                }
                LoginManager.getInstance().saveLoginResultModel(regModel);
                // As in handlerRecordControl, ViewRecordEvent is posted only when the saved view
                // flag differs from the previous one.
                if ( !Objects.equals(oldViewRecord, viewRecord)) {
                    EventBus.getDefault().post(new ViewRecordEvent());
                }
            } catch (Exception e) {
                ErrorReporter.report(e, "handlerCmRecordingControl");
            } finally {
                TaskPoolManager.getInstance().removeSdkTask();
            }
            return null;

        });
        TaskPoolManager.getInstance().submitSdk(handlerCmRecordingControlTask);

    }
}
