/*
 * Describes a bitcoin settlement: the time limit goes up to the SettlementInstruction base, and
 * this subclass adds the delivery address and the minimum acknowledgement count.
 */
package io.symeza.contracts.v1.settlement.instruction

import io.swagger.v3.oas.annotations.media.Schema
import java.time.Duration

@Schema(description = "Bitcoin settlement instruction")
open class BitcoinSettlementInstruction(
        timeLimit: Duration,
        @Schema(description = "delivery address")
        val bitCoinAddress: String,
        @Schema(description = "min acknowledges")
        val minAcknowledgements: Int
) : SettlementInstruction(timeLimit)
