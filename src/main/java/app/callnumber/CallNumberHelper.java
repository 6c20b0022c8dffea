/*
 * Masks phone numbers and resolves numbers to contacts when login reports API version 2.0 or
 * later; otherwise lookups are delegated to AppManager. findContact tries the phone's contacts,
 * then the logged-in extension, then the extension directory, then wraps the data in a
 * RemoteMatchVo when a distinct second value is given, and finally returns an ExternalModel.
 * getContactInfoAsync returns at once, and for an ExternalModel it queues matchCallOutModels on
 * the call task pool, which queries the server, updates matching in-call models and posts a
 * CallStatusEvent. Masking keeps the first and last four characters of numbers of 11 or more
 * characters, the first and last two of 6 to 10 characters, and leaves shorter numbers unchanged.
 */
package app.callnumber;

import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.business.matchnumber.RemoteMatchVo;
import com.jaltalin.linkus.business.matchnumber.RespondMatchVo;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.model.ContactsModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ExternalModel;
import com.jaltalin.linkus.model.InCallModel;
import com.jaltalin.linkus.model.MobileContactModel;
import com.jaltalin.linkus.model.ResultModel;
import com.jaltalin.linkus.vo.CallDeviceVo;
import com.jaltalin.linkus.vo.CallVo;

import app.call.CallManager;
import app.call.ConferenceManager;
import app.call.LoginManager;
import app.call.MobileContactManager;
import app.call.SdkHolder;

import app.conference.ContactEntry;

import app.extension.sync.ExtensionManager;

import app.manager.AppManager;
import app.manager.ErrorReporter;

import app.task.TaskPoolManager;

import calllog.online.CdrOnlineManager;

import event.CallStatusEvent;

import log.Logger;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.FutureTask;

/**
 * 电话号码加密工具类
 */
public class CallNumberHelper {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile CallNumberHelper instance;

    public static CallNumberHelper getInstance() {
        if (instance == null) {
            synchronized (CallNumberHelper.class) {
                if (instance == null) {
                    instance = new CallNumberHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 判断是否开启了加密功能
     * @return true 开启
     */
    public boolean isEncryptionEnabled() {
        // Masking and local contact matching are switched on by the server API version alone.
        return LoginManager.getInstance().isApiVersion20OrLater();
    }

    /**
     * 脱敏处理电话号码
     *
     * @param callNumber 原始号码
     * @return 脱敏后的号码
     */
    private String maskNumber(String callNumber) {
        // Example: "13812345678" has length 11, so it becomes "1381" + three stars + "5678";
        // "12345678" becomes "12****78"; a 5-character number is returned unchanged. A null
        // argument throws here, which is why callers check for empty values first.
        int length = callNumber.length();
        if (length >= 11) {
            String prefix = callNumber.substring(0, 4);
            String suffix = callNumber.substring(length - 4, length);
            String middle = maskStars(length - 8);
            callNumber = prefix + middle + suffix;
        } else if (length >= 6) {
            String prefix = callNumber.substring(0, 2);
            String suffix = callNumber.substring(length - 2, length);
            String middle = maskStars(length - 4);
            callNumber = prefix + middle + suffix;
        }
        Logger.info("encryptCallNumber callNumber:%s", callNumber);
        return callNumber;
    }

    /**
     * Returns an empty string for zero or negative lengths; callers pass at least 2 stars.
     */
    private String maskStars(int length) {
        StringBuilder maskBuilder = new StringBuilder();
        for (int m = 0; m < length; m++) {
            maskBuilder.append("*");
        }
        return maskBuilder.toString();
    }

    /**
     * Reports whether the text already holds the star run that maskNumber would produce for its
     * length, anywhere in the string; for example "1381***5678" (length 11) contains "***". Texts
     * shorter than 6 characters, or any text while encryption is off, give false.
     */
    private boolean containsMask(String searchText) {
        if (isEncryptionEnabled() && searchText.length() >= 6) {
            int length = searchText.length();
            String searchNumber;
            if (length >= 11) {
                searchNumber = maskStars(length - 8);
            } else {
                searchNumber = maskStars(length - 4);
            }
            return searchText.contains(searchNumber);
        }
        return false;
    }

    /**
     * 处理通话号码 (如果开启加密)
     * @param callDeviceVo 设备上CallVo
     */
    public void maskCallVo(CallDeviceVo callDeviceVo) {
        if (isEncryptionEnabled()) {
            CallVo callVo = callDeviceVo.getCallVo();
            if (callVo == null) {
                return;
            }

            // Masking also requires the call to be flagged with is_need_encryption equal to 1.
            if (callVo.getIs_need_encryption() != 1) {
                return;
            }

            String mCallingNumber = callVo.getCalling_number();
            // Checked before masking so that a name equal to the raw number is replaced by the
            // same masked string.
            boolean number2Name = Objects.equals(callVo.getCalling_number(), callVo.getCalling_name());
            // Applies the same length rule as maskNumber; a null calling number would throw here.
            int length = mCallingNumber.length();
            if (length >= 11) {
                String prefix = mCallingNumber.substring(0, 4);
                String suffix = mCallingNumber.substring(length - 4, length);
                String middle = maskStars(length - 8);
                mCallingNumber = prefix + middle + suffix;
            } else if (length >= 6) {
                String prefix = mCallingNumber.substring(0, 2);
                String suffix = mCallingNumber.substring(length - 2, length);
                String middle = maskStars(length - 4);
                mCallingNumber = prefix + middle + suffix;
            }

            Logger.info("encryptCallNumber callNumber:%s", mCallingNumber);
            callVo.setCalling_number(mCallingNumber);
            if (number2Name) {
                callVo.setCalling_name(mCallingNumber);
            }
        }
    }

    /**
     * Masks every non-empty number field of the contact in place, but only when the lookup number
     * is already masked, so the contact's numbers match the masked number on screen.
     */
    public void maskContact(String number, ContactsModel contactsModel) {
        if (isEncryptionEnabled()) {
            if (!containsMask(number)) {
                return;
            }
            if (!TextUtils.isEmpty(contactsModel.getBusinessnum())) {
                contactsModel.setBusinessnum(maskNumber(contactsModel.getBusinessnum()));
            }
            if (!TextUtils.isEmpty(contactsModel.getBusinessnum2())) {
                contactsModel.setBusinessnum2(maskNumber(contactsModel.getBusinessnum2()));
            }
            if (!TextUtils.isEmpty(contactsModel.getMobile())) {
                contactsModel.setMobile(maskNumber(contactsModel.getMobile()));
            }
            if (!TextUtils.isEmpty(contactsModel.getMobile2())) {
                contactsModel.setMobile2(maskNumber(contactsModel.getMobile2()));
            }
            if (!TextUtils.isEmpty(contactsModel.getHomenum())) {
                contactsModel.setHomenum(maskNumber(contactsModel.getHomenum()));
            }
            if (!TextUtils.isEmpty(contactsModel.getHomenum2())) {
                contactsModel.setHomenum2(maskNumber(contactsModel.getHomenum2()));
            }
            if (!TextUtils.isEmpty(contactsModel.getBusinessfax())) {
                contactsModel.setBusinessfax(maskNumber(contactsModel.getBusinessfax()));
            }
            if (!TextUtils.isEmpty(contactsModel.getHomefax())) {
                contactsModel.setHomefax(maskNumber(contactsModel.getHomefax()));
            }
            if (!TextUtils.isEmpty(contactsModel.getOthernum())) {
                contactsModel.setOthernum(maskNumber(contactsModel.getOthernum()));
            }
        }
    }

    /**
     * 返回查找到的联系人数据
     */
    public Object getContactInfo(String number, boolean containsExternal) {
        // Returns only the matched object; with encryption on, the entry and its data come from
        // getContactInfoAsync.
        ContactEntry contactEntry = getContactInfoAsync(number, containsExternal);
        return contactEntry != null ? contactEntry.getData() : null;
    }

    public ContactEntry getContactInfoWithRemote(String name, String number, String company,
                                                 boolean containsExternal) {
        // The name argument is passed to findContact as the lookup number. The entry's number
        // field ends up holding the display name: the contact's name when one is set, the passed
        // number for a remote match (whose entry name becomes the company), and otherwise the name
        // argument.
        if (isEncryptionEnabled()) {
            Object data = findContact(name, number, company);
            ContactEntry contactEntry = new ContactEntry();
            if (data instanceof ExtensionModel) {
                ExtensionModel extensionModel = (ExtensionModel) data;
                if (!TextUtils.isEmpty(extensionModel.getName())) {
                    name = extensionModel.getName();
                }
            } else if (data instanceof MobileContactModel) {
                MobileContactModel mobileContactModel = (MobileContactModel) data;
                if (!TextUtils.isEmpty(mobileContactModel.getName())) {
                    name = mobileContactModel.getName();
                }
            } else if (data instanceof RemoteMatchVo) {
                contactEntry.setName(company);
                name = number;
            }
            contactEntry.setData(data);
            contactEntry.setNumber(name);
            return contactEntry;
        }
        return AppManager.getContactInfo(name, containsExternal);
    }

    /**
     * 基于local，加上会去远程查找，进行异步更新
     */
    public ContactEntry getContactInfoAsync(String number, boolean containsExternal) {
        if (isEncryptionEnabled()) {
            // The same value is passed twice, so findContact never builds a RemoteMatchVo here and
            // an unmatched number ends as an ExternalModel.
            Object data = findContact(number, number, "");
            ContactEntry contactEntry = new ContactEntry();
            if (data instanceof ExtensionModel) {
                ExtensionModel extensionModel = (ExtensionModel) data;
                if (!TextUtils.isEmpty(extensionModel.getName())) {
                    number = extensionModel.getName();
                }
            } else if (data instanceof MobileContactModel) {
                MobileContactModel mobileContactModel = (MobileContactModel) data;
                if (!TextUtils.isEmpty(mobileContactModel.getName())) {
                    number = mobileContactModel.getName();
                }
            } else if (data instanceof ExternalModel) {
                // call match接口, 使用线程池的CallTask
                String matchNumber = number;
                FutureTask<Void> futureTask = new FutureTask<>(() ->
                        matchCallOutModels(matchNumber));
                TaskPoolManager.getInstance().submitCall(futureTask);
            }
            // Returned without waiting for the remote match; any match arrives later through the
            // CallStatusEvent.
            contactEntry.setData(data);
            contactEntry.setNumber(number);
            return contactEntry;
        }
        return AppManager.getContactInfo(number, containsExternal);
    }

    /**
     * Does nothing when there are no calls or when a conference is active and the first call has a
     * conference id. Otherwise each call whose number equals the given one gets the remote name,
     * the company when it is non-empty, and the match object, and an event is posted for it. The
     * finally block pairs with submitCall by releasing the call task slot.
     */
    private Void matchCallOutModels(String number) throws Exception {
        try {
            if (!CallManager.getInstance().hasCalls()) {
                return null;
            }

            List<InCallModel> callingList = CallManager.getInstance().getCalls();
            // get(0) is reached only after hasCalls() returned true above.
            if (ConferenceManager.getInstance().getCurrentConference() != null && !TextUtils.isEmpty(callingList.get(0).getConfId())) {
                return null;
            }

            for (InCallModel c : callingList) {
                if (Objects.equals(c.getCallNumber(), number)) {
                    RemoteMatchVo vo = queryRemoteMatch(number);
                    if (vo == null) {
                        return null;
                    }
                    c.setCallName(vo.getName());
                    if (!TextUtils.isEmpty(vo.getCompany())) {
                        c.setCompany(vo.getCompany());
                    }
                    c.setObject(vo);
                    EventBus.getDefault().post(new CallStatusEvent(c));
                    Logger.info("getRemoteMatchVo:%s", c.toString());
                }
            }
        } catch (Exception e) {
            ErrorReporter.report(e, "findSearchCallModelByCallOut");
        } finally {
            TaskPoolManager.getInstance().removeCallTask();
        }

        return null;
    }

    /**
     * Sends the number to the "contacts/matchall" operation and returns null when the result is
     * null, not successful, or carries a non-zero errcode.
     */
    private RemoteMatchVo queryRemoteMatch(String number) {
        JSONObject params = new JSONObject();
        params.put("number", number);
        ResultModel resultModel = SdkHolder.getInstance().getApi().goApiJniOperateBlock(
                "contacts/matchall", params, "extension");
        if (resultModel == null || !resultModel.isSuccess()) {
            return null;
        }

        String response = resultModel.getObject().toString();
        RespondMatchVo matchResponse = JSON.parseObject(response, RespondMatchVo.class);
        if (matchResponse.getErrcode() == 0) {
            return new RemoteMatchVo(number, matchResponse.getName(), matchResponse.getCompany());
        }
        return null;
    }

    /**
     * 返回模糊头像的url
     */
    public String getAvatarUrl(Object object) {
        // The blurred avatar comes from the RemoteMatchVo itself; every other object goes through
        // AppManager.photoJsonBlur.
        return object instanceof RemoteMatchVo ? ((RemoteMatchVo) object).getBlurUrl() :
                AppManager.photoJsonBlur(object);
    }

    public String getDisplayName(String number, String fallbackName) {
        if (isEncryptionEnabled()) {
            // The fallback name is passed as findContact's second argument, and getNameOf reads
            // the name from whatever object comes back.
            Object source = findContact(number, fallbackName, "");
            return getNameOf(source);
        }
        return AppManager.getDisplayNameByNumber(number);
    }

    public String getNameOf(Object object) {
        return object instanceof RemoteMatchVo ? ((RemoteMatchVo) object).getName() :
                AppManager.getDisplayName(object);
    }

    /**
     * 查找联系人
     */
    public Object findContact(String name, String number, String company) {
        // An empty lookup value returns null before any source is searched.
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        List<MobileContactModel> mobileContacts = MobileContactManager.getInstance().getContacts();
        // Phone contacts are scanned in list order, and the first one containing the number wins.
        if (CollectionUtils.isNotEmpty(mobileContacts)) {
            int size = mobileContacts.size();
            for (int i = 0; i < size; i++) {
                MobileContactModel item = mobileContacts.get(i);
                if (item != null && item.containsNumber(name)) {
                    return item;
                }
            }
        }

        // The user's own number maps to the logged-in extension.
        if (Objects.equals(name, ExtensionManager.getInstance().getLoginNumber())) {
            return ExtensionManager.getInstance().getLoginExtension();
        }

        ExtensionModel extensionModel = ExtensionManager.getInstance().findByNumber(name);
        // The directory hit is confirmed with containsNumber, then the shared model is modified in
        // place: callerIdMatch is cleared and its status is refreshed before it is returned.
        if (extensionModel != null && extensionModel.containsNumber(name)) {
            extensionModel.setCallerIdMatch(false);
            CdrOnlineManager.getInstance().fillExtensionStatus(extensionModel);
            return extensionModel;
        }

        // No network call happens here: when a non-empty second value differs from the first, all
        // three arguments are wrapped in a RemoteMatchVo.
        if (!TextUtils.isEmpty(number) && !Objects.equals(name, number)) {
            return new RemoteMatchVo(name, number, company);
        }

        // Unknown numbers become an ExternalModel, which getContactInfoAsync treats as the signal
        // to start a remote match.
        return new ExternalModel(name);
    }

    /**
     * Returns the unblurred photo, using the same split as getAvatarUrl.
     */
    public String getPhotoUrl2(Object object) {
        return object instanceof RemoteMatchVo ? ((RemoteMatchVo) object).getPhotoUrl() :
                AppManager.photoJson(object);
    }

}
