package io.symeza.contracts.v1.token

import net.corda.core.contracts.LinearState
import net.corda.core.contracts.UniqueIdentifier
import net.corda.core.contracts.requireThat
import net.corda.core.serialization.CordaSerializable
import net.corda.core.transactions.LedgerTransaction

/** An escrowed token moves only together with the state, identified by linearId, that holds it. */
@CordaSerializable
data class TokenEncumbrance(val linearId: UniqueIdentifier) {

    fun verify(tx: LedgerTransaction) {
        requireThat {
            "the state $linearId holding the encumbered token is an input" using
                    tx.inputsOfType<LinearState>().any { it.linearId == linearId }
        }
    }
}
