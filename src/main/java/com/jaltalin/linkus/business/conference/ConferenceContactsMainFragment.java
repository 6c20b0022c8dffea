/*
 * Lets the user pick extra members for a conference, either for a new one or for adding people to
 * an existing call, and shows the picks as avatars above a confirm button. The fragment hosts a
 * child back stack in fl_container (contact list, search, organization detail, prefix detail).
 * Child screens and this fragment share selection state through the SelectionManager singleton and
 * exchange MultiSelectChangeEvent and AgentEvent over EventBus. Each pick goes through addContact,
 * optionally after a number or route-prefix dialog. submitResult or cancelSelection reports the
 * outcome as an AgentEvent before the screen closes.
 */
package com.jaltalin.linkus.business.conference;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.InfoContainerActivity;
import com.jaltalin.linkus.business.call.CallContainerActivity;
import com.jaltalin.linkus.business.conference.organization.CExtSearchFragment;
import com.jaltalin.linkus.business.conference.organization.COrganizationDetailFragment;
import com.jaltalin.linkus.business.main.conference.CContactSearchFragment;
import com.jaltalin.linkus.business.setting.SettingPrefixDetailFragment;
import com.jaltalin.linkus.jni.AppSdk3;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.StatusBarHelper;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.libs.widget.HorizontalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ConferenceMemberModel;
import com.jaltalin.linkus.model.ConferenceModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.RouteModel;
import com.jaltalin.linkus.model.SelectedModel;

import app.call.ConferenceManager;
import app.call.RouteManager;

import popup.PopupMenuBuilder;

import java.util.ArrayList;
import java.util.List;

import event.AgentEvent;
import event.MultiSelectChangeEvent;

import log.Logger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.backpress.BackPressHandler;

import selection.SelectionManager;

/**
 * Implements BackPressHandler so the host can hand back presses to this fragment, which walks its
 * own child back stack before closing.
 */
public class ConferenceContactsMainFragment extends BaseFragment implements BackPressHandler {
  private FragmentManager childFragmentManager = null;
  private CBottomAvatarAdapter avatarAdapter;
  private HorizontalRecyclerView selectRecycler;
  private Button okButton;
  private LinearLayout searchLayout;
  private LinearLayout selectLayout;
  /**
   * The "type" extra of the host activity's intent, or -1. The value 12 marks the activity started
   * by launchInfoContainer, so finish() and onBackPressed close the whole activity instead of
   * popping a fragment.
   */
  private int containerType;
  private ConferenceModel conference = null;
  /**
   * The "from" argument: 0 via launchInfoContainer or when absent, 1 via showInFragment. It
   * decides what submitResult reports.
   */
  private int source;
  /**
   * Free slots left, not the total: 9 minus the existing member count, computed in initContacts.
   */
  private int maxMembers;
  /**
   * Route prefix and the number that AppSdk3 derived from it. Set just before addContact and
   * cleared by resetPrefixState after every add attempt, so a prefix never carries over to the
   * next contact.
   */
  private String prefix = "";
  /**
   * Number last chosen in the extension/mobile dialog. It is also written into the item before the
   * route dialog opens.
   */
  private String selectedNumber;
  private String newNumber = "";

  public ConferenceContactsMainFragment() {
    super(R.layout.fragment_conference_main);
  }

  /**
   * The conference and "from" = 0 travel inside a nested "data" bundle. The type 12 extra is what
   * findView later reads back as containerType.
   */
  public static void launchInfoContainer(Activity activity, ConferenceModel conference) {
    Intent intent = new Intent(activity, InfoContainerActivity.class);
    intent.putExtra("type", 12);
    Bundle extras = new Bundle();
    extras.putSerializable("conference", conference);
    extras.putInt("from", 0);
    intent.putExtra("data", extras);
    activity.startActivity(intent);
  }

  /**
   * Stores the member list in ConferenceManager, then hides the current screen and adds this
   * fragment over it in call_container on the activity back stack. finish() pops that entry, which
   * shows the hidden screen again.
   */
  public static void showInFragment(
      Activity activity, ConferenceModel conference, Fragment surface) {
    ConferenceManager.getInstance().setMembers(conference.getMemberList());
    Fragment fragment = new ConferenceContactsMainFragment();
    Bundle bundle = new Bundle();
    bundle.putSerializable("conference", conference);
    bundle.putInt("from", 1);
    fragment.setArguments(bundle);
    FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.hide(surface);
    transaction.add(R.id.call_container, fragment);
    transaction.addToBackStack(null);
    transaction.commit();
  }

  private void submitResult() {
    // The deep copy is taken before any member is added, so it keeps the pre-edit member list that
    // the diff below compares against.
    ConferenceModel oldConference = (ConferenceModel) CollectionUtils.deepCopy(conference);
    List<SelectedModel> selectedItems = SelectionManager.getInstance().getSelectedItems();
    if (CollectionUtils.isNotEmpty(selectedItems)) {
      for (SelectedModel item : selectedItems) {
        // Selected items with item type 0 become member type 2; all others become type 3.
        int type = item.getItemType() == 0 ? 2 : 3;
        conference.addMember(type, item);
      }
    }

    Intent intent = new Intent();
    if (source == 0) {
      intent.putExtra("conference", conference);
      EventBus.getDefault().post(new AgentEvent(0, -1, intent));
    } else {
      // When editing an existing conference only the newly added numbers are reported
      ArrayList<String> contacts = new ArrayList<>();
      ArrayList<String> originalContacts = new ArrayList<>();
      for (ConferenceMemberModel model : conference.getMemberList()) {
        contacts.add(model.getNumber());
      }
      for (ConferenceMemberModel model : oldConference.getMemberList()) {
        originalContacts.add(model.getNumber());
      }
      // Example: old numbers [100, 101] and new numbers [100, 101, 102] leave [102]. If no number
      // is new, an AgentEvent with code 0 and no intent is posted instead, the same event
      // cancelSelection sends.
      contacts.removeAll(originalContacts);
      if (contacts.size() > 0) {
        intent.putStringArrayListExtra("number", contacts);
        EventBus.getDefault().post(new AgentEvent(0, -1, intent));
      } else {
        EventBus.getDefault().post(new AgentEvent(0, 0, null));
      }
    }
    finish();
  }

  private void initContacts() {
    Bundle bundle = getArguments();
    if (bundle != null) {
      conference = IntentUtils.getSerializableArg(bundle, "conference", ConferenceModel.class);
    }
    // A missing or null "conference" argument closes the screen. Because of this return, bundle is
    // non-null when it is reused for the child below.
    if (conference == null) {
      finish();
      return;
    }
    // A conference holds at most 9 members, including the existing ones
    maxMembers = 9 - conference.getMemberList().size();
    if (!CollectionUtils.isNotEmpty(conference.getMemberList())) {
      finish();
      return;
    }
    SelectionManager.getInstance().setConference(conference);

    // The contact list is the first child entry and is itself on the back stack. onBackPressed
    // therefore treats a count of 1 as "only the list is showing". The same arguments plus the
    // slot count are passed to it.
    FragmentTransaction transaction = childFragmentManager.beginTransaction();
    Fragment fragment = new ConferenceContactsFragment();
    bundle.putInt("number", maxMembers);
    fragment.setArguments(bundle);
    transaction.add(R.id.fl_container, fragment);
    transaction.addToBackStack(null);
    transaction.commit();

    refreshSelection();
  }

  /**
   * Click handler for contact rows, also wired into CExtSearchFragment. The caller's own member
   * and disabled rows are ignored; any other row toggles in or out of the selection.
   */
  private void onContactClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
    AlphaListItem item = (AlphaListItem) adapter.getItem(position);
    if (SelectionManager.getInstance().isSelfMember(item)) {
      return;
    }
    if (SelectionManager.getInstance().isDisabled(item)) {
      return;
    }
    if (SelectionManager.getInstance().isSelected(item)) {
      SelectionManager.getInstance().remove(item);
    } else {
      SelectionManager.getInstance().add(item, item.getNumber(), "", "");
    }
    notifySelectionChanged();
  }

  /**
   * Child-view handler. Only a tap on the iv_route icon reacts, and it opens the route-prefix
   * dialog for that row under the same self/disabled checks as a row click.
   */
  private void onRouteClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
    int id = view.getId();
    if (id == R.id.iv_route) {
      AlphaListItem item = (AlphaListItem) adapter.getItem(position);
      if (SelectionManager.getInstance().isSelfMember(item)) {
        return;
      }
      if (SelectionManager.getInstance().isDisabled(item)) {
        return;
      }
      List<RouteModel> routeList = RouteManager.getInstance().buildRouteList(activity);
      showRouteDialog(item, routeList);
    }
  }

  private void openSearch(View view) {
    App.getInstance().setAppKey("");
    // The search screen depends on the current child. The plain contact list gets
    // CContactSearchFragment. Any other child gets CExtSearchFragment, whose clicks are routed
    // back into this fragment's handlers. The search replaces the current child on the back stack,
    // so Back returns to it.
    Fragment current = childFragmentManager.findFragmentById(R.id.fl_container);
    if (current instanceof ConferenceContactsFragment) {
      Fragment fragment = new CContactSearchFragment();
      Bundle bundle = new Bundle();
      bundle.putSerializable("data", conference);
      fragment.setArguments(bundle);
      FragmentTransaction transaction = childFragmentManager.beginTransaction();
      transaction.replace(R.id.fl_container, fragment);
      transaction.addToBackStack(null);
      transaction.commit();
    } else {
      CExtSearchFragment fragment = new CExtSearchFragment();
      fragment.setOnItemClickListener(
          (adapter, itemView, position) -> onContactClick(adapter, itemView, position));
      fragment.setOnItemChildClickListener(
          (adapter, itemView, position) -> onRouteClick(adapter, itemView, position));
      Bundle bundle = new Bundle();
      bundle.putSerializable("data", conference);
      fragment.setArguments(bundle);
      FragmentTransaction transaction = childFragmentManager.beginTransaction();
      transaction.replace(R.id.fl_container, fragment);
      transaction.addToBackStack(null);
      transaction.commit();
    }
  }

  private void onConfirmClick(View view) {
    submitResult();
  }

  /**
   * Tapping a bottom avatar removes that pick and refreshes both this bar and the child lists.
   */
  private void onAvatarClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
    SelectedModel item = avatarAdapter.getItem(position);
    if (item != null) {
      SelectionManager.getInstance().removeSelected(item);
      notifySelectionChanged();
    }
  }

  /**
   * A route whose custom value is not "2" is applied at once: its prefix and the SDK-derived
   * number go into addContact. A "2" route opens the prefix detail screen with "from" = 3 and
   * hides the search and selection bars; the chosen prefix comes back through onAgentEvent.
   */
  private void onRouteSelected(RouteModel route, String number, AlphaListItem item, int position) {
    if (!"2".equals(route.getCustom())) {
      prefix = route.getPrefix();
      newNumber = AppSdk3.getNewNumber(number, route.getPrefix());
      Logger.debug("经过sdk调用后新的号码:" + newNumber);
      addContact(item, number);
    } else {
      hideViews();
      Bundle bundle = new Bundle();
      bundle.putString("number", number);
      bundle.putSerializable("data", item);
      bundle.putInt("from", 3);
      Fragment fragment = new SettingPrefixDetailFragment();
      fragment.setArguments(bundle);
      FragmentTransaction transaction = childFragmentManager.beginTransaction();
      transaction.replace(R.id.fl_container, fragment);
      transaction.addToBackStack(null);
      transaction.commit();
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  public void bindListeners() {
    searchLayout.setOnClickListener(this::openSearch);
    okButton.setOnClickListener(this::onConfirmClick);
    avatarAdapter.setOnItemClickListener(
        (adapter, view, position) -> onAvatarClick(adapter, view, position));
  }

  /**
   * Counterpart of hideViews; restores both the search bar and the selection bar.
   */
  public void showViews() {
    searchLayout.setVisibility(View.VISIBLE);
    selectLayout.setVisibility(View.VISIBLE);
  }

  public void showSelectLayout() {
    selectLayout.setVisibility(View.VISIBLE);
  }

  /**
   * A null or empty route list shows nothing. Only middle entries get ": " before their prefix,
   * and only the first carries the ic_complete icon. Example with three routes A, B, C and
   * prefixes p0..p2: "A"+p0, "B: "+p1, "C"+p2. Each item passes its own route and the item's
   * number at build time to onRouteSelected.
   */
  public void showRouteDialog(AlphaListItem item, List<RouteModel> routes) {
    if (CollectionUtils.isNotEmpty(routes)) {
      PopupMenuBuilder builder =
          new PopupMenuBuilder(activity)
              .useDefaults()
              .setCancelable(true)
              .setCanceledOnTouchOutside(true)
              .setTitle(R.string.call_prefix);
      int length = routes.size();
      for (int i = 0; i < length; i++) {
        final RouteModel model = routes.get(i);
        String item_name = model.getName();
        String number = item.getNumber();
        if (i != 0 && i != length - 1) {
          item_name = item_name + ": ";
        }
        int style = (i == 0) ? R.drawable.ic_complete : 0;

        builder.addItem(
            item_name + model.getPrefix(),
            PopupMenuBuilder.MenuColor.Blue,
            style,
            itemIndex -> onRouteSelected(model, number, item, itemIndex));
      }
      builder.show();
    }
  }

  @Override
  public void findView(View view) {
    // Clears any selection left in the singleton from an earlier use of this screen before the
    // views are bound.
    SelectionManager.getInstance().clear();
    Intent intent = activity.getIntent();
    searchLayout = view.findViewById(R.id.ll_search_tv);
    selectRecycler = view.findViewById(R.id.rv_select);
    avatarAdapter = new CBottomAvatarAdapter(new ArrayList<>());
    selectRecycler.setAdapter(avatarAdapter);
    okButton = view.findViewById(R.id.btn_ok);
    selectLayout = view.findViewById(R.id.ll_select);
    containerType = intent.getIntExtra("type", -1);
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }

    if (getArguments() != null) {
      source = getArguments().getInt("from", 0);
    }
    // Must be set before initContacts, which commits the first child through it. initContacts also
    // needs avatarAdapter and okButton, which are assigned above. bindListeners still runs if
    // initContacts has already called finish().
    childFragmentManager = this.getChildFragmentManager();
    initContacts();
    bindListeners();
    if (activity instanceof CallContainerActivity) {
      if (ScreenUtils.isTablet(activity)) {
        StatusBarHelper.setColor(
            activity, ContextCompat.getColor(activity, R.color.toolbar_background), 1);
        StatusBarHelper.setLightMode(activity);
      } else {
        StatusBarHelper.setDarkMode(activity);
      }
    }
  }

  /**
   * Clears the shared selection and closes the same way onBackPressed does, but without posting a
   * cancel event.
   */
  public void finish() {
    SelectionManager.getInstance().clear();
    if (containerType == 12) {
      activity.finish();
    } else {
      activity.getSupportFragmentManager().popBackStack();
    }
  }

  /**
   * Fired by notifySelectionChanged here and by any other poster of MultiSelectChangeEvent, so the
   * avatar bar and counter follow changes made in child screens.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void handlerMultiSelect(MultiSelectChangeEvent event) {
    refreshSelection();
  }

  protected void showNumberDialog(AlphaListItem item, ExtensionModel extension) {
    // Always two entries: the extension first, then the mobile number.
    String[] numbers = {extension.getExtension(), extension.getMobile()};
    PopupMenuBuilder builder =
        new PopupMenuBuilder(activity)
            .useDefaults()
            .setCancelable(true)
            .setCanceledOnTouchOutside(true)
            .setTitle(R.string.conference_choose_number);

    final int length = numbers.length;
    for (int i = 0; i < length; i++) {
      final int index = i;
      String item_name = getString(R.string.contacts_ext) + ": ";
      String item_mobile = getString(R.string.me_mobile) + ": ";
      boolean isFirst = (i == 0);
      item_name = isFirst ? item_name + numbers[i] : item_mobile + numbers[i];
      // Only the mobile entry gets a route icon. A route-icon click on the extension entry only
      // records selectedNumber.
      final int style = isFirst ? 0 : R.drawable.selector_ic_route;
      builder.addItemWithRoute(
          item_name,
          PopupMenuBuilder.MenuColor.Blue,
          style,
          new PopupMenuBuilder.OnItemClickListener() {
            @Override
            public void onNumberClick(int position) {
              selectedNumber = numbers[index];
              addContact(item, selectedNumber);
            }

            @Override
            public void onRouteIconClick(int position) {
              selectedNumber = numbers[index];
              // Only the mobile number can be dialed through a route prefix
              if (!isFirst) {
                List<RouteModel> normalRoutes =
                    RouteManager.getInstance().buildRouteList(activity);
                // Overwriting the item's number makes showRouteDialog, and later addContact, use
                // the chosen mobile number instead of the contact's original one.
                item.setNumber(selectedNumber);
                showRouteDialog(item, normalRoutes);
              }
            }
          });
    }
    // If the builder ends up empty, the contact is added directly with whatever selectedNumber
    // currently holds.
    if (builder.getItemCount() > 0) {
      builder.show();
    } else {
      addContact(item, selectedNumber);
    }
  }

  /**
   * Builds one entry per styleArrays element and reads numberArrays at the same index, so
   * numberArrays must be at least as long. Every entry gets the route icon whatever styleArrays
   * holds.
   */
  protected void showNumberChoice(
      AlphaListItem item, final int[] styleArrays, String[] numberArrays) {
    PopupMenuBuilder builder =
        new PopupMenuBuilder(activity)
            .useDefaults()
            .setCancelable(true)
            .setCanceledOnTouchOutside(true)
            .setTitle(R.string.conference_choose_number);

    for (int i = 0; i < styleArrays.length; i++) {
      final int index = i;
      builder.addItemWithRoute(
          numberArrays[i],
          PopupMenuBuilder.MenuColor.Blue,
          R.drawable.selector_ic_route,
          new PopupMenuBuilder.OnItemClickListener() {
            @Override
            public void onRouteIconClick(int position) {
              Logger.info("点击路由图标");
              selectedNumber = numberArrays[index];
              List<RouteModel> normalRoutes =
                  RouteManager.getInstance().buildRouteList(activity);
              item.setNumber(selectedNumber);
              showRouteDialog(item, normalRoutes);
            }

            @Override
            public void onNumberClick(int position) {
              Logger.info("点击号码");
              selectedNumber = numberArrays[index];
              addContact(item, selectedNumber);
            }
          });
    }

    if (builder.getItemCount() > 0) {
      builder.show();
    } else {
      addContact(item, selectedNumber);
    }
  }

  protected void resetPrefixState() {
    prefix = "";
    selectedNumber = "";
    newNumber = "";
  }

  public void cancelSelection() {
    SelectionManager.getInstance().clear();
    EventBus.getDefault().post(new AgentEvent(0, 0, null));
  }

  protected void refreshSelection() {
    // Scrolling to the last index keeps the newest pick visible. The button shows picks against
    // free slots and is disabled while nothing is picked.
    avatarAdapter.setList(SelectionManager.getInstance().getSelectedItems());
    avatarAdapter.notifyDataSetChanged();
    selectRecycler.scrollToPosition(avatarAdapter.getItemCount() - 1);
    int count = SelectionManager.getInstance().getCount();
    String button_text = getString(R.string.public_ok) + "(" + count + "/" + maxMembers + ")";
    okButton.setText(button_text);
    okButton.setEnabled(count != 0);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onAgentEvent(AgentEvent event) {
    int type = event.getType();
    int code = event.getCode();
    Intent intent = event.getIntent();
    // Result of the custom prefix screen opened from onRouteSelected
    if (code == -1 && type == 3) {
      prefix = intent.getStringExtra("number");
      AlphaListItem contact =
          IntentUtils.getSerializableExtra(intent, "data", AlphaListItem.class);
      String originalNumber = contact.getNumber();
      // The contact's own number is kept as the member number, and the prefixed form goes in as
      // newNumber.
      newNumber = AppSdk3.getNewNumber(originalNumber, prefix);
      addContact(contact, originalNumber);
    }
  }

  @Override
  public boolean onBackPressed() {
    Logger.info("ConferenceContactsMainFragment onBackPressed");
    // More than one entry means a screen sits above the contact list. The organization detail
    // screen walks its own hierarchy, and any other child is simply popped. At the root the
    // selection is cancelled and the screen closes. Always returns true, so the host never handles
    // Back itself.
    if (childFragmentManager.getBackStackEntryCount() > 1) {
      Fragment last = childFragmentManager.findFragmentById(R.id.fl_container);
      if (last instanceof COrganizationDetailFragment) {
        ((COrganizationDetailFragment) last).navigateBack();
      } else {
        childFragmentManager.popBackStack();
      }
    } else {
      cancelSelection();
      if (containerType == 12) {
        activity.finish();
      } else {
        activity.getSupportFragmentManager().popBackStack();
      }
    }
    return true;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Undoes the guarded registration in findView, so an ended fragment stops receiving selection
    // and result events.
    EventBus.getDefault().unregister(this);
  }

  /**
   * Used while the prefix detail screen covers the container.
   */
  protected void hideViews() {
    searchLayout.setVisibility(View.GONE);
    selectLayout.setVisibility(View.GONE);
  }

  public void hideSearchLayout() {
    searchLayout.setVisibility(View.GONE);
  }

  /**
   * Broadcasts first so child lists update their checked state, then redraws this fragment's bar.
   * Because this fragment also subscribes, refreshSelection can run a second time.
   */
  protected void notifySelectionChanged() {
    EventBus.getDefault().post(new MultiSelectChangeEvent());
    refreshSelection();
  }

  /**
   * Creates an empty conference if none exists. A duplicate number is rejected with a toast.
   * Otherwise the item is added with the current prefix and derived number, which are empty when
   * no route was used. Prefix state is reset in both cases, so a failed add leaves no prefix
   * behind.
   */
  protected void addContact(final AlphaListItem item, String number) {
    if (conference == null) {
      conference = new ConferenceModel();
    }
    if (SelectionManager.getInstance().isDuplicate(number)) {
      resetPrefixState();
      showToast(R.string.conference_contact_duplicate);
      return;
    }
    SelectionManager.getInstance().add(item, number, prefix, newNumber);
    notifySelectionChanged();
    resetPrefixState();
  }
}
