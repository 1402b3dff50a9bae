/*
 * Closed set of schemes a CounterpartyAccountGenericIdentificationSchema chooses from.
 */
package io.symeza.contracts.v1.settlement.instruction

enum class IdentificationScheme {
    BBA, CUID, UPIC
}
