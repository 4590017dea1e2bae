package com.quabelor.xmobile.model

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/*This class is the model class for Feature Toggles.
 * name represents the Feature Toggle name.
 * value represents the value of the Feature Toggle.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class FeatureToggle(val name: String? = null,
                         val value: String? = null) : Parcelable {

  /**
   * @see Object.equals
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other is FeatureToggle) {
      return this.name == other.name
        && this.value == other.value
    } else {
      return false
    }
  }

  /**
   * @see Object.hashCode
   */
  override fun hashCode(): Int {
    // A null name or value contributes 0 to the hash.
    var result = name?.hashCode() ?: 0
    result = 31*result + (value?.hashCode() ?: 0)
    return result
  }

  /**
   * @see Object.toString
   */
  override fun toString(): String = "FeatureToggle(" +
    "name=$name, " +
    "value=$value" +
    ")"

  /**
   * @see Parcelable.describeContents
   */
  override fun describeContents(): Int {
    return 0
  }

  /**
   * @see Parcelable.writeToParcel
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.apply {
      writeString(name)
      writeString(value)
    }
  }
  /**
   * There is no Parcel constructor. createFromParcel reads name then value, the same order
   * writeToParcel writes them, and either may come back null.
   */
  companion object CREATOR : Parcelable.Creator<FeatureToggle> {
    /**
     * @see Parcelable.Creator
     */
    override fun createFromParcel(parcel: Parcel): FeatureToggle = FeatureToggle(
      parcel.readString(),
      parcel.readString()
    )

    /**
     * Method used to create feature toggle arrays.
     *
     * @param size Integer representing the number of feature toggles to create.
     * @return Array containing the specified number of feature toggles.
     */
    override fun newArray(size: Int): Array<FeatureToggle?> {
      return arrayOfNulls(size)
    }
  }
}
