/*
 * Computes the last value an arithmetic progression from start reaches without passing end, for
 * Int and Long. mod gives a non-negative remainder, differenceModulus subtracts two such
 * remainders and wraps again, and getProgressionLastElement steps end back by that offset.
 */
package app.math

@PublishedApi
internal fun differenceModulus(a: Int, b: Int, c: Int): Int {
    return mod(mod(a, c) - mod(b, c), c)
}

@PublishedApi
internal fun differenceModulus(a: Long, b: Long, c: Long): Long {
    return mod(mod(a, c) - mod(b, c), c)
}

@PublishedApi
internal fun mod(a: Int, b: Int): Int {
    // For positive b the result is in [0, b): mod(-7, 3) gives -1, then -1 + 3 = 2.
    return (a % b).let {
        if (it >= 0) it else it + b
    }
}

@PublishedApi
internal fun mod(a: Long, b: Long): Long {
    return (a % b).let {
        if (it >= 0) it else it + b
    }
}

@PublishedApi
internal fun getProgressionLastElement(start: Int, end: Int, step: Int): Int {
    return when {
        // start 1, end 9, step 3: mod(9,3)=0 minus mod(1,3)=1 is -1, wrapped to 2, so the last
        // element is 9 - 2 = 7.
        step > 0 -> if (start >= end) end else (end - differenceModulus(end, start, step))
        // start 10, end 1, step -4: mod(10,4)=2 minus mod(1,4)=1 is 1, so the last element is 1 +
        // 1 = 2.
        step < 0 -> if (start <= end) end else (end + differenceModulus(start, end, -step))
        else -> throw IllegalArgumentException("Step is zero.")
    }
}

@PublishedApi
internal fun getProgressionLastElement(start: Long, end: Long, step: Long): Long {
    return when {
        step > 0 -> if (start >= end) end else (end - differenceModulus(end, start, step))
        step < 0 -> if (start <= end) end else (end + differenceModulus(start, end, -step))
        else -> throw IllegalArgumentException("Step is zero.")
    }
}
