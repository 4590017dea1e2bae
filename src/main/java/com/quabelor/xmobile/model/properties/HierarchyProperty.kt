package com.quabelor.xmobile.model.properties

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A hierarchical selection property.
 *
 * @property levelNames a list of names for the levels of the hierarchy.
 * @property possibleValues a tree of user selectable values for this property, built from the children of the root node.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class HierarchyProperty : Property {

    /** Maps each selectable value to the map of its child values. */
    var possibleValues: LinkedHashMap<String?, LinkedHashMap<*, *>>? = null
    var  levelNames: List<String>? = listOf()

    override val type: PropertyType = PropertyType.HIERARCHY

    constructor() : super(PropertyType.HIERARCHY)

    /**
     * @param defaultValue the values selected by default; when null they are taken from the defaulted nodes.
     */
    @JsonCreator
    constructor(
            @JsonProperty("categories") levelNames: List<String>?,
            @JsonProperty("possibleValues") possibleValues: ChildNode,
            @JsonProperty("defaultValue") defaultValue: List<String>?) : super() {
                this.levelNames = levelNames ?: listOf()
                // The root node itself is dropped, so only its children and their descendants
                // become possibleValues.
                this.possibleValues = getChildren(possibleValues)
                // An explicit defaultValue wins, even when empty; only null falls back to the
                // defaulted nodes.
                if (defaultValue != null){
                    this.values = defaultValue
                } else this.values = getDefaultValueFromNodes(possibleValues)
            }

    override fun describeContents(): Int {
        return 0
    }

    @Suppress("UNCHECKED_CAST")
    constructor(parcel: Parcel) : super(parcel) {
        // readStringList fills this list in place; any null entries are then dropped.
        levelNames = mutableListOf<String>().run {
            parcel.readStringList(this)
            this.filterNotNull().toList()
        }
        (parcel.readSerializable() as LinkedHashMap<String?, LinkedHashMap<*, *>>).also {
            possibleValues = it
        }
    }

    /**
     * Recursive, so a leaf maps to an empty map. With duplicate values at one level, the last
     * subtree replaces the earlier ones.
     */
    private fun getChildren(possibleValues: ChildNode): LinkedHashMap<String?, LinkedHashMap<*, *>> =
        linkedMapOf<String?, LinkedHashMap<*, *>>().apply {
            possibleValues.childNodes?.forEach {
                put(it.value,getChildren(it))
            }
        }

    /**
     * Returns the best guess as to what the selected values are, treating the *first* found defaulted
     * value at each level as the selection.
     */
    private fun getDefaultValueFromNodes(possibleValues: ChildNode): List<String> {
        val values = mutableListOf<String>()
        // An empty root value adds nothing. Example: root with no value, then A (default), then A1
        // (default) gives [A, A1].
        possibleValues.value?.takeIf { it.isNotEmpty() }?.let(values::add)
        // at each level of truncated tree find the *first* defaulted value and continue down that path.
        val defaultedChild  = possibleValues.childNodes?.firstOrNull {it.isDefaulted }
        // The walk stops at the first level with no defaulted child.
        val childValuesList = defaultedChild?.let{getDefaultValueFromNodes(it)}
        childValuesList?.let(values::addAll)
        return values.toList()
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        out.apply {
            // Appended after the base fields, in the same order the parcel constructor reads them.
            writeStringList(levelNames)
            writeSerializable(possibleValues)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HierarchyProperty> = object : Parcelable.Creator<HierarchyProperty> {
            override fun createFromParcel(parcel: Parcel): HierarchyProperty {
                return HierarchyProperty(parcel)
            }

            override fun newArray(size: Int): Array<HierarchyProperty?> {
                return arrayOfNulls(size)
            }
        }
    }
}
