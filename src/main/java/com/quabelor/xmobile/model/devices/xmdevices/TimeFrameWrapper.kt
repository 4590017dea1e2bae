/*
 * Holds one page of time frames with an optional total and count, read from JSON through Jackson
 * and passed between Android components in a Parcel, with null fields left out of the JSON output.
 * In the Parcel, each nullable field is preceded by an int flag, 1 when present and 0 when null.
 */
package com.quabelor.xmobile.model.devices.xmdevices

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import java.util.ArrayList

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
data class TimeFrameWrapper(@JsonProperty var total:Int? = null,
                            @JsonProperty var count:Int? = null,
                            var data:MutableList<TimeFrame>? = null):Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * For total=5, count=null and two frames, the parcel holds 1, 5, 0, 1, 2, then both frames'
     * fields in list order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (total != null) {
            dest.writeInt(1)
            dest.writeInt(total!!)
        } else {
            dest.writeInt(0)
        }
        if (count != null) {
            dest.writeInt(1)
            dest.writeInt(count!!)
        } else {
            dest.writeInt(0)
        }
        if (data != null) {
            dest.writeInt(1)
            dest.writeInt(data!!.size)
            // Frames are written inline with no class name, so the reader must call
            // TimeFrame.CREATOR directly.
            for (curData in data!!) {
                curData.writeToParcel(dest, 0)
            }
        } else {
            dest.writeInt(0)
        }
    }


    /**
     * Starts from the all-null primary constructor, then fills each field only when its flag is
     * nonzero.
     */
    private constructor(`in`: Parcel) : this() {
        if (`in`.readInt() != 0) {
            total = `in`.readInt()
        } else {
            total = null
        }
        if (`in`.readInt() != 0) {
            count = `in`.readInt()
        } else {
            count = null
        }
        if (`in`.readInt() != 0) {
            // This size says how many frames follow; a mismatch would misalign every later read.
            val size = `in`.readInt()
            data = ArrayList(size)
            for (i in 0 until size) {
                val curData = TimeFrame.CREATOR.createFromParcel(`in`)
                data!!.add(curData)
            }
        } else {
            data = null
        }
    }

    companion object {
        @JvmField
        val CREATOR : Parcelable.Creator<TimeFrameWrapper> = object : Parcelable.Creator<TimeFrameWrapper> {
            override fun createFromParcel(source : Parcel): TimeFrameWrapper {
                return TimeFrameWrapper(source)
            }
            override fun newArray(size : Int): Array<TimeFrameWrapper?> {
                return arrayOfNulls(size)
            }
        }
    }
}
