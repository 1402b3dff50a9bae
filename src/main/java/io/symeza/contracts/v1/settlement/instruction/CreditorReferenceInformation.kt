/*
 * Wraps the single non-null reference string that RemittanceInformation carries for a fiat
 * settlement instruction.
 */
package io.symeza.contracts.v1.settlement.instruction

import io.swagger.v3.oas.annotations.media.Schema

data class CreditorReferenceInformation(
        @Schema(description = "A reference, as assigned by the creditor, to unambiguously refer to the payment transaction.")
        val reference: String
)
