/*
 * Defines small top-level inline helpers, each a single expression whose body is copied into its
 * caller; the file's JVM class is named StringHelpers. Most build text with StringBuilder.
 * Receiver extensions change the given builder and return its whole contents as a String, the
 * new... functions return a fresh builder for more appends, and the capacity variants only presize
 * the buffer. The rest chain one step onto a map, list, parcel, channel, unsigned array or Bouncy
 * Castle type and return the value the caller goes on with. No helper keeps state between calls.
 */
@file:JvmName("StringHelpers")

package app.util.strings

import android.os.Parcel
import android.util.Log
import androidx.fragment.app.Fragment
import com.quabelor.xmobile.grouptimeline.view.state.GroupTimelinePartialState
import io.reactivex.Observable
import java.io.IOException
import java.security.spec.EllipticCurve
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.ReceiveChannel
import kotlin.jvm.internal.Ref
import kotlin.ranges.IntRange
import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.bouncycastle.crypto.params.ECDomainParameters
import org.bouncycastle.jcajce.provider.asymmetric.util.EC5Util
import org.bouncycastle.math.ec.ECFieldElement
import org.threeten.bp.temporal.TemporalField

/**
 * The receiver keeps the appended text, and the returned String includes anything the builder held
 * before.
 */
inline fun StringBuilder.appendLongWithSuffix(value: Long, suffix: String) = append(value).append(suffix).toString()

inline fun StringBuilder.appendObjectWithSuffix(value: Any?, suffix: String) = append(value).append(suffix).toString()

inline fun StringBuilder.appendTwoStrings(a: String, b: String) = append(a).append(b).toString()

inline fun StringBuilder.appendThreeStrings(a: String, b: String, c: String) =
    append(a).append(b).append(c).toString()

inline fun StringBuilder.appendListWithSuffix(value: List<*>, suffix: String) = append(value).append(suffix).toString()

inline fun StringBuilder.appendBooleanWithSuffix(value: Boolean, suffix: String) =
    append(value).append(suffix).toString()

inline fun newBuilderFromChar(c: Char) = StringBuilder().append(c)

/**
 * A null receiver's toString() is "null", so null.lengthPlus(2) is 6.
 */
inline fun String?.lengthPlus(extra: Int) = toString().length + extra

/**
 * Capacity is only a starting size, and the builder grows past it; a negative capacity throws
 * NegativeArraySizeException.
 */
inline fun newBuilderWithCapacityFourStrings(
    capacity: Int,
    a: String,
    b: String,
    c: String,
    d: String,
) = StringBuilder(capacity).append(a).append(b).append(c).append(d)

inline fun newBuilderFromString(value: String) = StringBuilder().append(value)

inline fun newBuilderFromStringIntString(a: String, b: Int, c: String) = StringBuilder().append(a).append(b).append(c)

inline fun concatTwoStrings(a: String, b: String) = StringBuilder().append(a).append(b)

inline fun concatThreeStrings(a: String, b: String, c: String) =
    StringBuilder().append(a).append(b).append(c)

inline fun ECDomainParameters.toJavaEllipticCurve(): EllipticCurve {
    val ecCurve = curve
    val seed = seed
    return EC5Util.convertCurve(ecCurve, seed)
}

/**
 * The previous list stored under intKey is discarded. The returned list holds string as its only
 * element and is not put in the map.
 */
inline fun HashMap<Int, ArrayList<Any?>>.putListAndCreateWithString(
    intKey: Int,
    value: ArrayList<Any?>,
    capacity: Int,
    string: String,
) =
    put(intKey, value).let { ArrayList<Any?>(capacity).apply { add(string) } }

/**
 * The value goes into the receiver, while the map stores list, which may be a different object;
 * the returned list is new and empty.
 */
inline fun ArrayList<Any?>.addPutAndCreateList(
    value: String,
    intKey: Int,
    put: HashMap<Int, ArrayList<Any?>>,
    list: ArrayList<Any?>,
    capacity: Int,
): ArrayList<Any?> =
    add(value)
        .let { put[intKey] = list }
        .let { ArrayList<Any?>(capacity) }

inline fun LinkedHashMap<Any?, ArrayList<Any?>>.putNewLinkedList(key: Any?) =
    ArrayList<Any?>().apply { put(key, this) }

/**
 * Replaces any list already stored under key. Items added later to the returned list show up in
 * the map because it holds the same object.
 */
inline fun MutableMap<Any?, ArrayList<Any?>>.putNewList(key: Any?): ArrayList<Any?> =
    ArrayList<Any?>().apply { put(key, this) }

/**
 * Wraps modulo 2^32 through Int: 4294967295u.addUnsignedInt(1) gives -1 + 1 = 0, so 0u.
 */
inline fun UInt.addUnsignedInt(other: Int) = (toInt() + other).toUInt()

/**
 * Only the size is written here; the caller must write each element from the iterator to keep the
 * size-prefixed layout.
 */
inline fun List<*>.writeListSizeAndIterate(parcel: Parcel): Iterator<*> =
    parcel.writeInt(size).let { iterator() }

/**
 * getOrThrow rethrows a failure. On success the value is dropped and a fresh ref is returned.
 */
inline fun <T> newIntRef(result: Result<T>) = result.getOrThrow().let { Ref.IntRef() }

inline fun <T> newObjectRef(result: Result<T>) = result.getOrThrow().let { Ref.ObjectRef<Any?>() }

/**
 * intern() returns a shared instance, so equal identifiers can reuse one object.
 */
inline fun String.toObjectIdentifier() = ASN1ObjectIdentifier(this).intern()

/**
 * Computes this squared plus a plus b, in the field's own arithmetic.
 */
inline fun ECFieldElement.fieldMultiplyAdd(a: ECFieldElement, b: ECFieldElement) = square().add(a).add(b)

/**
 * cancel accepts only CancellationException, so other throwables are wrapped, keeping their
 * message and cause.
 */
inline fun ReceiveChannel<*>.closeChannelQuietly(throwable: Throwable) {
    cancel(throwable as? CancellationException ?: CancellationException(throwable.message, throwable))
}

/**
 * Returns Unit, unlike appendClassNameAndReturn.
 */
inline fun StringBuilder.appendClassName(clazz: Class<*>, suffix: String) {
    append(clazz.name).append(suffix)
}

/**
 * 5f.scaleAndOffset(2f, 3f, 1f) is (5 - 2) * 3 + 1 = 10.
 */
inline fun Float.scaleAndOffset(base: Float, factor: Float, offset: Float) =
    (this - base) * factor + offset

/**
 * Logs the whole builder, including text that was there before c and value.
 */
inline fun StringBuilder.appendAndLogError(
    c: Char,
    value: String,
    tag: String,
) {
    append(c).append(value).apply { Log.e(tag, this.toString()) }
}

/**
 * Int.hashCode() is the int itself, so hashMix(2, 3, 4) = (2 + 3) * 4 = 20; overflow wraps.
 */
inline fun hashMix(a: Int, b: Int, c: Int) =
    (a.hashCode() + b) * c

/**
 * The set ignores duplicates, so it grows by zero to four entries.
 */
inline fun HashSet<String>.addFourStrings(a: String, b: String, c: String, d: String) {
    add(a)
    add(b)
    add(c)
    add(d)
}

/**
 * An out-of-range index throws before value runs.
 */
inline fun <R> UByteArray.invokeWithUByte(index: Int, value: (UByte) -> R): R = value(get(index))

/**
 * (1..5).endInclusivePlus(2) is 7; an empty range such as 5..1 still gives 1 + extra.
 */
inline fun IntRange.endInclusivePlus(extra: Int): Int =
    this.endInclusive + extra

inline fun <R> UIntArray.invokeWithUInt(index: Int, value: (UInt) -> R) = value(get(index))

/**
 * multiplyAddLongs(2, 3, 4, 5) is 6 + 4 + 5 = 15; overflow wraps.
 */
inline fun multiplyAddLongs(a: Long, b: Long, c: Long, d: Long) =
    a * b + c + d

inline fun <T> ULongArray.invokeWithULong(index: Int, value: (ULong) -> T) = value(get(index))

/**
 * Each call builds a new NoOperation and a one-item Observable.
 */
inline fun justNoOperationState(): Observable<*> =
    Observable.just(GroupTimelinePartialState.NoOperation())

inline fun <T> UShortArray.invokeWithUShort(index: Int, value: (UShort) -> T) = value(get(index))

inline fun <T> CharSequence.invokeWithCharAt(index: Int, value: (Char) -> T) = value(get(index))

inline fun concatStringIntWithCapacity(
    capacity: Int,
    a: String,
    b: Int,
) = StringBuilder(capacity).append(a).append(b).toString()

inline fun concatStringIntStringWithCapacity(
    capacity: Int,
    a: String,
    b: Int,
    c: String,
) = StringBuilder(capacity).append(a).append(b).append(c).toString()

inline fun concatMixedWithCapacity(
    capacity: Int,
    a: String,
    b: Int,
    c: String,
    d: Int,
) =
    StringBuilder(capacity).append(a).append(b).append(c).append(d).toString()

inline fun concatThreeWithCapacity(
    capacity: Int,
    a: String,
    b: String,
    c: String,
) = StringBuilder(capacity).append(a).append(b).append(c).toString()

/**
 * No leading zeros, and negatives show as two's complement: -1 becomes ffffffff.
 */
inline fun StringBuilder.appendHexInt(a: Int) = append(Integer.toHexString(a)).toString()

/**
 * A null message is appended as "null".
 */
inline fun StringBuilder.appendExceptionMessage(e: IOException) = append(e.message).toString()

inline fun sumFourInts(a: Int, b: Int, c: Int, d: Int) = a + b + c + d

inline fun StringBuilder.appendClassNameAndReturn(clazz: Class<*>, suffix: String) =
    append(clazz.name).append(suffix).toString()

inline fun String.concatStringChar(value: Char): String =
    this + value

inline fun String.concatStringInt(value: Int): String =
    this + value

inline fun String.concatStringIntString(value: Int, suffix: String): String =
    this + value + suffix

inline fun String.concatStringLong(postfix: Long): String =
    this + postfix

inline fun String.concatStringLongString(value: Long, suffix: String): String =
    this + value + suffix

/**
 * A null value is written as "null" by string concatenation.
 */
inline fun String.concatStringFragmentString(value: Fragment?, suffix: String): String =
    this + value + suffix

inline fun String.concatStringObject(value: Any?): String =
    this + value

inline fun String.concatStringString(postfix: String): String =
    this + postfix

inline fun String.concatStringStringString(postfix: String, postfix2: String): String =
    this + postfix + postfix2

/**
 * Integer division truncates before the add: 7.multiplyDivideAdd(3, 2, 1) is 21 / 2 + 1 = 11, and
 * c = 0 throws ArithmeticException.
 */
inline fun Int.multiplyDivideAdd(b: Int, c: Int, d: Int): Int =
    this * b / c + d

inline fun String.concatStringTemporalField(value: TemporalField?): String =
    this + value

/**
 * Like appendLongWithSuffix: the receiver is changed and its full contents are returned.
 */
inline fun StringBuilder.appendIntWithSuffix(value: Int, suffix: String) = append(value).append(suffix).toString()
