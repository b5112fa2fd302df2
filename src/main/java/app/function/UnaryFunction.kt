/*
 * Declares an invoke operator taking one argument of type P1 and returning R.
 */
package app.function

interface UnaryFunction<P1, R> : Function<R> {
    operator fun invoke(arg: P1): R
}
