/*
 * Describes an ordered item with a count, a type that defaults to -1, and optional nested goods.
 */
package payment

interface GoodsOrder {
    val id: String

    val count: Int

    val type: Int
        get() = -1

    val multiGoods: List<GoodsOrder>?
}
