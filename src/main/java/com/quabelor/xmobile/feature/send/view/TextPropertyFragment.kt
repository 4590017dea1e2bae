/*
 * Edits one text property. It shows the property's label as the hint, an optional help dialog and
 * a live length line, and keeps the typed text in the fragment's `property` object. The property
 * is sent to the view model as Load on each start and as Validate when the field loses focus. The
 * overrides renderValid and renderInvalid redraw the field and its error state from the resulting
 * MviPropertyState.
 */
package com.quabelor.xmobile.feature.send.view

import android.graphics.PorterDuff
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputLayout
import com.quabelor.xmobile.R
import com.quabelor.xmobile.SendActivity
import com.quabelor.xmobile.feature.send.view.intent.MviPropertyIntent
import com.quabelor.xmobile.feature.send.view.model.TextPropertyViewModel
import com.quabelor.xmobile.feature.send.view.state.MviPropertyPartialState
import com.quabelor.xmobile.feature.send.view.state.MviPropertyState
import com.quabelor.xmobile.model.properties.TextProperty
import com.quabelor.xmobile.ui.getAttributeColor

class TextPropertyFragment : MviPropertyFragment<TextProperty, MviPropertyIntent, MviPropertyState<TextProperty>, MviPropertyPartialState<MviPropertyState<TextProperty>>>() {

    /**
     * The constraint line's original text color, captured in onViewCreated so the error color set
     * by renderInvalid can be undone. It stays null until the view exists.
     */
    private var _constraintTextColor: Int? = null
    /**
     * Set in onCreate, then changed in place by the text watcher on every edit. This same instance
     * is what Load and Validate carry.
     */
    lateinit var property: TextProperty
    /**
     * Created on first access and scoped to this fragment through viewModelFactory.
     */
    override val viewModel: TextPropertyViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(TextPropertyViewModel::class.java)
    }

    override fun renderValid(state: MviPropertyState<TextProperty>) {
        // With no data or no values, firstOrNull yields null and the field is emptied. Setting the
        // text also fires the text watcher, which writes the shown value back into
        // `property.values`.
        this.requireView().findViewById<EditText>(R.id.text)!!.setText(state.data?.values?.firstOrNull())
        // Restores the captured color, reverting any error tint left by renderInvalid.
        _constraintTextColor?.let {
            requireView().findViewById<TextView>(R.id.constraint_text)!!.setTextColor(it)
        }
        this.requireView().findViewById<TextInputLayout>(R.id.fNameLayout)!!.setError(null)
    }

    override fun renderInvalid(state: MviPropertyState<TextProperty>) {
        _constraintTextColor?.let {
            requireView().findViewById<TextView>(R.id.constraint_text)!!.setTextColor(it)
        }

        // A state without data sets the constraint line to null, which clears it.
        this.requireView().findViewById<TextView>(R.id.constraint_text)!!.text = state.data?.let {
            buildConstraintText(it)
        }

        val color = super.requireContext().theme.getAttributeColor(R.attr.colorError)

        // A message of a single space is non-empty, so the layout enters its error state without
        // showing words. The required case shows the required string, and any other error clears
        // the error with null.
        val errorText = when (state.error) {
            FormPropertyValidation.FIELD_REQUIRED_NOT_FOUND -> this.getString(R.string.required)
            FormPropertyValidation.FIELD_INVALID -> " "
            FormPropertyValidation.FIELD_NOT_SATISFYING_CONSTRAINTS -> {
                // Only the constraint case tints the length line with the theme's error color.
                requireView().findViewById<TextView>(R.id.constraint_text)!!.setTextColor(color)
                " "
            }
            else -> null
        }

        this.requireView().findViewById<TextInputLayout>(R.id.fNameLayout)!!.setError(errorText)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the argument, a default TextProperty is edited instead.
        property = this.arguments?.getParcelable<TextProperty>("EXTRA_TEXT_PROPERTY") ?: TextProperty()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.text_basetype, container, false)
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, not only the first, so returning to the fragment dispatches
        // Load again.
        viewModel.dispatch(MviPropertyIntent.Load(property))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must be read before renderInvalid can recolor the line; otherwise the error color
        // would be saved as the original.
        _constraintTextColor =
            requireView().findViewById<TextView>(R.id.constraint_text)!!.currentTextColor

        this.requireView().findViewById<TextView>(R.id.constraint_text)!!.text =
            buildConstraintText(property)

        this.requireView().findViewById<TextInputLayout>(R.id.fNameLayout)!!.apply {

            this.setHint(if (property.isRequired) this@TextPropertyFragment.getString(
                R.string.required_asterik,
                property.label
            )
            else property.label)

            // The help icon appears only when helpText has a character above a space after
            // trimming. For example, "  " gives no icon.
            if (property.helpText?.trim { it <= ' ' }?.isNotEmpty() == true) {
                // -1 is TextInputLayout's custom end-icon mode. It lets the drawable and click
                // listener below take effect.
                setEndIconMode(-1)
                setEndIconDrawable(this@TextPropertyFragment.requireContext().getDrawable(R.drawable.help))
                setEndIconOnClickListener {
                    val builder =
                        MaterialAlertDialogBuilder(this@TextPropertyFragment.requireContext())
                    builder.setMessage(property.helpText).setTitle(property.label)
                        .setPositiveButton(R.string.close_button) { dialog, _ ->
                            dialog.dismiss()
                        }
                    val dialog = builder.create()
                    dialog.show()
                }
            }
        }

        this.requireView().findViewById<EditText>(R.id.text)!!.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // Each edit replaces values with a one-element list and recounts. For example, typing
            // "abc" gives ["abc"] and a current length of 3.
            override fun afterTextChanged(s: Editable) {
                this@TextPropertyFragment.requireView().findViewById<EditText>(R.id.text)!!.apply {
                    this@TextPropertyFragment.property.values = listOf(this.text.toString())
                    this@TextPropertyFragment.requireView()
                        .findViewById<TextView>(R.id.constraint_text)!!.text =
                        buildConstraintText(this@TextPropertyFragment.property)
                }
            }
        })

        // This tells SendActivity whether the field holds focus. Gaining focus tints the field's
        // background blue.
        this.requireView().findViewById<EditText>(R.id.text)!!.onFocusChangeListener =
            View.OnFocusChangeListener { textView, b ->
                var color = R.color.xBlue

                (this@TextPropertyFragment.requireActivity() as SendActivity).setSkipFocusCheck(b)

                if (b) {
                    textView.background.setColorFilter(
                        resources.getColor(
                            color
                        ), PorterDuff.Mode.SRC_ATOP
                    )
                }
                else {
                    // Validation is dispatched only when focus is lost, not on every keystroke.
                    viewModel.dispatch(MviPropertyIntent.Validate(property))
                }
            }

        // While editing, keep the constraint text scrolled into view
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            // This runs on every layout pass. The nullable view lookup avoids a crash if the
            // callback fires after the view is gone.
            override fun onGlobalLayout() {

                this@TextPropertyFragment.view?.findViewById<EditText>(R.id.text)?.let {
                    if (it.hasFocus()) {
                        val r = Rect()
                        val v = requireView().findViewById<TextView>(R.id.constraint_text)!!

                        v.getDrawingRect(r)
                        // The target rectangle is stretched below the line by a third of its
                        // height, so a 30 px tall line requests 40 px.
                        r.bottom = r.bottom + (r.height() / 3)
                        v.requestRectangleOnScreen(r)
                    }
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object

    private fun buildConstraintText(property: TextProperty): String {
        // Missing lengths count as 0. For values ["hello"] with max 20 and no min, the short
        // string gets (5, 20); with min 3, the min variant gets (5, 20, 3).
        val currentLength = property.values?.firstOrNull()?.length ?: 0
        val maxLength = property.maxLength ?: 0L
        val minLength = property.minLength ?: 0L

        return if (minLength > 0L) resources.getString(
            R.string.text_property_constraints_with_min,
            currentLength,
            maxLength,
            minLength
        ) else resources.getString(R.string.text_property_constraints, currentLength, maxLength)
    }
}
