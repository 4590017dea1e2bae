/*
 * Base adapter for a dropdown whose rows show an icon, title and description that subclasses
 * supply. The items come from createItems at construction and can be replaced later, which
 * refreshes the list. getView binds each row through a holder kept in the row's tag and wires up
 * the optional click listener.
 */
package com.quabelor.xmobile.ui.exposeddropdown

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import com.quabelor.xmobile.R

abstract class XExposedDropdownAdapter<T>(
  val context: Context
) : BaseAdapter(), Filterable {
  private val inflater = LayoutInflater.from(context)
  /**
   * createItems runs during base construction, before subclass initializers, so an override must
   * not depend on subclass fields.
   */
  open var items: List<T> = createItems()
    set(value) {
      field = value
      notifyDataSetChanged()
    }
  var onItemClickListener: ((T) -> Unit)? = null

  abstract fun getIcon2(item: T): Drawable?
  abstract fun getTitle(item: T): String
  abstract fun getDescription2(item: T): String?
  abstract fun createItems(): List<T>

  override fun getCount() = items.size

  override fun getItem(position: Int): T = items[position]

  override fun getFilter() = object : Filter() {
    override fun performFiltering(constraint: CharSequence?): FilterResults {
      val results = FilterResults()
      // Every constraint returns the full list and publishResults changes nothing, so typing never
      // narrows the items.
      results.values = items
      return results
    }

    override fun publishResults(constraint: CharSequence?, results: FilterResults?) {}
  }

  override fun getItemId(position: Int): Long = position.toLong()

  override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
    val item = items[position]
    // A recycled row reuses the holder in its tag; otherwise a new row is inflated without a
    // parent, and the holder constructor tags it.
    val viewHolder = convertView?.tag as ViewHolder? ?: ViewHolder(
      inflater.inflate(
        R.layout.exposed_dropdown_detailed_list_item,
        null
      )
    )
    viewHolder.icon.setImageDrawable(getIcon2(item))
    viewHolder.title.text = getTitle(item)
    viewHolder.description.text = getDescription2(item)
    // When no listener is set, the row's existing click handler, if it has one, stays in place.
    onItemClickListener?.let { listener ->
      viewHolder.view.setOnClickListener {
        listener.invoke(item)
      }
    }
    return viewHolder.view
  }

  data class ViewHolder private constructor(
    val view: View,
    val icon: ImageView,
    val title: TextView,
    val description: TextView
  ) {
    /**
     * Each lookup is asserted non-null, so the layout must contain all three ids or construction
     * throws.
     */
    constructor(view: View) : this(
      view,
      view.findViewById<ImageView>(R.id.exposed_dropdown_list_item_icon)!!,
      view.findViewById<TextView>(R.id.exposed_dropdown_list_item_name)!!,
      view.findViewById<TextView>(R.id.exposed_dropdown_list_item_description)!!
    )

    // Store the holder on the view so recycled views can reuse it.
    init {
      view.tag = this
    }
  }
}
