/*
 * Shows a detail screen for an external phone number, with an avatar labelled by its last digits
 * and actions to call it, open dial options, message it or add it to contacts. start puts the
 * number under the "external_number" extra, and findView reads it back and captures that same
 * string in every click listener. Adding to contacts goes through a dialog whose two options each
 * dismiss it before opening either the existing-contact screen or contact creation.
 */
package com.jaltalin.linkus.message;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.viewbinding.ViewBinding;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.jaltalin.linkus.business.main.directory.contacts.AddToContactsActivity;
import com.jaltalin.linkus.business.main.directory.contacts.modify.CreateContactActivity;
import com.jaltalin.linkus.databinding.ActivityExternalDetailBinding;
import com.jaltalin.linkus.libs.base.ToolBarBindingActivity;
import com.jaltalin.linkus.model.ExternalModel;
import com.jaltalin.linkus.model.PhotoModel;

import app.call.CallManager;

import app.brand.CallDialogs;

import app.manager.ErrorReporter;

public class ExternalDetailActivity extends ToolBarBindingActivity<ActivityExternalDetailBinding> {

    private void callNumber(String number, View view) {
        CallManager.getInstance().callNumber(activity, number, number);
    }

    private boolean dialNumber(String number, View view) {
        CallDialogs.showDialOptions(activity, number, number);
        return true;
    }

    private void openMessage(String number, View view) {
        MessageCreateActivity.startWithNumber(this, number);
    }

    private void addToContacts(String number, View view) {
        showAddContactDialog(number);
    }

    private void addToExistingContact(AlertDialog dialog,
            String number,
            View view) {
        // Dismissing first keeps the dialog from staying on screen behind the started activity and
        // still showing when the user returns.
        dialog.dismiss();
        AddToContactsActivity.start(this, number);
    }

    private void createNewContact(AlertDialog dialog,
            String number,
            View view) {
        dialog.dismiss();
        // Contact creation receives the number wrapped in an ExternalModel rather than as a bare
        // string.
        ExternalModel externalModel = new ExternalModel(number);
        CreateContactActivity.startFromExternal(activity, externalModel);
    }

    private void showAddContactDialog(String number) {
        // The root is given as parent only so layout params resolve; attachToRoot false leaves the
        // view free to be handed to the dialog.
        View view = getLayoutInflater().inflate(R.layout.layout_add_contact, getBinding().clRoot, false);
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(view);
        dialog.show();
        View addToTv = view.findViewById(R.id.add_to_tv);
        // Both lambdas capture the dialog, so either option can close it before navigating.
        addToTv.setOnClickListener(v -> addToExistingContact(dialog, number, v));
        View addNewTv = view.findViewById(R.id.add_new_tv);
        addNewTv.setOnClickListener(v -> createNewContact(dialog, number, v));
    }

    @Override
    public void findView() {
        final String number = getIntent().getStringExtra("external_number");
        getBinding().tvNumber.setText(number);

        // The avatar shows the last three digits of the number
        int length = number.length();
        String name;
        if (length > 3) {
            // Example: "5551234" has length 7, so substring(4, 7) gives "234"; a number of three
            // or fewer characters such as "101" is used whole.
            name = number.substring(length - 3, length);
        } else {
            name = number;
        }
        // The avatar view takes the photo model serialized as a JSON string rather than the object
        // itself.
        PhotoModel photoModel = new PhotoModel(ErrorReporter.resourceUrl("uploadphoto2.jpg"), name, true);

        getBinding().ivAvatar.loadAvatar(JSON.toJSONString(photoModel));

        getBinding().tvExternalNumber.setText(number);

        getBinding().ivCall.setOnClickListener(v -> callNumber(number, v));
        // Returns true, so the long press is reported as consumed.
        getBinding().ivCall.setOnLongClickListener(v -> dialNumber(number, v));
        getBinding().ivMessage.setOnClickListener(v -> openMessage(number, v));
        getBinding().tvAdd2contacts.setOnClickListener(v -> addToContacts(number, v));
    }

    @Override
    public ViewBinding createViewBinding() {
        return ActivityExternalDetailBinding.inflate(getLayoutInflater());
    }

    /**
     * The extra key here must match the one findView reads, or findView gets a null number.
     */
    public static void start(Context context, String number) {
        Intent intent = new Intent(context, ExternalDetailActivity.class);
        intent.putExtra("external_number", number);
        context.startActivity(intent);
    }
}
