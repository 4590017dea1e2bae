/*
 * Shows one level of a nested selection tree as a list and records the value chosen at that level
 * in a HierarchyProperty. onViewCreated reads the level and the property from the arguments, walks
 * possibleValues down along the values already chosen at higher levels, and fills the adapter with
 * that submap's keys. Row clicks and radio clicks rewrite property.values through applyValue or
 * truncateValues, which keep only the entries above this level. Choosing an item that has children
 * opens SelectHierarchyValueActivity for the next level.
 */
package com.quabelor.xmobile.feature.send.view

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.ListFragment
import com.quabelor.xmobile.R
import com.quabelor.xmobile.XActivity
import com.quabelor.xmobile.model.properties.HierarchyProperty

class HierarchyValuesFragment : ListFragment() {

    /**
     * Submap of possibleValues for this level: each key is a selectable value and maps to its
     * children, where null or empty children mean a leaf.
     */
    private var currentValues: LinkedHashMap<String, LinkedHashMap<*, *>>? = null
    private lateinit var property: HierarchyProperty
    private lateinit var adapter: ArrayAdapter<String>

    /**
     * Index into property.values and levelNames for the choice this fragment edits.
     */
    private var level = 0

    fun refresh() {
        adapter.notifyDataSetChanged()
    }

    /**
     * Keeps only the choices above this level, dropping this one and any deeper ones; for example,
     * values [A, B, C] at level 1 become [A].
     */
    private fun truncateValues() {
        val values = arrayOfNulls<String>(level)
        System.arraycopy(property.values!!.toTypedArray(), 0, values, 0, level)
        property.values = values.filterNotNull()
        refresh()
    }

    /**
     * Replaces the choice at this level and drops deeper ones; for example, [A, B, C] at level 1
     * with D gives [A, D]. Unless forced, picking again the value already stored here is skipped,
     * so deeper choices survive. The copy needs values to hold at least level entries.
     */
    private fun applyValue(newVal: String?, forceUpdate: Boolean) {
        val values = property.values!!
        val shouldApply = !(values.size > level && values[level] == newVal) || forceUpdate
        if (shouldApply) {
            val vals = arrayOfNulls<String>(level + 1)
            System.arraycopy(values.toTypedArray(), 0, vals, 0, level)
            vals[level] = newVal
            property.values = vals.filterNotNull()
            refresh()
        }
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        val selectedItem = adapter.getItem(position)
        applyValue(selectedItem, false)

        // Only an item with children opens the next level. The host activity starts the child
        // screen, so its result goes to the activity and not to this fragment.
        val next = currentValues!!.get(selectedItem)
        if (!(next.isNullOrEmpty())) {
            Intent(requireContext(), SelectHierarchyValueActivity::class.java).apply {
                putExtra("com.quabelor.xmobile.feature.send.view.SelectHierarchyValueActivity.value", property)
                putExtra("com.quabelor.xmobile.feature.send.view.SelectHierarchyValueActivity.level", level + 1)
            }.also {
                requireActivity().startActivityForResult(it, 7)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.padded_list_with_title, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both keys must be present, or require throws IllegalArgumentException before any value
        // is read.
        requireArguments().let { args ->
            listOf(
                KEY_LEVEL,
                KEY_HIER_PROPERTY,
            ).forEach { key ->
                require(args.containsKey(key)) {
                    "You need to pass $key"
                }
            }

            level = args.getInt(KEY_LEVEL, 0)
            property = args.getParcelable(KEY_HIER_PROPERTY) ?: HierarchyProperty()
            @Suppress("UNCHECKED_CAST")
            currentValues = property.possibleValues as LinkedHashMap<String, LinkedHashMap<*, *>>?
            // Walk down the hierarchy along the already selected values
            repeat(level) {
                @Suppress("UNCHECKED_CAST")
                currentValues = currentValues!!.get(property.values!![it]) as LinkedHashMap<String, LinkedHashMap<*, *>>?
            }
        }

        (requireActivity() as XActivity<*, *>).setupToolbar()

        val title = view.findViewById<TextView>(R.id.title)!!
        title.text = property.levelNames!![level]
        adapter = object : ArrayAdapter<String>(
            view.context,
            R.layout.hierarchy_item,
            ArrayList(currentValues!!.keys),
        ) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val inflater = LayoutInflater.from(getContext())
                val rowView = inflater.inflate(R.layout.hierarchy_item, null)

                val thisValue = getItem(position)
                val textView = rowView.findViewById<TextView>(R.id.value)!!
                textView.text = thisValue

                var mostRecentlySelected: String? = null
                // Ends with values[min(level, size - 1)], the deepest choice at or above this
                // level; the row counts as selected only if that value equals this row's value.
                for (i in 0..level) {
                    if (i >= property.values!!.size) {
                        break
                    }
                    mostRecentlySelected = property.values!![i]
                }
                val selected = mostRecentlySelected != null && mostRecentlySelected == thisValue
                // True when this level holds the last stored choice, so clicking its already
                // selected radio clears it instead of applying it again.
                val shouldTruncate = level == property.values!!.size - 1

                val radioBtn = rowView.findViewById<RadioButton>(R.id.radio)!!
                radioBtn.isChecked = selected
                radioBtn.setOnClickListener {
                    if (selected && shouldTruncate) {
                        truncateValues()
                    } else {
                        applyValue(thisValue, true)
                    }
                    notifyDataSetChanged()
                }
                // Items with children use three states that tell the deepest choice apart from a
                // choice with deeper choices below it; leaf items only show checked or unchecked.
                radioBtn.setButtonDrawable(
                    if (currentValues!!.get(thisValue)?.isNotEmpty() == true) {
                        if (selected && shouldTruncate) {
                            R.drawable.hier_selected
                        } else if (selected) {
                            R.drawable.hier_child_selected
                        } else {
                            R.drawable.hier_unselected
                        }
                    } else {
                        if (radioBtn.isChecked) {
                            R.drawable.hier_no_child_selected
                        } else {
                            R.drawable.hier_no_child_unselected
                        }
                    },
                )

                return rowView
            }
        }.also {
            listAdapter = it
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        private const val KEY_LEVEL = "bundle_level"
        private const val KEY_HIER_PROPERTY = "bundle_hierarchy_property"

    }
}
