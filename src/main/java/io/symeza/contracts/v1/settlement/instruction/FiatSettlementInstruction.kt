/*
 * Describes a fiat settlement: the time limit goes to the SettlementInstruction base, and this
 * subclass adds the creditor's account, the creditor's PartyIdentifier and remittance information
 * holding the creditor reference.
 */
package io.symeza.contracts.v1.settlement.instruction

import io.swagger.v3.oas.annotations.media.Schema
import java.time.Duration

@Schema(description = "Fiat settlement instruction")
open class FiatSettlementInstruction(
        timeLimit: Duration,
        @Schema(description = "creditor account")
        val creditorAccountId: AccountIdentification,
        @Schema(description = "creditor identifier")
        val creditorId: PartyIdentifier,
        @Schema(description = "remittance information")
        val remittanceInformation: RemittanceInformation
) : SettlementInstruction(timeLimit)
