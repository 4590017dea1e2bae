package com.quabelor.xmobile.model

/**
 * Does not extend Parcelable and is used more as a helper class.
 *
 * @param actualSize
 * @param list
 * @param E
 */
class ResultList<E>
(
    private val actualSize: Int,
    @get:JvmName("getList")
    val list: List<E>
) :
    Any() {

    /**
     * actualSize takes part in equality, so identical lists with different actualSize values are
     * not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ResultList<*>) return false

        val that = other
        return actualSize == that.actualSize && list == that.list
    }

    /**
     * Combines the same two fields as equals, keeping equal objects' hashes equal.
     */
    override fun hashCode(): Int {
        var result = actualSize
        result = 31 * result + list.hashCode()
        return result
    }

    override fun toString(): String =
        StringBuilder("ResultList(actualSize=").append(actualSize).append(", list=").append(list)
            .append(")").toString()
}
