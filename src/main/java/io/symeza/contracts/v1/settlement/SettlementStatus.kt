/*
 * Lifecycle values for a settlement, serializable for Corda and described for the OpenAPI schema.
 */
package io.symeza.contracts.v1.settlement

import io.swagger.v3.oas.annotations.media.Schema
import net.corda.core.serialization.CordaSerializable

/**
 * Four values are end states (COMPLETED, REJECTED, FAILED and PARTIAL); the schema text describes
 * the allowed moves, which this enum does not enforce.
 */
@CordaSerializable
@Schema(description = "Status of a settlement")
enum class SettlementStatus {

    /**
     * CREATED and UPDATED are described with the same next steps.
     */
    @Schema(description = "Settlement has been created. Settlement can now be either be updated, rejected, or commenced.")
    CREATED,
    @Schema(description = "Settlement has been updated by one party. It can either be updated, rejected, or commenced.")
    UPDATED,
    /**
     * STARTED is the only value described as leading to the payment outcomes.
     */
    @Schema(description = "Settlement has been started by the issuer. It can either be completed, failed, or partially failed.")
    STARTED,
    @Schema(description = "Settlement has been completed by the issuer. This is an end state.")
    COMPLETED,
    @Schema(description = "Settlement has been rejected by a party. This is an end state.")
    REJECTED,
    @Schema(description = "Settlement has failed. This is an end state")
    FAILED,
    @Schema(description = "One or more payments have succeeded, but some have failed. This is an end state")
    PARTIAL
}
