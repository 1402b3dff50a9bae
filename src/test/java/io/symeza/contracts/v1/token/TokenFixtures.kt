/*
 * Shared test fixtures: three identities, and a GBP token type with exponent 2 whose issuer is
 * also its custodian. They also include the issuer's mock node, plus builders for amounts and
 * token states.
 */
package io.symeza.contracts.v1.token

import net.corda.core.contracts.LinearPointer
import net.corda.core.identity.CordaX500Name
import net.corda.testing.common.internal.testNetworkParameters
import net.corda.testing.core.TestIdentity
import net.corda.testing.node.MockServices
import java.math.BigDecimal

val issuer = TestIdentity(CordaX500Name("Issuer", "London", "GB"))
val alice = TestIdentity(CordaX500Name("Alice", "London", "GB"))
val bob = TestIdentity(CordaX500Name("Bob", "New York", "US"))

/**
 * Built once, so its random linearId stays fixed and the token pointers below resolve to it.
 */
val tokenType = TokenTypeState(TokenDescriptor("GBP", issuer.name), 2, issuer.party, issuer.party)

/** The issuer's node; TokenContract reads the token type as a reference state, which needs platform version 4. */
val ledgerServices = MockServices(listOf("io.symeza.contracts.v1"), issuer, testNetworkParameters(minimumPlatformVersion = 4), alice, bob)

/**
 * Keeps the string's own scale, so "1.0" stays at scale 1 and tests can build amounts that break
 * the exponent.
 */
fun amount(quantity: String) = BigDecimalAmount(BigDecimal(quantity), tokenType.descriptor)

/**
 * The pointer always targets tokenType and the issuer is always the fixture issuer; the
 * encumbrance defaults to none.
 */
fun token(accountId: String, owner: TestIdentity, quantity: String, encumbrance: TokenEncumbrance? = null) =
    TokenState(accountId, amount(quantity), LinearPointer(tokenType.linearId, TokenTypeState::class.java), issuer.party, owner.party, encumbrance)
