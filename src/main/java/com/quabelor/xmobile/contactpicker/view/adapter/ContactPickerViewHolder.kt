/*
 * Fills one recipient row from a recipient and a flag. Persons and groups get different icons and
 * text, and a true flag replaces either icon with a checkmark. The details icon is shown only for
 * persons, and only when the options' search types include PERSON_DEVICE. bind only forwards to
 * bindRecipient.
 */
package com.quabelor.xmobile.contactpicker.view.adapter

import android.content.Context
import android.view.View

import com.quabelor.xmobile.R
import com.quabelor.xmobile.contactpicker.ContactPickerFragment
import com.quabelor.xmobile.databinding.ContactsPickerListItemBinding
import com.quabelor.xmobile.model.groups.XMGroup
import com.quabelor.xmobile.model.xm.XMPerson
import com.quabelor.xmobile.model.xm.XMRecipient
import com.quabelor.xmobile.mvi.view.MviListViewHolder

class ContactPickerViewHolder(
    private val binding: ContactsPickerListItemBinding,
    private val context: Context,
    private val options: ContactPickerFragment.ContactPickerOptions
) : MviListViewHolder<Pair<XMRecipient, Boolean>, ContactsPickerListItemBinding>(binding) {

    override fun bind(model: Pair<XMRecipient, Boolean>) {
        val recipient = model
        bindRecipient(recipient)
    }

    fun bindRecipient(model: Pair<XMRecipient, Boolean>) {
        // The tag holds the recipient id, while the device row stores the owner.
        binding.root.tag = model.first.id
        // set an image
        if (model.first is XMPerson) {
            if(model.second) {
                binding.iconView.setImageResource(R.drawable.ic_checkmark)
                binding.iconView.tag = R.drawable.ic_checkmark
            } else {
                binding.iconView.setImageResource(R.drawable.ic_person_green)
                binding.iconView.tag = R.drawable.ic_person_green
            }
            // The text uses the recipient_name_and_device_name string with first name, last name
            // and targetName as its three arguments.
            binding.descriptionView.text = context.getString(
                R.string.recipient_name_and_device_name,
                (model.first as XMPerson).firstName,
                (model.first as XMPerson).lastName,
                model.first.targetName)

            val showDetails = options.searchTypes.contains(ContactPickerFragment.ContactPickerOptionSearchType.PERSON_DEVICE)
            // INVISIBLE, rather than GONE, keeps the icon's space in the row.
            binding.detailsIconView.visibility = if (showDetails) View.VISIBLE else View.INVISIBLE
        } else if (model.first is XMGroup) {
            if(model.second) {
                binding.iconView.setImageResource(R.drawable.ic_checkmark)
                binding.iconView.tag = R.drawable.ic_checkmark
            } else {
                binding.iconView.setImageResource(R.drawable.ic_group_blue)
                binding.iconView.tag = R.drawable.ic_group_blue
            }
            binding.descriptionView.text = model.first.targetName
            binding.detailsIconView.visibility = View.INVISIBLE
        }
        binding.executePendingBindings()
    }
}
