/*
 * Carries the creditor reference for a FiatSettlementInstruction; that reference is required.
 */
package io.symeza.contracts.v1.settlement.instruction

data class RemittanceInformation(
        val creditorReferenceInformation: CreditorReferenceInformation)
