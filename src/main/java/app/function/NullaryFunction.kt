/*
 * Declares an invoke operator that takes no arguments and returns a value of type R.
 */
package app.function

interface NullaryFunction<R> : Function<R> {
    operator fun invoke(): R
}
