/*
 * Names a kind of token by its symbol and its issuer's X.500 name.
 */
package io.symeza.contracts.v1.token

import net.corda.core.identity.CordaX500Name
import net.corda.core.serialization.CordaSerializable

@CordaSerializable
data class TokenDescriptor(val symbol: String, val issuerName: CordaX500Name)
