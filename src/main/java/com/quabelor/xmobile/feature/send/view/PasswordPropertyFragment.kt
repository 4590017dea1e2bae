/*
 * Shows and edits a single password property. onCreate reads the PasswordProperty from the
 * arguments, and onViewCreated attaches a text watcher and a focus listener to the field. onStart
 * loads the property into the view model, and losing focus asks it to validate. The base class
 * then calls renderValid or renderInvalid with the resulting state. The watcher writes into the
 * shared `property` field, and the renderers restore the constraint colour captured in
 * onViewCreated.
 */
package com.quabelor.xmobile.feature.send.view

import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputLayout
import com.quabelor.xmobile.R
import com.quabelor.xmobile.SendActivity
import com.quabelor.xmobile.feature.send.view.intent.MviPropertyIntent
import com.quabelor.xmobile.feature.send.view.model.PasswordPropertyViewModel
import com.quabelor.xmobile.feature.send.view.state.MviPropertyPartialState
import com.quabelor.xmobile.feature.send.view.state.MviPropertyState
import com.quabelor.xmobile.model.properties.PasswordProperty
import com.quabelor.xmobile.model.properties.TextProperty
import com.quabelor.xmobile.ui.getAttributeColor

class PasswordPropertyFragment :
    MviPropertyFragment<PasswordProperty, MviPropertyIntent, MviPropertyState<PasswordProperty>, MviPropertyPartialState<MviPropertyState<PasswordProperty>>>() {

    /**
     * Stays null until onViewCreated runs, so a render before that leaves the constraint colour
     * untouched.
     */
    private var constraintTextColor: Int? = null
    override val viewModel: PasswordPropertyViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(PasswordPropertyViewModel::class.java)
    }
    lateinit var property: PasswordProperty

    /**
     * The length is the character count of the first value, or 0 when there are no values. Any
     * positive minimum selects the longer format, even when max is 0. That format takes length,
     * max and min in that order. For example, value "abc" with max 10 and no min gives
     * text_property_constraints(3, 10). With neither limit set, the result is empty.
     */
    private fun buildConstraintText(property: TextProperty): String {
        val length = property.values?.firstOrNull()?.length ?: 0

        val min = property.minLength ?: 0L
        val max = property.maxLength ?: 0L

        return when {
            min > 0 -> {
                resources.getString(R.string.text_property_constraints_with_min, length, max, min)
            }
            max > 0 -> {
                resources.getString(R.string.text_property_constraints, length, max)
            }
            else -> ""
        }
    }

    /**
     * setText fires the text watcher, so property.values and the constraint text are rewritten
     * from the state's first value.
     */
    override fun renderValid(state: MviPropertyState<PasswordProperty>) {
        requireView().findViewById<EditText>(R.id.txtPassword)!!.setText(state.data?.values?.firstOrNull())
        constraintTextColor?.let { requireView().findViewById<TextView>(R.id.constraint_text)!!.setTextColor(it) }
        requireView().findViewById<TextInputLayout>(R.id.fNameLayout)!!.setError(null)
    }

    override fun renderInvalid(state: MviPropertyState<PasswordProperty>) {
        // Restoring the captured colour first stops a previous error colour from carrying over
        // into this render.
        constraintTextColor?.let { requireView().findViewById<TextView>(R.id.constraint_text)!!.setTextColor(it) }
        requireView().findViewById<TextView>(R.id.constraint_text)!!.text = state.data?.let { buildConstraintText(it) }

        val errorColor =
            requireContext().theme.getAttributeColor(R.attr.colorError)
        val textLayout = requireView().findViewById<TextInputLayout>(R.id.fNameLayout)!!

        // A blank error text marks the field as invalid without showing a message
        val errorText: String? = when (state.error.ordinal) {
            1 -> getString(R.string.required)
            2 -> " "
            // Only this case recolours the constraint text. Any ordinal outside 1 to 3 passes
            // null, which clears the error.
            3 -> {
                requireView().findViewById<TextView>(R.id.constraint_text)!!.setTextColor(errorColor)
                " "
            }
            else -> null
        }

        textLayout.setError(errorText)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A default PasswordProperty stands in when the argument is absent, so the lateinit field
        // is set before onStart and onViewCreated read it.
        property = arguments?.getParcelable<PasswordProperty>("EXTRA_PASSWORD_PROPERTY") ?: PasswordProperty()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.password, container, false)
    }

    override fun onStart() {
        super.onStart()
        val vm = viewModel
        // This runs on every start and sends the current property, including any values already
        // typed.
        vm.dispatch(MviPropertyIntent.Load(property))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.constraint_text)!!.text = buildConstraintText(property)
        // Required properties get the required_asterik format around their label.
        requireView().findViewById<TextInputLayout>(R.id.fNameLayout)!!.setHint(if (property.isRequired) getString(R.string.required_asterik, property.label) else property.label)
        constraintTextColor =
            requireView().findViewById<TextView>(R.id.constraint_text)!!.currentTextColor
        requireView().findViewById<EditText>(R.id.txtPassword)!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Each edit replaces the values with a one-element list. No validation happens
                // here, only when the field loses focus.
                property.values = listOf(s.toString())
                requireView().findViewById<TextView>(R.id.constraint_text)!!.text = buildConstraintText(property)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {}
        })

        requireView().findViewById<EditText>(R.id.txtPassword)!!.onFocusChangeListener = object : View.OnFocusChangeListener{
            override fun onFocusChange(txtPasswordView: View, focused: Boolean) {
                (requireActivity() as SendActivity).setSkipFocusCheck(focused)
                if(focused) {
                    txtPasswordView.background.setColorFilter(
                        resources.getColor(R.color.xBlue),
                        PorterDuff.Mode.SRC_ATOP)
                } else {
                    txtPasswordView.background.clearColorFilter()
                    // Validation runs on blur, using the property as edited by the watcher.
                    viewModel.dispatch(MviPropertyIntent.Validate(property))
                }
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
