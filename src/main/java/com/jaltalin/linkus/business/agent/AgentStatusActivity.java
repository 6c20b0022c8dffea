/*
 * Runs the agent status screen. It reads an AgentResultVo from the launching intent and fills
 * three lists from it: status options, pause reasons and queues. Each tap on an option or a reason
 * runs the matching AgentQueueManager call in a BackgroundTask. After a successful call the task
 * reloads the agent result, and onPostExecute redraws all three lists from it. The fields
 * pauseReasonCode and selectedStatus carry the current selection between these callbacks and the
 * adapters. findView must create the adapters before refreshLists or the listeners use them.
 */
package com.jaltalin.linkus.business.agent;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewbinding.ViewBinding;

import agent.api.AgentQueueManager;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.business.agent.vo.AgentOptionVo;
import com.jaltalin.linkus.business.agent.vo.AgentResultVo;
import com.jaltalin.linkus.business.agent.vo.AgentVo;
import com.jaltalin.linkus.databinding.ActivityAgentStatusBinding;
import com.jaltalin.linkus.libs.base.ToolBarBindingActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener2;
import com.jaltalin.linkus.libs.widget.SpacesItemDecoration;
import com.jaltalin.linkus.vo.PauseReasonVo;

import log.Logger;

import java.util.List;
import java.util.Objects;

public class AgentStatusActivity extends ToolBarBindingActivity<ActivityAgentStatusBinding> {
    /**
     * Holds the reason code shared by the paused queues, or null once two paused queues disagree.
     * It is fed to pauseReasonAdapter to place its select mark.
     */
    private String pauseReasonCode;
    /**
     * Set to "pause" after a successful pause option tap and to null after any other successful
     * option. It is handed to optionAdapter so the pause row shows its mark.
     */
    private String selectedStatus;

    private AgentOptionAdapter optionAdapter;
    private PauseReasonAdapter pauseReasonAdapter;
    private QueueAdapter queueAdapter;

    public static void start(Context context, AgentResultVo agentResultVo) {
        Intent intent = new Intent(context, AgentStatusActivity.class);
        // Passed as a Serializable under the key "data"; findView reads it back with the same key.
        intent.putExtra("data", agentResultVo);
        context.startActivity(intent);
    }

    private SpacesItemDecoration createItemDecoration(){
        SpacesItemDecoration decoration = new SpacesItemDecoration(this, LinearLayoutManager.VERTICAL);
        decoration.setDivider(R.color.separator,
                1, 16, 0);
        return decoration;
    }

    @Override
    public ViewBinding createViewBinding() {
        return ActivityAgentStatusBinding.inflate(getLayoutInflater());
    }

    @Override
    public void findView() {
        setActionBarTitle(R.string.me_agent_status);

        // Relies on the extra that start puts in the intent; updatePauseReasonCode reads the agent
        // list from this value straight away.
        AgentResultVo a = (AgentResultVo) getIntent().getSerializableExtra("data");
        Logger.log("agentResultVo:" + a);

        // Runs before the pause reason adapter is built so that setSelectedCode below already gets
        // the derived code.
        updatePauseReasonCode(a);

        optionAdapter = new AgentOptionAdapter(null);
        getBinding().vrvAgentOption.setAdapter(optionAdapter);

        pauseReasonAdapter = new PauseReasonAdapter(null);
        pauseReasonAdapter.setSelectedCode(pauseReasonCode);
        getBinding().vrvPauseReason.setAdapter(pauseReasonAdapter);

        queueAdapter = new QueueAdapter(null);
        getBinding().vrvQueue.setAdapter(queueAdapter);

        // The adapters were created with null data; they are filled here from the intent's result.
        refreshLists(a);

        setupOptionListener();
        setupPauseReasonListener();

        getBinding().vrvAgentOption.addItemDecoration(createItemDecoration());
        getBinding().vrvPauseReason.addItemDecoration(createItemDecoration());
        getBinding().vrvQueue.addItemDecoration(createItemDecoration());

        // Done only closes the screen, because each option or reason tap applies its change at
        // once.
        setRightTv(R.string.setting_done, this::onDoneClick);
    }

    // Keeps the pause reason code only while all paused queues share the same one.
    private void updatePauseReasonCode(AgentResultVo a) {
        Logger.log("initAgent:" + a);

        // Example: paused queues with codes "A" and "A" leave "A"; codes "A" then "B" set null and
        // stop the loop. If no queue is paused, nothing is assigned and the field keeps its
        // earlier value.
        String code = null;
        for (AgentVo agentVo : a.getAgentList()) {
            if (!Objects.equals(agentVo.getQueue_status(), "pause")) {
                continue;
            }
            // An empty code does not fix the shared value, so a following paused queue's code is
            // taken as the first one.
            if (TextUtils.isEmpty(code)) {
                code = agentVo.getPause_reason_code();
                pauseReasonCode = code;
            } else {
                if (!Objects.equals(code, agentVo.getPause_reason_code())) {
                    pauseReasonCode = null;
                    break;
                }
            }
        }
    }

    private void onDoneClick(View view){
        finish();
    }

    private void refreshLists(AgentResultVo a) {
        optionAdapter.setList(a.getAgentOptionVoList());
        pauseReasonAdapter.setList(a.getPauseReasonVoList());
        queueAdapter.setList(a.getAgentList());
    }

    private void setupOptionListener(){
        optionAdapter.setOnItemClickListener(new NoDoubleClickListener2() {
            @Override
            protected void onNoDoubleClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // The listener is attached only to optionAdapter, so its data are AgentOptionVo
                // rows.
                List<AgentOptionVo> agentOptionVoList = (List<AgentOptionVo>) adapter.getData();
                AgentOptionVo optionVo = agentOptionVoList.get(position);

                new BackgroundTask<Void, Void, AgentResultVo>() {

                    @Override
                    protected AgentResultVo doInBackground(Void... voids) {
                        boolean result = false;
                        // A status value matching none of these cases leaves result false, and the
                        // task reports failure.
                        switch (optionVo.getStatusValue()) {
                            case "login":
                                result = AgentQueueManager.getInstance().loginAgent();
                                break;
                            case "unpause":
                                result = AgentQueueManager.getInstance().unpauseAgent();
                                break;
                            case "pause":
                                // Pauses without a reason code; the reason is chosen afterwards
                                // from the pause reason list that the success branch reveals.
                                result = AgentQueueManager.getInstance().pauseAgent(null);
                                break;
                            case "logout":
                                result = AgentQueueManager.getInstance().logoutAgent();
                                break;
                        }

                        // Reloads the full agent state only after the call succeeded. Otherwise a
                        // result built with -1 goes to onPostExecute, which branches on isSuccess.
                        if (result) {
                            AgentResultVo agentResultVo = AgentQueueManager.getInstance().loadAgentResult();
                            return agentResultVo;
                        }

                        return new AgentResultVo(-1);
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // The dialog opens on the main thread before the background work and is
                        // closed first in onPostExecute, whatever the outcome.
                        showProgressDialog(R.string.public_saving);
                    }

                    @Override
                    protected void onPostExecute(AgentResultVo agentResultVo) {
                        super.onPostExecute(agentResultVo);
                        closeProgressDialog();
                        if (agentResultVo.isSuccess()) {
                            // Recomputes the shared code from the fresh result before choosing
                            // which controls to show.
                            updatePauseReasonCode(agentResultVo);
                            pauseReasonAdapter.setSelectedCode(pauseReasonCode);

                            // A pause tap reveals the pause reason header and list. Any other
                            // status hides them and clears both the stored code and the adapter's
                            // selection.
                            if (Objects.equals(optionVo.getStatusValue(), "pause")){
                                getBinding().tvPauseReason.setVisibility(View.VISIBLE);
                                getBinding().cvPauseReason.setVisibility(View.VISIBLE);
                                selectedStatus = optionVo.getStatusValue();
                            } else {
                                selectedStatus = null;
                                getBinding().tvPauseReason.setVisibility(View.GONE);
                                getBinding().cvPauseReason.setVisibility(View.GONE);

                                pauseReasonCode = null;
                                pauseReasonAdapter.setSelectedCode(null);
                            }
                            // Passes "pause" or null, which decides whether the pause option row
                            // shows its mark.
                            optionAdapter.setPauseReason(selectedStatus);
                            // Setting the lists rebinds every row, so the new selection and pause
                            // flag become visible.
                            refreshLists(agentResultVo);
                            showToast(R.string.public_succeed);
                        } else {
                            showToast(R.string.public_failed);
                        }
                    }
                }.execute();
            }
        });
    }

    private void setupPauseReasonListener(){
        pauseReasonAdapter.setOnItemClickListener(new NoDoubleClickListener2() {
            @Override
            protected void onNoDoubleClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Attached only to pauseReasonAdapter, so the rows are PauseReasonVo items.
                List<PauseReasonVo> pauseReasonVoList = (List<PauseReasonVo>) adapter.getData();
                PauseReasonVo reasonVo = pauseReasonVoList.get(position);

                new BackgroundTask<Void, Void, AgentResultVo>() {

                    @Override
                    protected AgentResultVo doInBackground(Void... voids) {
                        // Pauses with the tapped reason's code, in contrast to the option list's
                        // pause with null.
                        boolean result = AgentQueueManager.getInstance().pauseAgent(reasonVo.getCode());

                        if (result) {
                            AgentResultVo agentResultVo = AgentQueueManager.getInstance().loadAgentResult();
                            return agentResultVo;
                        }

                        return new AgentResultVo(-1);
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        showProgressDialog(R.string.public_saving);
                    }

                    @Override
                    protected void onPostExecute(AgentResultVo agentResultVo) {
                        super.onPostExecute(agentResultVo);
                        closeProgressDialog();
                        if (agentResultVo.isSuccess()) {
                            // The selection comes from the tapped row, not from the reloaded
                            // result.
                            pauseReasonCode = reasonVo.getCode();
                            pauseReasonAdapter.setSelectedCode(pauseReasonCode);
                            refreshLists(agentResultVo);
                            showToast(R.string.public_succeed);
                        } else {
                            showToast(R.string.public_failed);
                        }
                    }
                }.execute();
            }
        });
    }
}
