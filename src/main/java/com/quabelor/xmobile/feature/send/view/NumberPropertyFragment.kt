/*
 * Lets the user edit one numeric property and shows its allowed range under the field. onCreate
 * reads the property from the arguments. onViewCreated builds the hint and range label, and
 * onStart dispatches Load to the view model. When the field loses focus, the typed text is stored
 * in property.values and a Validate intent is dispatched. The renderValid and renderInvalid
 * overrides show a state by resetting or colouring the range label and setting the layout error. A
 * global layout listener keeps the range label on screen while the field is focused, and
 * onDestroyView removes it.
 */
package com.quabelor.xmobile.feature.send.view

import android.graphics.PorterDuff
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.textfield.TextInputLayout
import com.quabelor.xmobile.R
import com.quabelor.xmobile.SendActivity
import com.quabelor.xmobile.feature.send.view.intent.MviPropertyIntent
import com.quabelor.xmobile.feature.send.view.model.NumberPropertyViewModel
import com.quabelor.xmobile.feature.send.view.state.MviPropertyPartialState
import com.quabelor.xmobile.feature.send.view.state.MviPropertyState
import com.quabelor.xmobile.model.properties.NumberProperty
import com.quabelor.xmobile.ui.getAttributeColor

class NumberPropertyFragment : MviPropertyFragment<NumberProperty, MviPropertyIntent, MviPropertyState<NumberProperty>, MviPropertyPartialState<MviPropertyState<NumberProperty>>>() {
    /**
     * Set in onCreate before onViewCreated and onStart read it; the focus handler changes this
     * same object's values before sending it in Validate.
     */
    lateinit var property: NumberProperty
    /**
     * Stays null until onViewCreated, and the render methods skip restoring the colour while it is
     * null.
     */
    private var defaultTextColor: Int? = null
    /**
     * Kept so onDestroyView can remove the exact listener instance it added.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    companion object {}

    /**
     * Built on first access, for example by the Load dispatch in onStart, using the factory from
     * the base class.
     */
    override val viewModel: NumberPropertyViewModel by lazy { ViewModelProviders.of(this, viewModelFactory).get(NumberPropertyViewModel::class.java) }

    private fun buildRangeMessage(property: NumberProperty): String {
        val min = property.minValue
        val max = property.maxValue

        // With min 1 and no max this picks the at-least string with 1; with neither bound it is
        // empty.
        var rangeString = when {
            (min == null && max != null) -> resources.getString(R.string.range_message_at_most, max)
            (min != null && max == null) -> resources.getString(R.string.range_message_at_least, min)
            (min != null && max != null) -> resources.getString(R.string.range_message_between, min, max)
            else -> ""
        }

        //If there's no range but there are units, just display the units as the "range"
        if (rangeString.isEmpty() && !property.units.isNullOrEmpty()) {
            // Reached only when there are no bounds, giving a leading space plus the units, e.g. "
            // kg"; with bounds the units are not appended.
            rangeString += " ${property.units}"
        }

        return rangeString
    }


    override fun renderValid(state: MviPropertyState<NumberProperty>) {
        // With no values in the state, null is passed and the field is emptied.
        requireView().findViewById<EditText>(R.id.number)!!.setText(state.data?.values?.firstOrNull())
        defaultTextColor?.let { requireView().findViewById<TextView>(R.id.range)!!.setTextColor(it) }

        requireView().findViewById<TextInputLayout>(R.id.fNameLayout)!!.setError(null)
    }

    override fun renderInvalid(state: MviPropertyState<NumberProperty>) {
        defaultTextColor?.let { requireView().findViewById<TextView>(R.id.range)!!.setTextColor(it) }
        // The range text is rebuilt from the state's data, or set to null when the state has no
        // data.
        requireView().findViewById<TextView>(R.id.range)!!.text = state.data?.let { buildRangeMessage(it) }

        val errorColor = requireContext().theme.getAttributeColor(R.attr.colorError)

        // FIELD_INVALID returns a single space so the layout still enters its error state without
        // any message, while unknown errors clear it.
        val error = when (state.error) {
            FormPropertyValidation.FIELD_REQUIRED_NOT_FOUND -> getString(R.string.required)
            FormPropertyValidation.FIELD_INVALID -> {
                requireView().findViewById<TextView>(R.id.range)!!.setTextColor(errorColor)
                " "
            }//color the range and pass a blank string so that no error text shows
            else -> null
        }
        requireView().findViewById<TextInputLayout>(R.id.fNameLayout)!!.setError(error)
    }

    //region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument falls back to a default NumberProperty so the lateinit field is
        // always set.
        property = arguments?.getParcelable<NumberProperty>("EXTRA_NUMBER_PROPERTY")
                ?: NumberProperty()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.number_basetype, container, false)
    }

    override fun onStart() {
        super.onStart()

        // Load the state.
        viewModel.dispatch(MviPropertyIntent.Load(property))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Save off the default text color so that we can turn the text color back to normal after an error.
        defaultTextColor = requireView().findViewById<TextView>(R.id.range)!!.currentTextColor

        requireView().findViewById<TextView>(R.id.range)!!.text = buildRangeMessage(property)

        // With label "Weight", units "kg" and required set, the hint becomes the required_asterik
        // format of "Weight (kg)".
        var hint = property.label ?: ""
        if (!property.units.isNullOrEmpty()) {
            hint += " (${property.units})"
        }

        if (property.isRequired) {
            hint = resources.getString(R.string.required_asterik, hint)
        }
        requireView().findViewById<TextInputLayout>(R.id.fNameLayout)!!.setHint(hint)

        // Set the focus change for when the user tries to enter stuff.
        requireView().findViewById<EditText>(R.id.number)!!.onFocusChangeListener = View.OnFocusChangeListener { numberView, isFocused ->
            (requireActivity() as SendActivity).setSkipFocusCheck(isFocused)
            if (isFocused) {
                // The blue tint is applied on focus, and nothing here removes it when focus is
                // lost.
                numberView.background.setColorFilter(ContextCompat.getColor(requireContext(), R.color.xBlue), PorterDuff.Mode.SRC_ATOP)
            } else {

                //Save what the user entered
                property.values = listOf(requireView().findViewById<EditText>(R.id.number)!!.text.toString())

                // Send the validate intent to the view model.
                viewModel.dispatch(MviPropertyIntent.Validate(property))
            }
        }
        val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val numberField = this@NumberPropertyFragment.view?.findViewById<EditText>(R.id.number)
                // Acts only while the number field is focused, for example when a layout change
                // shrinks the visible area.
                if (numberField != null && numberField.hasFocus()) {
                    val r = Rect()
                    requireView().findViewById<TextView>(R.id.range)!!.getDrawingRect(r)
                    // Extends the rectangle by half its height, so a 40 px label asks for 20 px
                    // extra below it.
                    r.bottom += r.height() / 2
                    requireView().findViewById<TextView>(R.id.range)!!.requestRectangleOnScreen(r)
                }
            }
        }
        layoutListener = listener
        view.viewTreeObserver.addOnGlobalLayoutListener(listener)
    }

    override fun onDestroyView() {
        // The isAlive check matters because ViewTreeObserver throws when a dead observer is used.
        layoutListener?.let { listener ->
            view?.viewTreeObserver?.takeIf { it.isAlive }?.removeOnGlobalLayoutListener(listener)
        }
        layoutListener = null
        super.onDestroyView()
    }
    //endregion
}
