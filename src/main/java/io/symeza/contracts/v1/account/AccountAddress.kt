/*
 * Pairs an account id with the X.500 name of the party it belongs to, in a Corda-serializable
 * form.
 */
package io.symeza.contracts.v1.account

import net.corda.core.identity.CordaX500Name
import net.corda.core.serialization.CordaSerializable

@CordaSerializable
data class AccountAddress(val accountId: String, val party: CordaX500Name)
