/*
 * Shows the comments on one event, lets the user post a new one, and keeps the list current while
 * the screen is visible. User actions become EventCommentsListIntent values sent to the view model
 * through dispatch, and renderState draws each state it returns. onStart starts two feeds that
 * onStop ends: a loop that sends Refresh at a fixed interval, and a debounced stream of draft
 * edits. Back and Up both go through showChickenExit, which asks before a typed draft is thrown
 * away.
 */
package com.quabelor.xmobile.events.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.jakewharton.rxbinding.widget.RxTextView
import com.quabelor.xmobile.R
import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.QuabeLorApplication
import com.quabelor.xmobile.XNavDrawerActivity
import com.quabelor.xmobile.events.view.adapter.EventCommentsListAdapter
import com.quabelor.xmobile.events.view.intent.EventCommentsListIntent
import com.quabelor.xmobile.events.view.model.EventCommentsListViewModel
import com.quabelor.xmobile.events.view.state.EventCommentsListState
import com.quabelor.xmobile.events.view.state.EventCommentsListPartialState
import com.quabelor.xmobile.events.view.state.SendState
import com.quabelor.xmobile.model.xm.eventsannotation.embed.XMEventAnnotation
import com.quabelor.xmobile.mvi.view.MviListFragment
import com.quabelor.xmobile.ui.recyclerview.RecyclerViewItemActionCallback
import com.quabelor.xmobile.utils.SpinnerUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import rx.subscriptions.CompositeSubscription
import java.util.concurrent.TimeUnit

class EventCommentsListFragment : MviListFragment<XMEventAnnotation, EventCommentsListIntent, EventCommentsListState, EventCommentsListPartialState>() {
    companion object {
        /**
         * Time between automatic refreshes: with 3000, a Refresh carrying the current draft is
         * sent about every three seconds while the screen is started.
         */
        private var refreshIntervalMs: Long = 3000
    }

    private lateinit var eventUuid: String
    private lateinit var onBackPressedCallback: OnBackPressedCallback
    private lateinit var autoRefreshJob: Job
    private val subscriptions = CompositeSubscription()
    /**
     * Keeps the end of the list in place when the list's bottom edge moves up. For example, if
     * oldBottom is 1800 and bottom is 1200, the content scrolls down 600 pixels. A growing list is
     * left alone.
     */
    private val keepBottomInViewListener = View.OnLayoutChangeListener { v, _, _, _, bottom, _, _, _, oldBottom ->
        if (oldBottom > bottom) {
            v.scrollBy(0, oldBottom - bottom)
        }
    }

    /**
     * getString needs an attached context, so the text is read on first use instead of when the
     * fragment is built.
     */
    private val emptyViewTextLazy = lazy { getString(R.string.event_comments_empty_list) }
    override val emptyViewText: CharSequence get() = emptyViewTextLazy.value

    //region Fragment Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        arguments?.apply {
            // eventUuid is lateinit and viewModelLazy reads it, so it must be set before viewModel
            // is first used, or Kotlin throws UninitializedPropertyAccessException.
            eventUuid = getString("eventUuid") ?: return
        }

        setHasOptionsMenu(true)

        // These inherited fields are set before super.onCreate runs.
        application = requireActivity().application as QuabeLorApplication
        xSharedPreferencesManager = application.sharedPreferencesManager
        super.onCreate(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        val activity = requireActivity() as XNavDrawerActivity<*, *>
        activity.setupActionBar()
        activity.supportActionBar?.apply {
            setDisplayOptions(10)
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.comments)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(view) {
            // After the field is cleared, the text-change stream also sends CommentEdited with an
            // empty string once the 300 ms debounce passes.
            findViewById<MaterialButton>(R.id.submit_comment_button).setOnClickListener {
                val text = this.findViewById<TextInputEditText>(R.id.comment).text.toString()
                requireView().findViewById<TextInputEditText>(R.id.comment).setText(null)
                viewModel.dispatch(EventCommentsListIntent.PostComment(text))
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        setHasOptionsMenu(true)
        // This needs the activity, which is available once super.onAttach has returned.
        handleBackPressed()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.event_comments_list, container, false)

    override fun onStart() {
        super.onStart()
        viewModel.dispatch(EventCommentsListIntent.Load)

        // The job runs in the view lifecycle scope, so it also stops when the view is destroyed.
        // onStop cancels it, and each onStart starts a new one. That keeps one loop running at a
        // time.
        autoRefreshJob = viewLifecycleOwner.lifecycleScope.launch {
            while (isActive) {
                delay(refreshIntervalMs)
                viewModel.dispatch(EventCommentsListIntent.Refresh(requireView().findViewById<TextInputEditText>(R.id.comment).text.toString()))
            }
        }

        try {
            val throwableAction: Action1<Throwable> = Action1 { throwable ->
                XLog.logErrorThrowable("EventCommentsListFragment", "Trouble handling edittext event", throwable)
            }
            // Edits are sent at most once per 300 ms pause in typing. The result goes back to the
            // main thread before it is dispatched.
            subscriptions.add(RxTextView.textChanges(requireView().findViewById<TextInputEditText>(R.id.comment))
                    .debounce(300, TimeUnit.MILLISECONDS)
                    .map(Func1<CharSequence, EventCommentsListIntent.CommentEdited> { text ->
                        EventCommentsListIntent.CommentEdited(text.toString())
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Action1 { event -> viewModel.dispatch(event) }, throwableAction))
        } catch (ex: Throwable) {
            XLog.logError("EventCommentsListFragment",
                    "Error subscribing to textChanges.  Make sure rx.internal.unsafe classes are kept in proguard.cfg")
        }
    }

    override fun onStop() {
        super.onStop()
        // clear ends the current subscriptions but leaves the composite usable, so the next
        // onStart can add to it again.
        subscriptions.clear()
        autoRefreshJob.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> {
            showChickenExit()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }
    //endregion

    private fun handleBackPressed() {
        onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                showChickenExit()
            }
        }
        // Tied to this fragment's lifecycle, so the dispatcher stops calling it once the fragment
        // is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
    }

    // Leaves right away when nothing was typed, otherwise asks before discarding the comment
    private fun showChickenExit() {
        val activity = requireActivity()
        val commentText = view?.findViewById<TextInputEditText>(R.id.comment)?.text
        // Also true when the view is already gone, so the user leaves without a prompt.
        if (commentText.isNullOrEmpty()) {
            exitAfterDiscard(activity)
        } else {
            MaterialAlertDialogBuilder(activity).setCancelable(true)
                    .setTitle(R.string.unfinished_comment_title)
                    .setMessage(R.string.unfinished_comment_message)
                    .setPositiveButton(R.string.unfinished_comment_positive_button) { _, _ -> exitAfterDiscard(activity) }
                    .setNegativeButton(R.string.unfinished_comment_negative_button) { dialog, _ -> dialog.dismiss() }
                    .show()
        }
    }

    private fun exitAfterDiscard(activity: FragmentActivity) {
        // The callback is removed first. activity.onBackPressed goes through the same dispatcher,
        // and without this it would call showChickenExit again instead of leaving.
        onBackPressedCallback.remove()
        activity.onBackPressed()
    }

    override fun renderState(state: EventCommentsListState) {
        with(state as EventCommentsListState) {
            SpinnerUtil.hideSpinner(requireActivity())
            val view = this@EventCommentsListFragment.view as View
            val commentEditText = view.findViewById<View>(R.id.comment) as TextInputEditText
            val sendButton = view.findViewById<View>(R.id.submit_comment_button) as Button
            val progressBar = view.findViewById<View>(R.id.progressBar) as ProgressBar
            val listView = view.findViewById<RecyclerView>(android.R.id.list)
            // Enabled and Disabled differ only in the button's enabled flag, so the draft stays
            // editable in both. InProgress locks the field and swaps the button for the progress
            // bar while a post is sent.
            when (sendButtonState) {
                SendState.Enabled -> {
                    sendButton.isEnabled = true
                    commentEditText.isEnabled = true
                    sendButton.visibility = View.VISIBLE
                    progressBar.visibility = View.GONE
                }
                SendState.Disabled -> {
                    sendButton.isEnabled = false
                    commentEditText.isEnabled = true
                    sendButton.visibility = View.VISIBLE
                    progressBar.visibility = View.GONE
                }
                SendState.InProgress -> {
                    sendButton.isEnabled = false
                    commentEditText.isEnabled = false
                    sendButton.visibility = View.GONE
                    progressBar.visibility = View.VISIBLE
                }
            }
            // The list is updated on every render, whatever the send state.
            adapter.updateList(data)

            if (scrollToBottom && !adapter.isEmpty2() && listView != null) {
                // post waits until the adapter change has been laid out, so the last position
                // exists. The listener is removed before it is added so that repeated renders
                // never stack more than one copy.
                listView.post {
                    listView.scrollToPosition(adapter.itemCount - 1)
                    listView.removeOnLayoutChangeListener(keepBottomInViewListener)
                    listView.addOnLayoutChangeListener(keepBottomInViewListener)
                }
            }
        }
    }

    override fun showLoading() {
        // Drops the old comments so stale rows are not shown under the loading indicator.
        adapter.items = emptyList()
        super.showLoading()
    }

    /**
     * lazy means actionCallback, which is declared below, is already set by the time the adapter
     * is first built.
     */
    override val adapter: EventCommentsListAdapter by lazy { EventCommentsListAdapter(actionCallback) }
    private val actionCallback = object : RecyclerViewItemActionCallback {
        override fun onItemClick(view: View, position: Int) {
            val item = adapter.items.firstOrNull { it.id == view.tag } ?: return
        }
    }

    /**
     * The view model is given this event's id once, when it is first fetched. This relies on
     * onCreate having set eventUuid.
     */
    private val viewModelLazy = lazy {
        ViewModelProviders
                .of(this, viewModelFactory)
                .get(EventCommentsListViewModel::class.java).also { viewModel ->
                    viewModel.setEventId(eventUuid)
                }
    }
    override val viewModel by viewModelLazy
}
