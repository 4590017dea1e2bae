/*
 * Shows a multi-select form property as a text summary and lets the user change the selection in a
 * checkbox dialog. The property is read from the fragment arguments in onCreate and sent to the
 * view model as a Load intent on every onStart. Confirming the dialog writes the new values into
 * that same property object and dispatches a Validate intent. The base class then routes each
 * resulting state to renderValid or renderInvalid, and both rewrite the summary.
 */
package com.quabelor.xmobile.feature.send.view

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputLayout
import com.quabelor.xmobile.R
import com.quabelor.xmobile.feature.send.view.intent.MviPropertyIntent
import com.quabelor.xmobile.feature.send.view.model.MultiSelectPropertyViewModel
import com.quabelor.xmobile.feature.send.view.state.MviPropertyPartialState
import com.quabelor.xmobile.feature.send.view.state.MviPropertyState
import com.quabelor.xmobile.model.properties.MultiSelectProperty

class MultiSelectPropertyFragment :
    MviPropertyFragment<MultiSelectProperty, MviPropertyIntent, MviPropertyState<MultiSelectProperty>, MviPropertyPartialState<MviPropertyState<MultiSelectProperty>>>() {

    lateinit var property: MultiSelectProperty

    private val viewModelLazy: Lazy<MultiSelectPropertyViewModel> = lazy {
        ViewModelProvider(this, viewModelFactory)
            .get(MultiSelectPropertyViewModel::class.java)
    }

    override val viewModel by viewModelLazy

    /**
     * Returns null when values is null, so the field is cleared; for example, values [A, B, C, D]
     * give several_objects formatted with A, B and 2.
     */
    private fun summarizeValues(property: MultiSelectProperty): String? {
        return property.values?.let {
            when (it.count()) {
                0 -> getString(R.string.not_selected)
                1 -> it.first()
                2 -> "${it.first()}, ${it[1]}"
                else -> resources.getString(
                    R.string.several_objects,
                    it.first(),
                    it[1],
                    it.count() - 2
                )
            }
        }
    }

    // in case of VALID type state we are expecting a non-null state.data object
    override fun renderValid(state: MviPropertyState<MultiSelectProperty>) {
        // If data is null, setText receives null and the EditText shows empty text.
        requireView().findViewById<EditText>(R.id.multiselect_dialog)!!.setText(
            state.data?.let {
                summarizeValues(it)
            })
    }

    override fun renderInvalid(state: MviPropertyState<MultiSelectProperty>) {
        requireView().findViewById<EditText>(R.id.multiselect_dialog)!!.setText(
            state.data?.let {
                summarizeValues(it)
            })
        // Only FIELD_REQUIRED_NOT_FOUND shows the required error; any other invalid result clears
        // a previously shown error.
        if (state.error == FormPropertyValidation.FIELD_REQUIRED_NOT_FOUND)
            requireView().findViewById<TextInputLayout>(R.id.itemsContainer)!!.setError(
                getString(R.string.required)
            )
        else
            requireView().findViewById<TextInputLayout>(R.id.itemsContainer)!!.setError(null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no parcelable argument under the key, a default MultiSelectProperty is used.
        property =
            arguments?.getParcelable(EXTRA_MULTI_SELECT_PROPERTY) ?: MultiSelectProperty()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.list_text_multi_select_basetype,
            container,
            false
        )
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, so returning to the fragment reloads the current property
        // object, including selections confirmed earlier.
        viewModel.dispatch(MviPropertyIntent.Load(property))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Required properties get a hint built from the required_asterik string with the label,
        // and the dialog title reuses this hint.
        requireView().findViewById<TextInputLayout>(R.id.itemsContainer)!!.setHint(
            if (property.isRequired)
                getString(R.string.required_asterik, property.label)
            else
                property.label
        )

        // Shows the summary from the argument property before the view model emits any state.
        requireView().findViewById<EditText>(R.id.multiselect_dialog)!!.setText(
            summarizeValues(property)
        )

        requireView().findViewById<EditText>(R.id.multiselect_dialog)!!.setHintTextColor(
            ContextCompat.getColor(requireContext(),R.color.xGrey)
        )

        requireView().findViewById<EditText>(R.id.multiselect_dialog)!!.setOnClickListener {
            (parentFragment as? FormDetailsFragment)?.requestLayoutFocus()
            val items =
                property.possibleValues.toTypedArray()

            // Each index corresponds to the same index in possibleValues, so a value in values
            // that is not among possibleValues is not shown and is lost on OK.
            val checkedItems = BooleanArray(property.possibleValues.size)
            for ((i, entry) in property.possibleValues
                .withIndex()) {
                checkedItems[i] = property.values?.contains(entry) ?: false
            }

            val builder = MaterialAlertDialogBuilder(requireContext())
            builder.setTitle(requireView().findViewById<TextInputLayout>(R.id.itemsContainer)!!.getHint())
            builder
                .setMultiChoiceItems(
                    items,
                    checkedItems
                ) { _: DialogInterface?, which: Int, isChecked: Boolean ->
                    checkedItems[which] = isChecked
                }
                .setPositiveButton(android.R.string.ok) { _: DialogInterface?, _: Int ->
                    val selection = mutableListOf<String>()
                    // The selection is rebuilt in possibleValues order, not in the order the items
                    // were tapped.
                    for (i in checkedItems.indices) {
                        if (checkedItems[i]) {
                            selection.add(property.possibleValues[i])
                        }
                    }
                    // This mutates the fragment's property, so later Load intents and reopened
                    // dialogs start from this selection.
                    property.values = selection
                    viewModel.dispatch(
                        MviPropertyIntent.Validate(
                            property
                        )
                    )
                }
                .setNegativeButton(
                    R.string.cancel
                ) { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                }
            // Cancel leaves the property untouched because checkedItems is rebuilt on each click
            // and is only copied into values on OK.
            val dialog = builder.create()
            dialog.show()
        }
    }

    companion object {
        const val EXTRA_MULTI_SELECT_PROPERTY = "EXTRA_MULTI_SELECT_PROPERTY"
    }
}
