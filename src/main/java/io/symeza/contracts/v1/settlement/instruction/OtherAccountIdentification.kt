/*
 * Identifies an account by an identification string plus the scheme that describes it.
 */
package io.symeza.contracts.v1.settlement.instruction

data class OtherAccountIdentification (
        val identification: String,
        val schemaName: CounterpartyAccountGenericIdentificationSchema
)
