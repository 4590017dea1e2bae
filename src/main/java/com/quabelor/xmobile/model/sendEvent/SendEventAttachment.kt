/*
 * Holds one upload path and the file names gathered from all tokens. SendEvent fills it token by
 * token, Jackson omits a null path, and JsonIgnore keeps isEmpty out of the JSON.
 */
package com.quabelor.xmobile.model.sendEvent

import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.android.parcel.Parcelize

@Parcelize
@JsonInclude(JsonInclude.Include.NON_NULL)
data class SendEventAttachment(
    @JsonProperty("filePath") var filePath: String? = null,
    @JsonProperty("fileNames") val fileNames: MutableList<String> = ArrayList()
) : Parcelable {

    fun addFileNames(fileNames: List<String>) {
        this.fileNames.addAll(fileNames)
    }

    @JsonIgnore
    fun isEmpty(): Boolean = fileNames == null && filePath == null
}
