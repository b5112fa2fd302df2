/*
 * Builds an Android Bundle from key/value pairs by checking each value's runtime type and calling
 * the matching put method. The checks run in a fixed order, and that order matters: a narrower
 * type has to be tested before a broader one that also matches it. Object arrays are sorted by
 * their element class, and any value with no matching type throws IllegalArgumentException.
 */
package app.bundle

import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.util.Size
import android.util.SizeF
import java.io.Serializable

inline fun bundleOf(vararg pairs: Pair<String, Any?>): android.os.Bundle {
    var size = pairs.size
    // Sizing the Bundle to the number of pairs avoids regrowth; a duplicate key simply overwrites
    // the earlier value, so the last pair wins.
    var bundle = Bundle(size)
    for (pair in pairs) {
        var second = pair.second
        var first = pair.first
        // A null value still creates the key, stored as a null String.
        if (second == null) {
            bundle.putString(first, null);
        } else {
            // componentType is null for non-array values and is only read in the Array<*> branch
            // below; for arrayOf("a") it is String.
            var c = second.javaClass.componentType
            if (second is Boolean) {
                bundle.putBoolean(first, second)
            } else if (second is Byte) {
                bundle.putByte(first, second)
            } else if (second is Char) {
                bundle.putChar(first, second)
            } else if (second is Double) {
                bundle.putDouble(first, second)
            } else if (second is Float) {
                bundle.putFloat(first, second)
            } else if (second is Int) {
                bundle.putInt(first, second)
            } else if (second is Long) {
                bundle.putLong(first, second)
            } else if (second is Short) {
                bundle.putShort(first, second)
            } else if (second is android.os.Bundle) {
                bundle.putBundle(first, second)
            } else if (second is CharSequence) {
                bundle.putCharSequence(first, second)
            } else if (second is Parcelable) {
                bundle.putParcelable(first, second)
            } else if (second is BooleanArray) {
                bundle.putBooleanArray(first, second)
            } else if (second is ByteArray) {
                bundle.putByteArray(first, second)
            } else if (second is CharArray) {
                bundle.putCharArray(first, second)
            } else if (second is DoubleArray) {
                bundle.putDoubleArray(first, second)
            } else if (second is FloatArray) {
                bundle.putFloatArray(first, second)
            } else if (second is IntArray) {
                bundle.putIntArray(first, second)
            } else if (second is LongArray) {
                bundle.putLongArray(first, second)
            } else if (second is ShortArray) {
                bundle.putShortArray(first, second)
            } else {
                // Primitive arrays are handled above, so only object arrays reach this point;
                // Array<*> is checked before Serializable because arrays are Serializable too.
                if (second is Array<*>) {
                    // The test uses the declared element class, not the contents: an Array<Any>
                    // holding Parcelables has component Object and throws at the else branch.
                    if (Parcelable::class.java.isAssignableFrom(c)) {
                        var second1: Array<Parcelable> = second as Array<Parcelable>
                        bundle.putParcelableArray(first, second1)
                    } else if (String::class.java.isAssignableFrom(c)) {
                        bundle.putStringArray(first, second as Array<String>)
                    } else if (CharSequence::class.java.isAssignableFrom(c)) {
                        bundle.putCharSequenceArray(first, second as Array<CharSequence>)
                    } else if (Serializable::class.java.isAssignableFrom(c)) {
                        // For example, an Array<Int> has component Integer, which is Serializable,
                        // so the whole array is stored as one Serializable.
                        bundle.putSerializable(first, second as Serializable)
                    } else {
                        throw IllegalArgumentException("Illegal value array type " + c.canonicalName + " for key \"" + first + "\"")
                    }
                } else if (second is Serializable) {
                    bundle.putSerializable(first, second)
                } else if (second is Binder) {
                    bundle.putBinder(first, second as IBinder)
                } else if (second is Size) {
                    bundle.putSize(first, second)
                } else if (second is SizeF) {
                    bundle.putSizeF(first, second)
                } else {
                    // Any type not matched above fails here, and no partial Bundle is returned.
                    throw IllegalArgumentException("Illegal value type " + second.javaClass.canonicalName + " for key \"" + first + "\"")
                }
            }
        }
    }
    return bundle
}
