/*
 * Ledger state pairing a settlement request with its current status, tracked as a linear state
 * whose identifier comes from the request's external id.
 */
package io.symeza.contracts.v1.settlement

import net.corda.core.contracts.BelongsToContract
import net.corda.core.contracts.LinearState
import net.corda.core.contracts.UniqueIdentifier
import net.corda.core.identity.AbstractParty

/**
 * The default linearId reuses externalRequestId as its external id.
 */
@BelongsToContract(SettlementContract::class)
data class SettlementState(
    val payload: SettlementRequestPayload,
    val status: SettlementStatus,
    override val linearId: UniqueIdentifier = UniqueIdentifier(payload.externalRequestId)
) : LinearState {

    /**
     * Obligee and obligor are both listed, giving two entries even when they are the same party.
     */
    override val participants: List<AbstractParty>
        get() = listOf(payload.obligee, payload.obligor)
}
