/*
 * Declares an invoke operator taking three typed arguments, P1 to P3, and returning R.
 */
package app.function

interface TernaryFunction<P1, P2, P3, R> : Function<R> {
    operator fun invoke(p1: P1, p2: P2, p3: P3): R
}
