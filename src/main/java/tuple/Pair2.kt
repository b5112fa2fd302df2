package tuple

/** The probes' value pair: Kotlin's Pair under the name the zalreto classes use. */
typealias Pair2<A, B> = Pair<A, B>
