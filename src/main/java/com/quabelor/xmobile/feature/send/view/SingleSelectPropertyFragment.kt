/*
 * Shows a single-select property as a dropdown and reports the user's choice to its view model.
 * onCreate reads the property from the fragment arguments. onViewCreated builds the choice list
 * with a leading "none" entry, restores any stored value and sets the hint. A selection writes
 * into the shared property object and dispatches Validate, while onStart dispatches Load. The view
 * model's states come back through renderValid and renderInvalid, which set the text and the field
 * error.
 */
package com.quabelor.xmobile.feature.send.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputLayout
import com.quabelor.xmobile.R
import com.quabelor.xmobile.feature.send.view.intent.MviPropertyIntent
import com.quabelor.xmobile.feature.send.view.model.SingleSelectPropertyViewModel
import com.quabelor.xmobile.feature.send.view.state.MviPropertyPartialState
import com.quabelor.xmobile.feature.send.view.state.MviPropertyState
import com.quabelor.xmobile.model.properties.SingleSelectProperty

class SingleSelectPropertyFragment : MviPropertyFragment<SingleSelectProperty, MviPropertyIntent, MviPropertyState<SingleSelectProperty>, MviPropertyPartialState<MviPropertyState<SingleSelectProperty>>>() {

    companion object

    private class ListValueAdapter(context: Context, objects: Array<String>) :
            ArrayAdapter<String>(context, R.layout.exposed_dropdown_menu_item, objects)

    override val viewModel: SingleSelectPropertyViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(SingleSelectPropertyViewModel::class.java)
    }

    lateinit var property: SingleSelectProperty

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to a default-constructed property when the argument is absent, so the
        // lateinit field is always set before the view code reads it.
        property = arguments?.getParcelable<SingleSelectProperty>("EXTRA_SINGLE_SELECT_PROPERTY") ?: SingleSelectProperty()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.list_text_single_select_basetype, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning to the fragment dispatches Load again with whatever
        // the property currently holds.
        viewModel.dispatch(MviPropertyIntent.Load(property))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // First entry is the "none" choice, followed by the property's possible values
        val spinnerArray = Array(property.possibleValues.size + 1) { "" }
        spinnerArray[0] = requireActivity().getString(R.string.none_token)
        val spinnerList = property.possibleValues.toTypedArray()
        // Copying at offset 1 shifts each value up by one, so adapter position n holds
        // possibleValues[n - 1].
        System.arraycopy(spinnerList, 0, spinnerArray, 1, property.possibleValues.size)


        val adapter = ListValueAdapter(requireContext(), spinnerArray)

        requireView().findViewById<TextInputLayout>(R.id.spinner)!!.setHint(
                if (property.isRequired) {
                    getString(R.string.required_asterik, property.label)
                } else {
                    property.label
                }
        )

        // Returns false so the touch is not consumed and normal handling continues after the
        // parent is asked for focus, which only happens when the parent is a FormDetailsFragment.
        requireView().findViewById<TextInputLayout>(R.id.spinner)!!.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent?): Boolean {
                (parentFragment as? FormDetailsFragment)?.requestLayoutFocus()
                return false
            }
        })

        val spinnerTextView = requireView().findViewById<AutoCompleteTextView>(R.id.spinner_text_view)!!
        spinnerTextView.setAdapter(adapter)
        // Only the first stored value counts, and an empty first string is treated as no
        // selection.
        if (property.values?.isNotEmpty() == true && property.values?.first().orEmpty().isNotEmpty()) {
            // getPosition gives -1 for a value not in the list, which coerceAtLeast turns into 0,
            // the none entry.
            val preSelectedValuePosition: Int = adapter.getPosition(property.values?.first()).coerceAtLeast(0)
            // Passing false sets the text without filtering, so the dropdown still offers every
            // entry.
            spinnerTextView.setText(spinnerArray[preSelectedValuePosition], false)
        } else {
            spinnerTextView.setText(spinnerArray[0], false)
        }
        spinnerTextView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 is the none entry, so it clears the values instead of storing the
                // none label as a value.
                if (position > 0) {
                    @Suppress("UNCHECKED_CAST")
                    property.values = listOf(adapter.getItem(position)) as List<String>
                } else {
                    property.values = null
                }
                viewModel.dispatch(MviPropertyIntent.Validate(property))
            }
        }

    }

    override fun renderValid(state: MviPropertyState<SingleSelectProperty>) {
        // Changes the text only when the state carries a value; otherwise the current text stays.
        state.data?.values?.firstOrNull()?.let {
            requireView().findViewById<AutoCompleteTextView>(R.id.spinner_text_view)!!.setText(it, false)
        }
        requireView().findViewById<TextInputLayout>(R.id.spinner)!!.setError(null)
    }

    override fun renderInvalid(state: MviPropertyState<SingleSelectProperty>) {
        requireView().findViewById<TextInputLayout>(R.id.spinner)!!.setError(
                if (state.error == FormPropertyValidation.FIELD_REQUIRED_NOT_FOUND) {
                    getString(R.string.required)
                } else {
                    null
                }
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
