/*
 * Describes a payment's channel, type and result code as integers.
 */
package payment

interface PayInfo {

    /**
     * 关联的Pay
     */
    val channel: Int

    val type: Int

    val resultCode: Int
}
