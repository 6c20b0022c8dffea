package com.jaltalin.linkus.business.main.directory.contacts;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.jaltalin.linkus.libs.base.ToolBarActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * A page that adds a number (and an email) to a contact the user picks: it reads them and the
 * request code from its intent. Started for a result, it hands the edit page's result back and
 * closes. It leaves the event bus when destroyed.
 */
public abstract class NumberToContactActivity extends ToolBarActivity {
    /** Posted when a contact was saved. */
    static final String ACTION_SAVED = "保存Contacts成功";

    protected String number;
    protected String email;
    protected int requestCode = -1;

    /** A screen made of a list under the toolbar. */
    protected NumberToContactActivity() {
    }

    protected NumberToContactActivity(int layoutId, int titleRes) {
        super(layoutId, titleRes);
    }

    /** Opens page for a result, to add number (and email) to the contact picked. */
    static void startForResult(Activity activity, Class<? extends NumberToContactActivity> page,
                               String number, String email, int requestCode) {
        Intent intent = new Intent(activity, page);
        intent.putExtra("number", number);
        intent.putExtra("email", email);
        intent.putExtra("request_code", requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Reads the number, email and request code the page was started with. */
    protected void readIntent() {
        Intent intent = getIntent();
        number = intent.getStringExtra("number");
        email = intent.getStringExtra("email");
        requestCode = intent.getIntExtra("request_code", -1);
    }

    @Override
    protected void onActivityResult(int code, int resultCode, @Nullable Intent data) {
        super.onActivityResult(code, resultCode, data);
        if (code == requestCode && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
