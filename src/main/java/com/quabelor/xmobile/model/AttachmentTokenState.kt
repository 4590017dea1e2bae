/*
 * Local states of an attachment token, carried through a Parcel by their names.
 */
package com.quabelor.xmobile.model

enum class AttachmentTokenState {
    PENDING,
    REMOVE,
    UPLOADING,
    UPLOADED,
    BUTTON
}
