/*
 * Shows a form's conference-bridge section as one tappable row naming the selected bridge, or an
 * upgrade row for free-tier users. Dart fills the fields from the arguments in onCreate,
 * onCreateView picks the layout and wires the click, and onViewCreated paints the current
 * selection. A tap opens the bridge details screen with request code 3. The matching result stores
 * the chosen bridge on the section and repaints the row.
 */
package com.quabelor.xmobile.feature.send.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.f2prateek.dart.Dart
import com.quabelor.xmobile.ConferenceBridgeDetailsActivity
import com.quabelor.xmobile.R
import com.quabelor.xmobile.XActivity
import com.quabelor.xmobile.model.ConfBridgeDetail
import com.quabelor.xmobile.model.Section
import com.quabelor.xmobile.model.scenario.ScenarioConferenceBridge
import com.quabelor.xmobile.model.section.ConfBridgeSection
import com.quabelor.xmobile.ui.getAttributeColor

class ConfBridgeFragment : Fragment() {
    @JvmField
    var section: Section<ConfBridgeDetail>? = null

    @JvmField
    var highlightError = false

    @JvmField
    var scenarioConferenceBridge: ScenarioConferenceBridge? = null

    @JvmField
    var isFreeTier = false

    /**
     * Copy of the section's items, taken in onCreateView. The row opens the details screen only
     * when this copy is non-empty.
     */
    private var items: MutableList<ConfBridgeDetail>? = null

    /**
     * A null detail leaves the row's text unchanged. Text colour is set only outside the free
     * tier, where section must be non-null.
     */
    private fun updateBridgeView(detail: ConfBridgeDetail?) {
        val conferenceBridgeCountView = requireView().findViewById<TextView>(R.id.conferenceBridgeCount)!!
        detail?.let {
            conferenceBridgeCountView.text = detail.name
        }

        if (!isFreeTier) {
            // The row turns colorError only when the section has no items and errors are to be
            // highlighted; in every other case it uses colorOnBackground.
            if (section!!.items.isEmpty() && highlightError) {
                conferenceBridgeCountView.setTextColor(requireContext().theme.getAttributeColor(R.attr.colorError))
            } else {
                conferenceBridgeCountView.setTextColor(requireContext().theme.getAttributeColor(R.attr.colorOnBackground))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 3 is the request code used when opening the bridge details screen
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            // The cast below assumes section is a ConfBridgeSection. A missing extra stores null
            // and leaves the text as it was.
            val selectedBridge =
                data?.getParcelableExtra<ConfBridgeDetail>("com.quabelor.xmobile.FormDetailsFragment.SelectedConfBridgeObject")

            (section as ConfBridgeSection).selectedConferenceBridge = selectedBridge

            updateBridgeView(selectedBridge)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Dart.inject(this, arguments)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        items = section?.items?.toMutableList()

        // Free-tier users get the upgrade layout; both layouts must contain rowContainer and
        // conferenceBridgeCount, or the !! lookups throw.
        val view = if (isFreeTier) {
            inflater.inflate(R.layout.conf_bridge_section_upgrade, container, false)
        } else {
            inflater.inflate(R.layout.conf_bridge_section, container, false)
        }

        view.findViewById<View>(R.id.rowContainer)!!.setOnClickListener {
            if (isFreeTier) {
                (activity as XActivity<*, *>?)?.showUpgradeSnackbar()
            } else {
                // With null or empty items, a tap does nothing.
                if (!items.isNullOrEmpty()) {
                    requireActivity().startActivityForResult(
                        ConferenceBridgeDetailsActivity.createIntent(requireActivity(), section),
                        3
                    )
                }
            }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val confBridgeSection = (section as ConfBridgeSection?)
        updateBridgeView(confBridgeSection?.selectedConferenceBridge)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Instantiates a ConfBridgeFragment for the given conference bridge section, with the
         * arguments that Dart injects in onCreate.
         */
        fun newInstance(section: Section<*>, highLightErrors: Boolean, isFreeTier: Boolean): ConfBridgeFragment {
            val fragment = ConfBridgeFragment()

            val bundle = Bundle()
            // The keys must match the ones the extra injector reads. scenarioConferenceBridge is
            // not put, so it stays null.
            bundle.putParcelable("section", section)
            bundle.putBoolean("highlightError", highLightErrors)
            bundle.putBoolean("isFreeTier", isFreeTier)

            fragment.apply { arguments = bundle }

            return fragment
        }
    }
}
