/*
 * Builds the app's cancelable popup menus for calls, records, messages, voicemail and photos, and
 * turns a dial choice into a call. Each public method configures a PopupMenuBuilder that closes on
 * back or an outside touch, adds items that depend on its flags or on singleton state, and shows
 * the menu only if it has items. Dial items go through small adapter methods to one of three
 * paths: a DOD pick (a background fetch of DOD numbers, then a picker popup), a prefix-route path
 * driven by RouteManager's route list, or a plain phone call through ScreenUtils. Calls are placed
 * through CallManager.
 */
package app.brand;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.business.InfoContainerActivity;
import com.jaltalin.linkus.business.dod.CallDodPopupView;
import com.jaltalin.linkus.business.dod.DodManager;
import com.jaltalin.linkus.business.dod.vo.DodListResponseVo;
import com.jaltalin.linkus.business.dod.vo.DodVo;
import com.jaltalin.linkus.business.dod.vo.RecentDodVo;
import com.jaltalin.linkus.business.setting.SettingPrefixDetailFragment;
import com.jaltalin.linkus.libs.base.BaseActivity;
import com.jaltalin.linkus.libs.base.BaseBindingActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.model.RouteModel;

import app.call.CallManager;
import app.call.LoginManager;
import app.call.RouteManager;

import popup.PopupMenuBuilder;

import java.util.List;
import java.util.Objects;

/**
 * Holds no fields. DOD-enabled and record-permission checks run when a menu is built, while route
 * lists and DOD lists are read only when an item is clicked, so they reflect the state at click
 * time.
 */
public class CallDialogs {
    /**
     * Items in order: delete (only with a non-null listener), DOD dial (only while DodManager
     * reports DOD enabled), prefix dial, then mobile dial. The DOD and prefix items use the Direct
     * adapters, which fix showPrefix to false.
     */
    public static void showCallOptions(Activity activity, String number, String name, PopupMenuBuilder.ItemClickListener deleteListener) {
        PopupMenuBuilder chain = new PopupMenuBuilder(activity)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);
        if (deleteListener != null) {
            chain.addItem(R.string.public_delete, PopupMenuBuilder.MenuColor.Black, deleteListener);
        }
        if (DodManager.getInstance().isDodEnabled()) {
            chain.addItem(R.string.call_dial_withdod, PopupMenuBuilder.MenuColor.Black, item -> dialDodDirect(activity, number, name, item));
        }
        chain.addItem(R.string.call_dial_withprefix, PopupMenuBuilder.MenuColor.Black, item -> dialPrefixDirect(activity, number, name, item));
        chain.addItem(R.string.call_dial_by_mobile, PopupMenuBuilder.MenuColor.Black, item -> dialMobileDirect(activity, number, item));
        if (chain.getItemCount() > 0) {
            chain.show();
        }
    }

    /**
     * Unlike showCallOptions, adds the DOD item without checking DodManager, and neither item
     * dials at once: DOD opens showDodPopup and prefix opens showPrefixMenu, which receives
     * showPrefix unchanged.
     */
    public static void showDialChoices(Activity activity, String number, boolean showPrefix) {
        PopupMenuBuilder chain = new PopupMenuBuilder(activity)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addItem(R.string.call_dial_withdod, PopupMenuBuilder.MenuColor.Black, item -> showDodPopupFromMenu(activity, number, item))
                .addItem(R.string.call_dial_withprefix, PopupMenuBuilder.MenuColor.Black, item -> showPrefixMenuFromMenu(activity, number, showPrefix, item));
        if (chain.getItemCount() > 0) {
            chain.show();
        }
    }

    public static void showDeleteMenu(Activity activity, PopupMenuBuilder.ItemClickListener deleteListener) {
        showSingleItemMenu(activity, R.string.public_delete, deleteListener);
    }

    /**
     * The first label follows isArchived (unarchive text when true, archive text when false), but
     * both labels fire the same archiveListener, so that listener must work out which way to
     * toggle.
     */
    public static void showArchiveMenu(Activity activity, boolean isArchived, PopupMenuBuilder.ItemClickListener archiveListener, PopupMenuBuilder.ItemClickListener deleteListener) {
        PopupMenuBuilder chain = new PopupMenuBuilder(activity)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);
        if (isArchived) {
            chain.addItem(R.string.message_type_unarchived, PopupMenuBuilder.MenuColor.Black, archiveListener);
        } else {
            chain.addItem(R.string.message_archive, PopupMenuBuilder.MenuColor.Black, archiveListener);
        }
        chain.addItem(R.string.public_delete, PopupMenuBuilder.MenuColor.Black, deleteListener);
        if (chain.getItemCount() > 0) {
            chain.show();
        }
    }

    /**
     * The callback item is the only one here that also takes a long-click listener.
     */
    public static void showCallbackMenu(Activity activity,
                                        PopupMenuBuilder.ItemClickListener callListener,
                                        PopupMenuBuilder.ItemLongClickListener callLongListener,
                                        PopupMenuBuilder.ItemClickListener actionListener) {
        PopupMenuBuilder chain = new PopupMenuBuilder(activity)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addItemWithLongClick(R.string.call_callback, PopupMenuBuilder.MenuColor.Black, callListener, callLongListener);
        // canClearRecord wins over canDeleteRecord, so at most one second item appears, and with
        // neither permission the menu holds only the callback item. actionListener receives the
        // click for whichever label is shown.
        if (LoginManager.getInstance().canClearRecord()) {
            chain.addItem(R.string.record_clear, PopupMenuBuilder.MenuColor.Black, actionListener);
        } else if (LoginManager.getInstance().canDeleteRecord()) {
            chain.addItem(R.string.public_delete, PopupMenuBuilder.MenuColor.Black, actionListener);
        }
        if (chain.getItemCount() > 0) {
            chain.show();
        }
    }

    public static void showVoicemailMenu(Activity activity,
                                         boolean isRead,
                                         PopupMenuBuilder.ItemClickListener callListener,
                                         PopupMenuBuilder.ItemLongClickListener callLongListener,
                                         PopupMenuBuilder.ItemClickListener readListener,
                                         PopupMenuBuilder.ItemClickListener deleteListener) {
        PopupMenuBuilder chain = new PopupMenuBuilder(activity)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addItemWithLongClick(R.string.call_callback, PopupMenuBuilder.MenuColor.Black, callListener, callLongListener);
        // One readListener serves both labels; the label only shows the state passed in isRead.
        if (isRead) {
            chain.addItem(R.string.voicemail_read, PopupMenuBuilder.MenuColor.Black, readListener);
        } else {
            chain.addItem(R.string.voicemail_unread, PopupMenuBuilder.MenuColor.Black, readListener);
        }
        chain.addItem(R.string.public_delete, PopupMenuBuilder.MenuColor.Black, deleteListener);
        if (chain.getItemCount() > 0) {
            chain.show();
        }
    }

    public static void showPhotoMenu(Activity activity, PopupMenuBuilder.ItemClickListener takePhotoListener, PopupMenuBuilder.ItemClickListener albumListener) {
        PopupMenuBuilder chain = new PopupMenuBuilder(activity)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addItem(R.string.im_take_photo, PopupMenuBuilder.MenuColor.Black, takePhotoListener)
                .addItem(R.string.im_albums, PopupMenuBuilder.MenuColor.Black, albumListener);
        if (chain.getItemCount() > 0) {
            chain.show();
        }
    }

    /**
     * Shared by showDeleteMenu for one-item menus; itemStringRes must be a string resource id.
     */
    public static void showSingleItemMenu(Activity activity, int itemStringRes, PopupMenuBuilder.ItemClickListener itemListener) {
        PopupMenuBuilder chain = new PopupMenuBuilder(activity)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addItem(itemStringRes, PopupMenuBuilder.MenuColor.Black, itemListener);
        if (chain.getItemCount() > 0) {
            chain.show();
        }
    }

    /**
     * The Selected adapters pass on the showPrefix value chosen in buildDialMenu, while the Direct
     * adapters further down always pass false.
     */
    private static void dialDodSelected(Activity activity, String number, String name, boolean showPrefix, int which) {
        dialWithDod(activity, number, name, showPrefix);
    }

    private static void dialPrefixSelected(Activity activity, String number, String name, boolean showPrefix, int which) {
        dialWithPrefix(activity, number, name, showPrefix);
    }

    /**
     * Mobile dialing goes straight to ScreenUtils.callPhone and does not pass through CallManager,
     * DOD or routes.
     */
    private static void dialMobileSelected(Activity activity, String number, int which) {
        ScreenUtils.callPhone(activity, number);
    }

    private static void dialDodDirect(Activity activity, String number, String name, int which) {
        dialWithDod(activity, number, name, false);
    }

    private static void dialPrefixDirect(Activity activity, String number, String name, int which) {
        dialWithPrefix(activity, number, name, false);
    }

    private static void dialMobileDirect(Activity activity, String number, int which) {
        ScreenUtils.callPhone(activity, number);
    }

    public static void showDialOptions(Activity activity, String number, String name) {
        buildDialMenu(activity, number, name, false);
    }

    /**
     * Same menu as showDialOptions, but showPrefix is true, so dialWithDod sends 1 to
     * callWithSpecialCall and the prefix paths pick the video call methods.
     */
    public static void showDialOptionsWithRoutes(Activity activity, String number, String name) {
        buildDialMenu(activity, number, name, true);
    }

    private static void buildDialMenu(Activity activity, String number, String name, boolean showPrefix) {
        PopupMenuBuilder chain = new PopupMenuBuilder(activity)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);
        // DOD availability is read when the menu is built; the DOD list itself is fetched only
        // after the item is clicked.
        if (DodManager.getInstance().isDodEnabled()) {
            chain.addItem(R.string.call_dial_withdod, PopupMenuBuilder.MenuColor.Black, item -> dialDodSelected(activity, number, name, showPrefix, item));
        }
        chain.addItem(R.string.call_dial_withprefix, PopupMenuBuilder.MenuColor.Black, item -> dialPrefixSelected(activity, number, name, showPrefix, item));
        chain.addItem(R.string.call_dial_by_mobile, PopupMenuBuilder.MenuColor.Black, item -> dialMobileSelected(activity, number, item));
        if (chain.getItemCount() > 0) {
            chain.show();
        }
    }

    /**
     * Fetches the DOD list for the number, shows a picker, and places the call with the chosen DOD
     * number attached as a JSON string.
     */
    private static void dialWithDod(Activity activity, String number, String name, boolean showPrefix) {
        // Only these two base classes provide the progress dialog used below. Any other Activity
        // returns here with no fetch, no dialog and no message.
        BaseActivity baseActivity = activity instanceof BaseActivity ? (BaseActivity) activity : null;
        BaseBindingActivity baseBindingActivity = activity instanceof BaseBindingActivity ? (BaseBindingActivity) activity : null;
        if (baseActivity == null && baseBindingActivity == null) {
            return;
        }
        new BackgroundTask<Void, Void, DodListResponseVo>() {
            @Override
            protected void onCancelled(DodListResponseVo result) {
                if (baseActivity != null) {
                    baseActivity.closeProgressDialog();
                }
                if (baseBindingActivity != null) {
                    baseBindingActivity.closeProgressDialog();
                }
            }

            @Override
            protected DodListResponseVo doInBackground(Void... params) {
                // Uses the same arguments as the fetch in showDodPopup.
                return DodManager.getInstance().getDodList(1, number);
            }

            @Override
            protected void onPostExecute(DodListResponseVo response) {
                if (baseActivity != null) {
                    baseActivity.closeProgressDialog();
                }
                if (baseBindingActivity != null) {
                    baseBindingActivity.closeProgressDialog();
                }
                // Only errcode 0 opens the picker. Any other code shows the loading-failed toast
                // and places no call.
                if (response.getErrcode() == 0) {
                    List<DodVo> dodList = response.getDod_list();
                    RecentDodVo recentData = response.getRecent_data();
                    // A response without recent data passes null as the recent DOD to
                    // CallDodPopupView.
                    String recentDod = recentData != null ? recentData.getDod_number() : null;
                    new popup.Popup.PopupBuilder(activity)
                            .s(Boolean.FALSE)
                            .m(true)
                            .q(true)
                            .i(new CallDodPopupView(activity, dodList, response.getOffset() != -1, recentDod, number, dod -> {
                                // Call parameters for the selected outbound DOD number
                                DodVo dodVo = (DodVo) dod;
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("dod", 1);
                                jsonObject.put("dod_number", dodVo.getDod_number());
                                // trunk_id and dod_name are added only for a nonzero
                                // trunk_inline_id. Example: a DodVo with trunk_inline_id 0 gives
                                // just the dod and dod_number keys, and one with trunk_inline_id 3
                                // adds trunk_id and dod_name too.
                                if (dodVo.getTrunk_inline_id() != 0) {
                                    jsonObject.put("trunk_id", dodVo.getTrunk_id());
                                    jsonObject.put("dod_name", dodVo.getDod_name());
                                }
                                // showPrefix is sent as 1 when true and 0 when false.
                                CallManager.getInstance().callWithSpecialCall(activity,
                                        number,
                                        name,
                                        jsonObject.toJSONString(),
                                        showPrefix ? 1 : 0);
                            })).H();
                } else {
                    ToastUtils.showToast(R.string.public_loading_failed);
                }
            }

            @Override
            protected void onPreExecute() {
                // The dialog opens before doInBackground starts, so every path that ends the task
                // has to close it.
                super.onPreExecute();
                if (baseActivity != null) {
                    baseActivity.showProgressDialog();
                }
                if (baseBindingActivity != null) {
                    baseBindingActivity.showProgressDialog();
                }
            }
        }.executeParallel();
    }

    /**
     * Picks between dialing at once and showing the route menu, based on how many routes
     * RouteManager builds for this activity.
     */
    private static void dialWithPrefix(Activity activity, String number, String name, boolean showPrefix) {
        List<RouteModel> routes = RouteManager.getInstance().buildRouteList(activity);
        // Exactly one route (non-empty and fewer than 2) dials at once with no menu, and that
        // route's prefix is not passed. Zero routes, or two or more, go to showPrefixRoutes, whose
        // item-count check shows nothing for an empty list.
        if (CollectionUtils.isNotEmpty(routes) && routes.size() < 2) {
            // A true showPrefix places the call through callVideo; otherwise callNumber is used.
            if (showPrefix) {
                CallManager.getInstance().callVideo(activity, number, name);
            } else {
                CallManager.getInstance().callNumber(activity, number, name);
            }
        } else {
            showPrefixRoutes(activity, routes, number, name, showPrefix);
        }
    }

    private static void showDodPopupFromMenu(Activity activity, String number, int which) {
        showDodPopup(activity, number);
    }

    private static void showPrefixMenuFromMenu(Activity activity, String number, boolean showPrefix, int which) {
        showPrefixMenu(activity, number, showPrefix);
    }

    /**
     * Lists every route as a tappable item; with no routes it dials at once instead of showing a
     * menu.
     */
    public static void showPrefixMenu(Activity activity, String number, boolean showPrefix) {
        PopupMenuBuilder chain = new PopupMenuBuilder(activity)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setTitle(R.string.call_prefix);
        List<RouteModel> routes = RouteManager.getInstance().buildRouteList(activity);
        if (CollectionUtils.isNotEmpty(routes)) {
            int size = routes.size();
            for (int i = 0; i < size; i++) {
                RouteModel route = routes.get(i);
                String name = route.getName();
                // Only middle entries get ": " between name and prefix. Example: routes A/p1,
                // B/p2, C/p3 give labels "Ap1", "B: p2" and "Cp3".
                if (i != 0 && i != size - 1) {
                    name = name + ": ";
                }
                // Only the first route gets the ic_complete icon; 0 means no icon for the rest.
                int icon = i == 0 ? R.drawable.ic_complete : 0;
                chain.addIconItem(name + route.getPrefix(), PopupMenuBuilder.MenuColor.Blue, icon, item -> dialPrefixRoute(route, number, activity, showPrefix, item));
            }
            if (chain.getItemCount() > 0) {
                chain.show();
            }
        } else {
            // With no routes, the call goes out with an empty prefix and route name, as a
            // multiparty call when CallManager is in multiparty mode.
            if (CallManager.getInstance().isMultiParty()) {
                CallManager.getInstance().makeMultipartyCall(number,
                        "",
                        "",
                        activity);
            } else {
                CallManager.getInstance().startCall(activity,
                        number,
                        "",
                        "",
                        showPrefix);
            }
        }
    }

    /**
     * Behavior depends on route.getCustom(): "2" opens the prefix detail screen, "1" joins the
     * prefix onto the number, and any other value passes the prefix separately.
     */
    private static void dialPrefixRoute(RouteModel route, String number, Activity activity, boolean showPrefix, int index) {
        if (!route.getCustom().equals("2")) {
            String prefix = route.getPrefix();
            String routeName = route.getName();
            String numberCopy = number;
            // Example: prefix "9" and number "100" with custom "1" give numberCopy "9100" and an
            // empty prefix. With custom "0" the number stays "100" and "9" is passed as the
            // prefix.
            if (route.getCustom().equals("1")) {
                numberCopy = prefix + number;
                prefix = "";
            }
            if (CallManager.getInstance().isMultiParty()) {
                CallManager.getInstance().makeMultipartyCall(numberCopy,
                        routeName,
                        prefix,
                        activity);
            } else {
                CallManager.getInstance().startCall(activity,
                        numberCopy,
                        prefix,
                        routeName,
                        showPrefix);
            }
        } else if (activity instanceof BaseActivity) {
            Bundle bundle = new Bundle();
            bundle.putString("number", number);
            // Multiparty mode passes from 6 and no type. Otherwise from is 2 and type carries
            // showPrefix.
            if (CallManager.getInstance().isMultiParty()) {
                bundle.putInt("from", 6);
            } else {
                bundle.putInt("from", 2);
                bundle.putBoolean("type", showPrefix);
            }
            SettingPrefixDetailFragment prefixDetailFragment = new SettingPrefixDetailFragment();
            prefixDetailFragment.setArguments(bundle);
            prefixDetailFragment.setContainerId(R.id.call_container);
            ((BaseActivity) activity).switchContent(prefixDetailFragment);
        }
    }

    /**
     * Uses the same label and icon rules as showPrefixMenu, but clicks go to dialRouteItem and
     * keep the contact name.
     */
    private static void showPrefixRoutes(Activity activity, List<RouteModel> routes, String number, String name, boolean showPrefix) {
        PopupMenuBuilder chain = new PopupMenuBuilder(activity)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setTitle(R.string.call_prefix);
        int size = routes.size();
        for (int i = 0; i < size; i++) {
            RouteModel route = routes.get(i);
            String routeName = route.getName();
            if (i != 0 && i != size - 1) {
                routeName = routeName + ": ";
            }
            int icon = i == 0 ? R.drawable.ic_complete : 0;
            chain.addIconItem(routeName + route.getPrefix(), PopupMenuBuilder.MenuColor.Blue, icon, item -> dialRouteItem(route, showPrefix, activity, number, name, item));
        }
        if (chain.getItemCount() > 0) {
            chain.show();
        }
    }

    private static void dialRouteItem(RouteModel route, boolean showPrefix, Activity activity, String number, String name, int index) {
        String routeCustom = route.getCustom();
        // A route with custom "0" or "1" dials here. Any other value, such as "2", opens
        // InfoContainerActivity instead.
        switch (routeCustom) {
            case "0":
                // For custom "0" the prefix always travels separately from the number. showPrefix
                // chooses callVideoWithRoute or callAudio.
                if (showPrefix) {
                    CallManager.getInstance().callVideoWithRoute(activity, number, route.getPrefix(), name);
                } else {
                    CallManager.getInstance().callAudio(activity, number, route.getPrefix(), name);
                }
                break;
            case "1":
                if (showPrefix) {
                    CallManager.getInstance().callVideo(activity, route.getPrefix() + number, name);
                } else {
                    // The route whose name equals the localized call_prefix_without string keeps
                    // its prefix separate through callAudio. Other custom "1" routes dial prefix +
                    // number as one string.
                    if (Objects.equals(activity.getString(R.string.call_prefix_without), route.getName())) {
                        CallManager.getInstance().callAudio(activity, number, route.getPrefix(), name);
                    } else {
                        CallManager.getInstance().callNumber(activity, route.getPrefix() + number, name);
                    }
                }
                break;
            default:
                // The activity receives type 13 as an extra, with number, name and from 1 packed
                // into a Bundle under "data".
                Intent intent = new Intent(activity, InfoContainerActivity.class);
                intent.putExtra("type", 13);
                Bundle bundle = new Bundle();
                bundle.putString("number", number);
                bundle.putString("name", name);
                bundle.putInt("from", 1);
                intent.putExtra("data", bundle);
                activity.startActivity(intent);
                break;
        }
    }

    /**
     * Same fetch and picker as dialWithDod, with three differences: only a BaseActivity is
     * accepted, no contact name is used, and the pick dials through makeMultiPartyCall or
     * dialNumber with empty route strings.
     */
    private static void showDodPopup(Activity activity, String number) {
        BaseActivity baseActivity = null;
        if (activity instanceof BaseActivity) {
            baseActivity = (BaseActivity) activity;
        }
        if (baseActivity == null) {
            return;
        }
        // baseActivity is reassigned above, so it is not effectively final; the anonymous task
        // needs this final copy to capture it.
        BaseActivity finalBaseActivity = baseActivity;
        new BackgroundTask<Void, Void, DodListResponseVo>() {
            @Override
            protected void onCancelled(DodListResponseVo result) {
                finalBaseActivity.closeProgressDialog();
            }

            @Override
            protected DodListResponseVo doInBackground(Void... params) {
                return DodManager.getInstance().getDodList(1, number);
            }

            @Override
            protected void onPostExecute(DodListResponseVo response) {
                finalBaseActivity.closeProgressDialog();
                if (response.getErrcode() == 0) {
                    List<DodVo> dodList = response.getDod_list();
                    RecentDodVo recentData = response.getRecent_data();
                    String recentDod = recentData != null ? recentData.getDod_number() : null;
                    new popup.Popup.PopupBuilder(activity)
                            .s(Boolean.FALSE)
                            .m(true)
                            .q(true)
                            .i(new CallDodPopupView(activity, dodList, response.getOffset() != -1, recentDod, number, dod -> {
                                // Call parameters for the selected outbound DOD number
                                DodVo dodVo = (DodVo) dod;
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("dod", 1);
                                jsonObject.put("dod_number", dodVo.getDod_number());
                                if (dodVo.getTrunk_inline_id() != 0) {
                                    jsonObject.put("trunk_id", dodVo.getTrunk_id());
                                    jsonObject.put("dod_name", dodVo.getDod_name());
                                }

                                // In multiparty mode the DOD JSON goes to makeMultiPartyCall;
                                // otherwise dialNumber is called with true and the same JSON.
                                if (CallManager.getInstance().isMultiParty()) {
                                    CallManager.getInstance().makeMultiPartyCall(number,
                                            "",
                                            "",
                                            activity,
                                            jsonObject.toJSONString());
                                } else {
                                    CallManager.getInstance().dialNumber(activity,
                                            number,
                                            "",
                                            "",
                                            true,
                                            jsonObject.toJSONString());
                                }
                            })).H();
                } else {
                    ToastUtils.showToast(R.string.public_loading_failed);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                finalBaseActivity.showProgressDialog();
            }
        }.executeParallel();
    }
}
