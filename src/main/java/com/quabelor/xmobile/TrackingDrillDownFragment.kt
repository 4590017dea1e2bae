/*
 * Shows one page of up to PAGE_SIZE tracking rows for an event. The rows are filtered by the
 * delivery status from the arguments and, for responded rows, by an option picked in an action-bar
 * spinner. loadPage sends a request for a target offset, and only a successful reply commits that
 * offset through the pending load-more and load-less flags. The reply then binds the list and
 * header and updates the paging bar. While the user scrolls through the middle of a long list, the
 * paging bar slides off the bottom, and it slides back at either end; one follow-up slide is
 * queued while another runs. setResponseOptions must run before the options menu is built for the
 * spinner to appear.
 */
package com.quabelor.xmobile

import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.ListFragment

import com.quabelor.xmobile.login.LoggedOutDialog
import com.quabelor.xmobile.model.trackingDetails.TrackingDrillDown
import com.quabelor.xmobile.model.trackingDetails.TrackingReportStatus
import com.quabelor.xmobile.service.retrofit.EventsUtil
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.utils.MiscUtil
import com.quabelor.xmobile.utils.SpinnerUtil
import com.quabelor.xmobile.utils.retrofit.XmCallback

import retrofit2.Response

/**
 * Acts as its own click listener for the paging bar and its buttons, and as the scroll listener of
 * its list.
 */
class TrackingDrillDownFragment : ListFragment(), View.OnClickListener, AbsListView.OnScrollListener  {

    private var eventId: Long = 0
    private var deliveryStatus: TrackingReportStatus = TrackingReportStatus.ALL
    /**
     * Row offset of the page on screen. It starts at 0, changes only by whole PAGE_SIZE steps in
     * applyPendingOffset, and is reset to 0 when a response option is picked.
     */
    internal var currentOffset = 0
    private var eventTerminated = false
    private var totalCount = 0
    /**
     * Both flags are set right after loadPage starts a previous or next page request, because
     * loadPage clears them on entry. A successful reply then moves currentOffset by one page, so a
     * failed request leaves the offset where it was.
     */
    private var pendingLoadMore = false
    private var pendingLoadLess = false
    private var drillDown: TrackingDrillDown? = null
    private lateinit var headerView: View
    internal lateinit var navigationBar: View
    private var responseMenuItem: MenuItem? = null
    /**
     * True from the start to the end of either slide animation.
     */
    internal var animating = false
    /**
     * Whether the navigation bar sits in its on-screen place. It is flipped at the end of every
     * slide, so it stays correct only while slide-up and slide-down alternate.
     */
    private var headerShown = true
    //this tells the slideUp and slideDown don't appear on screen at the same time
    private var slidePending = false
    /**
     * The slide to start when the running one ends. onScroll clears it on every scroll event, so
     * only the latest wanted direction runs.
     */
    internal var queuedAnimation: Animation? = null
    private val responseOptions = ArrayList<String>()
    /**
     * Moves the bar from one of its own heights below its place up into place.
     */
    private val slideUpAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f)
    /**
     * Moves the bar from its place down by its own height; fillAfter, set in onViewCreated, keeps
     * it there.
     */
    private val slideDownAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f)

    /**
     * Index into responseOptions, where 0 is the "All" entry added by setResponseOptions.
     */
    internal var selectedOption = 0

    private lateinit var preferencesManager: XSharedPreferencesManager
    private lateinit var eventsUtil: EventsUtil

    /**
     * The argument is a row offset, not a page count. The delivery status is sent only for
     * statuses other than ALL and NO_RESPONSE. A response filter is sent only for RESPONDED with
     * an option past "All", or for NO_RESPONSE, where the filter is the no-response string.
     */
    internal fun loadPage(pageNumber: Int) {
        pendingLoadMore = false
        pendingLoadLess = false
        setLoading(true)
        val drillDownArguments = Bundle()
        drillDownArguments.putInt(EXTRA_PAGE_NO, pageNumber)
        if (deliveryStatus != TrackingReportStatus.ALL && deliveryStatus != TrackingReportStatus.NO_RESPONSE) {
            drillDownArguments.putString(EXTRA_DELIVERY_STATUS, deliveryStatus.name)
        }
        if ((deliveryStatus == TrackingReportStatus.RESPONDED && selectedOption > 0) || deliveryStatus == TrackingReportStatus.NO_RESPONSE) {
            drillDownArguments.putString(EXTRA_RESPONSE_FILTER, selectedResponseFilter)
        }
        eventsUtil.fetchEventTrackingDrillDown(eventId, drillDownArguments, object : XmCallback<TrackingDrillDown>() {
            override fun onResponse(response: Response<TrackingDrillDown>) {
                // Replies that arrive after the fragment has left the resumed state are dropped,
                // so no view or activity is touched then.
                if (!isResumed)
                    return
                setLoading(false)

                val code = response.code()
                if (response.isSuccessful) {
                    drillDown = response.body()
                    // The offset is committed before binding so that updatePagingControls shows
                    // the new range. For example, moving from offset 0 to 200 shows rows starting
                    // at 201.
                    applyPendingOffset()
                    bindDrillDown(drillDown!!)
                    updatePagingControls()
                } else when (code) {
                    500, 404 -> showError(R.string.connection_error)
                    408 -> showError(R.string.timeout_error)
                    403 -> showError(R.string.unauthorized_access_tracking)
                    else -> showError(R.string.connection_error)
                }
            }

            override fun onResponseUnauthorized(response: Response<TrackingDrillDown>) {
                if (!isResumed)
                    return
                // Needs a current account and an attached activity at this point, or the !!
                // throws.
                LoggedOutDialog().show(preferencesManager.currentAccount!!, activity!!)
            }

            override fun onFailure(t: Throwable) {
                if (isResumed) {
                    setLoading(false)
                    showError(R.string.connection_error)
                }
            }
        })
    }

    /**
     * loadPage reads this only for NO_RESPONSE or for an option past index 0. bindDrillDown also
     * shows it in the header, so "All" can appear there.
     */
    private val selectedResponseFilter: String
        get() = if (deliveryStatus === TrackingReportStatus.NO_RESPONSE) {
            getString(R.string.no_response)
        } else responseOptions[selectedOption]

    /**
     * Compares against the animation currently set on the bar, not just whether some animation is
     * running.
     */
    private fun isRunningAnimation(animation: Animation): Boolean {
        return navigationBar.animation != null && navigationBar.animation == animation
    }

    /**
     * While the bar is slid down, a tap on the bar or on either button only slides it back up;
     * paging happens only while the bar is in place. slidePending then keeps onScroll from sliding
     * it down again until the next touch scroll or idle state.
     */
    override fun onClick(v: View) {
        var newOffset: Int
        when (v.id) {
            R.id.drilldown_navigation_bar -> if (!headerShown) {
                slidePending = true
                navigationBar.startAnimation(slideUpAnimation)
            }
            R.id.load_less_button ->
                if (!headerShown) {
                    slidePending = true
                    navigationBar.startAnimation(slideUpAnimation)
                } else if (currentOffset != 0) {
                    // For example, at offset 400 this requests offset 200. The flag is set after
                    // loadPage because loadPage clears it.
                    newOffset = currentOffset - PAGE_SIZE
                    loadPage(newOffset)
                    pendingLoadLess = true
                }
            R.id.load_more_button -> {
                if (!headerShown) {
                    slidePending = true
                    navigationBar.startAnimation(slideUpAnimation)
                } else if (currentOffset + PAGE_SIZE < totalCount) {
                    newOffset = currentOffset + PAGE_SIZE
                    loadPage(newOffset)
                    pendingLoadMore = true
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Needed so onCreateOptionsMenu can add the response spinner and the refresh item.
        setHasOptionsMenu(true)

        // Needs the attached activity, and its application must be QuabeLorApplication.
        preferencesManager = (activity!!.application as QuabeLorApplication).sharedPreferencesManager
        eventsUtil = (activity!!.application as QuabeLorApplication).eventsUtil
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val activity = activity as XNavDrawerActivity<*, *>?

        if (responseOptions.size > 0) {
            val responseMenuItem = menu!!.add(R.string.response)
            this.responseMenuItem = responseMenuItem

            val spinner = Spinner(activity)
            spinner.gravity = Gravity.RIGHT
            spinner.setBackgroundResource(0)

            val adapter = object : ArrayAdapter<String>(activity!!, R.layout.drilldown_dropdown_head_item, responseOptions) {
                override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                    val v = super.getDropDownView(position, convertView, parent)
                    // getDropDownView is called for each row of the open list, so the bold entry
                    // follows selectedOption.
                    if (position == selectedOption) {
                        //Makes the dropdown menu bold at the selected option.
                        (v as TextView).setTypeface(null, Typeface.BOLD)
                    } else {
                        (v as TextView).setTypeface(null, Typeface.NORMAL)
                    }
                    return v
                }
            }

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spinner.adapter = adapter
            // Restores the current choice, so a rebuilt menu shows the same option.
            spinner.setSelection(selectedOption, false)

            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                // A pick restarts at offset 0 and reloads with the new filter;
                // notifyDataSetChanged redraws the bold entry.
                override fun onItemSelected(arg0: AdapterView<*>?, arg1: View?, position: Int, arg3: Long) {
                    selectedOption = position
                    adapter.notifyDataSetChanged()
                    currentOffset = 0
                    loadPage(currentOffset)
                }

                override fun onNothingSelected(arg0: AdapterView<*>?) {}
            }
            responseMenuItem.actionView = spinner
            responseMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }

        // The host activity must be an XNavDrawerActivity with a support action bar, or the cast
        // or !! throws.
        activity!!.enableRefresh()
        activity.inflateRefreshMenu(menu)
        activity.setStatusIndicatorVisible(false)

        activity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Saved state wins over arguments. A missing status falls back to ALL and a missing
        // terminated flag to false. Without saved state, arguments must be set.
        if (savedInstanceState != null) {
            eventId = savedInstanceState.getLong(EXTRA_EVENT_ID)
            deliveryStatus = savedInstanceState.getSerializable(EXTRA_DRILL_DOWN_STATUS) as TrackingReportStatus? ?: TrackingReportStatus.ALL
            eventTerminated = savedInstanceState.getBoolean(EXTRA_EVENT_TERMINATED, false)
        } else {
            eventId = arguments!!.getLong(EXTRA_EVENT_ID)
            deliveryStatus = arguments!!.getSerializable(EXTRA_DRILL_DOWN_STATUS) as TrackingReportStatus? ?: TrackingReportStatus.ALL
            eventTerminated = arguments!!.getBoolean(EXTRA_EVENT_TERMINATED, false)
        }

        return inflater.inflate(R.layout.tracking_report_drilldown_generic, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the adapter makes the next onViewCreated add the header again and the next
        // bindDrillDown build a fresh adapter and footer.
        listAdapter = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.refresh_link_item -> {
                // Refresh reloads the same offset; no pending flag is set, so the offset stays
                // where it is.
                loadPage(currentOffset)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong(EXTRA_EVENT_ID, eventId)
        outState.putSerializable(EXTRA_DRILL_DOWN_STATUS, deliveryStatus)
        outState.putBoolean(EXTRA_EVENT_TERMINATED, eventTerminated)
    }

    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        // Lists of fewer than 200 rows never move the bar; updatePagingControls shows the bar only
        // when totalCount is above PAGE_SIZE.
        if (totalCount < 200) {
            return
        }
        //If you scroll back up while it is still animating then you don't want the
        //queue animation to run
        queuedAnimation = null
        // Counts include the header and any footer. For example, first visible 5 with 10 visible
        // out of 202 means the user is mid-list, so the bar should slide down. At the top (first
        // visible 0), or with the last item in view, it should come back.
        if (firstVisibleItem + visibleItemCount < totalItemCount && firstVisibleItem != 0) {
            // A tap has just slid the bar up; it is kept until onScrollStateChanged clears the
            // flag.
            if (slidePending) {
                return
            }
            if (!animating && headerShown) {
                navigationBar.startAnimation(slideDownAnimation)
            } else if (!isRunningAnimation(slideDownAnimation)) {
                queuedAnimation = slideDownAnimation
            }
        } else {

            if (!animating && !headerShown) {
                navigationBar.startAnimation(slideUpAnimation)
            } else if (!isRunningAnimation(slideUpAnimation)) {
                queuedAnimation = slideUpAnimation
            }
        }
    }

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
        when (scrollState) {
            // A fling does not clear slidePending; a new touch drag or coming to rest does.
            AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL,
            AbsListView.OnScrollListener.SCROLL_STATE_IDLE -> slidePending = false
        }

    }

    override fun onStart() {
        super.onStart()
        // Every start reloads the page at the kept offset, so returning to the screen refreshes
        // it.
        loadPage(currentOffset)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.load_less_button).setOnClickListener(this)
        view.findViewById<View>(R.id.load_more_button).setOnClickListener(this)

        // Inflated without a parent; it is added to the list as a header further down.
        headerView = activity!!.layoutInflater.inflate(R.layout.trackin_drilldown_header, null)

        val status = headerView.findViewById<TextView>(R.id.total_users_title)
        var statusText: String = getString(R.string.total_users)
        val actionBar = (activity as XNavDrawerActivity<*, *>?)!!.supportActionBar
        val colorId: Int
        val bgColorId: Int
        when (deliveryStatus) {
            TrackingReportStatus.RESPONDED -> {
                statusText = getString(R.string.responded)
                colorId = R.color.xTrackingReportGreen
                bgColorId = R.color.xGreenLightCircle
            }
            TrackingReportStatus.FAILED -> {
                statusText = getString(R.string.failed)
                colorId = R.color.xRed
                bgColorId = R.color.xRedLightCircle
            }
            TrackingReportStatus.DELIVERED -> {
                statusText = getString(R.string.delivered)
                colorId = R.color.xBlue
                bgColorId = R.color.xBlueLightCircle
            }
            TrackingReportStatus.PENDING -> {
                // For a terminated event, pending recipients are labelled as not notified.
                if (eventTerminated) {
                    statusText = getString(R.string.not_notified)
                } else {
                    statusText = getString(R.string.pending)
                }
                colorId = R.color.xGreyLight
                bgColorId = R.color.xGreyLightCircle

                // Only pending also recolours the title and count text; other statuses keep the
                // layout's colours.
                val colorLabel = activity!!.resources.getColor(R.color.xDimGrey)
                status.setTextColor(colorLabel)

                val totalTextView = headerView.findViewById<TextView>(R.id.total_recipients)
                totalTextView.setTextColor(colorLabel)
            }
            TrackingReportStatus.NO_RESPONSE -> {
                statusText = getString(R.string.no_response)
                colorId = R.color.xDarkGrey
                bgColorId = R.color.xGreyCircle
            }

            else -> {
                // ALL and any other status keep the total-users title with dark grey colours.
                colorId = R.color.xDarkGrey
                bgColorId = R.color.xGreyCircle
            }
        }
        status.text = statusText
        actionBar!!.setTitle(statusText)

        val backgroundColor = activity!!.resources.getColor(colorId)
        val circleColor = activity!!.resources.getColor(bgColorId)

        // mutate gives this header its own drawable state, so setting the circle colour does not
        // change other uses of the same drawable resource.
        val bgShape = activity!!.resources.getDrawable(R.drawable.tracking_total_round_bg).mutate() as GradientDrawable
        bgShape.setColor(circleColor)

        headerView.findViewById<View>(R.id.total_recipients).background = bgShape
        headerView.setBackgroundColor(backgroundColor)

        navigationBar = view.findViewById(R.id.drilldown_navigation_bar)
        navigationBar.setOnClickListener(this)
        // The header is added only while no adapter is set, so it goes in before bindDrillDown
        // sets one and is not added twice.
        if (listAdapter == null) {
            listView.addHeaderView(headerView)
        }

        slideUpAnimation.duration = 250
        slideDownAnimation.duration = 250
        // fillAfter keeps the bar drawn at the end position of each slide, since the view's layout
        // position never changes.
        slideUpAnimation.fillAfter = true
        slideDownAnimation.fillAfter = true

        val listener = object : Animation.AnimationListener {
            // Each finished slide flips headerShown, then starts any queued slide. That slide's
            // own start and end keep animating and headerShown in step.
            override fun onAnimationEnd(animation: Animation) {
                animating = false
                headerShown = !headerShown
                if (queuedAnimation != null) {
                    navigationBar.startAnimation(queuedAnimation)
                    queuedAnimation = null
                }
            }

            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationStart(animation: Animation) {
                animating = true
            }
        }

        slideUpAnimation.setAnimationListener(listener)
        slideDownAnimation.setAnimationListener(listener)
        listView.setOnScrollListener(this)

        view.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
        }
    }

    /**
     * During a request this hides the content and the no-item text, shows the progress spinner,
     * and disables refresh and the response spinner. The false branch reverses this but leaves
     * noItemText to bindDrillDown.
     */
    private fun setLoading(loading: Boolean) {
        val drillDownContainer = activity!!.findViewById<View>(R.id.drilldown_container)

        if (loading) {
            (activity as XActivity<*, *>?)!!.disableRefreshIndicator()
            if (responseMenuItem != null) {
                val spinner = responseMenuItem!!.actionView as Spinner
                spinner.selectedView.isEnabled = false
                spinner.isEnabled = false
            }
            view!!.findViewById<View>(R.id.noItemText).visibility = View.GONE
            drillDownContainer.visibility = View.GONE
            SpinnerUtil.showSpinner(activity)
        } else {
            (activity as XActivity<*, *>?)!!.enableRefresh()
            if (responseMenuItem != null) {
                val spinner = responseMenuItem!!.actionView as Spinner
                spinner.selectedView.isEnabled = true
                spinner.isEnabled = true
            }
            drillDownContainer.visibility = View.VISIBLE
            SpinnerUtil.hideSpinner(activity)
        }

    }

    /**
     * For example, at offset 200 after a load-less request the offset becomes 0. A refresh or a
     * filter reload has neither flag set and leaves the offset as it is.
     */
    private fun applyPendingOffset() {
        if (pendingLoadLess) {
            currentOffset -= PAGE_SIZE
            pendingLoadLess = false
        } else if (pendingLoadMore) {
            currentOffset += PAGE_SIZE
            pendingLoadMore = false
        }
    }

    private fun bindDrillDown(drillDown: TrackingDrillDown) {
        totalCount = drillDown.total
        val totalCountTextView = headerView.findViewById<TextView>(R.id.total_recipients)
        totalCountTextView.text = MiscUtil.formatNumber(totalCount, 0, 3)

        val noItemText = view!!.findViewById<View>(R.id.noItemText)

        if (totalCount == 0) {
            noItemText.visibility = View.VISIBLE
        } else {
            noItemText.visibility = View.GONE
        }

        //Sets response header.
        val responseHeader = headerView.findViewById<TextView>(R.id.subHeaderResponses)
        // The response sub-header appears only for responded rows, when there are rows and
        // response options exist.
        if (deliveryStatus === TrackingReportStatus.RESPONDED && totalCount > 0 && !responseOptions.isEmpty()) {
            responseHeader.visibility = View.VISIBLE
            responseHeader.text = selectedResponseFilter
        } else {
            responseHeader.visibility = View.GONE
        }

        if (listAdapter == null) {
            // The spacer is added only on the first bind and only when there is more than one
            // page, which is the case where updatePagingControls shows the navigation bar.
            if (totalCount > PAGE_SIZE) {
                //Put spacer at the bottom of the list.
                val pad = View(activity)
                val resources = activity!!.resources
                pad.layoutParams = AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        resources.getDimension(R.dimen.drilldown_footer_height).toInt())
                listView.addFooterView(pad)
            }

            listAdapter = TrackingDrillDownAdapter(drillDown.trackingReportData, activity!!)
        } else {
            (listAdapter as TrackingDrillDownAdapter?)!!.replaceItems(drillDown.trackingReportData)
        }

        setSelection(0)  // push to the top
    }

    private fun updatePagingControls() {
        //If the totalCount is <= pagesize the navigation bar is hidden.
        if (totalCount <= PAGE_SIZE) {
            navigationBar.visibility = View.GONE
        } else {
            navigationBar.visibility = View.VISIBLE
            val currentCountText = view!!.findViewById<TextView>(R.id.drilldown_current_showing)
            val loadMoreButton = view!!.findViewById<View>(R.id.load_more_button)
            val loadLessButton = view!!.findViewById<View>(R.id.load_less_button)

            // For example, totalCount 450 at offset 400 gives upTo 600, capped to 450. Load more
            // is then hidden, load less is shown, and the text runs from 401 to 450.
            var upTo = currentOffset + PAGE_SIZE
            if (upTo >= totalCount) {
                upTo = totalCount
                // INVISIBLE rather than GONE keeps the button's space, so the other button does
                // not shift.
                loadMoreButton.visibility = View.INVISIBLE
            } else {
                loadMoreButton.visibility = View.VISIBLE
            }
            if (currentOffset == 0) {
                loadLessButton.visibility = View.INVISIBLE
            } else {
                loadLessButton.visibility = View.VISIBLE
            }
            if (totalCount == 0) {
                currentCountText.text = activity!!.getString(R.string.showing_from, 0, 0)
            } else {
                currentCountText.text = activity!!.getString(R.string.showing_from, currentOffset + 1, upTo)
            }
        }

    }

    fun onLayoutChanged(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        getView()
    }

    /**
     * Prepends "All" as index 0. For example, options Yes, No with "No" selected give All, Yes, No
     * and selectedOption 2. A name not in the list, or "All", leaves selectedOption unchanged, and
     * with duplicates the first match wins. Null or empty input leaves earlier options in place.
     */
    fun setResponseOptions(responseOptions: List<String>?, selectedResponse: String) {
        if (responseOptions == null || responseOptions.size == 0) {
            return
        }

        this.responseOptions.clear()
        this.responseOptions.add("All")
        this.responseOptions.addAll(responseOptions)

        if (selectedResponse != "All") {
            var index = 0
            for (response in this.responseOptions) {
                if (response == selectedResponse) {
                    this.selectedOption = index
                    break
                }
                index++
            }
        }
    }

    /**
     * Runs after setLoading(false) has shown the container, so it hides the container again.
     */
    private fun showError(stringId: Int) {
        Toast.makeText(activity!!.applicationContext, stringId, Toast.LENGTH_SHORT).show()

        activity!!.findViewById<View>(R.id.drilldown_container).visibility = View.GONE
    }

    companion object {

        const val EXTRA_DRILL_DOWN_STATUS = "TrackingDrillDownFragment.EXTRA_DRILL_DOWN_STATUS"
        const val EXTRA_EVENT_TERMINATED = "TrackingDrillDownFragment.EXTRA_EVENT_TERMINATED"
        const val EXTRA_EVENT_ID = "com.quabelor.xmobile.events.view.TrackingReportFragment.eventId"
        /**
         * loadPage stores the row offset under this key, always a multiple of PAGE_SIZE.
         */
        const val EXTRA_PAGE_NO = "com.quabelor.xmobile.StartIndex"
        const val EXTRA_DELIVERY_STATUS = "com.quabelor.xmobile.DeliveryStatus"
        const val EXTRA_RESPONSE_FILTER = "com.quabelor.xmobile.LastResponse"

        /**
         * Rows per request, and the step used by load more and load less.
         */
        private const val PAGE_SIZE = 200
    }

}
