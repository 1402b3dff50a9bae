/*
 * Describes a token type, with its descriptor, decimal exponent, issuer and custodian, as a linear
 * state.
 */
package io.symeza.contracts.v1.token

import net.corda.core.contracts.BelongsToContract
import net.corda.core.contracts.LinearState
import net.corda.core.contracts.UniqueIdentifier
import net.corda.core.identity.AbstractParty
import net.corda.core.identity.Party

/**
 * linearId defaults to a new random id, so two instances with the same other fields are unequal
 * unless the id is passed in.
 */
@BelongsToContract(TokenContract::class)
data class TokenTypeState(
    val descriptor: TokenDescriptor,
    val exponent: Int,
    val issuer: Party,
    val custodian: Party,
    override val linearId: UniqueIdentifier = UniqueIdentifier()
) : LinearState {

    /**
     * Both the issuer and the custodian are listed as participants.
     */
    override val participants: List<AbstractParty>
        get() = listOf(issuer, custodian)
}
