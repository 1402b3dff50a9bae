/*
 * Base of the settlement instructions: each subclass passes its timeLimit Duration to this
 * constructor, so all instructions share that one field.
 */
package io.symeza.contracts.v1.settlement.instruction

import com.fasterxml.jackson.annotation.JsonSubTypes
import io.swagger.v3.oas.annotations.media.Schema
import java.time.Duration
import net.corda.core.serialization.CordaSerializable

/**
 * CordaSerializable lets Corda serialize instructions, and JsonSubTypes registers the two concrete
 * subclasses with Jackson.
 */
@CordaSerializable
@JsonSubTypes(
    JsonSubTypes.Type(value = FiatSettlementInstruction::class),
    JsonSubTypes.Type(value = BitcoinSettlementInstruction::class)
)
@Schema(description = "This is an abstract class. See FiatSettlementInstruction, BitcoinSettlementInstruction etc.")
abstract class SettlementInstruction(
        @Schema(description = "acceptable max duration for settlement")
        val timeLimit: Duration
)
