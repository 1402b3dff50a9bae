/*
 * Holds an amount of one token type in an account, with a pointer to its TokenTypeState, its
 * issuer, its owner and an optional encumbrance.
 */
package io.symeza.contracts.v1.token

import net.corda.core.contracts.BelongsToContract
import net.corda.core.contracts.ContractState
import net.corda.core.contracts.LinearPointer
import net.corda.core.identity.AbstractParty
import net.corda.core.identity.Party

@BelongsToContract(TokenContract::class)
data class TokenState(
    val accountId: String,
    val amount: BigDecimalAmount<TokenDescriptor>,
    val tokenTypePointer: LinearPointer<TokenTypeState>,
    val issuer: Party,
    val owner: AbstractParty,
    val encumbrance: TokenEncumbrance? = null
) : ContractState {

    /**
     * Only the owner is listed; the issuer is not a participant of the token.
     */
    override val participants: List<AbstractParty>
        get() = listOf(owner)
}
