/*
 * Lets the user pick message recipients by typing into a pill-based search bar and tapping matches
 * in the fragment's list. Typed text goes through a delayed Handler message to the adapter's
 * Filter, which starts a remote search; the callback stores the results and refills the adapter.
 * selectedRecipients is the shared selection: it is assigned into section.items after each change
 * and drives the pills and the checkmarks in rows. The selection can also be replaced by
 * StarredContactsActivity (request code 12) or by an activity intent extra read in onCreate and
 * onResume. Search mode hides every sibling view of the fragment's parent and the form header;
 * collapsing shows them again.
 */
package com.quabelor.xmobile.feature.send.view

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.ListView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.ListFragment
import com.quabelor.xmobile.DeviceListFragment
import com.quabelor.xmobile.R
import com.quabelor.xmobile.StarredContactsActivity
import com.quabelor.xmobile.StarredContactsTabFragment
import com.quabelor.xmobile.QuabeLorApplication
import com.quabelor.xmobile.login.LoggedOutDialog
import com.quabelor.xmobile.model.RecipientResultList
import com.quabelor.xmobile.model.RecipientType
import com.quabelor.xmobile.model.Section
import com.quabelor.xmobile.model.workflow.Recipient
import com.quabelor.xmobile.service.retrofit.FeatureToggleUtil
import com.quabelor.xmobile.service.retrofit.SendMessageUtil
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.ui.getAttributeColor
import com.quabelor.xmobile.utils.retrofit.XmCallback
import com.quabelor.xmobile.widget.pillview.Pill
import com.quabelor.xmobile.widget.pillview.PillsEditText
import retrofit2.Response
import java.lang.ref.WeakReference

class RecipientSearchFragment : ListFragment () {
    /**
     * Assigned in onCreateView, so any use before the view exists throws for an uninitialized
     * lateinit.
     */
    lateinit var recipientSearchBar: PillsEditText
        private set
    private lateinit var errorTextView: TextView
    private lateinit var addStarredContactsButton: Button
    /**
     * Comes from the arguments in onCreate; a saved instance state value replaces it in
     * onViewCreated. It is merged into the selection only when the activity intent carries no
     * updated selection.
     */
    private lateinit var originalFormRecipient: ArrayList<Recipient>
    /**
     * True while the fragment is expanded for searching. A single tap on the bar or the
     * explicit-keyboard extra sets it; focus loss and opening the device list clear it.
     */
    private var searchActive: Boolean = false
    private var selectedIndex: Int = 0
    private var recipientAdapter: ArrayAdapter<Recipient>? = null
    private var searchHandler: Handler? = null
    /**
     * Last successful response body. It is read only by updateSearchResults.
     */
    private var searchResults: RecipientResultList? = null
    /**
     * When true, an unfocused, required and invalid section shows the error text and the error
     * tint.
     */
    private var highlightError: Boolean = false
    lateinit var section: Section<Recipient>
    private var preferencesManager: XSharedPreferencesManager? = null
    private var featureToggleUtil: FeatureToggleUtil? = null
    private var sendMessageUtil: SendMessageUtil? = null
    /**
     * The pill order must match this list, because onPillRemoved removes by pill position.
     * onCreate replaces the list, and so do onResume when the intent carries a selection and
     * onActivityResult.
     */
    private var selectedRecipients = ArrayList<Recipient>()

    companion object {
        // Rows are checked against this object with ===, so a Recipient from the server that is
        // equal to it by equals is never taken for it. It is appended when the server reports more
        // matches than it returned.
        private val MORE_RESULTS_SENTINEL = Recipient()

        /**
         * Instantiates a RecipientSearchFragment for the given recipient section. With
         * keepFormRecipients, the section's current recipients are the form's original ones and
         * start selected.
         */
        fun newInstance(section: Section<*>, highlightError: Boolean, keepFormRecipients: Boolean): RecipientSearchFragment {
            val fragment = RecipientSearchFragment()

            val bundle = Bundle()
            bundle.putParcelable("EXTRA_SECTION", section)
            if (keepFormRecipients) {
                // putParcelableArrayList needs an ArrayList, so the items are copied into one. The
                // cast assumes the section holds Recipient items.
                @Suppress("UNCHECKED_CAST")
                bundle.putParcelableArrayList("EXTRA_ORIGINAL_FORM_RECIPIENT", ArrayList(section.items as List<Recipient>))
            }
            bundle.putBoolean("EXTRA_HIGHLIGHT_ERROR", highlightError)

            fragment.apply { arguments = bundle }

            return fragment
        }
    }

    /**
     * Keeps the fragment only through a WeakReference, so a pending delayed message does not keep
     * it alive. Once the fragment is collected, the message is dropped. A message with what 0
     * carries the query string.
     */
    private class RecipientSearchHandler(target: RecipientSearchFragment) : Handler() {
        private val fragment = WeakReference(target)

        override fun handleMessage(msg: Message) {
            val f = fragment.get() ?: return
            if (msg.what == 0) {
                val text = msg.obj as String
                // Filter.filter runs performFiltering on the Filter's worker thread, so the
                // network search starts off the main thread.
                f.recipientAdapter?.filter?.filter(text)
            }
        }
    }

    /**
     * Starts empty. Rows come from updateSearchResults, and the loading flag chooses between the
     * two row layouts in getView.
     */
    private inner class RecipientRestAdapter internal constructor(
            context: Context,
            private val featureToggleUtil: FeatureToggleUtil
    ) : ArrayAdapter<Recipient>(context, 0), Filterable {
        /**
         * Set to true by refreshRecipientList when the list is cleared. Set to false only when
         * updateSearchResults shows a non-empty result.
         */
        var loading: Boolean = false
            get
            set

        /**
         * Returns a new filter on each call.
         */
        override fun getFilter(): Filter {
            return FindRecipientsFilter()
        }

        /**
         * convertView is ignored, so every row is inflated again on each call.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val recipient = getItem(position)
            val view: View
            if (recipient === MORE_RESULTS_SENTINEL) {
                view = this@RecipientSearchFragment.requireActivity().layoutInflater.inflate(R.layout.more_results, parent, false)
                val text = view.findViewById<TextView>(R.id.text)!!
                // The sentinel is always the last row, so its position equals the number of
                // recipient rows before it. For example, 25 results put it at position 25, which
                // becomes the count argument.
                text.text = context.getString(R.string.count_overflow, position)
                view.alpha = 0.6f
                view.isClickable = false
            } else {
                // Uses contains, so equality follows Recipient.equals.
                val isOriginalRecipient = selectedRecipients.contains(recipient)
                if (!(recipientAdapter as RecipientRestAdapter?)!!.loading) {
                    view = this@RecipientSearchFragment.requireActivity().layoutInflater.inflate(R.layout.recipient_search_list_item, parent, false)
                    val displayName = view.findViewById<TextView>(R.id.display_name)!!
                    displayName.text = recipient!!.getDisplayName()
                    val typeIcon = view.findViewById<ImageView>(R.id.recipient_type)!!
                    // DEVICE gives resource 0, which leaves the icon empty. Any type outside the
                    // four listed throws.
                    val resId = when (recipient.type) {
                        RecipientType.USER -> R.drawable.ic_person_green
                        RecipientType.GROUP -> R.drawable.ic_group_blue
                        RecipientType.DYNAMIC_TEAM -> R.drawable.dynamic_teams
                        RecipientType.DEVICE -> 0
                        else -> throw RuntimeException("Invalid type " + recipient.type)
                    }
                    val lcontext = requireContext()
                    typeIcon.imageTintList = ColorStateList.valueOf(lcontext.theme.getAttributeColor(R.attr.colorSecondary))
                    typeIcon.setImageResource(resId)
                    // A selected row shows the checkmark in the same ImageView that held the type
                    // icon.
                    if (isOriginalRecipient) {
                        val checkmark = view.findViewById<ImageView>(R.id.recipient_type)!!
                        checkmark.setImageResource(R.drawable.ic_checkmark_green)
                    }
                } else {
                    view = this@RecipientSearchFragment.requireActivity().layoutInflater.inflate(R.layout.starred_recipients_list_item, parent, false)
                    val title = view.findViewById<TextView>(R.id.listEntry)!!
                    val secondary = view.findViewById<TextView>(R.id.listEntryDescription)!!
                    val star = view.findViewById<ImageView>(R.id.star_icon)!!
                    title.text = formatRecipientName(recipient!!)
                    secondary.text = recipient.targetName
                    if (isOriginalRecipient) {
                        star.setImageResource(R.drawable.ic_checkmark_green)
                    }
                }
                // Only USER rows show the device menu.
                val deviceMenu = view.findViewById<ImageView>(R.id.device_menu)!!
                if (recipient.type == RecipientType.USER) {
                    deviceMenu.visibility = View.VISIBLE
                } else {
                    deviceMenu.visibility = View.GONE
                }
                // Hides the keyboard and replaces the main content with DeviceListFragment on the
                // back stack, passing the current selection. The device list's selection comes
                // back through the activity intent and is read in onResume.
                deviceMenu.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val manager = this@RecipientSearchFragment.requireActivity().supportFragmentManager
                        this@RecipientSearchFragment.updateKeyboard(false)
                        val fragment = DeviceListFragment.newInstance(
                                recipient,
                                selectedRecipients,
                                featureToggleUtil.isProductTierFree
                        )
                        manager.beginTransaction()
                                .replace(R.id.main_content_frame, fragment,
                                        DeviceListFragment::class.java.simpleName
                                )
                                .addToBackStack(DeviceListFragment::class.java.simpleName)
                                .commit()
                        this@RecipientSearchFragment.searchActive = false
                    }
                })
                view.isFocusable = isOriginalRecipient
            }
            return view
        }

        private inner class FindRecipientsFilter : Filter() {

            /**
             * Queries shorter than 2 characters send no request. Longer ones ask for at most 25
             * users, groups or dynamic teams. Null is returned because the results arrive through
             * the callback, not through publishResults.
             */
            override fun performFiltering(constraint: CharSequence?): FilterResults? {
                if (constraint != null && constraint.length >= 2) {
                    val types = arrayOf("USER", "GROUP", "DYNAMIC_TEAM")
                    this@RecipientSearchFragment.sendMessageUtil!!.searchRecipients(types, constraint.toString(), 25, object : XmCallback<RecipientResultList>() {
                        override fun onResponse(response: Response<RecipientResultList>) {
                            // Responses arriving after the fragment is paused are dropped, so
                            // there is no UI work or toast on a hidden fragment.
                            if (!this@RecipientSearchFragment.isResumed) {
                                return
                            }
                            if (response.isSuccessful) {
                                setSearchResults(response.body())
                                updateSearchResults()
                            } else {
                                // 403 and 408 get their own messages; any other failing status
                                // gets the generic connection error.
                                val error: String = when (response.code()) {
                                    403 -> this@RecipientSearchFragment.getString(R.string.unauthorized_access_recipient_search)
                                    408 -> this@RecipientSearchFragment.getString(R.string.timeout_error)
                                    else -> this@RecipientSearchFragment.getString(R.string.connection_error)
                                }
                                Toast.makeText(this@RecipientSearchFragment.requireActivity(), error, Toast.LENGTH_SHORT).show()
                            }
                        }

                        override fun onResponseUnauthorized(response: Response<RecipientResultList>) {
                            if (!this@RecipientSearchFragment.isResumed) {
                                return
                            }
                            // Needs a current account in the preferences manager; a null one
                            // throws.
                            LoggedOutDialog().show(
                                    preferencesManager!!.currentAccount!!,
                                    this@RecipientSearchFragment.requireActivity()
                            )
                        }

                        override fun onFailure(t: Throwable) {
                            if (this@RecipientSearchFragment.isResumed) {
                                Toast.makeText(this@RecipientSearchFragment.requireActivity(), R.string.connection_error, Toast.LENGTH_SHORT).show()
                            }
                        }
                    })
                }

                return null
            }

            override fun publishResults(constraint: CharSequence, results: FilterResults?) {
                // no-op, the search results are delivered asynchronously through the callback
            }
        }
    }

    /**
     * Sends a copy of the selection to StarredContactsActivity under request code 12.
     * onActivityResult reads the updated selection back.
     */
    private val addStarredContactsButtonListener = View.OnClickListener {
        startActivityForResult(Intent(requireActivity(), StarredContactsActivity::class.java).apply {
                putParcelableArrayListExtra(StarredContactsTabFragment.EXTRA_SELECTED_RECIPIENTS, ArrayList(selectedRecipients))
            }, 12)
        }

    /**
     * Losing focus while searching collapses the fragment. The bar's style is updated on every
     * focus change.
     */
    private val recipientBarOnFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
        if (!hasFocus && searchActive) {
            searchActive = false
            collapseFragment()
        }
        updateSearchBarStyle(view as PillsEditText, errorTextView, hasFocus)
    }

    /**
     * The first tap outside search mode expands the fragment, shows the empty list with the
     * starred-contacts button, and brings up the keyboard. It returns true only when it made that
     * switch.
     */
    private val recipientSearchBarOnTouchListener = object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            if (!searchActive) {
                selectedIndex = -1
                expandFragment()
                searchActive = true
                refreshRecipientList()
                recipientSearchBar.requestFocus()
                updateKeyboard(true)
                return true
            }
            return false
        }
    }

    /**
     * Returns false, so the list still handles the touch for scrolling and item clicks after the
     * keyboard is hidden.
     */
    private val recipientListOnTouchListener = View.OnTouchListener { _, event ->
        if (event.action == MotionEvent.ACTION_UP) {
            updateKeyboard(false)
        }
        false
    }

    /**
     * Every touch on the bar goes to the gesture detector, whose result tells whether the event
     * was consumed.
     */
    private fun getOnTouchListener(gd: GestureDetector): View.OnTouchListener {
        return View.OnTouchListener { _, event: MotionEvent ->
            gd.onTouchEvent(event)
        }
    }

    /**
     * Resets the list to its empty starting state with the starred-contacts button shown. The
     * adapter is attached again here because it is first set as list adapter only in this method
     * or in the explicit-keyboard path of onResume.
     */
    private fun refreshRecipientList() {
        (recipientAdapter as RecipientRestAdapter?)!!.loading = true
        recipientAdapter!!.clear()
        addStarredContactsButton.visibility = View.VISIBLE
        setListAdapter(recipientAdapter)
        recipientAdapter!!.notifyDataSetChanged()
    }

    /**
     * Reverses expandFragment and also clears the list, restores the form header and shows and
     * enables the parent's send button. The parent fragment must be a FormDetailsFragment, or the
     * cast fails.
     */
    private fun collapseFragment() {
        addStarredContactsButton.visibility = View.GONE
        recipientAdapter!!.clear()
        recipientAdapter!!.notifyDataSetChanged()
        val parent = requireView().parent as ViewGroup
        for (i in 0 until parent.childCount) {
            if (parent.getChildAt(i) == this.view) {
                continue
            }
            parent.getChildAt(i).visibility = View.VISIBLE
        }
        val formScrollView = this@RecipientSearchFragment.requireActivity().findViewById<ScrollView>(R.id.formScrollView)!!
        // Posted so the scroll runs after the siblings made visible above have been laid out, when
        // the bar's top is final.
        formScrollView.post {
            formScrollView.scrollTo(0, recipientSearchBar.top)
        }
        this@RecipientSearchFragment.requireActivity().findViewById<View>(R.id.form_header_fields)!!.visibility = View.VISIBLE
        val sendButton = (parentFragment as FormDetailsFragment?)!!.sendButton
        sendButton.isVisible = true
        sendButton.isEnabled = true
    }

    /**
     * Hides every sibling of this fragment's view in its parent and hides the form header, so the
     * search list takes their space.
     */
    private fun expandFragment() {
        val vg = view?.parent as ViewGroup
        for (i in 0 until vg.childCount) {
            if (vg.getChildAt(i) == this.view) {
                continue
            }
            vg.getChildAt(i).visibility = View.GONE
        }
        this@RecipientSearchFragment.requireActivity().findViewById<View>(R.id.form_header_fields)!!.visibility = View.GONE
    }

    /**
     * USER gives first and last name through a string resource, GROUP and DYNAMIC_TEAM give
     * targetName, and DEVICE adds the device name. Any other type throws. The result is nullable
     * because targetName is; callers use !!.
     */
    private fun formatRecipientName(recipient: Recipient): String? {
        return when (recipient.type) {
            RecipientType.USER -> getString(R.string.recipient_full_name, recipient.firstName, recipient.lastName)
            RecipientType.GROUP, RecipientType.DYNAMIC_TEAM -> recipient.targetName
            RecipientType.DEVICE -> getString(R.string.recipient_name_and_device_name, recipient.firstName, recipient.lastName, recipient.deviceName)
            else -> throw RuntimeException("Invalid type " + recipient.type)
        }
    }

    private fun updateKeyboard(displayKeyboard: Boolean) {
        val imm = this@RecipientSearchFragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (displayKeyboard) {
            imm.showSoftInput(recipientSearchBar, InputMethodManager.SHOW_IMPLICIT)
        } else {
            imm.hideSoftInputFromWindow(recipientSearchBar.windowToken, 0)
        }
    }

    /**
     * Focused: blue tint and no error text. Unfocused: the error text and error tint appear only
     * if the section is required, invalid and highlightError is set. Every other case only hides
     * the error text.
     */
    private fun updateSearchBarStyle(searchBar: PillsEditText, errorText: TextView, isFocused: Boolean) {
        if (isFocused) {
            searchBar.background.setColorFilter(ContextCompat.getColor(this.requireContext(), R.color.xBlue), PorterDuff.Mode.SRC_ATOP)
            errorText.visibility = View.GONE
        } else if (section.isRequired) {
            if (!section.isValid() && highlightError) {
                errorText.visibility = View.VISIBLE
                searchBar.background.setColorFilter(ContextCompat.getColor(this.requireContext(), R.color.errorText), PorterDuff.Mode.SRC_ATOP)
            } else {
                errorText.visibility = View.GONE
            }
        } else {
            errorText.visibility = View.GONE
        }
    }

    /**
     * The starred-contacts button is hidden on any row tap, even the sentinel row.
     */
    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        addStarredContactsButton.visibility = View.GONE
        val item = recipientAdapter!!.getItem(position)
        // the "more results" row only informs and is not a recipient
        if (item === MORE_RESULTS_SENTINEL) {
            return
        }
        // A recipient already in the selection is ignored, so a second tap adds no second pill.
        if (!selectedRecipients.contains(item)) {
            if (item != null) {
                selectedRecipients.add(item)
            }
            section.items = selectedRecipients
            recipientSearchBar.addPill(Pill.PillInfo(item!!.targetName!!, formatRecipientName(item)!!))
            // After a pick, the list goes back to its empty state, and focus and keyboard stay on
            // the bar for the next query.
            refreshRecipientList()
            recipientSearchBar.requestFocus()
            updateKeyboard(true)
        }
    }

    /**
     * Any request-12 result with data replaces the selection; resultCode is not checked. A missing
     * extra leaves the selection empty. The pills are cleared here, and onResume, which runs after
     * this, builds them again from selectedRecipients.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // request code 12 delivers the updated recipient selection
        if (requestCode == 12 && data != null) {
            selectedRecipients.clear()
            selectedRecipients.addAll(data.getParcelableArrayListExtra<Recipient>("EXTRA_UPDATED_SELECTED_RECIPIENTS") ?: listOf())
            section.items = selectedRecipients
            recipientSearchBar.clearPills()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A saved list takes precedence over the one from the arguments.
        if (savedInstanceState != null && savedInstanceState["ORIGINAL_FORM_RECIPIENTS"] != null) {
            originalFormRecipient = savedInstanceState["ORIGINAL_FORM_RECIPIENTS"]
                    as ArrayList<Recipient>
        }

        // Applies the unfocused style, so a required, invalid section with highlightError shows
        // its error as soon as the view appears.
        this@RecipientSearchFragment.updateSearchBarStyle(
                recipientSearchBar,
                errorTextView,
                false
        )
    }

    /**
     * The selection starts from the activity intent's updated list if present, otherwise from the
     * original form recipients. The extra is removed after use, so a later creation does not read
     * it again. The application must be a QuabeLorApplication, or the cast throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        section = requireArguments().getParcelable<Section<Recipient>>("EXTRA_SECTION")!!
        originalFormRecipient = requireArguments().getParcelableArrayList<Recipient>("EXTRA_ORIGINAL_FORM_RECIPIENT")
                ?: ArrayList()
        searchHandler = RecipientSearchHandler(this)

        val intent = this@RecipientSearchFragment.requireActivity().intent
        selectedRecipients = intent.getParcelableArrayListExtra<Recipient>("EXTRA_UPDATED_SELECTED_RECIPIENTS")
                ?: ArrayList()

        if (intent.hasExtra("EXTRA_UPDATED_SELECTED_RECIPIENTS")) {
            section.items = selectedRecipients
            intent.removeExtra("EXTRA_UPDATED_SELECTED_RECIPIENTS")
        } else {
            selectedRecipients.addAll(originalFormRecipient)
        }

        highlightError = requireArguments().getBoolean("EXTRA_HIGHLIGHT_ERROR")

        this@RecipientSearchFragment.requireActivity().application.let { app ->
            app as QuabeLorApplication
            preferencesManager = app.xSharedPreferencesManager
            featureToggleUtil = app.featureToggleUtil
            sendMessageUtil = app.sendMessageUtil
        }
    }

    /**
     * Detaching the callbacks stops text changes while paused from posting searches. Removing the
     * extra makes the forced keyboard happen once per intent.
     */
    override fun onPause() {
        super.onPause()

        recipientSearchBar.setPillViewCallbacks(null)

        val intent = this@RecipientSearchFragment.requireActivity().intent
        intent.removeExtra("EXTRA_SHOW_KEYBOARD_EXPLICIT")
    }

    /**
     * Must run after onCreate, because the adapter needs featureToggleUtil, which onCreate reads
     * from the application.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.recipient_search_fragment_layout, null)
        errorTextView = view.findViewById(R.id.error_text)!!
        addStarredContactsButton = view.findViewById(R.id.button_add_starred_contacts)!!
        addStarredContactsButton.setOnClickListener(addStarredContactsButtonListener)
        view.findViewById<ListView>(android.R.id.list)!!.setOnTouchListener(recipientListOnTouchListener)
        val gd = GestureDetector(requireContext(), recipientSearchBarOnTouchListener)

        recipientSearchBar = view.findViewById(R.id.recipient_search_bar)!!
        recipientSearchBar.setOnTouchListener(getOnTouchListener(gd))
        recipientSearchBar.onFocusChangeListener = recipientBarOnFocusChangeListener

        val contextLocal = requireContext()
        recipientAdapter = RecipientRestAdapter(contextLocal, featureToggleUtil!!)

        return view
    }

    override fun onResume() {
        super.onResume()

        val callback = object : PillsEditText.PillViewCallbacks {
            override fun onSearchTextChanged(query: String) {
                // Each change cancels the pending query, so only text left unchanged for 200 ms is
                // searched. For example, "ab" followed 100 ms later by "abc" searches only "abc".
                searchHandler!!.removeMessages(0)
                addStarredContactsButton.visibility = View.GONE

                if (searchActive && query.isNotEmpty()) {
                    val msg = Message.obtain(searchHandler, 0, query)
                    searchHandler!!.sendMessageDelayed(msg, 200)
                    updateKeyboard(true)
                } else if (query.isEmpty() && recipientAdapter != null) {
                    if (searchActive) {
                        refreshRecipientList()
                    }
                }
            }

            override fun onPillRemoved(pos: Int) {
                // Removes by pill position, which relies on the pills having been built in the
                // order of selectedRecipients.
                selectedRecipients.removeAt(pos)
                section.items = selectedRecipients
                recipientAdapter!!.notifyDataSetChanged()
            }
        }

        recipientSearchBar.setPillViewCallbacks(callback)

        // Pills are rebuilt from selectedRecipients on each resume, and the section is kept in
        // step with the same list. Back from the device list, which hands its selection over in
        // the activity intent, this fragment is resumed, not created again: the selection is read here.
        requireActivity().intent.getParcelableArrayListExtra<Recipient>("EXTRA_UPDATED_SELECTED_RECIPIENTS")?.let { selectedRecipients = it }
        requireActivity().intent.removeExtra("EXTRA_UPDATED_SELECTED_RECIPIENTS")
        // Pills are built for every selected recipient. targetName and the formatted name must be
        // non-null, or this throws.
        val initialPills = selectedRecipients.map {
            Pill.PillInfo(it.targetName!!, formatRecipientName(it)!!)
        }
        recipientSearchBar.addPills(initialPills)
        section.items = selectedRecipients

        val intent = this@RecipientSearchFragment.requireActivity().intent
        // When the activity asks for an explicit keyboard, search mode is entered once the view is
        // posted, after layout.
        if (intent.getBooleanExtra("EXTRA_SHOW_KEYBOARD_EXPLICIT", false)) {
            setListAdapter(recipientAdapter)
            recipientSearchBar.requestFocus()

            view?.post {
                // update fragment search bar UI
                searchActive = true
                refreshRecipientList()
                expandFragment()

                // clear passed extras from the intent
                val localIntent = this@RecipientSearchFragment.requireActivity().intent
                localIntent.removeExtra("EXTRA_UPDATED_SELECTED_RECIPIENTS")

                updateKeyboard(true)
            }
        }
    }

    /**
     * Only the original form recipients are saved. The current selection is not written here.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList("ORIGINAL_FORM_RECIPIENTS", originalFormRecipient)
    }

    /**
     * A response that arrives after the query has dropped below 2 characters is ignored, so the
     * list keeps its empty state.
     */
    fun updateSearchResults() {
        if (recipientSearchBar.getSearchQuery().length < 2) {
            return
        }

        recipientAdapter!!.clear()
        searchResults?.recipients?.forEach {
            recipientAdapter!!.add(it)
        }
        // Elvis binds tighter than >, so null values count as 0. For example, actualSize 40 with
        // 25 recipients appends the sentinel, while a null body appends nothing.
        if (searchResults?.actualSize ?: 0 > searchResults?.recipients?.size ?: 0) {
            recipientAdapter!!.add(MORE_RESULTS_SENTINEL)
        }
        // Empty results invalidate the list and leave the loading flag unchanged. Non-empty
        // results switch rows to the search layout.
        if (searchResults?.recipients.isNullOrEmpty()) {
            recipientAdapter!!.notifyDataSetInvalidated()
        } else {
            (recipientAdapter as RecipientRestAdapter?)!!.loading = false
            recipientAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * The search callback calls this and then updateSearchResults, which reads the stored value.
     */
    fun setSearchResults(results: RecipientResultList?) {
        searchResults = results
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
