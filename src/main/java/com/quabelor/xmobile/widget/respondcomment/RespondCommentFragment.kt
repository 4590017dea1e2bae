/*
 * Lets the user write a comment on a response, with a send action in the options menu. onCreate
 * sets up the view model before super, so onViewModelCreated can fill it with Dart arguments, the
 * application event bus, the host alerts view model and a new progress circle. On send, a trimmed
 * non-empty comment goes onto the response. Then a SendResponseNextStep posts a send-response
 * event with an inbox redirect, and any other next step opens the join-conference screen. The view
 * callbacks show or hide the soft keyboard and toggle the up arrow and the send item.
 */
package com.quabelor.xmobile.widget.respondcomment

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.f2prateek.dart.Dart
import com.google.common.base.Strings
import com.quabelor.xmobile.R
import com.quabelor.xmobile.XActivity
import com.quabelor.xmobile.XFragment
import com.quabelor.xmobile.QuabeLorApplication
import com.quabelor.xmobile.XNavDrawerActivity
import com.quabelor.xmobile.alerts.AlertsActivityMvvm
import com.quabelor.xmobile.alerts.AlertsActivityViewModel
import com.quabelor.xmobile.alerts.AlertsEventResult
import com.quabelor.xmobile.databinding.RespondCommentBinding
import com.quabelor.xmobile.progresscircle.ProgressCircleViewModel
import com.quabelor.xmobile.widget.joinconference.JoinConferenceFragment
import cz.kinst.jakub.viewmodelbinding.ViewModel

class RespondCommentFragment : XFragment<RespondCommentBinding, RespondCommentViewModel>(), RespondCommentViewModel.View {

    private var sendMenuItem: MenuItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setupViewModel(R.layout.respond_comment, RespondCommentViewModel::class.java)
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onViewModelCreated(abstractViewModel: RespondCommentViewModel) {
        val respondCommentViewModel = abstractViewModel as RespondCommentViewModel
        Dart.inject(respondCommentViewModel, arguments)
        val app = requireActivity().application
        respondCommentViewModel.eventBus = (app as QuabeLorApplication).eventBus
        respondCommentViewModel.alertsViewModel = (requireActivity() as AlertsActivityMvvm).viewModel as AlertsActivityViewModel
        respondCommentViewModel.progressCircleViewModel = ProgressCircleViewModel()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first drops items that other screens added, so the send item is the only action
        // shown.
        menu.clear()
        sendMenuItem = menu.add(Menu.NONE, 1, 0, R.string.send)
                .setOnMenuItemClickListener { onSendClicked(it) }
        sendMenuItem!!.setIcon(R.drawable.social_send_now)
        sendMenuItem!!.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)

        val navActivity = requireActivity() as XNavDrawerActivity<*, *>
        navActivity.setRefreshAvailable(false)
        navActivity.setDrawerIndicatorEnabled(false)
        // show home and title
        navActivity.supportActionBar!!.setDisplayOptions(10)
        navActivity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        sendMenuItem!!.isVisible = true
        navActivity.supportActionBar!!.setTitle(R.string.respond_with_comment)
    }

    override fun onStart() {
        super.onStart()
        // Lets the root view take focus while in touch mode.
        view!!.isFocusableInTouchMode = true
    }

    fun onSendClicked(item: MenuItem): Boolean {
        val viewModel = viewModel as RespondCommentViewModel
        // The trim drops every character at or below a space at both ends, so "  ok\n" becomes
        // "ok".
        val comment = viewModel.comment.get()!!.trim { it <= ' ' }
        // A blank comment leaves whatever comment the response already had.
        if (!Strings.isNullOrEmpty(comment)) {
            viewModel.xmResponse?.comment = comment
        }
        val xmResponse = viewModel.xmResponse
        // With no response the click is still reported as handled but nothing is sent or opened.
        if (xmResponse != null) {
            if (viewModel.nextStep is RespondCommentViewModel.SendResponseNextStep) {
                val redirectUrl = (viewModel.nextStep as RespondCommentViewModel.SendResponseNextStep).redirectUrl
                viewModel.eventBus.post(AlertsEventResult.forSendResponse(xmResponse,
                                AlertsEventResult.InboxRedirectTarget(redirectUrl)))
            } else {
                // The new screen is shown in the activity that hosts the alerts view and goes on
                // the back stack under the class's simple name, so back returns to the comment
                // screen.
                val joinConferenceFragment = JoinConferenceFragment.newInstance(viewModel.alertsViewModel.context, xmResponse)
                val fm = (viewModel.alertsViewModel.view.activity as XActivity<*, *>).supportFragmentManager
                val simpleName = JoinConferenceFragment::class.java.simpleName
                fm.beginTransaction()
                        .replace(R.id.main_content_frame, joinConferenceFragment, simpleName)
                        .addToBackStack(simpleName)
                        .commit()
            }
        }
        return true
    }

    override fun setListening(listening: Boolean) {
        if (listening) {
            val imm = requireActivity().applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1)
        } else {
            // Hiding needs the comment field's window token; if the field is not found, the
            // keyboard is left as it is.
            val commentEditText = view!!.findViewById<EditText>(R.id.comment)
            if (null != commentEditText) {
                val imm = requireActivity().applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(commentEditText.windowToken, 0)
            }
        }
    }

    override fun dismissKeyboard() {
        view!!.findViewById<EditText>(R.id.comment)!!.requestFocus()
    }

    override fun setEnabled(enabled: Boolean) {
        (requireActivity() as XNavDrawerActivity<*, *>).supportActionBar!!.setDisplayHomeAsUpEnabled(enabled)
        // sendMenuItem is assigned only in onCreateOptionsMenu, so this must not run before the
        // menu has been created.
        sendMenuItem!!.isVisible = enabled
    }
}
