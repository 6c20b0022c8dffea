package com.jaltalin.linkus.message.transfer;

import android.app.Activity;
import android.content.Intent;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.base.ToolBarActivity;

/**
 * Screen for handing a conversation over to another extension or to a queue. It hosts
 * MessageTransferMainFragment; after a transfer it closes with RESULT_OK (request 100010 of
 * MessageInfoActivity).
 */
public class MessageTransferActivity extends ToolBarActivity {
    static final int REQUEST_CODE = 100010;

    public MessageTransferActivity() {
        super(R.layout.activity_message_transfer);
    }

    public static void start(Activity activity, int cnvId) {
        Intent intent = new Intent(activity, MessageTransferActivity.class);
        intent.putExtra("cnv_id", cnvId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void findView() {
        int cnvId = getIntent().getIntExtra("cnv_id", -1);
        if (cnvId == -1) {
            finish();
            return;
        }
        MessageTransferMainFragment fragment = MessageTransferMainFragment.newInstance(cnvId);
        fragment.setContainerId(R.id.fl_transfer_content);
        switchContent(fragment);
    }

    /** The conversation was transferred: the caller is told and the screen closes. */
    void onTransferred() {
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
