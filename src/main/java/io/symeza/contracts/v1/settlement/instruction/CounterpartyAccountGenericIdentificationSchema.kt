/*
 * Pairs a code with one of the IdentificationScheme values; both fields are required.
 */
package io.symeza.contracts.v1.settlement.instruction

data class CounterpartyAccountGenericIdentificationSchema(
        val code: String,
        val identificationScheme: IdentificationScheme
)
