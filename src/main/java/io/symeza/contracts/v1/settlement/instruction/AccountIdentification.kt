/*
 * Identifies an account through two nullable fields, iban and other; nothing here requires either
 * one to be set.
 */
package io.symeza.contracts.v1.settlement.instruction

data class AccountIdentification(
        val iban: String?,
        val other: OtherAccountIdentification?
)
