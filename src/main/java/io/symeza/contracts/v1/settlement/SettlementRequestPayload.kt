/*
 * Serializable settlement request naming the party owed and the party owing, the token amount per
 * account, and a description and metadata that default to empty.
 */
package io.symeza.contracts.v1.settlement

import io.symeza.contracts.v1.account.AccountAddress
import io.symeza.contracts.v1.token.BigDecimalAmount
import io.symeza.contracts.v1.token.TokenDescriptor
import net.corda.core.identity.AbstractParty
import net.corda.core.serialization.CordaSerializable

/**
 * One amount per account address, since a map keeps a single entry for each key.
 */
@CordaSerializable
data class SettlementRequestPayload(
    val externalRequestId: String,
    val obligee: AbstractParty,
    val obligor: AbstractParty,
    val accountAmountMap: Map<AccountAddress, BigDecimalAmount<TokenDescriptor>>,
    val description: String = "",
    val metaData: Map<String, String> = mapOf()
)
