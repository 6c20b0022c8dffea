/*
 * Wraps the queue-agent server calls (login, logout, pause, unpause and status list) and the
 * pause-reason lookup, all made through SdkHolder's API. Each action method returns true only when
 * the call succeeds and its JSON body carries errcode 0. loadAgentResult is the main path. It
 * fetches the status list, then the pause reasons, then works out each agent's queue_status and
 * the set of actions to offer. Fetching the status list also writes the local "show queue agent"
 * flag, which can trigger a CDR reload, and posts AgentStatusEvent when no queues come back. One
 * shared instance is reached through getInstance.
 */
package agent.api

import android.text.TextUtils

import cloud.aioc.defaultdialer.R

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.jaltalin.linkus.business.agent.vo.AgentOptionVo
import com.jaltalin.linkus.business.agent.vo.AgentResponseVo
import com.jaltalin.linkus.business.agent.vo.AgentResultVo
import com.jaltalin.linkus.business.agent.vo.AgentVo
import com.jaltalin.linkus.business.agent.vo.PauseReasonResponseVo
import com.jaltalin.linkus.business.generalconfig.GeneralConfigVo
import com.jaltalin.linkus.message.vo.ResponseVo
import com.jaltalin.linkus.model.ResultModel
import com.jaltalin.linkus.vo.PauseReasonVo

import app.call.LoginManager
import app.call.SdkHolder
import calllog.online.CdrOnlineManager
import org.greenrobot.eventbus.EventBus
import database.AppDatabase

import java.util.HashMap
import java.util.Objects

/**
 * The constructor is private, so the only instance is the lazily created one returned by
 * getInstance.
 */
class AgentQueueManager private constructor() {
    /**
     * 登录排队座席
     */
    fun loginAgent(): Boolean {
        // The endpoint is called with an empty JSON body, because the request needs no parameters.
        val params = JSONObject()
        val result = SdkHolder.getInstance().api.goApiByExtIdOperateBlock(
            "queue/agentlogin", params
        )
        // A null result, a transport failure, a body that parses to null or a non-zero errcode all
        // give false. The payload is cast to String, so any other payload type throws instead of
        // returning false.
        if (result != null && result.isSuccess) {
            val response = JSON.parseObject(result.getObject() as String, ResponseVo::class.java)
            if (response != null && response.errcode == 0) {
                return true
            }
        }
        return false
    }

    /**
     * 登出排队座席
     */
    fun logoutAgent(): Boolean {
        val params = JSONObject()
        val result = SdkHolder.getInstance().api.goApiByExtIdOperateBlock(
            "queue/agentlogout", params
        )
        if (result != null && result.isSuccess) {
            val response = JSON.parseObject(result.getObject() as String, ResponseVo::class.java)
            if (response != null && response.errcode == 0) {
                return true
            }
        }
        return false
    }

    /**
     * 示忙排队座席
     */
    fun pauseAgent(reason: String?): Boolean {
        val params = JSONObject()
        // A null or empty reason sends no "reason" field at all, rather than an empty one.
        if (!TextUtils.isEmpty(reason)) {
            params.put("reason", reason)
        }
        val result = SdkHolder.getInstance().api.goApiByExtIdOperateBlock(
            "queue/agentpause", params
        )
        if (result != null && result.isSuccess) {
            val response = JSON.parseObject(result.getObject() as String, ResponseVo::class.java)
            if (response != null && response.errcode == 0) {
                return true
            }
        }
        return false
    }

    /**
     * 示闲排队座席
     */
    fun unpauseAgent(): Boolean {
        val params = JSONObject()
        val result = SdkHolder.getInstance().api.goApiByExtIdOperateBlock(
            "queue/agentunpause", params
        )
        if (result != null && result.isSuccess) {
            val response = JSON.parseObject(result.getObject() as String, ResponseVo::class.java)
            if (response != null && response.errcode == 0) {
                return true
            }
        }
        return false
    }

    /**
     * 是否显示排队队列
     */
    fun isQueueAgentShown(): Boolean {
        // The result is false when the user is logged out or no general-config row is stored yet.
        if (LoginManager.getInstance().isLoggedIn) {
            val entity = AppDatabase.getInstance().getDatabase().getGeneralConfigDao().getGeneralConfig()
            if (entity != null) {
                return entity.showQueueAgent
            }
        }
        return false
    }

    /**
     * 保存显示排队座席的状态
     * @param isShow 是否显示
     */
    fun saveShowQueueAgent(isShow: Boolean) {
        //如果状态变化了，需要重新加载cdr数据
        val needUpdateCdr = isShow != isQueueAgentShown()
        // needUpdateCdr is read from the stored flag before anything is written. For example, if
        // the stored value is true and isShow is false, a reload follows the update. When logged
        // out, nothing is saved and nothing is reloaded.
        if (!LoginManager.getInstance().isLoggedIn) {
            return
        }
        val entity = AppDatabase.getInstance().getDatabase().getGeneralConfigDao().getGeneralConfig()
        // With no config row yet, a new GeneralConfigVo holding only this flag is inserted.
        // Otherwise the existing row is updated in place.
        if (entity == null) {
            val configVo = GeneralConfigVo()
            configVo.setShowQueueAgent(isShow)
            AppDatabase.getInstance().getDatabase().getGeneralConfigDao().insert(configVo)
        } else {
            entity.setShowQueueAgent(isShow)
            AppDatabase.getInstance().getDatabase().getGeneralConfigDao().update(entity)
        }

        // The CDR data is reset and reloaded only when the stored value actually changed, after
        // the new value is saved.
        if (needUpdateCdr) {
            CdrOnlineManager.getInstance().resetAndReload()
        }
    }

    /**
     * The code stays -1 unless a call supplies another one. It becomes 0 only when both the status
     * call and the pause-reason call succeed. Any failure leaves the agent list null and carries
     * that call's code.
     */
    fun loadAgentResult(): AgentResultVo {
        //1 拉取排队队列列表
        val statusResult = loadAgentStatusList()
        val agentResultVo = AgentResultVo(-1)
        // If the status call succeeds but its payload is null, as with zero queues or a non-zero
        // errcode, the result takes that ResultModel's code with a null agent list.
        if (statusResult != null && statusResult.isSuccess) {
            if (statusResult.getObject() != null) {
                //2 拉取 pause_reason_list
                val reasonResult = loadPauseReasons()
                if (reasonResult != null && reasonResult.isSuccess) {
                    if (reasonResult.getObject() != null) {
                        val list = reasonResult.getObject() as ArrayList<PauseReasonVo>
                        // loadPauseReasons already turns an empty list into null, so a list
                        // reaching this point is non-empty.
                        if (!list.isEmpty()) {
                            agentResultVo.setPauseReasonVoList(list)
                        }
                    }
                    agentResultVo.setCode(0)
                    //3 处理queue list
                    val agentList = statusResult.getObject() as ArrayList<AgentVo>
                    // The sort uses AgentVo's own natural ordering.
                    agentList.sort()
                    // A non-empty payload can still hold an empty list. In that case the code is 0
                    // but no agent or option list is set.
                    if (!agentList.isEmpty()) {
                        // keyMap works as a set of offered actions and its value is always 1.
                        // Actions build up across all queues. For example, one logged-out dynamic
                        // queue plus one paused static queue offers login, pause and unpause.
                        val keyMap: MutableMap<String, Int> = HashMap()
                        for (agentVo in agentList) {
                            if (Objects.equals(
                                    agentVo.agent_type,
                                    "dynamic"
                                ) && agentVo.is_login == 0
                            ) {
                                keyMap["login"] = 1
                            }
                            if (Objects.equals(
                                    agentVo.agent_type,
                                    "dynamic"
                                ) && agentVo.is_login == 1
                            ) {
                                keyMap["logout"] = 1
                                keyMap["pause"] = 1
                            }
                            if (Objects.equals(agentVo.agent_type, "static")) {
                                keyMap["pause"] = 1
                            }
                            if (agentVo.is_pause == 1) {
                                keyMap["unpause"] = 1
                            }
                            // && binds tighter than ||, so this reads as static OR (dynamic AND
                            // logged in). A static queue counts as joined whatever is_login says.
                            // Every other case is marked "logout", even if is_pause is 1.
                            if (agentVo.agent_type == "static"
                                || agentVo.agent_type == "dynamic"
                                && agentVo.is_login == 1
                            ) {
                                if (agentVo.is_pause == 1) {
                                    agentVo.setQueue_status("pause")
                                    // A pause_reason_code with no matching reason gets an empty
                                    // name.
                                    agentVo.setPause_reason_name(
                                        findPauseReason(
                                            agentResultVo.getPauseReasonVoList(),
                                            agentVo.pause_reason_code
                                        )
                                    )
                                } else {
                                    agentVo.setQueue_status("unpause")
                                }
                            } else {
                                agentVo.setQueue_status("logout")
                            }
                        }
                        agentResultVo.setAgentList(agentList)
                        val optionList: MutableList<AgentOptionVo> = ArrayList()
                        // HashMap iteration order is unspecified, so the option list is sorted
                        // afterwards. Each option is built with its own number from 0 to 3.
                        val iterator: Iterator<Map.Entry<String, Int>> = keyMap.entries.iterator()
                        while (iterator.hasNext()) {
                            val entry: Map.Entry<String, Int> = iterator.next()
                            val key: String = entry.key
                            val valueOfOne: Int = entry.value

                            // valueOfOne is always 1, so the key alone decides which option is
                            // added.
                            if ("login" == key && valueOfOne == 1) {
                                optionList.add(
                                    AgentOptionVo(
                                        R.string.presence_agent_action_login,
                                        "login",
                                        0
                                    )
                                )
                            } else if ("logout" == key && valueOfOne == 1) {
                                optionList.add(
                                    AgentOptionVo(
                                        R.string.presence_agent_action_logout,
                                        "logout",
                                        1
                                    )
                                )
                            } else if ("unpause" == key && valueOfOne == 1) {
                                optionList.add(
                                    AgentOptionVo(
                                        R.string.public_resume,
                                        "unpause",
                                        2
                                    )
                                )
                            } else if ("pause" == key && valueOfOne == 1) {
                                optionList.add(
                                    AgentOptionVo(
                                        R.string.presence_agent_action_pause,
                                        "pause",
                                        3
                                    )
                                )
                            }
                        }
                        optionList.sort()
                        agentResultVo.setAgentOptionVoList(optionList)
                    }
                } else {
                    // The null fallback to -1 matches the nullable return type of
                    // loadPauseReasons.
                    agentResultVo.setCode(reasonResult?.getCode() ?: -1)
                    agentResultVo.setAgentList(null)
                }
            } else {
                agentResultVo.setCode(statusResult.getCode())
                agentResultVo.setAgentList(null)
            }
        } else {
            agentResultVo.setCode(statusResult?.getCode() ?: -1)
            agentResultVo.setAgentList(null)
        }
        return agentResultVo
    }

    /**
     * A linear scan that returns the first reason whose code equals reasonCode, or "" when none
     * matches.
     */
    private fun findPauseReason(
        pauseReasonVoList: List<PauseReasonVo>,
        reasonCode: String
    ): String {
        for (pauseReasonVo in pauseReasonVoList) {
            if (pauseReasonVo.getCode() == reasonCode) {
                return pauseReasonVo.getReason()
            }
        }
        return ""
    }

    private fun loadPauseReasons(): ResultModel? {
        // The call is made with command id 22 and an empty argument, and its payload is read as
        // PauseReasonResponseVo JSON.
        val result = SdkHolder.getInstance().api.commonJniOperateBlock(
            22, ""
        )
        // On transport failure the result is returned unchanged, with its original code and
        // payload.
        if (result.isSuccess) {
            val response = JSON.parseObject(
                result.getObject() as String,
                PauseReasonResponseVo::class.java
            )
            if (response != null && response.errcode == 0) {
                result.setCode(0)
                // A missing or empty pause_reason_list becomes a null payload with code 0, so
                // callers treat it as "no reasons" rather than as an error.
                if (response.pause_reason_list != null && !response.pause_reason_list.isEmpty()) {
                    result.setObject(response.pause_reason_list)
                } else {
                    result.setObject(null)
                }
            } else {
                // The server errcode (or -1 when the body parses to null) replaces the result code, and the payload is cleared.
                result.setCode(response?.errcode ?: -1)
                result.setObject(null)
            }
        }
        return result
    }

    private fun loadAgentStatusList(): ResultModel? {
        val params = JSONObject()
        val result = SdkHolder.getInstance().api.goApiByExtIdOperateBlock(
            "queue/agentstatuslist", params, "id"
        )
        // The String payload is parsed only on success. A failed transport result passes through
        // unchanged.
        if (result.isSuccess) {
            val response = JSON.parseObject(result.getObject() as String, AgentResponseVo::class.java)
            if (response != null && response.errcode == 0) {
                // total_number decides the local show flag. A value above 0 stores true and
                // returns status_list. A value of 0 stores false, nulls the payload and posts
                // AgentStatusEvent. Either write may trigger a CDR reload.
                if (response.total_number > 0) {
                    //更新本地配置表
                    saveShowQueueAgent(true)
                    result.setObject(response.status_list)
                } else {
                    result.setObject(null)
                    saveShowQueueAgent(false)
                    EventBus.getDefault().post(AgentStatusEvent())
                }
            } else {
                // The server errcode (or -1 when the body parses to null) replaces the result code, and the payload is cleared.
                result.setCode(response?.errcode ?: -1)
                result.setObject(null)
            }
        }
        return result
    }

    companion object {
        /**
         * With SYNCHRONIZED mode, concurrent first calls still create only one instance.
         */
        private val instanceLazy = lazy(
            LazyThreadSafetyMode.SYNCHRONIZED
        ) {
            AgentQueueManager()
        }

        @JvmStatic
        fun getInstance(): AgentQueueManager {
            return instanceLazy.value
        }
    }
}
