/*
 * Trampoline activity that unpacks an Agent from its launch intent and launches the wrapped intent
 * for a result. It then forwards that result as an AgentEvent on the default EventBus and closes
 * itself, so the result reaches whichever code subscribes to AgentEvent.
 */
package com.jaltalin.linkus.utils.agent;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

import com.jaltalin.linkus.libs.utils.IntentUtils;

import event.AgentEvent;

/**
 * 这个是中间代理Activity
 */
public class AgentActivity extends Activity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //抛给原页面处理回调
        EventBus.getDefault().post(new AgentEvent(requestCode, resultCode, data));
        //转换完直接退出即可
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //取出投传过来的intent
        if(getIntent() == null) {
            // With no launch intent there is nothing to start, so the activity closes at once and
            // no AgentEvent is ever posted.
            finish();
            return;
        }
        Agent agent = IntentUtils.getExtra(getIntent(), "extra_agent", Agent.class);
        if(agent == null || agent.getIntent() == null) {
            finish();
            return;
        }
        Intent intent = agent.getIntent();
        // For an explicit agent the component is rebuilt from this activity's context and the
        // class name already in the wrapped intent, so it resolves within this app's package.
        if(agent.isExplicit()) {
            //将要启动的类详细信息设置到Intent中以显式启动其Activity
            intent.setComponent(new ComponentName(this, intent.getComponent().getClassName()));
        }
        //启动其Activity
        startActivityForResult(intent, agent.getRequestCode());
    }

}
