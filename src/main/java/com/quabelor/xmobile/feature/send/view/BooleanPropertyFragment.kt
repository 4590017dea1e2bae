/*
 * Shows one boolean form property as a labelled checkbox and keeps it in step with the view model.
 * onCreate reads the property from the arguments, onViewCreated binds the label and the change
 * listener, and onStart dispatches Load so that renderValid can paint the state. The same property
 * object is shared between these steps: the listener writes the new value into it before
 * dispatching Validate.
 */
package com.quabelor.xmobile.feature.send.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.quabelor.xmobile.R
import com.quabelor.xmobile.feature.send.view.intent.MviPropertyIntent
import com.quabelor.xmobile.feature.send.view.model.BooleanPropertyViewModel
import com.quabelor.xmobile.feature.send.view.state.MviPropertyPartialState
import com.quabelor.xmobile.feature.send.view.state.MviPropertyState
import com.quabelor.xmobile.model.properties.BooleanProperty

class BooleanPropertyFragment :
    MviPropertyFragment<BooleanProperty, MviPropertyIntent, MviPropertyState<BooleanProperty>, MviPropertyPartialState<MviPropertyState<BooleanProperty>>>() {

    lateinit var property: BooleanProperty

    /**
     * Created lazily from viewModelFactory and scoped to this fragment, so it is not built until
     * the first dispatch.
     */
    override val viewModel: BooleanPropertyViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(BooleanPropertyViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing argument falls back to a new BooleanProperty, so the lateinit property is
        // always set before onViewCreated and onStart read it.
        this.property = arguments?.getParcelable<BooleanProperty>("EXTRA_BOOLEAN_PROPERTY") ?: BooleanProperty()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.boolean_basetype, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.label)!!.text = property.label
        view.findViewById<CheckBox>(R.id.button)!!.setOnCheckedChangeListener { _, isChecked ->
            property.values = listOf(isChecked.toString())
            viewModel.dispatch(MviPropertyIntent.Validate<BooleanProperty>(property))
        }
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, so coming back to the fragment sends the current property again.
        viewModel.dispatch(MviPropertyIntent.Load<BooleanProperty>(property))
    }

    override fun renderValid(state: MviPropertyState<BooleanProperty>) {
        val value = state.data?.values?.firstOrNull()
        // A null or empty first value shows unchecked. Otherwise toBoolean is used, which is true
        // only for "true" in any case, so "yes" shows unchecked. A change here fires the checked
        // listener, which dispatches Validate.
        requireView().findViewById<CheckBox>(R.id.button)!!.isChecked =
            if (value.isNullOrEmpty()) false else value.toBoolean()
    }

    override fun renderInvalid(state: MviPropertyState<BooleanProperty>) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
