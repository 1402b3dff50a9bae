/*
 * Names the creditor of a FiatSettlementInstruction by name and legalEntityIdentifier, both
 * required.
 */
package io.symeza.contracts.v1.settlement.instruction

data class PartyIdentifier(
        val name: String,
        val legalEntityIdentifier: String
)
