package io.symeza.contracts.v1.token

import java.math.BigDecimal
import net.corda.core.serialization.CordaSerializable

@CordaSerializable
data class BigDecimalAmount<T : Any>(val quantity: BigDecimal, val amountType: T) : Comparable<BigDecimalAmount<T>> {
    override fun compareTo(other: BigDecimalAmount<T>): Int = quantity.compareTo(other.quantity)
}

/** Scales to the token type's exponent without rounding, so extra decimal places throw an ArithmeticException. */
fun String.toBigDecimalAmount(tokenType: TokenTypeState): BigDecimalAmount<TokenDescriptor> =
    BigDecimalAmount(BigDecimal(this).setScale(tokenType.exponent), tokenType.descriptor)
