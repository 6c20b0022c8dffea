/*
 * Keeps one general-configuration row in the local database and exposes its fields through
 * getters. These getters fall back to fixed defaults when the row is missing or the server's API
 * version is too old. syncFromServer fetches the extension's settings with operation 23 and
 * compares each one with the stored row. Where the server has no value it pushes the local one
 * back with operation 24; otherwise it persists or applies the server's value. Every setter reads
 * the single row, then either inserts a new one or updates it in place, and codec changes also go
 * to AppSdk2.
 */
package generalconfig

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.jaltalin.linkus.business.generalconfig.GeneralConfigVo
import com.jaltalin.linkus.jni.AppSdk2
import agent.api.AgentQueueManager
import agent.api.AgentStatusEvent
import app.call.ConversationManager
import app.call.LoginManager
import app.call.SdkHolder
import app.extension.sync.ExtensionManager
import org.greenrobot.eventbus.EventBus
import database.AppDatabase
import log.Logger

class GeneralConfigManager private constructor() {
    companion object {
        /**
         * The synchronized lazy delegate means concurrent first calls to instance build only one
         * manager, and the private constructor prevents any other construction.
         */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED, initializer = { GeneralConfigManager() })

        @JvmStatic
        val instance: GeneralConfigManager by instanceLazy
    }

    /**
     * Upserts only the redundancy field. With no stored row, a new GeneralConfigVo carrying just
     * this value is inserted; otherwise the existing row is changed and updated. Returns true in
     * both cases.
     */
    private fun saveRedundancy(redundancy:Int):Boolean{
        val config = AppDatabase.getInstance().getDatabase().getGeneralConfigDao().getGeneralConfig()

        if (null == config) {
            val generalConfig = GeneralConfigVo()
            generalConfig.redundancy = redundancy
            AppDatabase.getInstance().getDatabase().getGeneralConfigDao().insert(generalConfig)
        } else {
            config.redundancy = redundancy
            AppDatabase.getInstance().getDatabase().getGeneralConfigDao().update(config)
        }
        return true
    }

    val mobileCodec: String
        get() {
            // The default depends on the server type: g729 when isSupportedServer is true, ilbc
            // otherwise. A stored non-null codec always takes precedence over either.
            val mobileCodecDefault = if (LoginManager.getInstance().isSupportedServer) "g729" else "ilbc"
            val config = AppDatabase.getInstance().getDatabase().getGeneralConfigDao().getGeneralConfig()
            return if (null != config) config.linkus_mobile_codec?:mobileCodecDefault else mobileCodecDefault
        }
    val enbIce: String
        get() {
            // ICE defaults to yes, and the stored value is only read while logged in, so a
            // logged-out session always reports yes.
            var enbIce = "yes"
            if (LoginManager.getInstance().isLoggedIn) {
                val config = AppDatabase.getInstance().getDatabase().getGeneralConfigDao().getGeneralConfig()
                enbIce = if (null != config) config.enb_ice?:enbIce else enbIce
            }
            return enbIce
        }

    val messageLicenseStatus:String
        get(){
            var messageLicenseStatus = "unused"
            // Below API version 10 the stored status is ignored and unused is returned.
            if (LoginManager.getInstance().isApiVersion10OrLater) {
                val config = AppDatabase.getInstance().getDatabase().getGeneralConfigDao().getGeneralConfig()
                messageLicenseStatus = if (null != config) config.message_license_status?:messageLicenseStatus else messageLicenseStatus
            }
            return messageLicenseStatus
        }

    val queueCallLogViewRange:Int
    get(){
        // Servers below API version 21 get a fixed range of 3; newer ones use the stored range, or
        // 0 when no row exists.
        if (!LoginManager.getInstance().isApiVersion21OrLater){
            return 3
        }
        val config = AppDatabase.getInstance().getDatabase().getGeneralConfigDao().getGeneralConfig()
        var queueCallLogViewRange = 0
        if (null != config) {
            queueCallLogViewRange = config.queue_call_log_view_range
        }
        return queueCallLogViewRange
    }

    val redundancy:Int
        get(){
            // Redundancy is 0 unless the server is at API 10 or later and a row exists.
            if (LoginManager.getInstance().isApiVersion10OrLater){
                val config = AppDatabase.getInstance().getDatabase().getGeneralConfigDao().getGeneralConfig()
                if (null != config) {
                    return config.redundancy
                }
            }
            return 0
        }

    val hasQueueCallLog:Boolean
        get(){
            if (!LoginManager.getInstance().isApiVersion16OrLater){
                return false
            }
            val config = AppDatabase.getInstance().getDatabase().getGeneralConfigDao().getGeneralConfig()
            var has_queue_call_log = false
            if (null != config) {
                // Stored as an Int flag: only the value 1 counts as true, so 0 or any other number
                // yields false.
                has_queue_call_log = config.has_queue_call_log==1
            }
            return has_queue_call_log
        }

    fun syncFromServer() {
        // Older servers skip the request and only apply whatever codec the mobileCodec getter
        // resolves.
        if (!LoginManager.getInstance().isApiVersion10OrLater) {
            AppSdk2.setCodec(mobileCodec)
        } else {
            // Without a current extension nothing is synced.
            val ext = ExtensionManager.getInstance().getCurrentExtension() ?: return
            val requestJson = JSONObject()
            requestJson["id"] = ext.extId
            // Operation 23 fetches this extension's settings by its id. The result object is
            // turned into a string, which is parsed as JSON below.
            val resultModel = SdkHolder.getInstance().api.commonJniOperateBlock(23, requestJson.toJSONString())
            val resultStr = "${resultModel.`object`}"
            Logger.info("GeneralConfigManager init resultStr = $resultStr")
            // When no row is stored, an in-memory default with codec g729 and contacts_favorite 1
            // is built but not inserted. The save helpers called later reread the database instead
            // of using this object.
            var config = AppDatabase.getInstance().getDatabase().getGeneralConfigDao().getGeneralConfig()
            var linkus_mobile_codec = "g729"
            if (null == config) {
                config = GeneralConfigVo()
                config.linkus_mobile_codec = linkus_mobile_codec
                config.contacts_favorite = 1
            }
            linkus_mobile_codec = config.linkus_mobile_codec?:linkus_mobile_codec
            var contacts_favorite = config.contacts_favorite
            // All server-side handling below runs only when the call succeeded, the string is
            // non-empty and errcode is exactly 0.
            if (resultModel.isSuccess && !TextUtils.isEmpty(resultStr)) {
                val resultJson = JSON.parseObject(resultStr)
                val errCode = resultJson.getInteger("errcode")
                if (null != errCode && errCode == 0) {
                    var serverMobileCodec = resultJson.getString("linkus_mobile_codec")
                    // If the server codec is empty, the local codec is pushed to the server with
                    // operation 24 and applied to the SDK. A different server codec is persisted
                    // and applied through setMobileCodec, and an equal one is only applied.
                    if (TextUtils.isEmpty(serverMobileCodec)) {
                        requestJson.clear()
                        requestJson["ext_num"] = ext.extension
                        requestJson["linkus_mobile_codec"] = linkus_mobile_codec
                        SdkHolder.getInstance().api.commonJniOperateBlock(24, requestJson.toJSONString())
                        AppSdk2.setCodec(linkus_mobile_codec)
                    } else if (linkus_mobile_codec != serverMobileCodec) {
                        setMobileCodec(serverMobileCodec)
                    } else {
                        AppSdk2.setCodec(linkus_mobile_codec)
                    }

                    //是否启用ice
                    var enb_ice: String? = config.enb_ice
                    // A missing local value is treated as yes for what gets pushed to the server.
                    if (null == enb_ice) {
                        enb_ice = "yes"
                    }
                    val serverEnbIce = resultJson.getString("enb_ice")
                    // If the server value is empty, the local value is sent back with operation 24
                    // on API 13 or later, and nothing is saved locally.
                    if (TextUtils.isEmpty(serverEnbIce)) {
                        if (LoginManager.getInstance().isApiVersion13OrLater) {
                            val mExt = ExtensionManager.getInstance().getCurrentExtension()
                            if (null != mExt) {
                                val requestJson = JSONObject()
                                requestJson["ext_num"] = mExt.extension
                                requestJson["enb_ice"] = enb_ice
                                SdkHolder.getInstance().api.commonJniOperateBlock(24, requestJson.toJSONString())
                            }
                        }
                    } else if (config.enb_ice != serverEnbIce) {
                        saveEnbIce(serverEnbIce)
                    }

                    // The license status is only handed to ConversationManager here; this method
                    // does not persist it.
                    if (resultJson.containsKey("message_license_status")) {
                        val message_license_status = resultJson.getString("message_license_status")
                        ConversationManager.getInstance().onConnectionStateChanged(message_license_status)
                    }

                    // An absent key resets the stored redundancy to 0. A present key is saved only
                    // when it differs: local 0 with server 2 writes 2, while equal values write
                    // nothing.
                    if (resultJson.containsKey("redundancy")) {
                        val localRedundancy = config.redundancy
                        val newRedundancy = resultJson.getIntValue("redundancy")
                        if (localRedundancy != newRedundancy) {
                            saveRedundancy(newRedundancy)
                        }
                    }else{
                        saveRedundancy(0)
                    }

                    if (resultJson.containsKey("oemid")) {
                        val oemid = resultJson.getIntValue("oemid")
                        // Rereads the row from the database so that changes saved by the steps
                        // above are not overwritten by this update.
                        val newGeneralConfig = AppDatabase.getInstance().getDatabase().getGeneralConfigDao().getGeneralConfig()
                        newGeneralConfig.oemid = oemid
                        // qualityType is only set when the previously loaded oemid was -1. An
                        // oemid of 1 gives quality type 1, and any other oemid gives 0.
                        if (config.oemid == -1) {
                            if (oemid == 1) {
                                newGeneralConfig.qualityType = 1
                            } else {
                                newGeneralConfig.qualityType = 0
                            }
                        }
                        AppDatabase.getInstance().getDatabase().getGeneralConfigDao().update(newGeneralConfig)
                    }

                    if (resultJson.containsKey("contacts_favorite")) {
                        val contactsFavorite = resultJson.getIntValue("contacts_favorite")
                        // Favourites can only be switched on here. If either the local or the
                        // server value is 1, the stored value becomes 1. Local 0 with server 0
                        // writes nothing, and a server 0 never clears a local 1.
                        if (contacts_favorite == 1 || contactsFavorite == 1) {
                            setContactsFavorite(1)
                            Logger.info("GeneralConfigManager contacts favorite modify")
                        }
                    }

                    // Only the presence of the key matters, not its value, and an AgentStatusEvent
                    // is posted in both branches.
                    if (resultJson.containsKey("show_queue_agent")) {
                        AgentQueueManager.getInstance().saveShowQueueAgent(true)
                        EventBus.getDefault().post(AgentStatusEvent())
                    } else {
                        AgentQueueManager.getInstance().saveShowQueueAgent(false)
                        EventBus.getDefault().post(AgentStatusEvent())
                    }
                }
            }
        }
    }

    val isAutoAnswer: Boolean
        get() {
            // Returns false when logged out or when no row exists.
            if (LoginManager.getInstance().isLoggedIn) {
                val config = AppDatabase.getInstance().getDatabase().getGeneralConfigDao().getGeneralConfig()
                return null != config && config.autoAnswer
            }
            return false
        }
    val isContactsFavorite: Boolean
        get() {
            // Always false below API 15. On newer servers a missing row counts as enabled;
            // otherwise the stored flag must equal 1.
            if (!LoginManager.getInstance().isApiVersion15OrLater){
                return false
            }
            val config = AppDatabase.getInstance().getDatabase().getGeneralConfigDao().getGeneralConfig()
            return null == config || config.contacts_favorite == 1
        }

    /**
     * Upserts the codec, then applies it to the SDK whichever branch ran. Always returns true.
     */
    fun setMobileCodec(serverMobileCodec: String?): Boolean {
        val config = AppDatabase.getInstance().getDatabase().getGeneralConfigDao().getGeneralConfig()
        if (null == config) {
            val generalConfig = GeneralConfigVo()
            generalConfig.linkus_mobile_codec = serverMobileCodec
            AppDatabase.getInstance().getDatabase().getGeneralConfigDao().insert(generalConfig)
        } else {
            config.linkus_mobile_codec = serverMobileCodec
            AppDatabase.getInstance().getDatabase().getGeneralConfigDao().update(config)
        }
        AppSdk2.setCodec(serverMobileCodec)
        return true
    }

    fun setContactsFavorite(contacts_favorite:Int){
        val config = AppDatabase.getInstance().getDatabase().getGeneralConfigDao().getGeneralConfig()
        if (null == config) {
            val generalConfig = GeneralConfigVo()
            generalConfig.contacts_favorite = contacts_favorite
            AppDatabase.getInstance().getDatabase().getGeneralConfigDao().insert(generalConfig)
        } else {
            config.contacts_favorite = contacts_favorite
            AppDatabase.getInstance().getDatabase().getGeneralConfigDao().update(config)
        }
    }

    fun setEnbIceAndSync(enbIce: String?): Boolean {
        // On API 13 or later with a current extension, the value is first sent to the server with
        // operation 24. A null or failed result returns false and leaves the local value
        // untouched. Otherwise, or after success, the value is saved locally.
        if (LoginManager.getInstance().isApiVersion13OrLater) {
            val mExt = ExtensionManager.getInstance().getCurrentExtension()
            if (null != mExt) {
                val requestJson = JSONObject()
                requestJson["ext_num"] = mExt.extension
                requestJson["enb_ice"] = enbIce
                val resultModel = SdkHolder.getInstance().api.commonJniOperateBlock(24, requestJson.toJSONString())
                if (null == resultModel || !resultModel.isSuccess) {
                    return false
                }
            }
        }
        return saveEnbIce(enbIce)
    }

    /**
     * Upserts only enb_ice and always returns true, without contacting the server.
     */
    fun saveEnbIce(enbIce: String?): Boolean {
        val config = AppDatabase.getInstance().getDatabase().getGeneralConfigDao().getGeneralConfig()
        if (null == config) {
            val generalConfig = GeneralConfigVo()
            generalConfig.enb_ice = enbIce
            AppDatabase.getInstance().getDatabase().getGeneralConfigDao().insert(generalConfig)
        } else {
            config.enb_ice = enbIce
            AppDatabase.getInstance().getDatabase().getGeneralConfigDao().update(config)
        }
        return true
    }

    /**
     * Upserts the status alone; a newly inserted row has only this field set by this method.
     */
    fun setMessageLicenseStatus(message_license_status:String?){
        val config = AppDatabase.getInstance().getDatabase().getGeneralConfigDao().getGeneralConfig()
        if (null == config) {
            val generalConfig = GeneralConfigVo()
            generalConfig.message_license_status = message_license_status
            AppDatabase.getInstance().getDatabase().getGeneralConfigDao().insert(generalConfig)
        } else {
            config.message_license_status = message_license_status
            AppDatabase.getInstance().getDatabase().getGeneralConfigDao().update(config)
        }
    }

    /**
     * Writes both queue call log fields in one insert or update, so hasQueueCallLog and
     * queueCallLogViewRange read back the same write.
     */
    fun setQueueCallLog(has_queue_call_log:Int,queue_call_log_view_range:Int){
        val config = AppDatabase.getInstance().getDatabase().getGeneralConfigDao().getGeneralConfig()
        if (null == config) {
            val generalConfig = GeneralConfigVo()
            generalConfig.has_queue_call_log = has_queue_call_log
            generalConfig.queue_call_log_view_range = queue_call_log_view_range
            AppDatabase.getInstance().getDatabase().getGeneralConfigDao().insert(generalConfig)
        } else {
            config.has_queue_call_log = has_queue_call_log
            config.queue_call_log_view_range = queue_call_log_view_range
            AppDatabase.getInstance().getDatabase().getGeneralConfigDao().update(config)
        }
    }
}
