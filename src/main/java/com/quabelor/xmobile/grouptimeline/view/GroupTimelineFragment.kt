/*
 * Shows a group's on-call timeline as a list, turns taps on its rows into intents for a view
 * model, and draws each state the view model emits. The companion factories pack the arguments
 * into a Bundle. They are read back when the view model is first accessed, and that first access
 * also dispatches Load. The adapter reads its group name, id and account from that view model, so
 * the view model must be set up first. renderState consumes one-shot events: navigation events
 * replace the main content and stop there, while every other state goes through the base list
 * rendering, the title updates and then snackbars, dialogs, email or calls. showError maps failed
 * loads by HTTP status, and a denied call permission leads to a dialog that links to the app's
 * settings.
 */
package com.quabelor.xmobile.grouptimeline.view

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView.ItemDecoration
import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.PropertyAccessor
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.quabelor.xmobile.ContactActivity
import com.quabelor.xmobile.ContactDetailsTimelineFragment
import com.quabelor.xmobile.GroupDetailsFragment
import com.quabelor.xmobile.R
import com.quabelor.xmobile.StarredItemActivity
import com.quabelor.xmobile.XActivity
import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.XNavDrawerActivity
import com.quabelor.xmobile.grouptimeline.view.adapter.GroupTimelineActionListener
import com.quabelor.xmobile.grouptimeline.view.adapter.GroupTimelineExpandableAdapter
import com.quabelor.xmobile.grouptimeline.view.intent.GroupTimelineIntent
import com.quabelor.xmobile.grouptimeline.view.model.GroupTimelineViewModel
import com.quabelor.xmobile.grouptimeline.view.state.GroupTimelineEventState.CallPhone
import com.quabelor.xmobile.grouptimeline.view.state.GroupTimelineEventState.ContactDetailsNavigationTarget
import com.quabelor.xmobile.grouptimeline.view.state.GroupTimelineEventState.CopyDeviceDetailsToClipboard
import com.quabelor.xmobile.grouptimeline.view.state.GroupTimelineEventState.GroupDetailsNavigationTarget
import com.quabelor.xmobile.grouptimeline.view.state.GroupTimelineEventState.SendEmail
import com.quabelor.xmobile.grouptimeline.view.state.GroupTimelineEventState.ShowCannotReplaceSelfMessage
import com.quabelor.xmobile.grouptimeline.view.state.GroupTimelineEventState.ShowDynamicTeamNotSupportedMessage
import com.quabelor.xmobile.grouptimeline.view.state.GroupTimelineEventState.ShowInactiveDeviceMessage
import com.quabelor.xmobile.grouptimeline.view.state.GroupTimelineEventState.ShowInactiveGroupMessage
import com.quabelor.xmobile.grouptimeline.view.state.GroupTimelineEventState.ShowInactiveUserMessage
import com.quabelor.xmobile.grouptimeline.view.state.GroupTimelinePartialState
import com.quabelor.xmobile.grouptimeline.view.state.GroupTimelineState
import com.quabelor.xmobile.login.LoggedOutDialog
import com.quabelor.xmobile.model.XRestError
import com.quabelor.xmobile.model.contact.GroupShiftOccurrenceDetails
import com.quabelor.xmobile.model.groups.GroupMemberDevice
import com.quabelor.xmobile.model.groups.XMGroup
import com.quabelor.xmobile.model.xm.XMDynamicTeam
import com.quabelor.xmobile.model.xm.XMOnCall
import com.quabelor.xmobile.model.xm.XMPerson
import com.quabelor.xmobile.model.xm.XMPersonReference
import com.quabelor.xmobile.mvi.model.MviListState
import com.quabelor.xmobile.mvi.view.MviListFragment
import com.quabelor.xmobile.ui.recyclerview.BaseRecyclerViewAdapter
import com.quabelor.xmobile.utils.MiscUtil
import com.quabelor.xmobile.utils.SpinnerUtil
import retrofit2.HttpException
import java.io.IOException
import java.util.Date

class GroupTimelineFragment : MviListFragment<XMOnCall, GroupTimelineIntent, GroupTimelineState, GroupTimelinePartialState>(), GroupTimelineActionListener {

  companion object {
    /**
     * Tag passed to XLog when a load fails in showError.
     */
    private val logTag = GroupTimelineFragment::class.java.simpleName

    /**
     * Every argument key starts with this prefix, so the keys are namespaced inside the fragment's
     * arguments Bundle.
     */
    private const val EXTRA_KEY_PREFIX = "com.quabelor.xmobile.grouptimeline.view.GroupTimelineFragment"
    private const val EXTRA_KEY_SHIFT_END = "$EXTRA_KEY_PREFIX.ShiftEnd"
    private const val EXTRA_KEY_SHIFT_START = "$EXTRA_KEY_PREFIX.ShiftStart"
    private const val EXTRA_KEY_SHIFT_ID = "$EXTRA_KEY_PREFIX.ShiftId"
    private const val EXTRA_KEY_GROUP_TARGET_NAME = "$EXTRA_KEY_PREFIX.GroupName"
    private const val ARG_GROUP_ID = "$EXTRA_KEY_PREFIX.GroupId"
    private const val EXTRA_KEY_EXCLUDE_USER_ID = "$EXTRA_KEY_PREFIX.ExcludeUserId"

    /**
     * Opens the plain group timeline: the shift id, start and end are passed as null, so the view
     * model gets null shiftId, fromDate and toDate.
     */
    fun newInstance(
      groupTargetName: String,
      groupId: String,
      excludeUserId: String?
    ): GroupTimelineFragment {
      return GroupTimelineFragment().apply {
        arguments = Bundle().apply {
          putArguments(this, groupTargetName, groupId, null, null, null, excludeUserId)
        }
      }
    }

    /**
     * Opens the timeline for one shift; excludeUserId is always null on this path.
     */
    fun newInstanceWithShift(
      groupTargetName: String, groupId: String, shiftId: String?,
      start: Date?, end: Date?
    ): GroupTimelineFragment {
      return GroupTimelineFragment().apply {
        arguments = Bundle().apply {
          putArguments(this, groupTargetName, groupId, shiftId, start, end, null)
        }
      }
    }

    private fun putArguments(
      args: Bundle,
      groupTargetName: String,
      groupId: String?,
      shiftId: String?,
      shiftStart: Date?,
      shiftEnd: Date?,
      excludeUserId: String?
    ) {
      args.putString(EXTRA_KEY_GROUP_TARGET_NAME, groupTargetName)
      args.putString(ARG_GROUP_ID, groupId)
      args.putString(EXTRA_KEY_SHIFT_ID, shiftId)
      // Dates are stored as epoch milliseconds. A null date writes no key at all, and
      // getDateArgument turns that missing key back into null.
      shiftStart?.let { args.putLong(EXTRA_KEY_SHIFT_START, it.time) }
      shiftEnd?.let { args.putLong(EXTRA_KEY_SHIFT_END, it.time) }
      args.putString(EXTRA_KEY_EXCLUDE_USER_ID, excludeUserId)
    }

    /**
     * Uses -1 as the marker for a missing key. For example, a key that was never written reads as
     * -1 and gives null, while a stored 1000 gives Date(1000); a stored value of exactly -1 would
     * also read as null.
     */
    private fun Fragment.getDateArgument(key: String): Date? {
      val millis = requireArguments().getLong(key, -1)

      return when {
        millis != -1L -> Date(millis)
        else -> null
      }
    }
  }

  /**
   * Timeline rows are drawn without a divider between them.
   */
  override val itemDivider: ItemDecoration? by lazy<ItemDecoration?> { null }

  /**
   * The first read of this property copies the arguments into the view model and dispatches Load,
   * so loading starts at that point. Because the provider keeps one view model per fragment scope,
   * a recreated fragment sets these fields again and dispatches Load again on its own first
   * access.
   */
  override val viewModel: GroupTimelineViewModel by lazy {
    ViewModelProviders.of(this, viewModelFactory)[GroupTimelineViewModel::class.java].also { viewModel ->
      viewModel.groupId = requireArguments().getString(ARG_GROUP_ID, "")
      viewModel.groupTargetName = requireArguments().getString(EXTRA_KEY_GROUP_TARGET_NAME, "")
      viewModel.shiftId = requireArguments().getString(EXTRA_KEY_SHIFT_ID)
      viewModel.fromDate = getDateArgument(EXTRA_KEY_SHIFT_START)
      viewModel.toDate = getDateArgument(EXTRA_KEY_SHIFT_END)
      viewModel.excludeUserId = requireArguments().getString(EXTRA_KEY_EXCLUDE_USER_ID)
      // The adapter later unwraps this with !!, so there must be a current account when the
      // adapter is built.
      viewModel.account = xSharedPreferencesManager.currentAccount
      // Stays null when the host activity is not an XNavDrawerActivity.
      viewModel.memberClickedListener = (activity as? XNavDrawerActivity<*, *>)?.groupMemberClickedListener

      viewModel.dispatch(GroupTimelineIntent.Load)
    }
  }

  override val emptyViewText: CharSequence by lazy { getString(R.string.no_Shifts_label) }

  /**
   * Built lazily and reads viewModel, which forces the view model setup (and Load) to happen
   * first; account!! throws if no account was set.
   */
  override val adapter: GroupTimelineExpandableAdapter by lazy {
    val adapter =
        GroupTimelineExpandableAdapter(
          viewModel.groupTargetName ?: "",
          viewModel.groupId,
          viewModel.account!!,
          requireActivity()
        )

    // Row taps come back through the GroupTimelineActionListener overrides below.
    adapter.actionListener = this

    adapter
  }

  override fun onViewDestroyed() = Unit

  /**
   * Clears the old rows and hides the empty view, so neither stale data nor the no-shifts text
   * shows while loading.
   */
  override fun showLoading() {
    SpinnerUtil.d(requireActivity())
    emptyView.visibility = View.INVISIBLE
    adapter.items = emptyList()
  }

  /**
   * Throwables that are not HttpException have a null code and fall through to the else branch.
   */
  override fun showError(error: Throwable) {
    SpinnerUtil.a(requireActivity())
    val err = error as? HttpException
    when (val code = err?.code()) {
      401 -> {
        // The !! throws if no account is current when the 401 arrives.
        LoggedOutDialog().show(xSharedPreferencesManager.currentAccount!!, requireActivity())
      }
      403 -> {
        // The first branch is taken only when the host is a StarredItemActivity and this group is
        // starred; any other host shows the unauthorized message.
        val starredItemActivity = activity as? StarredItemActivity
        if (starredItemActivity != null && starredItemActivity.isStarred(viewModel.groupTargetName, viewModel.groupId)) {
          starredItemActivity.addStar(viewModel.groupTargetName, viewModel.groupId)
        } else {
          MiscUtil.m(
            requireContext(),
            R.string.unauthorized_access_group_details
          )
        }
      }
      404 -> {
        // When the group is starred, it is removed from the stars; otherwise the user is told the
        // group does not exist.
        val starredItemActivity = activity as? StarredItemActivity
        if (starredItemActivity != null && starredItemActivity.isStarred(viewModel.groupTargetName, viewModel.groupId)) {
          starredItemActivity.removeStar(viewModel.groupTargetName, viewModel.groupId)
        } else {
          MiscUtil.m(requireContext(), R.string.group_not_existing)
        }
      }
      408 -> {
        MiscUtil.m(requireActivity(), R.string.timeout_error)
      }
      400 -> {
        // Field visibility ANY lets Jackson fill fields that have no setters, and an enum value it
        // does not know maps to that enum's default instead of failing.
        val mapper = ObjectMapper()
            .registerModule(KotlinModule())
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE)

        val restError: XRestError = mapper.readValue(
          err?.response()?.errorBody()?.string(),
          XRestError::class.java
        )
        // Shows the message from the parsed 400 response body.
        Toast.makeText(requireActivity(), restError.message, Toast.LENGTH_LONG).show()
      }
      else -> {
        XLog.logErrorThrowable(logTag, "Couldn't get group's on-call list", error.cause)
        // Needs an XActivity host, since the cast throws otherwise.
        if (error is IOException) {
          (requireActivity() as XActivity<*, *>).showNoConnectionError()
        } else {
          MiscUtil.m(requireActivity(), R.string.connection_error)
        }

      }
    }
  }

  override fun renderState(state: GroupTimelineState) {

    // getContentIfNotHandled hands out an event only once. Rendering the same state again gives
    // null and goes to the else branch, so dialogs and snackbars are not repeated.
    val event = state.eventState?.let { it.getContentIfNotHandled() }
    when (event) {
      is GroupDetailsNavigationTarget -> {
        val target = GroupDetailsFragment.newInstance(
          event.groupName,
          event.groupId,
          event.excludeUserId
        )
        // Returns without list rendering, because this fragment's view is being replaced.
        replaceContent(target)
      }
      is ContactDetailsNavigationTarget -> {
        val contact = event.user

        // Passes the shift window and the group along with the person, so the contact screen knows
        // which shift was tapped.
        val groupShiftOccurrenceDetails =
            GroupShiftOccurrenceDetails(
              event.start,
              event.end,
              event.groupName,
              event.groupId
            )

        val contactDetailsFragment: Fragment = ContactDetailsTimelineFragment()

        val bundle = Bundle()
        // These keys are plain strings, not the prefixed constants used for this fragment's own
        // arguments.
        bundle.putParcelable("contact", contact)
        bundle.putParcelable("groupShiftOccurrenceDetails", groupShiftOccurrenceDetails)
        contactDetailsFragment.arguments = bundle

        replaceContent(contactDetailsFragment)
        state.eventState?.getContentIfNotHandled()
      }
      else -> state.also {
        super.renderState(it)

        // A null or blank name leaves the current title unchanged.
        val groupName = state.groupName
        if (!groupName.isNullOrBlank()) {
          (activity as? XNavDrawerActivity<*, *>)?.getSupportActionBar()?.let { actionBar ->
            actionBar.title = groupName
          }
        }

        (requireActivity() as? XActivity<*, *>)?.enableRefresh()

        // The group comes from the first on-call entry. The title is set here only when the host
        // is a ContactActivity and that group is starred.
        if (state.data.isNotEmpty()) {
          val group = state.data[0].group
          (requireActivity() as? ContactActivity)?.let {
            if (it.isStarred(group.targetName, group.id)) {
              (activity as? XNavDrawerActivity<*, *>)?.getSupportActionBar()?.let { actionBar ->
                actionBar.title = state.groupName ?: ""
              }
            }
          }
        }

        // Uses the event already consumed at the top of renderState, so each of these actions runs
        // once per event.
        when (event) {
          is CopyDeviceDetailsToClipboard -> {
            val details = event.details
            val copyToClipboard = requireContext().getString(R.string.copy_to_clipboard)
            // The dialog is titled with the device details and has a single item, which copies
            // them as plain text using the same string as the label.
            val dialog = MaterialAlertDialogBuilder(requireContext()).apply {
              setTitle(details)
              setItems(arrayOf(copyToClipboard)) { _, _ ->
                val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText(copyToClipboard, details))
              }
            }.create()
            dialog.show()
          }
          is ShowInactiveDeviceMessage -> {
            showSnackbar(R.string.inactive_device_message, requireView())
          }
          is ShowDynamicTeamNotSupportedMessage -> {
            showSnackbar(R.string.dynamic_teams_not_supported_message, requireView())
          }
          is ShowInactiveGroupMessage -> {
            showSnackbar(R.string.inactive_group_message, requireView())
          }
          is ShowInactiveUserMessage -> {
            showSnackbar(R.string.inactive_user_message, requireView())
          }
          is ShowCannotReplaceSelfMessage -> {
            showSnackbar(R.string.cannot_replace_self, requireView())
          }
          is SendEmail -> {
            MiscUtil.j(requireContext(), event.emailAddress)
          }
          is CallPhone -> {
            // A missing extension becomes an empty string.
            val number = event.phoneNumber
            val extension = event.extension ?: ""
            // If the permission is not granted yet, only a request is started and no call is made.
            // onRequestPermissionsResult does not place the call, so the user has to tap again
            // after granting.
            if (ensureCallPermission()) {
              if (ensureCallPermission()) {
                MiscUtil.g(requireContext(), number, extension, true)
              }
            }
          }
          else -> Unit
        }
      }
    }
  }

  /**
   * These listener methods only forward taps to the view model as intents; what they lead to comes
   * back through renderState.
   */
  override fun onGroupClicked(group: XMGroup) {
    viewModel.dispatch(GroupTimelineIntent.GroupClicked(group))
  }

  override fun onPersonClicked(user: XMPerson, onCall: XMOnCall) {
    viewModel.dispatch(GroupTimelineIntent.UserClicked(user, onCall))
  }

  override fun onReplacementUserClicked(replacement: XMPersonReference, onCall: XMOnCall) {
    viewModel.dispatch(GroupTimelineIntent.ReplacementUserClicked(replacement, onCall))
  }

  override fun onDynamicTeamClicked(dynamicTeam: XMDynamicTeam) {
    viewModel.dispatch(GroupTimelineIntent.DynamicTeamClicked(dynamicTeam))
  }

  override fun onDeviceClicked(device: GroupMemberDevice) {
    viewModel.dispatch(GroupTimelineIntent.DeviceClicked(device))
  }

  override fun onDeviceLongClicked(device: GroupMemberDevice) {
    viewModel.dispatch(GroupTimelineIntent.DeviceLongClicked(device))
  }

  override fun onDestroyView() {
    super<MviListFragment>.onDestroyView()
  }

  /**
   * Swaps the main content frame and adds the change to the back stack, so Back returns to this
   * timeline. The tag is the target's class name, and the context must be an XActivity or the cast
   * throws.
   */
  private fun replaceContent(target: Fragment) {
    (context as XActivity<*, *>).supportFragmentManager.beginTransaction().apply {
      target.also {
        val tag =
            it.javaClass.simpleName
        replace(R.id.main_content_frame, it, tag)
        addToBackStack(null)
        commit()
      }
    }
  }

  private fun showSnackbar(message: Int, view: View) {
    Snackbar.make(view, message, Snackbar.LENGTH_LONG).show()
  }

  /**
   * Returns true only when the permission is already granted; otherwise it requests it with code
   * 255 and returns false.
   */
  private fun ensureCallPermission(): Boolean {
    return if (ContextCompat.checkSelfPermission(
            activity!!,
            Manifest.permission.CALL_PHONE
      ) != PackageManager.PERMISSION_GRANTED
    ) {
      requestPermissions(
        arrayOf(Manifest.permission.CALL_PHONE),
        255
      )

      false
    } else {
      true
    }
  }

  /**
   * Inflates the fragment's layout without attaching it, since the fragment manager attaches the
   * view itself.
   */
  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? = inflater.inflate(
    R.layout.group_timeline_fragment,
    container,
    false
  )

  override fun onCreate(savedInstanceState: Bundle?) {
    super<MviListFragment>.onCreate(savedInstanceState)

    // Without this, onCreateOptionsMenu would not be called for this fragment.
    setHasOptionsMenu(true)
  }

  /**
   * The host must be an XNavDrawerActivity or the cast throws. invalidateOptionsMenu makes
   * onCreateOptionsMenu run again, so the star and refresh items appear.
   */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super<MviListFragment>.onViewCreated(view, savedInstanceState)

    (activity as XNavDrawerActivity<*, *>).run {
      enableRefresh()
      invalidateOptionsMenu()
    }
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    val context = activity
    if (context is StarredItemActivity) {
      // Item id 2 is given to the star item; its action view and handling come from the host
      // activity.
      val starMenuItem = menu.add(Menu.NONE, 2, Menu.NONE, R.string.toggleStarring)

      starMenuItem.actionView = context.createStarView(viewModel.groupTargetName, viewModel.groupId)
      starMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
      context.handleMenuItem(starMenuItem, viewModel.groupTargetName, viewModel.groupId)
    }

    if (context is XNavDrawerActivity<*, *>) {
      context.inflateRefreshMenu(menu)

      // Hides the drawer toggle and shows Up instead, as this screen sits on the back stack.
      context.setDrawerIndicatorEnabled(false)

      context.supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    val refreshResourceId = R.id.refresh_link_item
    // Refresh reloads through the view model; any other item goes to the base handling.
    return if (item.itemId == refreshResourceId) {
      viewModel.dispatch(GroupTimelineIntent.Refresh)

      true
    } else {
      super<MviListFragment>.onOptionsItemSelected(item)
    }
  }

  /**
   * Does not check the request code, and only looks at the first result. A grant does nothing
   * here; a denial opens a dialog whose positive button shows this app's details page in the
   * system settings.
   */
  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<String>,
    grantResults: IntArray
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)

    if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
      val builder = MaterialAlertDialogBuilder(requireContext()).apply {
        setTitle(R.string.permission_denied_phone)
        setMessage(R.string.permission_denied_message_call)
        setPositiveButton(R.string.settings) { _, _ ->
          startActivity(
            Intent(
              Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
              Uri.fromParts("package", requireContext().packageName, null)
            )
          )
        }
        setNegativeButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
      }.create()
      builder.show()
    }
  }

  /**
   * When returning to the screen, redraws the last state unless a load is running. If no state has
   * been emitted yet, the value is null and nothing is dispatched.
   */
  override fun onResume() {
    super<MviListFragment>.onResume()

    val state = viewModel.state.value as GroupTimelineState?

    if (state != null && !state.isLoading()) {
      viewModel.dispatch(GroupTimelineIntent.Redraw)
    }
  }
}
