/*
 * Shows a form for adding or editing a custom dial-prefix route, made of a name and a prefix, and
 * saves it through RouteManager. findView reads the arguments bundle. It fills the fields when an
 * existing route is passed in, or otherwise creates an empty RouteModel, and then installs the
 * toolbar actions. On save, a new route is added. If a number was also passed in, the saved prefix
 * is joined to it and the call or event chosen by "from" is started; an existing route is only
 * updated. goBack uses the same "from" value to decide whether to pop a back stack or finish the
 * host activity.
 */
package com.jaltalin.linkus.business.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.business.InfoContainerActivity;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.utils.ColorTextUtils;
import com.jaltalin.linkus.libs.utils.InputFilterFactory;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.KeyboardUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.RouteModel;

import app.call.CallManager;
import app.call.RouteManager;

import java.util.Objects;

import event.AgentEvent;

public class SettingPrefixDetailFragment extends BaseFragment {
    private EditText nameEdit, prefixEdit;
    private RouteModel route;
    /**
     * number is the number to dial once a new route is saved; name is the contact name passed with
     * it, not the route name read from the edit field in onSaveClick.
     */
    private String number = null, name = null;
    /**
     * Selects both the follow-up action after a route is added and how goBack leaves the screen;
     * defaults to 1 when the argument is absent.
     */
    private int from;
    /**
     * Passed straight to startCall when from is 2; defaults to true.
     */
    private boolean typeFlag;
    private AlphaListItem data;

    public SettingPrefixDetailFragment() {
        super(R.layout.activity_prefix_detail);
    }

    /**
     * Runs at the end of findView, after nameEdit has been looked up, so the 63-character name
     * limit and the toolbar buttons are attached to real views.
     */
    public void initActions() {
        ColorTextUtils.setInputLimit(nameEdit, 63, null, true);
        setBack(R.drawable.icon_toolbar_back, this::onBackClick);
        setNormalRightTv(R.string.public_save, this::onSaveClick);
    }

    @Override
    public void findView(View view) {
        // start() puts type 13 on the host intent, so a fragment opened that way hides the action
        // bar.
        if (activity.getIntent().getIntExtra("type", -1) == 13) {
            setActionBarShow(false);
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            // route stays null unless a "prefix" parcel is supplied, and that null is what selects
            // add mode below.
            route = bundle.containsKey("prefix") ? IntentUtils.getParcelable(bundle, "prefix", RouteModel.class) : null;
            number = bundle.getString("number");
            name = bundle.getString("name");
            from = bundle.getInt("from", 1);
            typeFlag = bundle.getBoolean("type", true);
            if (bundle.containsKey("data")) {
                data = IntentUtils.getParcelable(bundle, "data", AlphaListItem.class);
            }
        }
        nameEdit = view.findViewById(R.id.name_et);
        prefixEdit = view.findViewById(R.id.prefix_et);
        // Prefix input is capped at 7 characters and also passes through the factory's filter.
        ColorTextUtils.setInputLimit(prefixEdit, 7, InputFilterFactory.createFilter(), true);
        if (route != null) {
            setActionBarTitle(R.string.setting_prefix_edit);
            nameEdit.setText(route.getName());
            prefixEdit.setText(route.getPrefix());
        } else {
            setActionBarTitle(R.string.setting_prefix_add);
            // New entries get a fresh model; onSaveClick adds instead of updating any route whose
            // id is null or negative.
            route = new RouteModel();
        }
        initActions();
    }

    private void onBackClick(View v) {
        KeyboardUtils.hideKeyboard(activity);
        goBack();
    }

    /**
     * from 3 pops the parent fragment manager, 2 and 6 pop the activity's manager, and any other
     * value, including the default 1, finishes the activity.
     */
    private void goBack() {
        if (from == 3) {
            getParentFragmentManager().popBackStack();
        } else if (from == 2 || from == 6) {
            activity.getSupportFragmentManager().popBackStack();
        } else {
            activity.finish();
        }
    }

    private void onSaveClick(View v) {
        String name = nameEdit.getText().toString().trim();
        String prefix = prefixEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast(R.string.setting_tip_name_empty);
            return;
        }
        if (TextUtils.isEmpty(prefix)) {
            showToast(R.string.setting_tip_number_empty);
            return;
        }
        // Duplicate checks run only when the value differs from the route's current one, so
        // re-saving an edited route under its own name or prefix is not rejected; countRoutes is
        // asked by name here (false) and by prefix below (true).
        if (!Objects.equals(route.getName(), name) && RouteManager.getInstance().countRoutes(false, name) > 0) {
            showToast(R.string.setting_tip_name_exist);
            return;
        }
        if (!Objects.equals(route.getPrefix(), prefix) && RouteManager.getInstance().countRoutes(true, prefix) > 0) {
            showToast(R.string.setting_tip_number_exist);
            return;
        }

        KeyboardUtils.hideKeyboard(activity);

        // The model is written only after every check has passed, so a rejected save leaves the
        // route untouched.
        route.setName(name);
        route.setPrefix(prefix);
        if (route.getId() == null || route.getId() < 0) {
            RouteManager.getInstance().addCustomRoute(getActivity(), route);

            // Follow-up actions run only for a newly added route with a non-empty number; editing
            // an existing route never dials.
            if (!TextUtils.isEmpty(number)) {
                switch (from) {
                    case 1:
                        // Example: prefix "9" and number "5551234" dial "95551234", with the
                        // contact name passed in the arguments.
                        CallManager.getInstance().callNumber(getActivity(), prefix + number, this.name);
                        break;
                    case 2:
                        CallManager.getInstance().startCall(getActivity(), prefix + number, "", "", typeFlag);
                        break;
                    case 3:
                        // Unlike the other cases, only the prefix itself is sent, along with the
                        // optional list item, inside an AgentEvent posted on the default EventBus.
                        Intent intent = new Intent();
                        intent.putExtra("number", prefix);
                        if (data != null) {
                            intent.putExtra("data", data);
                        }
                        EventBus.getDefault().post(new AgentEvent(3, -1, intent));
                        break;
                    case 6:
                        CallManager.getInstance().makeMultipartyCall(prefix + number, "", "", getActivity());
                        break;
                    default:
                        break;
                }
            }

        } else {
            RouteManager.getInstance().updateRoute(getActivity(), route);
        }

        goBack();
    }

    /**
     * Wraps the arguments bundle under "data" in an intent for InfoContainerActivity, with type 13
     * so that findView hides the action bar.
     */
    public static void start(Context c, Bundle bundle) {
        Intent intent = new Intent(c, InfoContainerActivity.class);
        intent.putExtra("type", 13);
        intent.putExtra("data", bundle);

        c.startActivity(intent);
    }
}
