package app.call;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.call.CallContainerActivity;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.business.main.directory.ContactSearchHelper;
import com.jaltalin.linkus.im.ImCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.settings.SettingsService;
import com.jaltalin.linkus.im.NimSDKOptionConfig;
import com.jaltalin.linkus.im.common.util.log.LogUtil;
import com.jaltalin.linkus.im.common.util.storage.StorageType;
import com.jaltalin.linkus.im.common.util.storage.StorageUtil;
import com.jaltalin.linkus.im.common.util.sys.ScreenUtil;
import com.jaltalin.linkus.im.common.util.sys.TimeUtil;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.FileUtils2;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils2;
import com.jaltalin.linkus.libs.utils.SpUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaHelper;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaIndex;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.message.facebook.FacebookTagItem;
import com.jaltalin.linkus.message.transfer.vo.QueueVo;
import com.jaltalin.linkus.message.transfer.vo.TransferQueueResponseVo;
import com.jaltalin.linkus.message.vo.ChatCallInfoRespondVo;
import com.jaltalin.linkus.message.vo.CnvCacheVo;
import com.jaltalin.linkus.message.vo.CnvInfoResponseVo;
import com.jaltalin.linkus.message.vo.CnvOperatorVo;
import com.jaltalin.linkus.message.vo.ConversationResponseVo;
import com.jaltalin.linkus.message.vo.ConversationVo;
import com.jaltalin.linkus.message.vo.ConversationsResponseVo;
import com.jaltalin.linkus.message.vo.CountryCodeVo;
import com.jaltalin.linkus.message.vo.DidsResponseVo;
import com.jaltalin.linkus.message.vo.FileVo;
import com.jaltalin.linkus.message.vo.ForwardResultVo;
import com.jaltalin.linkus.message.vo.HybridVo;
import com.jaltalin.linkus.message.vo.MsgResponseVo;
import com.jaltalin.linkus.message.vo.MsgWrapVo;
import com.jaltalin.linkus.message.vo.MsgsVo;
import com.jaltalin.linkus.message.vo.ResponseVo;
import com.jaltalin.linkus.message.vo.SendResponseVo;
import com.jaltalin.linkus.message.vo.UnreadVo;
import com.jaltalin.linkus.message.vo.UnreadsResponseVo;
import com.jaltalin.linkus.message.vo.UserVo;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ResultModel;

import app.download.FileDownloader;
import app.extension.sync.ExtensionManager;
import generalconfig.GeneralConfigManager;
import log.Logger;
import permission.PermissionManager;
import app.manager.ErrorReporter;
import silent.SilentModeManager;
import callback.NotifyCallback;
import app.task.TaskPoolManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.FutureTask;

import event.ChatUnreadCountEvent;
import event.ConversationsChangedEvent;
import event.LiveChatReadStatusEvent;
import event.MessageStatusEvent;

public class ConversationManager {
    private static volatile ConversationManager instance;
    private static String uploadDir;
    private final Map<Integer, Integer> unreadCounts = new HashMap<>();
    private final List<UnreadVo> unreads = new ArrayList<>();
    private int unreadTotal = 0;
    private String tag;
    private String connectionState = null;
    private final List<ConversationVo> conversations = new ArrayList<>();
    private int filterType = 0;
    private List<AlphaListItem> queueItems;
    private List<CountryCodeVo> countryCodes;
    private CnvCacheVo cnvCache;

    public ConversationManager() {
        StorageUtil.init(App.getInstance().getAppContext(), NimSDKOptionConfig.getAppCacheDir(App.getInstance().getAppContext()) + "/im");
        ScreenUtil.init(App.getInstance().getAppContext());
        LogUtil.init(StorageUtil.getDirectoryByDirType(StorageType.TYPE_LOG), 3);
    }

    public static ConversationManager getInstance() {
        if (instance == null) {
            synchronized (ConversationManager.class) {
                if (instance == null) {
                    instance = new ConversationManager();
                }
            }
        }
        return instance;
    }

    public boolean isChatEnabled() {
        if (!LoginManager.getInstance().isApiVersion13OrLater()) {
            return false;
        }
        return true;
    }

    /**
     * 获取会话列表
     */
    public ResultModel queryActiveConversations(int pageSize, int isArchived, int isDealt, long firstMsgId) {
        return queryConversations("", pageSize, isArchived, isDealt, firstMsgId, 1);
    }

    /**
     * 获取会话列表
     */
    public ResultModel queryConversationsNotPickup(int pageSize, int isArchived, int isDealt, long firstMsgId) {
        return queryConversations("", pageSize, isArchived, isDealt, firstMsgId, 0);
    }

    private ResultModel queryConversations(String  getSearchValue, int pageSize, int isArchived, int isDealt, long firstMsgId, int isPickup) {
        JSONObject param = new JSONObject();
        param.put("search_value", getSearchValue);
        param.put("is_archived", isArchived);
        param.put("is_dealtwith", isDealt);
        if (firstMsgId > 0) {
            param.put("first_msg_id", firstMsgId);
        }
        if (isPickup > 0) {
            param.put("is_pickup", isPickup);
        }
        param.put("page_size", pageSize);
        ResultModel resultModel = SdkHolder.getInstance().getApi().goApiJniOperateBlock("chat/cnvs", param);
        if (resultModel != null && resultModel.isSuccess()) {
            Logger.info("获取最近的会话列表成功:" + resultModel.getObject().toString());
            ConversationsResponseVo conversationsResponseVo = JSON.parseObject(resultModel.getObject().toString(), ConversationsResponseVo.class);
            if (conversationsResponseVo.getErrcode() == 0) {
                List<ConversationVo> conversationVos = conversationsResponseVo.getCnvs();
                if (CollectionUtils.isNotEmpty(conversationVos)) {
                    for (ConversationVo conversationVo : conversationVos) {
                        conversationVo.setUnReadCount(getUnreadCount(conversationVo.getId()));
                        conversationVo.setPickAble(isPickable(conversationVo));
                    }
                }
                resultModel.setObject(conversationVos);
            } else {
                resultModel.setCode(conversationsResponseVo.getErrcode());
            }
        }

        return resultModel;
    }

    public ResultModel queryConversationByDid(String did_number, String to, String channel) {
        JSONObject params = new JSONObject();
        params.put("did_number", did_number);
        params.put("to", to);
        params.put("channel", channel);
        ResultModel resultModel = SdkHolder.getInstance().getApi().goApiJniOperateBlock("chat/query", params);
        int errcode = -1;
        if (resultModel.getCode() == 0) {
            JSONObject object = JSON.parseObject(resultModel.getObject().toString());
            Integer returnCode = object.getInteger("errcode");
            if (returnCode != null && returnCode == 0) {
                if (object.containsKey("cnv")) {
                    resultModel.setObject(object.getObject("cnv", ConversationVo.class));
                } else if (object.containsKey("match_info")) {
                    resultModel.setObject(object.getObject("match_info", UserVo.class));
                } else {
                    resultModel.setObject(null);
                }
                Logger.info("查询会话成功!");
            } else {
                if (returnCode != null) {
                    errcode = returnCode;
                }
                resultModel.setCode(errcode);
            }
        }
        return resultModel;
    }

    public ResultModel fetchConversation(long cnvId) {
        JSONObject params = new JSONObject();
        params.put("cnv_id", cnvId);
        ResultModel resultModel = SdkHolder.getInstance().getApi().goApiJniOperateBlock("chat/get", params);
        if (resultModel.getCode() == 0) {
            ConversationResponseVo conversationVo = JSON.parseObject(resultModel.getObject().toString(), ConversationResponseVo.class);
            if (conversationVo.getErrcode() == 0) {
                ConversationVo newConversationVo = conversationVo.getCnv();
                boolean isPickup = isPickable(newConversationVo);
                newConversationVo.setPickAble(isPickup);
                resultModel.setObject(newConversationVo);
                ConversationVo oldConversationVo = findConversation(cnvId);
                if (oldConversationVo != null) {
                    oldConversationVo.setTo_user(conversationVo.getCnv().getTo_user());
                    oldConversationVo.setPickAble(isPickup);
                    oldConversationVo.setCan_call(newConversationVo.getCan_call());
                    oldConversationVo.setSource(newConversationVo.getSource());
                    if (newConversationVo.getExpire() > -1) {
                        oldConversationVo.setExpire(newConversationVo.getExpire());
                    }
                }
                Logger.info("获取会话成功!");
            } else {
                resultModel.setCode(conversationVo.getErrcode());
                resultModel.setObject(conversationVo.getErrmsg());
            }
        }
        return resultModel;
    }

    public boolean isPickable(ConversationVo conversationVo) {
        return conversationVo == null || (conversationVo.getIs_dealtwith() == 0 && conversationVo.getQueue_id() > 0 && conversationVo.getPickup_member_id() == 0);
    }

    public ResultModel pickupConversation(long cnvId) {
        JSONObject params = new JSONObject();
        params.put("cnv_id", cnvId);
        ResultModel resultModel = SdkHolder.getInstance().getApi().goApiJniOperateBlock("chat/pickup", params);
        if (resultModel != null && resultModel.isSuccess()) {
            ResponseVo responseVo = JSON.parseObject(resultModel.getObject().toString(), ResponseVo.class);
            if (responseVo.getErrcode() == 0) {
                Logger.info("pick up conversation success!");
            } else {
                resultModel.setCode(responseVo.getErrcode());
                resultModel.setObject(responseVo.getErrmsg());
            }
        }
        return resultModel;
    }

    public ResultModel transferConversation(long cnvId, int extId, String type) {
        JSONObject param = new JSONObject();
        param.put("cnv_id", cnvId);
        if (!TextUtils.isEmpty(type)) {
            param.put("destination_type", type);
        }
        param.put("to_ext_id", extId);
        ResultModel resultModel = SdkHolder.getInstance().getApi().goApiJniOperateBlock("chat/transfer", param);
        if (resultModel.getCode() == 0) {
            ResponseVo responseVo = JSON.parseObject(resultModel.getObject().toString(), ResponseVo.class);
            if (responseVo.getErrcode() == 0) {
                Logger.info("会话转移成功!");
            } else {
                resultModel.setCode(responseVo.getErrcode());
                resultModel.setObject(responseVo.getErrmsg());
            }
        }
        return resultModel;
    }

    /**
     * Transfers the conversation to one of the queues "chat/transferoptions" offers; the queue is
     * named as the PBX listed it (a queue option carries only its name).
     */
    public ResultModel transferConversationToQueue(long cnvId, String queueName) {
        JSONObject param = new JSONObject();
        param.put("cnv_id", cnvId);
        param.put("destination_type", "queue");
        param.put("to_queue", queueName);
        ResultModel resultModel = SdkHolder.getInstance().getApi().goApiJniOperateBlock("chat/transfer", param);
        if (resultModel.getCode() == 0) {
            ResponseVo responseVo = JSON.parseObject(resultModel.getObject().toString(), ResponseVo.class);
            if (responseVo.getErrcode() != 0) {
                resultModel.setCode(responseVo.getErrcode());
                resultModel.setObject(responseVo.getErrmsg());
            }
        }
        return resultModel;
    }

    public ResultModel archiveConversation(long cnvId, boolean isArchived) {
        JSONObject params = new JSONObject();
        params.put("cnv_id", cnvId);
        params.put("value", isArchived ? 1 : 0);

        ResultModel resultModel = SdkHolder.getInstance().getApi().goApiJniOperateBlock("chat/archived", params);
        if (resultModel.getCode() == 0) {
            ResponseVo responseVo = JSON.parseObject(resultModel.getObject().toString(), ResponseVo.class);
            if (responseVo.getErrcode() == 0) {
                Logger.info("归档会话成功!");
            } else {
                resultModel.setCode(responseVo.getErrcode());
                resultModel.setObject(responseVo.getErrmsg());
            }
        }
        return resultModel;
    }

    public ResultModel setDealtWith(long cnvId, boolean isDealtWith) {
        JSONObject params = new JSONObject();
        params.put("cnv_id", cnvId);
        params.put("value", isDealtWith ? 1 : 0);

        ResultModel resultModel = SdkHolder.getInstance().getApi().goApiJniOperateBlock("chat/dealtwith", params);
        if (resultModel.getCode() == 0) {
            ResponseVo responseVo = JSON.parseObject(resultModel.getObject().toString(), ResponseVo.class);
            if (responseVo.getErrcode() == 0) {
                Logger.info("会话处理成功!");
            } else {
                resultModel.setCode(responseVo.getErrcode());
                resultModel.setObject(responseVo.getErrmsg());
            }
        }
        return resultModel;
    }

    public ResultModel getConversationInfo(long cnvId) {
        JSONObject params = new JSONObject();
        params.put("cnv_id", cnvId);

        ResultModel resultModel = SdkHolder.getInstance().getApi().goApiJniOperateBlock("chat/cnv_info", params);
        if (resultModel.getCode() == 0) {
            CnvInfoResponseVo responseVo = JSON.parseObject(resultModel.getObject().toString(), CnvInfoResponseVo.class);
            if (responseVo.getErrcode() == 0) {
                resultModel.setObject(responseVo.getCnv_info());
                Logger.info("获取会话信息成功!");
            } else {
                resultModel.setCode(responseVo.getErrcode());
                resultModel.setObject(responseVo.getErrmsg());
            }
        }
        return resultModel;
    }

    public ResultModel deleteConversation(long cnvId) {
        JSONObject params = new JSONObject();
        params.put("cnv_id", cnvId);

        ResultModel resultModel = SdkHolder.getInstance().getApi().goApiJniOperateBlock("chat/delete", params);
        if (resultModel.getCode() == 0) {
            ResponseVo responseVo = JSON.parseObject(resultModel.getObject().toString(), ResponseVo.class);
            if (responseVo.getErrcode() == 0) {
                Logger.info("删除会话成功!");
            } else {
                resultModel.setCode(responseVo.getErrcode());
                resultModel.setObject(responseVo.getErrmsg());
            }
        }
        return resultModel;
    }

    public ResultModel setMuted(long cnvId, boolean mute) {
        JSONObject params = new JSONObject();
        params.put("cnv_id", cnvId);
        params.put("value", mute ? 1 : 0);

        ResultModel resultModel = SdkHolder.getInstance().getApi().goApiJniOperateBlock("chat/muted", params);
        if (resultModel.getCode() == 0) {
            ResponseVo responseVo = JSON.parseObject(resultModel.getObject().toString(), ResponseVo.class);
            if (responseVo.getErrcode() == 0) {
                Logger.info("设置消息免打扰成功!");
            } else {
                resultModel.setCode(responseVo.getErrcode());
                resultModel.setObject(responseVo.getErrmsg());
            }
        }
        return resultModel;
    }

    public ResultModel requestHistoryWithRetry(long cnvId, long last_msg_id, int pageSize) {
        ResultModel resultModel = requestHistory(cnvId, last_msg_id, pageSize);
        int retryCount = 0;
        while (retryCount < 30) {
            if (resultModel == null || !NetworkUtils2.isNetworkConnected(App.getInstance().getAppContext()) || (resultModel.getCode() != 2 && resultModel.getCode() != -9002000)) {
                break;
            }
            try {
                //重新获取
                Thread.sleep(1 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            resultModel = requestHistory(cnvId, last_msg_id, pageSize);
            Logger.debug("获取会话历史记录失败,重新获取:" + JSON.toJSONString(resultModel) + " count:" + retryCount);
            retryCount++;
        }
        return resultModel;
    }

    private ResultModel requestHistory(long cnvId, long last_msg_id, int pageSize) {
        JSONObject param = new JSONObject();
        param.put("cnv_id", cnvId);
        param.put("last_msg_id", last_msg_id);
        param.put("page_size", pageSize);

        ResultModel resultModel = SdkHolder.getInstance().getApi().goApiJniOperateBlock("chat/history", param);
        if (resultModel.getCode() == 0) {
            MsgResponseVo msgResponseVo = JSON.parseObject(resultModel.getObject().toString(), MsgResponseVo.class);
            if (msgResponseVo.getErrcode() == 0) {
                resultModel.setObject(msgResponseVo.getMsgs());
                Logger.info("获取会话历史记录成功!");
            } else {
                resultModel.setCode(msgResponseVo.getErrcode());
                resultModel.setObject(msgResponseVo.getErrmsg());
            }
        }
        Logger.debug("会话历史记录:" + JSON.toJSONString(resultModel));

        return resultModel;
    }

    public ResultModel uploadFiles(List<String> filePaths, String uploadType) {
        int errcode = -1;
        if (!CollectionUtils.isNotEmpty(filePaths)) {
            return new ResultModel(-1, "文件名为空");
        }
        String uploadUrl = getUploadUrl();
        if (TextUtils.isEmpty(uploadUrl)) {
            return new ResultModel(-1, "文件上传地址为空");
        }
        List<String> validFileNames = new ArrayList<>();
        for (String fileName : filePaths) {
            if (TextUtils.isEmpty(fileName)) {
                Logger.debug("文件名为空");
                continue;
            }
            File file = new File(fileName);
            if (!file.exists()) {
                Logger.debug("%s:文件不存在", fileName);
                continue;
            } else {
                long fileSize = getMaxFileSize(uploadType);
                if (file.length() > fileSize) {
                    Logger.debug("%s:文件过大,文件大小：%s", fileName, FileUtils2.formatSize(file.length()));
                } else {
                    validFileNames.add(fileName);
                }
            }
        }

        if (!CollectionUtils.isNotEmpty(validFileNames)) {
            return new ResultModel(-1, "文件上传失败");
        }
        String result = FileUtils2.uploadFiles(getUploadDir(), validFileNames, uploadUrl);
        Logger.debug("uploadFileBlocks result:%s", result);
        if (TextUtils.isEmpty(result)) return new ResultModel(-1, null);
        JSONObject jsonReply = JSON.parseObject(result);
        if (jsonReply.getInteger("errcode") != null) {
            errcode = jsonReply.getInteger("errcode");
        }
        if (errcode == 0) {
            List<FileVo> filesVoList = JSON.parseArray(jsonReply.getString("files"), FileVo.class);
            for (int i = 0; i < filesVoList.size(); i++) {
                FileVo fileVo = filesVoList.get(i);
                String dstFileName = getMessageFileDir() + "/" + fileVo.getId();
                Logger.info("dstPath:%s, srcPath:%s", dstFileName, validFileNames.get(i));
                FileUtils2.copyFile(validFileNames.get(i), dstFileName, false);
            }
            return new ResultModel(0, filesVoList);
        } else {
            return new ResultModel(errcode, jsonReply.getString("errmsg"));
        }
    }

    public ResultModel uploadFile(String fileName, String uploadType) {
        int errcode = -1;
        if (TextUtils.isEmpty(fileName)) {
            return new ResultModel(-1, "文件名为空");
        }
        File file = new File(fileName);
        if (!file.exists()) {
            return new ResultModel(-1, "文件不存在");
        } else {
            long fileSize = getMaxFileSize(uploadType);
            if (file.length() > fileSize) {
                Logger.debug("%s:文件过大,文件大小：%s", fileName, FileUtils2.formatSize(file.length()));
                return new ResultModel(-80000, "文件过大");
            }
        }
        String uploadUrl = getUploadUrl();
        if (TextUtils.isEmpty(uploadUrl)) {
            return new ResultModel(-1, "文件上传地址为空");
        }
        String result = FileUtils2.uploadFile(getUploadDir(), fileName, uploadUrl);
        Logger.debug("uploadFileBlock result:%s", result);
        if (TextUtils.isEmpty(result)) return new ResultModel(-1, null);
        JSONObject jsonReply = JSON.parseObject(result);
        if (jsonReply.getInteger("errcode") != null) {
            errcode = jsonReply.getInteger("errcode");
        }
        if (errcode == 0) {
            String uri = jsonReply.getJSONArray("files").getJSONObject(0).getString("uri");
            FileUtils2.copyFile(fileName, getMessageFileDir() + "/" + uri, false);
            return new ResultModel(0, jsonReply.getString("files"));
        } else {
            return new ResultModel(errcode, jsonReply.getString("errmsg"));
        }
    }

    /**
     * 获取sms可用号码
     */
    public DidsResponseVo getAllowedDids() {
        ResultModel resultModel = SdkHolder.getInstance().getApi().goApiJniOperateBlock("omnichannel/alloweddids", new JSONObject());
        DidsResponseVo didsResponseVo;
        if (resultModel.isSuccess()) {
            didsResponseVo = JSON.parseObject(resultModel.getObject().toString(), DidsResponseVo.class);
            Logger.info("获取DID列表成功!" + didsResponseVo);
        } else {
            didsResponseVo = new DidsResponseVo();
            didsResponseVo.setErrcode(resultModel.getCode());
        }
        return didsResponseVo;
    }

    public ResultModel setSelectedDid(int did, String countryCode) {
        if (!LoginManager.getInstance().isApiVersion18OrLater()) {
            return null;
        }
        ResultModel resultModel;
        JSONObject param = new JSONObject();
        param.put("selected_did", did);
        param.put("country_code", countryCode);
        resultModel = SdkHolder.getInstance().getApi().goApiJniOperateBlock("chat/setselected", param);
        if (resultModel != null) {
            if (resultModel.isSuccess()) {
                Logger.info("setSelected成功:" + resultModel.getObject().toString());
                ResponseVo responseVo = JSON.parseObject(resultModel.getObject().toString(), ResponseVo.class);
                resultModel.setCode(responseVo.getErrcode());
                if (responseVo.getErrcode() != 0) {
                    resultModel.setObject(responseVo.getErrmsg());
                }
            }
        } else {
            resultModel = new ResultModel(-1, R.string.cti_faild);
        }
        return resultModel;
    }

    public MsgsVo buildMsg(String edtMsg, List<FileVo> filesVoList) {
        MsgsVo msgsVo = new MsgsVo();
        msgsVo.setMsg_body(edtMsg);
        msgsVo.setFilesVoList(filesVoList);
        return msgsVo;
    }

    public void sendOrResend(CnvCacheVo cnvCacheVo, MsgsVo msgsVo) {
        if (msgsVo.getMsg_id() > -1) { // 重发
            resendAsync(msgsVo);
        } else {
            prepareAndSend(cnvCacheVo, msgsVo, true);
        }
    }

    public void sendAsync(CnvCacheVo cnvCacheVo, MsgsVo msgsVo) {
        prepareAndSend(cnvCacheVo, msgsVo, false);
    }

    public void prepareAndSend(CnvCacheVo cnvCacheVo, MsgsVo msgsVo, boolean isResend) {
        long timestamp = System.currentTimeMillis();
        msgsVo.setMsg_type(0);
        msgsVo.setDelivery_status(0);
        msgsVo.setSend_time(timestamp / 1000);

        UserVo sender = new UserVo();
        sender.setUser_type(1);
        ExtensionModel extensionModel = ExtensionManager.getInstance().getCurrentExtension();
        if (extensionModel != null) {
            sender.setUser_id(extensionModel.getExtId());
            sender.setUser_no(extensionModel.getExtension());
            sender.setUsername(extensionModel.getName());
            sender.setExt_num(extensionModel.getExtension());
        }
        msgsVo.setSender(sender);

        JSONObject params = new JSONObject();
        if (cnvCacheVo.getConversationVo() != null) { // 已存在会话
            params.put("cnv_id", cnvCacheVo.getConversationVo().getId());
            msgsVo.setCnv_id(cnvCacheVo.getConversationVo().getId());
        } else {
            params.put("channel", cnvCacheVo.getChannel());
            params.put("did_number", cnvCacheVo.getDid_number());
            params.put("to", cnvCacheVo.getTo());
            msgsVo.setCnv_id(-1);
        }
        // facebook
        if (!TextUtils.isEmpty(getTag())) {
            params.put("tag", getTag());
        }
        // 消息内容
        if (!TextUtils.isEmpty(msgsVo.getMsg_body())) {
            params.put("msg_body", msgsVo.getMsg_body());
        }
        if (!isResend) {
            params.put("request_id", timestamp + "");
            msgsVo.setRequest_id(timestamp + "");
        } else {
            params.put("request_id", msgsVo.getRequest_id());
        }
        if (CollectionUtils.isNotEmpty(msgsVo.getFilesVoList())) {
            params.put("files", msgsVo.getFilesVoList());
        }

        FutureTask<Void> futureTask2 = new FutureTask<>(() -> sendMessage(params, msgsVo));
        TaskPoolManager.getInstance().submitSdk(futureTask2);
    }

    public ForwardResultVo forwardMsgsVo(ConversationVo conversationVo, MsgsVo msgsVo) {
        CnvCacheVo cnvCacheVo = new CnvCacheVo();
        cnvCacheVo.setConversationVo(conversationVo);
        ForwardResultVo forwardResultVo = new ForwardResultVo();
        int type = classifyMsg(msgsVo);
        forwardResultVo.setType(type);
        if (type == 50 || type == 60) {
            List<MsgsVo> msgsVoList = new ArrayList<>();
            if (!TextUtils.isEmpty(msgsVo.getMsg_body())) {
                MsgsVo newMsgsVo = new MsgsVo();
                newMsgsVo.setMsg_body(msgsVo.getMsg_body());
                msgsVoList.add(newMsgsVo);
            }
            // 文件大小检查
            int sizeExceedCount = 0;
            if (CollectionUtils.isNotEmpty(msgsVo.getFilesVoList())) {
                List<FileVo> filesVoList = msgsVo.getFilesVoList();
                String channel = conversationVo.getType();
                long uploadLimitSize = getMaxFileSize(channel);
                String tipText = getSizeExceedTip(channel);
                for (FileVo fileVo : filesVoList) {
                    if (fileVo.getSize() > uploadLimitSize) {
                        if (sizeExceedCount == 0) {
                            forwardResultVo.setTips(tipText);
                            forwardResultVo.setCode(-20140);
                        }
                        sizeExceedCount++;
                    } else {
                        MsgsVo newMsgsVo = new MsgsVo();
                        newMsgsVo.setFilesVoList(Collections.singletonList(fileVo));
                        msgsVoList.add(newMsgsVo);
                    }
                }
            }
            if (CollectionUtils.isNotEmpty(msgsVoList)) {
                for (MsgsVo resultMsgsVo : msgsVoList) {
                    sendAsync(cnvCacheVo, resultMsgsVo);
                }
                forwardResultVo.setObject(msgsVoList);
            }
        } else {
            forwardResultVo.setObject(msgsVo);
            if (!TextUtils.isEmpty(msgsVo.getMsg_body())) {
                // 消息大小检查
                if (Objects.equals(conversationVo.getType(), "facebook") && msgsVo.getMsg_body().getBytes(StandardCharsets.UTF_8).length > 2000) {
                    forwardResultVo.setCode(-20140);
                    forwardResultVo.setTips(App.getInstance().getAppContext().getString(R.string.message_send_text_fail_tip, "2000"));
                    return forwardResultVo;
                } else if (!Objects.equals(conversationVo.getType(), "facebook") && msgsVo.getMsg_body().getBytes(StandardCharsets.UTF_8).length > 1600) {
                    forwardResultVo.setCode(-20140);
                    forwardResultVo.setTips(App.getInstance().getAppContext().getString(R.string.message_send_text_fail_tip, "1600"));
                    return forwardResultVo;
                }
            } else if (CollectionUtils.isNotEmpty(msgsVo.getFilesVoList())) {
                FileVo fileVo = msgsVo.getFilesVoList().get(0);
                String channel = conversationVo.getType();
                long fileSize = getMaxFileSize(channel);
                if (fileVo.getSize() > fileSize) {
                    forwardResultVo.setTips(getSizeExceedTip(channel));
                    forwardResultVo.setCode(-20140);
                    return forwardResultVo;
                }
            }
            sendAsync(cnvCacheVo, msgsVo);
        }
        return forwardResultVo;
    }

    private Void sendMessage(JSONObject params, MsgsVo msgsVo) throws Exception {
        boolean sendFailed = false;
        try {
            ResultModel resultModel = SdkHolder.getInstance().getApi().goApiJniOperateBlock("chat/send", params);
            if (resultModel != null && resultModel.isSuccess()) {
                SendResponseVo sendResponseVo = JSON.parseObject(resultModel.getObject().toString(), SendResponseVo.class);
                if (sendResponseVo.getErrcode() == 0) {
                    Logger.info("发送消息到pbx成功!");
                } else {
                    msgsVo.setDelivery_status(3);
                    MessageStatusEvent messageStatusEvent = new MessageStatusEvent(-20140, errorToStringRes(sendResponseVo.getErrcode()), msgsVo);
                    EventBus.getDefault().post(messageStatusEvent);
                    Logger.info("发送消息到pbx失败!");
                }
            } else if (resultModel.getCode() == -9001000) {
                msgsVo.setDelivery_status(3);
                MessageStatusEvent messageStatusEvent = new MessageStatusEvent(-20140, R.string.nonetworktip_error, msgsVo);
                EventBus.getDefault().post(messageStatusEvent);
            } else if (resultModel.getCode() == -9002000) {
                msgsVo.setDelivery_status(3);
                MessageStatusEvent messageStatusEvent = new MessageStatusEvent(-20140, R.string.public_tip_server_failed, msgsVo);
                EventBus.getDefault().post(messageStatusEvent);
            }
        } catch (Exception e) {
            ErrorReporter.report(e, "sendMessage");
            sendFailed = true;
        } finally {
            TaskPoolManager.getInstance().removeSdkTask();
        }
        if (sendFailed) {
            msgsVo.setDelivery_status(3);
            EventBus.getDefault().post(new MessageStatusEvent(-20140, R.string.login_tfa_resend_fail, msgsVo));
        }
        return null;
    }


    public int errorToStringRes(int errorCode) {
        switch (errorCode) {
            case -9002000:
                return R.string.connectiontip_connect_fail;
            case -9001000:
                return R.string.nonetworktip_error;
            case 80010:
                return R.string.message_no_permission;
            case 80011:
                return R.string.message_cnv_exist;
            case 80012:
                return R.string.message_did_no_permission;
            case 80013:
                return R.string.message_did_invalid;
            case 80014:
                return R.string.message_cnv_invalid;
            case 80019:
                return R.string.message_not_exist;
            case 80016:
                return R.string.message_cnv_close;
            default:
                return R.string.sip_unknown;
        }
    }

    public void resendAsync(MsgsVo msgsVo) {
        FutureTask<Void> futureTask2 = new FutureTask<>(() -> resendMessage(msgsVo));
        TaskPoolManager.getInstance().submitSdk(futureTask2);
    }

    private Void resendMessage(MsgsVo msgsVo) throws Exception {
        boolean sendFailed = false;
        try {
            JSONObject params = new JSONObject();
            params.put("msg_id", msgsVo.getMsg_id());

            ResultModel resultModel = SdkHolder.getInstance().getApi().goApiJniOperateBlock("chat/resend", params);
            if (resultModel != null && resultModel.isSuccess()) {
                SendResponseVo sendResponseVo = JSON.parseObject(resultModel.getObject().toString(), SendResponseVo.class);
                if (sendResponseVo.getErrcode() == 0) {
                    msgsVo.setMsg_id(sendResponseVo.getMsg_id());
                    Logger.info("发送消息到pbx成功!");
                } else {
                    msgsVo.setDelivery_status(3);
                    MessageStatusEvent messageStatusEvent = new MessageStatusEvent(-20140, errorToStringRes(sendResponseVo.getErrcode()), msgsVo);
                    EventBus.getDefault().post(messageStatusEvent);
                }
            } else if (resultModel.getCode() == -9001000) {
                msgsVo.setDelivery_status(3);
                MessageStatusEvent messageStatusEvent = new MessageStatusEvent(-20140, R.string.nonetworktip_error, msgsVo);
                EventBus.getDefault().post(messageStatusEvent);
            } else if (resultModel.getCode() == -9002000) {
                msgsVo.setDelivery_status(3);
                MessageStatusEvent messageStatusEvent = new MessageStatusEvent(-20140, R.string.public_tip_server_failed, msgsVo);
                EventBus.getDefault().post(messageStatusEvent);
            }
        } catch (Exception e) {
            ErrorReporter.report(e, "sendMessage");
            sendFailed = true;
        } finally {
            TaskPoolManager.getInstance().removeSdkTask();
        }
        if (sendFailed) {
            msgsVo.setDelivery_status(3);
            EventBus.getDefault().post(new MessageStatusEvent(-20140, R.string.login_tfa_resend_fail, msgsVo));
        }
        return null;
    }

    public String getUploadUrl() {
        String uploadUrl = AppSdk.getMsgFileUrl(null);
        return uploadUrl;
    }

    public void handleNotify(Object obj) {
        //获取对方read_msg_id
        JSONObject param = JSON.parseObject(obj.toString());
        if (param.containsKey("data")) {
            JSONObject data = param.getJSONObject("data");
            int cnv_id = data.getInteger("cnv_id");
            int msg_id = data.getInteger("msg_id");
            if (cnv_id > 0 && msg_id > 0) {
                EventBus.getDefault().post(new LiveChatReadStatusEvent(cnv_id, msg_id));
            }
        }
    }

    public String getFileUrl(FileVo fileVo) {
        if (fileVo == null) {
            return "";
        }
        String uri = fileVo.getUri();
        if (TextUtils.isEmpty(uri)) {
            return "";
        }
        if (uri.startsWith("http")) {
            return uri;
        }
        return AppSdk.getMsgFileUrl(fileVo.getUri());
    }

    public String getMessageFileDir() {
        String sncode = SpUtils.getString(App.getInstance().getAppContext(), "sncode", "");
        String path = NimSDKOptionConfig.getAppCacheDir(App.getInstance().getAppContext()) + "/message/" + sncode + "/file";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        Logger.info("message file path:" + file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    /**
     * 按渠道获取最大文件大小
     */
    public long getMaxFileSize(String type) {
        if (Objects.equals(type, "sms")) {
            return LoginManager.getInstance().isApiVersion15OrLater() ? 104857600L : 537600L;
        } else if (Objects.equals(type, "facebook")) {
            return 26214400L;
        } else {
            return 104857600L;
        }
    }

    public String getSizeExceedTip(String channel) {
        long fileSize = getMaxFileSize(channel);
        return App.getInstance().getAppContext().getString(R.string.im_size_exceed, FileUtils2.formatSize(fileSize));
    }

    private UnreadVo findUnread(int cnv_id) {
        if (CollectionUtils.isNotEmpty(unreads)) {
            for (int i = 0, size = unreads.size(); i < size; i++) {
                UnreadVo vo = unreads.get(i);
                if (vo.getCnv_id() == cnv_id) {
                    return vo;
                }
            }
        }
        return null;
    }

    private ConversationVo findConversation(long cnv_id) {
        if (CollectionUtils.isNotEmpty(conversations)) {
            for (ConversationVo vo : conversations) {
                if (vo.getId() == cnv_id) {
                    return vo;
                }
            }
        }
        return null;
    }

    public void applyOperation(int cnvId, String type, int value, String extra) {
        UnreadVo unreadVo = findUnread(cnvId);
        ConversationVo conversationVo = findConversation(cnvId);
        if (conversationVo != null) {
            switch (type) {
                case "read":
                    if (unreadVo != null) {
                        unreadVo.setUnread_msgs(0);
                        unreadCounts.put(cnvId, 0);
                    }
                    conversationVo.setUnReadCount(0);
                    break;
                case "muted":
                    if (unreadVo != null) {
                        unreadVo.setIs_muted(value);
                    }
                    conversationVo.setIs_muted(value);
                    break;
                case "archived":
                    if (unreadVo != null) {
                        unreadVo.setIs_archived(value);
                    }
                    if (getFilterType() == 2) {
                        conversationVo.setIs_archived(value);
                    } else {
                        removeConversation(conversationVo);
                    }
                    break;
                case "transfer":
                case "pickup":
                case "delete":
                    if (unreadVo != null) {
                        unreads.remove(unreadVo);
                        unreadCounts.remove(cnvId);
                    }
                    conversations.remove(conversationVo);
                    break;

            }
            setUnreadTotal(recountUnread());
        }

        ConversationVo cacheConversationVo = getCnvCache() == null ? null : getCnvCache().getConversationVo();
        if (cacheConversationVo != null) {
            switch (type) {
                case "muted":
                    cacheConversationVo.setIs_muted(value);
                    break;
                case "archived":
                    cacheConversationVo.setIs_archived(value);
                    break;
            }
        }

        EventBus.getDefault().post(new ChatUnreadCountEvent(2, new CnvOperatorVo(cnvId, type, value, extra)));
    }

    /**
     * 会话未读数变化監聽
     */
    public void onNewMessage(MsgsVo msgsVo) {
        if (!msgsVo.isSend()) {
            if (msgsVo.isUnDealWith() && msgsVo.isUnPickup() && msgsVo.isUnTransfer()) {
                UnreadVo unreadVo = findUnread(msgsVo.getCnv_id());
                if (unreadVo == null) {
                    unreadVo = new UnreadVo();
                    unreadVo.setCnv_id(msgsVo.getCnv_id());
                    unreadVo.setIs_muted(msgsVo.getIs_muted());
                    unreads.add(unreadVo);
                }
                unreadVo.setUnread_msgs(unreadVo.getUnread_msgs() + 1);
                if (msgsVo.getMsg_type() == 3) {
                    unreadVo.setIs_archived(1);
                }
                setUnreadTotal(recountUnread());
            }
        }
        EventBus.getDefault().post(new ChatUnreadCountEvent(2, false));
    }

    public int getMsgType(MsgWrapVo msgWrapVo) {
        return classifyMsg(msgWrapVo.getMsgsVo());
    }

    // 根据消息内容(文本/文件)确定展示类型
    public int classifyMsg(MsgsVo msgsVo) {
        if (msgsVo.getMsg_type() == 0) {
            List<FileVo> filesVoList = msgsVo.getFilesVoList();
            if (!CollectionUtils.isNotEmpty(filesVoList)) {
                return 10;
            }
            if (filesVoList.size() == 1 && TextUtils.isEmpty(msgsVo.getMsg_body())) {
                String mimeType = filesVoList.get(0).getType();
                if (!TextUtils.isEmpty(mimeType) && mimeType.contains("image") && !mimeType.equals("image/gif")) {
                    return 20;
                }
                return 40;
            }
            if (TextUtils.isEmpty(msgsVo.getMsg_body())) {
                return 50;
            }
            return 60;
        }
        if (msgsVo.getMsg_type() == 4) {
            return 4;
        }
        return 100;
    }

    public List<HybridVo> buildHybridList(MsgWrapVo msgWrapVo) {
        int msgId = msgWrapVo.getMsgsVo().getMsg_id();
        List<FileVo> filesVoList = msgWrapVo.getMsgsVo().getFilesVoList();
        List<HybridVo> hybridVos = new ArrayList<>();
        if (!TextUtils.isEmpty(msgWrapVo.getMsgsVo().getMsg_body())) {
            hybridVos.add(new HybridVo(msgId, msgWrapVo.getMsgsVo().getMsg_body(), null));
        }
        for (FileVo fileVo : filesVoList) {
            hybridVos.add(new HybridVo(msgId, null, fileVo));
        }
        return hybridVos;
    }

    public String getSendErrorText(MsgsVo msgsVo, Resources resources, int defaultRes) {
        String sendError = msgsVo.getSend_error();
        switch (sendError) {
            case "service_error":
                return resources.getString(R.string.message_api_service_error);
            case "exceeds_size_limit":
                return resources.getString(R.string.message_api_exceeds_size_limit);
            case "unsupport_media_type":
                return resources.getString(R.string.message_api_unsupport_media_type);
            case "invalid_param":
                return resources.getString(R.string.message_api_invalid_param);
            case "service_unavailable":
                return resources.getString(R.string.message_api_service_unavailable);
            case "resource_not_found":
                return resources.getString(R.string.message_api_resource_not_found);
            case "invalid_did_number":
                return resources.getString(R.string.message_did_invalid);
            case "auth_not_exit":
                return resources.getString(R.string.message_api_auth_not_exit);
            case "send_fail":
                return resources.getString(R.string.message_api_send_fail, msgsVo.getSend_error_msg());
            case "too_many_request":
                return resources.getString(R.string.message_api_too_many_request);
            case "invalid_phone_number":
                return resources.getString(R.string.message_api_invalid_phone_number);
            case "exceeds_time_limit":
                return resources.getString(R.string.message_api_exceeds_time_limit);
            case "request_fail":
                return resources.getString(R.string.message_api_request_fail);
            case "auth_fail":
                return resources.getString(R.string.message_api_auth_fail);
            case "unknown_error":
                return resources.getString(R.string.message_api_unknown_error);
            default:
                return resources.getString(defaultRes);
        }
    }

    public int facebookTagRes(String tag) {
        int tagRes;
        switch (tag) {
            case "ACCOUNT_UPDATE":
                tagRes = R.string.message_facebook_tag1;
                break;
            case "CONFIRMED_EVENT_UPDATE":
                tagRes = R.string.message_facebook_tag2;
                break;
            case "POST_PURCHASE_UPDATE":
                tagRes = R.string.message_facebook_tag4;
                break;
            case "HUMAN_AGENT":
                tagRes = R.string.message_facebook_tag3;
                break;
            default:
                tagRes = R.string.message_facebook_tag1;
                break;
        }
        return tagRes;
    }

    public int getHybridMsgType(HybridVo hybridVo) {
        if (hybridVo.getFileVo() != null) {
            FileVo fileVo = hybridVo.getFileVo();
            String mimeType = fileVo.getType();
            if (!TextUtils.isEmpty(mimeType) && mimeType.contains("image") && !mimeType.equals("image/gif")) {
                return 20;
            }
            return 40;
        }
        return 10;
    }

    public void setUploadDir(String uploadDir) {
        this.uploadDir = uploadDir;
    }

    /**
     * The session's access token, sent with the message file uploads (as what getUploadDir gives);
     * null once the connection is lost.
     */
    public void setAccessToken(String accessToken) {
        setUploadDir(accessToken);
    }

    /**
     * After a reconnect: the message list is asked to query its conversations again, when
     * messages are on.
     */
    public void refreshConversations() {
        if (isOnline()) {
            EventBus.getDefault().post(new ChatUnreadCountEvent(2, true));
        }
    }

    public void setCnvCache(CnvCacheVo cnvCache) {
        this.cnvCache = cnvCache;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void clearQueueItems() {
        this.queueItems = null;
    }

    public void setMsgNotifyWebOnline(boolean isChecked) {
        if (!LoginManager.getInstance().isApiVersion11OrLater()) {
            return;
        }
        JSONObject param = new JSONObject();
        String value = "no";
        if (isChecked) {
            value = "yes";
        }
        param.put("msg_notify_webonline", value);
        SdkHolder.getInstance().getApi().commonJniOperateBlock(25, param.toJSONString());
    }

    public void syncMsgNotify(boolean isChecked) {
        if (!LoginManager.getInstance().isApiVersion11OrLater()) {
            return;
        }
        FutureTask<Void> futureTask2 = new FutureTask<>(() -> setMsgNotify(isChecked));
        TaskPoolManager.getInstance().submitSdk(futureTask2);
    }

    private static Void setMsgNotify(boolean isChecked) throws Exception {
        try {
            JSONObject params = new JSONObject();
            params.put("msg_notify", isChecked ? "yes" : "no" );
            SdkHolder.getInstance().getApi().commonJniOperateBlock(25, params.toJSONString());

        } catch (Exception e) {
            ErrorReporter.report(e, "setMsgNotify");
        } finally {
            TaskPoolManager.getInstance().removeSdkTask();
        }
        return null;
    }

    public void syncNotifySettings() {
        if (!LoginManager.getInstance().isApiVersion11OrLater()) {
            return;
        }
        JSONObject params = new JSONObject();
        String webMsgNotify = SpUtils.getBoolean("msg_notify", true) ? "yes" : "no";
        params.put("msg_notify", webMsgNotify);
        String msgNotifyWebonline = SpUtils.getBoolean("msg_notify_webonline", true) ? "yes" : "no";
        params.put("msg_notify_webonline", msgNotifyWebonline);
        if (SilentModeManager.getInstance().isSupported()) {
            params.put("msg_silent", SilentModeManager.getInstance().isSilent() ? "yes" : "no");
        }
        SdkHolder.getInstance().getApi().commonJniOperateBlock(25, params.toJSONString());
    }

    public boolean isMsgNotify() {
        return SpUtils.getBoolean("msg_notify", false);
    }

    /**
     * Whether the phone still gets message notifications while the user is online on the web or
     * desktop client: kept locally ("msg_notify_webonline"), given to the IM SDK when it is in use
     * (its multiport push is the inverse) and saved on the PBX.
     */
    public void setNotifyPush(boolean notify) {
        SpUtils.putBoolean("msg_notify_webonline", notify);
        if (ImCache.isShowIm() && App.getInstance().isCallKitActive()) {
            NIMClient.getService(SettingsService.class).updateMultiportPushConfig(!notify);
        }
        FutureTask<Void> task = new FutureTask<>(() -> {
            try {
                setMsgNotifyWebOnline(notify);
            } catch (Exception e) {
                ErrorReporter.report(e, "setNotifyPush");
            } finally {
                TaskPoolManager.getInstance().removeSdkTask();
            }
            return null;
        });
        TaskPoolManager.getInstance().submitSdk(task);
    }

    /**
     * Switches message notifications on or off: the PBX is told first, and only when it took the
     * setting is the choice kept locally ("msg_notify"). The callback comes on the main thread.
     */
    public void setNotifyEnabled(boolean enabled, NotifyCallback callback) {
        FutureTask<Void> task = new FutureTask<>(() -> {
            boolean success = false;
            try {
                JSONObject params = new JSONObject();
                params.put("msg_notify", enabled ? "yes" : "no");
                ResultModel resultModel = SdkHolder.getInstance().getApi().commonJniOperateBlock(25, params.toJSONString());
                success = resultModel != null && resultModel.isSuccess();
                if (success) {
                    SpUtils.putBoolean("msg_notify", enabled);
                }
                Logger.info("setNotifyEnabled %b result=%b", enabled, success);
            } catch (Exception e) {
                ErrorReporter.report(e, "setNotifyEnabled");
            } finally {
                TaskPoolManager.getInstance().removeSdkTask();
            }
            final boolean done = success;
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (done) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                });
            }
            return null;
        });
        TaskPoolManager.getInstance().submitSdk(task);
    }

    public boolean isMsgNotifyWebOnline() {
        return SpUtils.getBoolean("msg_notify_webonline", false);
    }

    public void refreshDisplayTimes() {
        if (CollectionUtils.isNotEmpty(conversations)) {
            for (ConversationVo vo : conversations) {
                vo.setDisplayTime(TimeUtil.getTimeShowString(App.getInstance().getAppContext(), vo.getLast_msg_time() * 1000L, true));
            }
        }
    }

    public void waitForLogin() {
        int retryCount = 0;
        while (retryCount < 30) {
            if (NetworkUtils.isServiceConnected(App.getInstance().getAppContext())) {
                break;
            }
            try {
                Thread.sleep(1 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            retryCount++;
        }
    }

    public ConversationVo getConversationForMsg(MsgsVo msgsVo) {
        ConversationVo cnvVo = updateConversation(msgsVo);
        if (cnvVo == null) { // search
            ResultModel resultModel = fetchConversation(msgsVo.getCnv_id());
            if (resultModel != null && resultModel.isSuccess()) {
                cnvVo = (ConversationVo) resultModel.getObject();
                if (!msgsVo.isSend()) {
                    cnvVo.setUnReadCount(getUnreadCount(cnvVo.getId()));
                }
                if (cnvVo != null && (filterType == 2 || filterType == cnvVo.getIs_archived())) {
                    insertConversation(0, cnvVo);
                }
            }
        }
        sortConversations();

        return cnvVo;
    }

    private synchronized ConversationVo updateConversation(MsgsVo msgsVo) {
        if (msgsVo != null && CollectionUtils.isNotEmpty(conversations)) {
            for (ConversationVo conversationVo : conversations) {
                if (conversationVo.getId() == msgsVo.getCnv_id()) {
                    conversationVo.setUnReadCount(getUnreadCount(msgsVo.getCnv_id()));
                    conversationVo.setFiles(msgsVo.getFiles());
                    conversationVo.setMsg_body(msgsVo.getMsg_body());
                    conversationVo.setMsg_type(msgsVo.getMsg_type());
                    conversationVo.setLast_msg_time(msgsVo.getSend_time());
                    conversationVo.setLast_msg_id(msgsVo.getMsg_id());
                    conversationVo.setParam(msgsVo.getParam());
                    if (msgsVo.getSender().getUser_type() == 4) {
                        conversationVo.setExpire(msgsVo.getExpire());
                    }
                    conversationVo.setDelivery_status(msgsVo.getDelivery_status());
                    if (msgsVo.getMsg_type() == 2 || msgsVo.getMsg_type() == 3 || msgsVo.getMsg_type() == 7) {
                        conversationVo.setIs_dealtwith(1);
                    }
                    if (msgsVo.getMsg_type() == 5) {
                        conversationVo.setPickAble(false);
                    } else if (msgsVo.getMsg_type() == 6) {
                        conversationVo.setPickAble(true);
                    }
                    return conversationVo;
                }
            }
        }
        return null;
    }

    public void addConversations(List<ConversationVo> getConversationVos) {
        conversations.addAll(getConversationVos);
    }

    public void insertConversation(int index, ConversationVo getConversationVo) {
        conversations.add(index, getConversationVo);
    }

    public void removeConversation(ConversationVo getConversationVo) {
        conversations.remove(getConversationVo);
    }

    public void clearConversations() {
        conversations.clear();
    }

    public synchronized void sortConversations() {
        if (!CollectionUtils.isNotEmpty(conversations)) {
            return;
        }

        Collections.sort(conversations);
        Collections.reverse(conversations);
        int index = 0;
        int size = conversations.size();
        if (size > 0) {
            while (index < size -1) {
                conversations.get(index).setLast(false);
                index ++;
            }
            conversations.get(size - 1).setLast(true);
        }

        refreshDisplayTimes();
    }

    /**
     * 获取全部
     */
    public void loadUnreads() {
        if (!isOnline()) {
            return;
        }
        BackgroundTask<Void, Void, List<UnreadVo>> backgroundTask = new BackgroundTask<Void, Void, List<UnreadVo>>() {
            @Override
            protected List<UnreadVo> doInBackground(Void... voids) {
                JSONObject param = new JSONObject();
                ResultModel resultModel = SdkHolder.getInstance().getApi().goApiJniOperateBlock("chat/unreads", param);
                if (resultModel.getCode() == 0) {
                    UnreadsResponseVo respondVo = JSON.parseObject(resultModel.getObject().toString(), UnreadsResponseVo.class);
                    if (respondVo.getErrcode() == 0) {
                        return respondVo.getUnread_cnvs() != null ? respondVo.getUnread_cnvs() : new ArrayList<>();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<UnreadVo> unreadVos) {
                super.onPostExecute(unreadVos);
                if (unreadVos != null) {
                    unreads.clear();
                    unreadCounts.clear();
                    unreads.addAll(unreadVos);
                    int unreadTotal = recountUnread();
                    setUnreadTotal(unreadTotal);
                    EventBus.getDefault().post(new ChatUnreadCountEvent(2, true));
                }
            }
        };
        backgroundTask.executeOnExecutor2(TaskPoolManager.getInstance().getSdkExecutor());
    }

    private int recountUnread() {
        int unreadTotal = 0;
        if (CollectionUtils.isNotEmpty(unreads)) {
            int size = unreads.size();

            unreadCounts.clear();
            for (int i = 0; i < size; i++) {
                UnreadVo unreadVo = unreads.get(i);
                unreadCounts.put(unreadVo.getCnv_id(), unreadVo.getUnread_msgs());
                if (unreadVo.getIs_muted() == 0) {
                    unreadTotal += unreadVo.getUnread_msgs();
                }
            }
        }
        return unreadTotal;
    }

    public ResultModel searchConversations(String name, boolean pickupMine) {
        ResultModel resultModel = queryConversations(name, 100, 2, pickupMine ? 2 : 0, 0, pickupMine ? 0 : 1);
        if (resultModel.getCode() == 0 && resultModel.getObject() != null) {
            List<ConversationVo> conversationVos = (List<ConversationVo>) resultModel.getObject();
            ArrayList<AlphaListItem> searchVos = new ArrayList<>();
            if (CollectionUtils.isNotEmpty(conversationVos)) {
                for (ConversationVo conversationVo : conversationVos) {
                    AlphaListItem alphaListItem = new AlphaListItem();
                    alphaListItem.setName(conversationVo.getTo_user().getName());
                    alphaListItem.setNumber(conversationVo.getTo_user().getUser_no());
                    alphaListItem.setData(conversationVo);
                    alphaListItem.setItemType(17);
                    if (!TextUtils.isEmpty(name)) {
                        ContactSearchHelper.getInstance().filterItemSimple(searchVos, name.toUpperCase(Locale.getDefault()), alphaListItem);
                    }
                }
                resultModel.setObject(searchVos);
            }
        }
        return resultModel;
    }

    /**
     * 获取国家区号
     */
    public List<CountryCodeVo> loadCountryCodes(@NonNull Context context) {
        if (CollectionUtils.isNotEmpty(countryCodes)) {
            Logger.info("getCountryCodeList 从缓存中获取");
            return countryCodes;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().getAssets().open("country_code.json")));
            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();
            countryCodes = JSON.parseArray(builder.toString(), CountryCodeVo.class);
            for (CountryCodeVo vo : countryCodes) {
                vo.setName(context.getString(context.getResources().getIdentifier("country_" + vo.getCountry().toLowerCase(), "string", context.getPackageName())));
            }
        } catch (Exception e) {
            Logger.error(e, "getCountryCodeList");
        }

        return countryCodes;
    }

    public ResultModel getCallInfo(int cnv_id) {
        JSONObject params = new JSONObject();
        params.put("cnv_id", cnv_id);
        ResultModel resultModel = SdkHolder.getInstance().getApi().goApiJniOperateBlock("chat/getcallinfo", params);
        if (resultModel != null) {
            if (resultModel.isSuccess()) {
                Logger.info("获取LiveChat的CallInfo成功:" + resultModel.getObject().toString());
                ChatCallInfoRespondVo chatCallInfoRespondVo = JSON.parseObject(resultModel.getObject().toString(), ChatCallInfoRespondVo.class);
                if (chatCallInfoRespondVo.getErrcode() == 0) {
                    resultModel.setObject(chatCallInfoRespondVo.getCall_info());
                } else {
                    resultModel.setCode(chatCallInfoRespondVo.getErrcode());
                }
            }
        } else {
            resultModel = new ResultModel(-1, R.string.cti_faild);
        }
        return resultModel;
    }

    public synchronized void onConnectionStateChanged(String state) {
        if (TextUtils.isEmpty(state)) {
            return;
        }
        boolean isSame;
        SoftReference<Activity> activityRef = App.getInstance().getActivityRef();
        Logger.debug("获取message之新旧状态分别：" + state + ";" + connectionState);
        isSame = Objects.equals(connectionState, state);
        if (!isSame) {
            if (TextUtils.equals(connectionState, "unused") && TextUtils.equals(state, "connected")) {
                loadUnreads();
            } else if (TextUtils.equals(connectionState, "connected") && TextUtils.equals(state, "unused")) {
                unreadTotal = 0;
                unreadCounts.clear();
                unreads.clear();
                EventBus.getDefault().post(new ChatUnreadCountEvent(2, true));
            }
            GeneralConfigManager.getInstance().setMessageLicenseStatus(state);
            connectionState = state;
        }
        if (activityRef != null) {
            Activity activity = activityRef.get();
            boolean isMain =  activity instanceof MainActivity,isCall = activity instanceof CallContainerActivity;
            boolean isBackToHome = !isOnline() && !isSame;
            Logger.debug("message禁用是否切回主页："+activity+";"+!isMain+";"+isBackToHome+";"+!isCall);
            if (activity != null && !isMain && isBackToHome && !isCall) {
                Intent intent = new Intent(activity, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
        }
        EventBus.getDefault().post(new ConversationsChangedEvent());
    }

    public List<ConversationVo> getConversations() {
        return conversations;
    }

    public List<AlphaListItem> getQueueItems() {
        return queueItems;
    }

    public synchronized boolean isConnected() {
        if (connectionState == null) {
            connectionState = GeneralConfigManager.getInstance().getMessageLicenseStatus();
        }
        return "connected".equals(connectionState) && PermissionManager.getInstance().hasPermission(6);
    }

    public synchronized boolean isOnline() {
        if (connectionState == null) {
            connectionState = GeneralConfigManager.getInstance().getMessageLicenseStatus();
        }
        return ("connected".equals(connectionState) || "disconnect".equals(connectionState)) && PermissionManager.getInstance().hasPermission(6);
    }

    public int getUnreadTotal() {
        return unreadTotal;
    }

    public void setUnreadTotal(int unreadTotal) {
        this.unreadTotal = unreadTotal;
    }

    public int getUnreadCount(int cnv_id) {
        int unreadCount = 0;
        if (unreadCounts.size() > 0 && unreadCounts.containsKey(cnv_id)) {
            unreadCount = unreadCounts.get(cnv_id);
        }
        return unreadCount;
    }

    public void setFilterType(int type) {
        filterType = type;
    }

    public int getFilterType() {
        return filterType;
    }

    public String getUploadDir() {
        return uploadDir;
    }

    public CnvCacheVo getCnvCache() {
        return cnvCache;
    }

    public void reset() {
        unreadCounts.clear();
        unreads.clear();
        unreadTotal = 0;
        uploadDir = null;
        connectionState = null;
        filterType = 0;
        clearConversations();
        FileDownloader.getInstance().cancelAll();
    }

    public List<FacebookTagItem> getFacebookTags() {
        List<FacebookTagItem> tags = new ArrayList<>();
        tags.add(new FacebookTagItem(R.string.message_facebook_tag1, R.string.message_facebook_reason1, "ACCOUNT_UPDATE", "ACCOUNT_UPDATE".equals(getTag())));
        tags.add(new FacebookTagItem(R.string.message_facebook_tag2, R.string.message_facebook_reason2, "CONFIRMED_EVENT_UPDATE", "CONFIRMED_EVENT_UPDATE".equals(getTag())));
        tags.add(new FacebookTagItem(R.string.message_facebook_tag3, R.string.message_facebook_reason3, "HUMAN_AGENT", "HUMAN_AGENT".equals(getTag())));
        tags.add(new FacebookTagItem(R.string.message_facebook_tag4, R.string.message_facebook_reason4, "POST_PURCHASE_UPDATE", "POST_PURCHASE_UPDATE".equals(getTag())));
        return tags;
    }

    public String getTag() {
        return tag;
    }

    public void loadTransferQueues() {
        JSONObject params = new JSONObject();
        params.put("type", "queue");
        ResultModel resultModel = SdkHolder.getInstance().getApi().goApiJniOperateBlock("chat/transferoptions", params);
        this.queueItems = null;
        if (resultModel != null) {
            if (resultModel.isSuccess()) {
                Logger.info("获取转移队列成功:" + resultModel.getObject().toString());
                TransferQueueResponseVo respondVo = JSON.parseObject(resultModel.getObject().toString(), TransferQueueResponseVo.class);
                if (respondVo.getErrcode() == 0) {
                    queueItems = new ArrayList<>();
                    List<QueueVo> queueVos = respondVo.getQueue_opts();
                    if (CollectionUtils.isNotEmpty(queueVos)) {
                        for (QueueVo vo : queueVos) {
                            AlphaListItem alphaListItem = new AlphaListItem();
                            alphaListItem.setName(vo.getName());
                            AlphaIndex index = AlphaHelper.getInstance().parse(vo.getName());
                            alphaListItem.setAlphaIndex(index);
                            alphaListItem.setSortLetter(index.getSortLetter());
                            alphaListItem.setItemType(18);
                            alphaListItem.setData(vo);
                            queueItems.add(alphaListItem);
                        }
                    }
                }
            }
        }
    }

    public boolean hasUnread(int is_archived) {
        if (CollectionUtils.isNotEmpty(unreads)) {
            for (UnreadVo vo : unreads) {
                if (is_archived != 2 && vo.getIs_archived() == is_archived &&  vo.getUnread_msgs() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public void markConversationRead(long cnvId) {
        if (cnvId == -1L) {
            return;
        }
        FutureTask<Void> futureTask2 = new FutureTask<>(() -> markRead(cnvId));
        TaskPoolManager.getInstance().submitSdk(futureTask2);
    }

    private static Void markRead (final long cnvId) throws Exception {
        try {
            JSONObject param = new JSONObject();
            param.put("cnv_id", cnvId);
            ResultModel resultModel = SdkHolder.getInstance().getApi().goApiJniOperateBlock("chat/mark", param);
            if (resultModel.getCode() == 0) {
                ResponseVo responseVo = JSON.parseObject(resultModel.getObject().toString(), ResponseVo.class);
                if (responseVo.getErrcode() == 0) {
                    Logger.info("标志消息已读成功!");
                } else {
                    resultModel.setCode(responseVo.getErrcode());
                    resultModel.setObject(responseVo.getErrmsg());
                }
            }
        } catch (Exception e) {
            ErrorReporter.report(e, "readConversations");
        } finally {
            TaskPoolManager.getInstance().removeSdkTask();
        }
        return null;
    }

}
