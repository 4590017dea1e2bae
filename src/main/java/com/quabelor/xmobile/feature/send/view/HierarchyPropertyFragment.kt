/*
 * Shows one hierarchy property as a form field and lets the user pick its value in a separate
 * activity. The property is read from the arguments in onCreate and sent to the view model as a
 * Load intent in onStart. Each resulting state is rendered as a path of the selected values, with
 * a required error shown only for a missing required field. A tap starts the picker through the
 * parent fragment, so the parent receives the result.
 */
package com.quabelor.xmobile.feature.send.view

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quabelor.xmobile.R
import com.quabelor.xmobile.feature.send.view.intent.MviPropertyIntent
import com.quabelor.xmobile.feature.send.view.model.HierarchyPropertyViewModel
import com.quabelor.xmobile.feature.send.view.state.MviPropertyPartialState
import com.quabelor.xmobile.feature.send.view.state.MviPropertyState
import com.quabelor.xmobile.model.properties.HierarchyProperty
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputLayout

class HierarchyPropertyFragment : MviPropertyFragment<HierarchyProperty, MviPropertyIntent, MviPropertyState<HierarchyProperty>, MviPropertyPartialState<MviPropertyState<HierarchyProperty>>>() {

    private val viewModelDelegate = lazy { ViewModelProvider(this, viewModelFactory).get(HierarchyPropertyViewModel::class.java) }
    /**
     * Both getters look the view up on every access through requireView, so they only work between
     * onViewCreated and onDestroyView.
     */
    private val itemsContainer: TextInputLayout get() = requireView().findViewById(R.id.itemsContainer)!!
    private val value: TextView get() = requireView().findViewById(R.id.value)!!

    /**
     * Set in onCreate, before onStart and onViewCreated read it.
     */
    lateinit var property: HierarchyProperty

    override fun renderValid(st: MviPropertyState<HierarchyProperty>) {
        updateValueText(st)
    }

    override fun renderInvalid(st: MviPropertyState<HierarchyProperty>) {
        updateValueText(st)

        // Only the missing-required error is shown on the field; any other invalid state clears
        // the error text.
        if (st.error == FormPropertyValidation.FIELD_REQUIRED_NOT_FOUND) {
            itemsContainer.setError(getString(R.string.required))
        } else {
            itemsContainer.setError(null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to an empty HierarchyProperty when the argument is missing.
        property = arguments?.getParcelable<HierarchyProperty>("EXTRA_HIERARCHY_PROPERTY") ?: HierarchyProperty()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.hierarchy_property, container, false)

        return view
    }

    override fun onStart() {
        super.onStart()
        viewModel.dispatch(MviPropertyIntent.Load(property))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        itemsContainer.setHint(if (property.isRequired) getString(R.string.required_asterik, property.label) else property.label)
        value.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Focus is requested only when the parent is a FormDetailsFragment; other parents
                // skip this step.
                val f = parentFragment as? FormDetailsFragment
                f?.requestLayoutFocus()

                val intent = Intent(this@HierarchyPropertyFragment.requireActivity(), SelectHierarchyValueActivity::class.java)
                intent.putExtra("com.quabelor.xmobile.feature.send.view.SelectHierarchyValueActivity.value", property)
                intent.putExtra("com.quabelor.xmobile.feature.send.view.SelectHierarchyValueActivity.level", 0)
                // Launched on the parent fragment, so the result for request code 7 goes to the
                // parent rather than to this fragment. With no parent, nothing starts. The picker
                // opens at level 0.
                parentFragment?.startActivityForResult(intent, 7)
            }
        })
    }

    private fun updateValueText(st: MviPropertyState<HierarchyProperty>) {
        // Null data or no values show the not-selected text; otherwise the values are joined in
        // order with arrows, so [A, B, C] becomes "A → B → C".
        if (st.data?.values.isNullOrEmpty()) {
            value.setText(R.string.not_selected)
        } else {
            val format = StringBuilder()
            st.data?.values?.forEach {
                if (format.isNotEmpty()) {
                    format.append(" → ")
                }
                format.append(it)
            }

            value.setText(format.toString())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override val viewModel get() = viewModelDelegate.value

    companion object
}
