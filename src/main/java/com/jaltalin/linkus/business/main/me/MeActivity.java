/*
 * Screen that shows the "me" page by hosting a MeFragment inside its content container, titled
 * with the public_me string.
 */
package com.jaltalin.linkus.business.main.me;

import android.content.Context;
import android.content.Intent;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.business.main.update.UpdateChecker;
import com.jaltalin.linkus.libs.base.ToolBarActivity;

public class MeActivity extends ToolBarActivity {

    public MeActivity() {
        super(R.layout.activity_me, R.string.public_me);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context,  MeActivity.class));
    }

    @Override
    public void findView() {
        MeFragment fragment = new MeFragment();
        fragment.setContainerId(R.id.ll_content);
        switchContent(fragment);

        // Opening this screen marks any pending update as seen.
        UpdateChecker.markUpdateSeen(activity);
    }
}
