/*
 * Builds one attachment row per AttachmentToken, showing its thumbnail and, depending on the
 * token's state, a status image, the spinner and a click action. Click actions go back through
 * DocumentArrayAdapterCallback. A thumbnail tap opens the attachment only when the attachments
 * feature flag is on. Rows in the last state either ask for a retry upload or, once ten or more
 * attachments exist, show a limit toast.
 */
package com.quabelor.xmobile.feature.send.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Toast
import com.quabelor.xmobile.R
import com.quabelor.xmobile.model.AttachmentToken
import com.quabelor.xmobile.utils.MiscUtil
import com.quabelor.xmobile.utils.SpinnerUtil

class DocumentArrayAdapter(context: Context, private val callback: DocumentArrayAdapterCallback) : ArrayAdapter<AttachmentToken>(context, R.layout.attachment_list_entry) {

    interface DocumentArrayAdapterCallback {
        fun onRetryUpload()
        fun onAttachmentClick(position: Int)
        fun getAttachmentCount(): Int
    }

    /**
     * The listener captures position, so the callback receives the index of the row this view was
     * built for.
     */
    private fun bindImageClick(view: ImageView, position: Int) {
        if (MiscUtil.isFeatureEnabled(context, "attachments/engine/form")) {
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    callback.onAttachmentClick(position)
                }
            })
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val attachmentToken = getItem(position)!!
        val inflater = LayoutInflater.from(context)
        // A new row is inflated on every call, so its visibility and listeners start from the
        // layout defaults.
        val convertView = inflater.inflate(R.layout.attachment_list_entry, parent, false)

        val uploadImage = convertView.findViewById<ImageView>(R.id.documentUploadImage)!!
        val retryStateImage = convertView.findViewById<ImageView>(R.id.documentUploadStatusModal)!!

        uploadImage.setImageURI(attachmentToken.imageThumbnail)

        // branches follow the declaration order of AttachmentTokenState
        when (attachmentToken.state?.ordinal) {
            // A null state gives a null ordinal, which matches no branch, so the row keeps the
            // layout defaults and gets no click action.
            0 -> {
                retryStateImage.visibility = View.VISIBLE
                SpinnerUtil.startSpinner(convertView)
                bindImageClick(uploadImage, position)
            }

            1 -> {
                retryStateImage.visibility = View.GONE
                SpinnerUtil.stopSpinner(convertView)
                bindImageClick(uploadImage, position)
            }

            2 -> {
                retryStateImage.visibility = View.VISIBLE
                SpinnerUtil.startSpinner(convertView)
                bindImageClick(uploadImage, position)
            }

            3 -> {
                retryStateImage.visibility = View.GONE
                SpinnerUtil.stopSpinner(convertView)
                bindImageClick(uploadImage, position)
            }

            4 -> {
                retryStateImage.visibility = View.GONE
                SpinnerUtil.stopSpinner(convertView)
                // For example, with 9 attachments a tap retries the upload, and with 10 it shows
                // the limit toast.
                if (callback.getAttachmentCount() < 10) {
                    uploadImage.setOnClickListener { callback.onRetryUpload() }
                } else {
                    uploadImage.setOnClickListener {
                        Toast.makeText(context, context.resources.getText(R.string.attachment_limit), Toast.LENGTH_LONG).show()
                    }
                }
            }
        }

        return convertView
    }
}
