/*
 * Turns Android layout resource ids and view tags into data-binding objects for this app's
 * layouts. A static table maps each layout resource id to a small index from 1 to 43, and
 * `getDataBinder` switches on that index. Each case checks the root view's tag against the one
 * expected string, then builds the matching `*BindingImpl` class with the given component and
 * view. Two lazily loaded lookup tables do the reverse: one turns a tag string back into a layout
 * resource id, the other turns a binding property id into a property name. Layouts of the base
 * adapters library are handled by the mapper returned from `collectDependencies`.
 */
package com.quabelor.xmobile;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.util.strings.StringHelpers;

import com.quabelor.xmobile.databinding.ActivityBlurOverlayBindingImpl;
import com.quabelor.xmobile.databinding.ActivityLoginMvvmBindingImpl;
import com.quabelor.xmobile.databinding.AddCommentLayoutBindingImpl;
import com.quabelor.xmobile.databinding.AffectedGroupListItemBindingImpl;
import com.quabelor.xmobile.databinding.AlertDetailsBindingImpl;
import com.quabelor.xmobile.databinding.AlertsActivityBindingImpl;
import com.quabelor.xmobile.databinding.AlertsInboxFragmentBindingImpl;
import com.quabelor.xmobile.databinding.AuthenticatorActivityBindingImpl;
import com.quabelor.xmobile.databinding.ContactTempAbsencesListItemBindingImpl;
import com.quabelor.xmobile.databinding.ContactsDevicePickerListItemBindingImpl;
import com.quabelor.xmobile.databinding.ContactsPickerListItemBindingImpl;
import com.quabelor.xmobile.databinding.DeviceDetailFragmentBindingImpl;
import com.quabelor.xmobile.databinding.DummyBindingImpl;
import com.quabelor.xmobile.databinding.EventCommentListItemBindingImpl;
import com.quabelor.xmobile.databinding.EventListEntryBindingImpl;
import com.quabelor.xmobile.databinding.ForgotPasswordFragmentBindingImpl;
import com.quabelor.xmobile.databinding.FragmentJoinConferenceBindingImpl;
import com.quabelor.xmobile.databinding.FragmentShowHostnameBindingImpl;
import com.quabelor.xmobile.databinding.FragmentShowSamlAuthenticationBindingImpl;
import com.quabelor.xmobile.databinding.FragmentShowQuabelorLoginBindingImpl;
import com.quabelor.xmobile.databinding.FragmentTemporaryAbsenceDetailsBindingImpl;
import com.quabelor.xmobile.databinding.IncidentFilterFragmentBindingImpl;
import com.quabelor.xmobile.databinding.IncidentListEntryBindingImpl;
import com.quabelor.xmobile.databinding.IncidentOverviewCollaborationListEntryBindingImpl;
import com.quabelor.xmobile.databinding.LaunchActivityBindingImpl;
import com.quabelor.xmobile.databinding.LoginCompletionFragmentBindingImpl;
import com.quabelor.xmobile.databinding.OnCallReminderFragmentBindingImpl;
import com.quabelor.xmobile.databinding.OnCallStatusFragmentBindingImpl;
import com.quabelor.xmobile.databinding.PhoneEntryBindingImpl;
import com.quabelor.xmobile.databinding.ProgressCircleBindableBindingImpl;
import com.quabelor.xmobile.databinding.QrCodeScannerBindingImpl;
import com.quabelor.xmobile.databinding.RespondCommentBindingImpl;
import com.quabelor.xmobile.databinding.ScheduleCalendarDayLayoutBindingImpl;
import com.quabelor.xmobile.databinding.ScheduleCalendarFragmentBindingImpl;
import com.quabelor.xmobile.databinding.ScheduleFragmentBindingImpl;
import com.quabelor.xmobile.databinding.ScheduleListFooterFragmentBindingImpl;
import com.quabelor.xmobile.databinding.ScheduleListFragmentBindingImpl;
import com.quabelor.xmobile.databinding.SendListEntryBindingImpl;
import com.quabelor.xmobile.databinding.SuppressedDetailsHeaderBindingImpl;
import com.quabelor.xmobile.databinding.SuppressedDetailsListItemBindingImpl;
import com.quabelor.xmobile.databinding.SuppressedEventListItemBindingImpl;
import com.quabelor.xmobile.databinding.TrackingReportHeaderBindingImpl;
import com.quabelor.xmobile.databinding.TrackingReportResponseItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every supported layout has an entry in three places that must agree: `layoutIds`, a `case` in
 * the single-view `getDataBinder`, and `InnerLayoutIdLookup.sKeys`. A layout left out of
 * `layoutIds` silently yields null instead of a binding. A missing `case` also returns null,
 * because the switch has no default branch.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  // Maps layout resource ids to the internal index used by the switch below.
  private static final SparseIntArray layoutIds = new SparseIntArray(43);

  static {
    // Indexes run from 1 upward with no gaps, and 0 is never used. `SparseIntArray.get` returns 0
    // for a key it lacks, so the `> 0` test in `getDataBinder` depends on 0 staying free.
    layoutIds.put(R.layout.activity_blur_overlay, 1);
    layoutIds.put(R.layout.activity_login_mvvm, 2);
    layoutIds.put(R.layout.add_comment_layout, 3);
    layoutIds.put(R.layout.affected_group_list_item, 4);
    layoutIds.put(R.layout.alert_details, 5);
    layoutIds.put(R.layout.alerts_activity, 6);
    layoutIds.put(R.layout.alerts_inbox_fragment, 7);
    layoutIds.put(R.layout.authenticator_activity, 8);
    layoutIds.put(R.layout.contact_temp_absences_list_item, 9);
    layoutIds.put(R.layout.contacts_device_picker_list_item, 10);
    layoutIds.put(R.layout.contacts_picker_list_item, 11);
    layoutIds.put(R.layout.device_detail_fragment, 12);
    layoutIds.put(R.layout.dummy, 13);
    layoutIds.put(R.layout.event_comment_list_item, 14);
    layoutIds.put(R.layout.event_list_entry, 15);
    layoutIds.put(R.layout.forgot_password_fragment, 16);
    layoutIds.put(R.layout.fragment_join_conference, 17);
    layoutIds.put(R.layout.fragment_show_hostname, 18);
    layoutIds.put(R.layout.fragment_show_saml_authentication, 19);
    layoutIds.put(R.layout.fragment_show_quabelor_login, 20);
    layoutIds.put(R.layout.fragment_temporary_absence_details, 21);
    layoutIds.put(R.layout.incident_filter_fragment, 22);
    layoutIds.put(R.layout.incident_list_entry, 23);
    layoutIds.put(R.layout.incident_overview_collaboration_list_entry, 24);
    layoutIds.put(R.layout.launch_activity, 25);
    layoutIds.put(R.layout.login_completion_fragment, 26);
    layoutIds.put(R.layout.on_call_reminder_fragment, 27);
    layoutIds.put(R.layout.on_call_status_fragment, 28);
    layoutIds.put(R.layout.phone_entry, 29);
    layoutIds.put(R.layout.progress_circle_bindable, 30);
    layoutIds.put(R.layout.qr_code_scanner, 31);
    layoutIds.put(R.layout.respond_comment, 32);
    layoutIds.put(R.layout.schedule_calendar_day_layout, 33);
    layoutIds.put(R.layout.schedule_calendar_fragment, 34);
    layoutIds.put(R.layout.schedule_fragment, 35);
    layoutIds.put(R.layout.schedule_list_footer_fragment, 36);
    layoutIds.put(R.layout.schedule_list_fragment, 37);
    layoutIds.put(R.layout.send_list_entry, 38);
    layoutIds.put(R.layout.suppressed_details_header, 39);
    layoutIds.put(R.layout.suppressed_details_list_item, 40);
    layoutIds.put(R.layout.suppressed_event_list_item, 41);
    layoutIds.put(R.layout.tracking_report_header, 42);
    // The 43rd entry matches the initial capacity given to the array. That capacity is only a size
    // hint, not a limit, so adding layouts needs no change to it.
    layoutIds.put(R.layout.tracking_report_response_item, 43);
  }

  /**
   * This mapper covers only the layouts listed in this class. Layouts from the library module are
   * resolved by the mapper in this list, which the data-binding framework asks in addition to this
   * one.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 fits the single dependency added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // A new instance is created on each call, and this class keeps no reference to it.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * The tag on the root view picks the binding class. For `R.layout.dummy`, `layoutIds` gives 13,
   * case 13 requires the tag `"layout/dummy_0"`, and the result is a new `DummyBindingImpl`. Each
   * case therefore ends in exactly one of two ways: it returns a binding, or it throws.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // This is 0 when `layoutId` is not one of this class's layouts, for example a layout handled
    // by the dependency mapper.
    int localizedLayoutId = layoutIds.get(layoutId);
    // Unknown layouts skip the tag checks entirely and fall through to `return null`. This lets
    // the framework try the other mappers without an exception.
    if(localizedLayoutId > 0) {
      // The tag is read once and shared by every case below.
      final Object tag = view.getTag();
      // A view of a known layout with no tag at all is an error here. A null tag would fail every
      // `equals` check, so this gives a clearer message than the per-layout
      // `IllegalArgumentException` would.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case constructs its binding only when the tag string matches exactly. `equals` is
      // called on the string literal, so a tag that is not a `String` (for example an `Integer`)
      // just compares unequal and leads to the throw.
      switch(localizedLayoutId) {
        // The pattern in case 1 repeats unchanged for cases 2 to 43. Compare against
        // `"layout/<name>_0"`, return a new binding, and otherwise throw with the layout name and
        // the tag that was received.
        case  1: {
          if ("layout/activity_blur_overlay_0".equals(tag)) {
            return new ActivityBlurOverlayBindingImpl(component, view);
          }
          // This is reached when the view belongs to `activity_blur_overlay` by resource id but
          // carries some other non-null tag. The message passes the received tag to
          // `StringHelpers.concatStringObject` so the mismatch can be diagnosed.
          throw new IllegalArgumentException(StringHelpers.concatStringObject("The tag for activity_blur_overlay is invalid. Received: ", tag));
        }
        case  2: {
          if ("layout/activity_login_mvvm_0".equals(tag)) {
            return new ActivityLoginMvvmBindingImpl(component, view);
          }
          throw new IllegalArgumentException(StringHelpers.concatStringObject("The tag for activity_login_mvvm is invalid. Received: ", tag));
        }
        case  3: {
          if ("layout/add_comment_layout_0".equals(tag)) {
            return new AddCommentLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException(StringHelpers.concatStringObject("The tag for add_comment_layout is invalid. Received: ", tag));
        }
        case  4: {
          if ("layout/affected_group_list_item_0".equals(tag)) {
            return new AffectedGroupListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException(StringHelpers.concatStringObject("The tag for affected_group_list_item is invalid. Received: ", tag));
        }
        case  5: {
          if ("layout/alert_details_0".equals(tag)) {
            return new AlertDetailsBindingImpl(component, view);
          }
          throw new IllegalArgumentException(StringHelpers.concatStringObject("The tag for alert_details is invalid. Received: ", tag));
        }
        case  6: {
          if ("layout/alerts_activity_0".equals(tag)) {
            return new AlertsActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException(StringHelpers.concatStringObject("The tag for alerts_activity is invalid. Received: ", tag));
        }
        case  7: {
          if ("layout/alerts_inbox_fragment_0".equals(tag)) {
            return new AlertsInboxFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException(StringHelpers.concatStringObject("The tag for alerts_inbox_fragment is invalid. Received: ", tag));
        }
        case  8: {
          if ("layout/authenticator_activity_0".equals(tag)) {
            return new AuthenticatorActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException(StringHelpers.concatStringObject("The tag for authenticator_activity is invalid. Received: ", tag));
        }
        case  9: {
          if ("layout/contact_temp_absences_list_item_0".equals(tag)) {
            return new ContactTempAbsencesListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException(StringHelpers.concatStringObject("The tag for contact_temp_absences_list_item is invalid. Received: ", tag));
        }
        case  10: {
          if ("layout/contacts_device_picker_list_item_0".equals(tag)) {
            return new ContactsDevicePickerListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException(StringHelpers.concatStringObject("The tag for contacts_device_picker_list_item is invalid. Received: ", tag));
        }
        case  11: {
          if ("layout/contacts_picker_list_item_0".equals(tag)) {
            return new ContactsPickerListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException(StringHelpers.concatStringObject("The tag for contacts_picker_list_item is invalid. Received: ", tag));
        }
        case  12: {
          if ("layout/device_detail_fragment_0".equals(tag)) {
            return new DeviceDetailFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException(StringHelpers.concatStringObject("The tag for device_detail_fragment is invalid. Received: ", tag));
        }
        // The `dummy` layout gets a binding just like every other layout. Removing this case would
        // make `getDataBinder` return null for `R.layout.dummy` even though `layoutIds` still
        // lists it.
        case  13: {
          if ("layout/dummy_0".equals(tag)) {
            return new DummyBindingImpl(component, view);
          }
          throw new IllegalArgumentException(StringHelpers.concatStringObject("The tag for dummy is invalid. Received: ", tag));
        }
        case  14: {
          if ("layout/event_comment_list_item_0".equals(tag)) {
            return new EventCommentListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException(StringHelpers.concatStringObject("The tag for event_comment_list_item is invalid. Received: ", tag));
        }
        case  15: {
          if ("layout/event_list_entry_0".equals(tag)) {
            return new EventListEntryBindingImpl(component, view);
          }
          throw new IllegalArgumentException(StringHelpers.concatStringObject("The tag for event_list_entry is invalid. Received: ", tag));
        }
        case  16: {
          if ("layout/forgot_password_fragment_0".equals(tag)) {
            return new ForgotPasswordFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException(StringHelpers.concatStringObject("The tag for forgot_password_fragment is invalid. Received: ", tag));
        }
        case  17: {
          if ("layout/fragment_join_conference_0".equals(tag)) {
            return new FragmentJoinConferenceBindingImpl(component, view);
          }
          throw new IllegalArgumentException(StringHelpers.concatStringObject("The tag for fragment_join_conference is invalid. Received: ", tag));
        }
        case  18: {
          if ("layout/fragment_show_hostname_0".equals(tag)) {
            return new FragmentShowHostnameBindingImpl(component, view);
          }
          throw new IllegalArgumentException(StringHelpers.concatStringObject("The tag for fragment_show_hostname is invalid. Received: ", tag));
        }
        case  19: {
          if ("layout/fragment_show_saml_authentication_0".equals(tag)) {
            return new FragmentShowSamlAuthenticationBindingImpl(component, view);
          }
          throw new IllegalArgumentException(StringHelpers.concatStringObject("The tag for fragment_show_saml_authentication is invalid. Received: ", tag));
        }
        case  20: {
          if ("layout/fragment_show_quabelor_login_0".equals(tag)) {
            return new FragmentShowQuabelorLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException(StringHelpers.concatStringObject("The tag for fragment_show_quabelor_login is invalid. Received: ", tag));
        }
        case  21: {
          if ("layout/fragment_temporary_absence_details_0".equals(tag)) {
            return new FragmentTemporaryAbsenceDetailsBindingImpl(component, view);
          }
          throw new IllegalArgumentException(StringHelpers.concatStringObject("The tag for fragment_temporary_absence_details is invalid. Received: ", tag));
        }
        case  22: {
          if ("layout/incident_filter_fragment_0".equals(tag)) {
            return new IncidentFilterFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException(StringHelpers.concatStringObject("The tag for incident_filter_fragment is invalid. Received: ", tag));
        }
        case  23: {
          if ("layout/incident_list_entry_0".equals(tag)) {
            return new IncidentListEntryBindingImpl(component, view);
          }
          throw new IllegalArgumentException(StringHelpers.concatStringObject("The tag for incident_list_entry is invalid. Received: ", tag));
        }
        case  24: {
          if ("layout/incident_overview_collaboration_list_entry_0".equals(tag)) {
            return new IncidentOverviewCollaborationListEntryBindingImpl(component, view);
          }
          throw new IllegalArgumentException(StringHelpers.concatStringObject("The tag for incident_overview_collaboration_list_entry is invalid. Received: ", tag));
        }
        case  25: {
          if ("layout/launch_activity_0".equals(tag)) {
            return new LaunchActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException(StringHelpers.concatStringObject("The tag for launch_activity is invalid. Received: ", tag));
        }
        case  26: {
          if ("layout/login_completion_fragment_0".equals(tag)) {
            return new LoginCompletionFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException(StringHelpers.concatStringObject("The tag for login_completion_fragment is invalid. Received: ", tag));
        }
        case  27: {
          if ("layout/on_call_reminder_fragment_0".equals(tag)) {
            return new OnCallReminderFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException(StringHelpers.concatStringObject("The tag for on_call_reminder_fragment is invalid. Received: ", tag));
        }
        case  28: {
          if ("layout/on_call_status_fragment_0".equals(tag)) {
            return new OnCallStatusFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException(StringHelpers.concatStringObject("The tag for on_call_status_fragment is invalid. Received: ", tag));
        }
        case  29: {
          if ("layout/phone_entry_0".equals(tag)) {
            return new PhoneEntryBindingImpl(component, view);
          }
          throw new IllegalArgumentException(StringHelpers.concatStringObject("The tag for phone_entry is invalid. Received: ", tag));
        }
        case  30: {
          if ("layout/progress_circle_bindable_0".equals(tag)) {
            return new ProgressCircleBindableBindingImpl(component, view);
          }
          throw new IllegalArgumentException(StringHelpers.concatStringObject("The tag for progress_circle_bindable is invalid. Received: ", tag));
        }
        case  31: {
          if ("layout/qr_code_scanner_0".equals(tag)) {
            return new QrCodeScannerBindingImpl(component, view);
          }
          throw new IllegalArgumentException(StringHelpers.concatStringObject("The tag for qr_code_scanner is invalid. Received: ", tag));
        }
        case  32: {
          if ("layout/respond_comment_0".equals(tag)) {
            return new RespondCommentBindingImpl(component, view);
          }
          throw new IllegalArgumentException(StringHelpers.concatStringObject("The tag for respond_comment is invalid. Received: ", tag));
        }
        case  33: {
          if ("layout/schedule_calendar_day_layout_0".equals(tag)) {
            return new ScheduleCalendarDayLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException(StringHelpers.concatStringObject("The tag for schedule_calendar_day_layout is invalid. Received: ", tag));
        }
        case  34: {
          if ("layout/schedule_calendar_fragment_0".equals(tag)) {
            return new ScheduleCalendarFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException(StringHelpers.concatStringObject("The tag for schedule_calendar_fragment is invalid. Received: ", tag));
        }
        case  35: {
          if ("layout/schedule_fragment_0".equals(tag)) {
            return new ScheduleFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException(StringHelpers.concatStringObject("The tag for schedule_fragment is invalid. Received: ", tag));
        }
        case  36: {
          if ("layout/schedule_list_footer_fragment_0".equals(tag)) {
            return new ScheduleListFooterFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException(StringHelpers.concatStringObject("The tag for schedule_list_footer_fragment is invalid. Received: ", tag));
        }
        case  37: {
          if ("layout/schedule_list_fragment_0".equals(tag)) {
            return new ScheduleListFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException(StringHelpers.concatStringObject("The tag for schedule_list_fragment is invalid. Received: ", tag));
        }
        case  38: {
          if ("layout/send_list_entry_0".equals(tag)) {
            return new SendListEntryBindingImpl(component, view);
          }
          throw new IllegalArgumentException(StringHelpers.concatStringObject("The tag for send_list_entry is invalid. Received: ", tag));
        }
        case  39: {
          if ("layout/suppressed_details_header_0".equals(tag)) {
            return new SuppressedDetailsHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException(StringHelpers.concatStringObject("The tag for suppressed_details_header is invalid. Received: ", tag));
        }
        case  40: {
          if ("layout/suppressed_details_list_item_0".equals(tag)) {
            return new SuppressedDetailsListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException(StringHelpers.concatStringObject("The tag for suppressed_details_list_item is invalid. Received: ", tag));
        }
        case  41: {
          if ("layout/suppressed_event_list_item_0".equals(tag)) {
            return new SuppressedEventListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException(StringHelpers.concatStringObject("The tag for suppressed_event_list_item is invalid. Received: ", tag));
        }
        case  42: {
          if ("layout/tracking_report_header_0".equals(tag)) {
            return new TrackingReportHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException(StringHelpers.concatStringObject("The tag for tracking_report_header is invalid. Received: ", tag));
        }
        // This is the last index. A new layout would take 44 here and in `layoutIds`, and it would
        // need its tag in `InnerLayoutIdLookup` as well.
        case  43: {
          if ("layout/tracking_report_response_item_0".equals(tag)) {
            return new TrackingReportResponseItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException(StringHelpers.concatStringObject("The tag for tracking_report_response_item is invalid. Received: ", tag));
        }
      }
    }
    // Null tells the caller that this mapper cannot bind `layoutId`. This happens only when
    // `layoutIds` has no entry for it.
    return null;
  }

  /**
   * This overload takes several root views for one layout. Here it only checks that the first root
   * view has a tag, and it never creates a binding object.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // A null or empty array returns null before `views[0]` is read, so an empty array never causes
    // an index error.
    if(views == null || views.length == 0) {
      return null;
    }
    // The tag check applies only to layouts of this class. For other layout ids the method returns
    // null without looking at the views.
    if(layoutIds.get(layoutId) > 0) {
      // Only the first root view is checked. Tags on `views[1]` and later are not inspected.
      if(views[0].getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Null comes back both for known layouts whose first view has a tag and for unknown layouts.
    // No multi-view binding class is created in this mapper.
    return null;
  }

  /**
   * This is the reverse of the tag check in `getDataBinder`. `getLayoutId("layout/phone_entry_0")`
   * returns `R.layout.phone_entry`, which `layoutIds` maps to 29, and case 29 accepts exactly that
   * tag.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag is answered with 0 before the map is touched. This also means
    // `InnerLayoutIdLookup` is not loaded for null input.
    if (tag == null) {
      return 0;
    }
    // The first read of `InnerLayoutIdLookup.sKeys` runs that class's static block, so the map of
    // 43 tags is built on demand rather than when this class loads.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // An unknown tag gives 0 rather than null. 0 is the same "not found" value used by the
    // `layoutIds` lookup, and it avoids unboxing a null `Integer`.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * This maps a binding property id to its property name. Ids that are not in the table return
   * null, because `SparseArray.get` returns null for a missing key.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // Reading `sKeys` here loads `InnerBrLookup` the first time. Each later call is a plain array
    // lookup.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * This holder class keeps the property-name table out of the outer class's static setup. It is
   * initialised only when `convertBrIdToString` first runs.
   */
  private static class InnerBrLookup {
    /**
     * The table has three entries, matching the initial capacity given to the array. Ids other
     * than the three listed, such as 1 or 12, are not present.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      // Key 0 maps to `"_all"`. The other two keys map to the names `"progressViewModel"` and
      // `"viewModel"`.
      sKeys.put(0, "_all");
      sKeys.put(11, "progressViewModel");
      sKeys.put(15, "viewModel");
    }
  }

  /**
   * This holder class keeps the tag-to-layout map lazy, like `InnerBrLookup`. It is filled once
   * when Java first initialises the class. After that, the code shown only reads from it.
   */
  private static class InnerLayoutIdLookup {
    /**
     * The initial capacity equals the number of entries. `HashMap` still grows past its load
     * factor if needed, so adding tags is not limited by this number.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(43);

    static {
      // Each key has the form `"layout/<layout name>_0"` and must be the same string that the
      // matching `case` in `getDataBinder` compares against. If the two differ, `getLayoutId`
      // would return an id whose binding then fails with `IllegalArgumentException`.
      sKeys.put("layout/activity_blur_overlay_0", com.quabelor.xmobile.R.layout.activity_blur_overlay);
      sKeys.put("layout/activity_login_mvvm_0", com.quabelor.xmobile.R.layout.activity_login_mvvm);
      sKeys.put("layout/add_comment_layout_0", com.quabelor.xmobile.R.layout.add_comment_layout);
      sKeys.put("layout/affected_group_list_item_0", com.quabelor.xmobile.R.layout.affected_group_list_item);
      sKeys.put("layout/alert_details_0", com.quabelor.xmobile.R.layout.alert_details);
      sKeys.put("layout/alerts_activity_0", com.quabelor.xmobile.R.layout.alerts_activity);
      sKeys.put("layout/alerts_inbox_fragment_0", com.quabelor.xmobile.R.layout.alerts_inbox_fragment);
      sKeys.put("layout/authenticator_activity_0", com.quabelor.xmobile.R.layout.authenticator_activity);
      sKeys.put("layout/contact_temp_absences_list_item_0", com.quabelor.xmobile.R.layout.contact_temp_absences_list_item);
      sKeys.put("layout/contacts_device_picker_list_item_0", com.quabelor.xmobile.R.layout.contacts_device_picker_list_item);
      sKeys.put("layout/contacts_picker_list_item_0", com.quabelor.xmobile.R.layout.contacts_picker_list_item);
      sKeys.put("layout/device_detail_fragment_0", com.quabelor.xmobile.R.layout.device_detail_fragment);
      sKeys.put("layout/dummy_0", com.quabelor.xmobile.R.layout.dummy);
      sKeys.put("layout/event_comment_list_item_0", com.quabelor.xmobile.R.layout.event_comment_list_item);
      sKeys.put("layout/event_list_entry_0", com.quabelor.xmobile.R.layout.event_list_entry);
      sKeys.put("layout/forgot_password_fragment_0", com.quabelor.xmobile.R.layout.forgot_password_fragment);
      sKeys.put("layout/fragment_join_conference_0", com.quabelor.xmobile.R.layout.fragment_join_conference);
      sKeys.put("layout/fragment_show_hostname_0", com.quabelor.xmobile.R.layout.fragment_show_hostname);
      sKeys.put("layout/fragment_show_saml_authentication_0", com.quabelor.xmobile.R.layout.fragment_show_saml_authentication);
      sKeys.put("layout/fragment_show_quabelor_login_0", com.quabelor.xmobile.R.layout.fragment_show_quabelor_login);
      sKeys.put("layout/fragment_temporary_absence_details_0", com.quabelor.xmobile.R.layout.fragment_temporary_absence_details);
      sKeys.put("layout/incident_filter_fragment_0", com.quabelor.xmobile.R.layout.incident_filter_fragment);
      sKeys.put("layout/incident_list_entry_0", com.quabelor.xmobile.R.layout.incident_list_entry);
      sKeys.put("layout/incident_overview_collaboration_list_entry_0", com.quabelor.xmobile.R.layout.incident_overview_collaboration_list_entry);
      sKeys.put("layout/launch_activity_0", com.quabelor.xmobile.R.layout.launch_activity);
      sKeys.put("layout/login_completion_fragment_0", com.quabelor.xmobile.R.layout.login_completion_fragment);
      sKeys.put("layout/on_call_reminder_fragment_0", com.quabelor.xmobile.R.layout.on_call_reminder_fragment);
      sKeys.put("layout/on_call_status_fragment_0", com.quabelor.xmobile.R.layout.on_call_status_fragment);
      sKeys.put("layout/phone_entry_0", com.quabelor.xmobile.R.layout.phone_entry);
      sKeys.put("layout/progress_circle_bindable_0", com.quabelor.xmobile.R.layout.progress_circle_bindable);
      sKeys.put("layout/qr_code_scanner_0", com.quabelor.xmobile.R.layout.qr_code_scanner);
      sKeys.put("layout/respond_comment_0", com.quabelor.xmobile.R.layout.respond_comment);
      sKeys.put("layout/schedule_calendar_day_layout_0", com.quabelor.xmobile.R.layout.schedule_calendar_day_layout);
      sKeys.put("layout/schedule_calendar_fragment_0", com.quabelor.xmobile.R.layout.schedule_calendar_fragment);
      sKeys.put("layout/schedule_fragment_0", com.quabelor.xmobile.R.layout.schedule_fragment);
      sKeys.put("layout/schedule_list_footer_fragment_0", com.quabelor.xmobile.R.layout.schedule_list_footer_fragment);
      sKeys.put("layout/schedule_list_fragment_0", com.quabelor.xmobile.R.layout.schedule_list_fragment);
      sKeys.put("layout/send_list_entry_0", com.quabelor.xmobile.R.layout.send_list_entry);
      sKeys.put("layout/suppressed_details_header_0", com.quabelor.xmobile.R.layout.suppressed_details_header);
      sKeys.put("layout/suppressed_details_list_item_0", com.quabelor.xmobile.R.layout.suppressed_details_list_item);
      sKeys.put("layout/suppressed_event_list_item_0", com.quabelor.xmobile.R.layout.suppressed_event_list_item);
      sKeys.put("layout/tracking_report_header_0", com.quabelor.xmobile.R.layout.tracking_report_header);
      // The last tag closes the set of 43. Each of the 43 layouts in `layoutIds` has exactly one
      // key here, and no two keys share a layout.
      sKeys.put("layout/tracking_report_response_item_0", com.quabelor.xmobile.R.layout.tracking_report_response_item);
    }
  }
}
