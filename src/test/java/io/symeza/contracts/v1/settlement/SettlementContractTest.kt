/*
 * Runs a settlement through Corda's ledger test DSL. It creates the settlement with Alice's tokens
 * escrowed for it, steps it through its statuses, and pays the escrow out to Bob's accounts. It
 * also checks that deletion is refused. Each tweak block adds states or commands to a copy of the
 * transaction built so far and is then discarded, so later lines build on the untweaked
 * transaction.
 */
package io.symeza.contracts.v1.settlement

import io.symeza.contracts.v1.account.AccountAddress
import io.symeza.contracts.v1.crud.CrudCommands
import io.symeza.contracts.v1.settlement.SettlementStatus.COMPLETED
import io.symeza.contracts.v1.settlement.SettlementStatus.CREATED
import io.symeza.contracts.v1.settlement.SettlementStatus.REJECTED
import io.symeza.contracts.v1.settlement.SettlementStatus.STARTED
import io.symeza.contracts.v1.settlement.SettlementStatus.UPDATED
import io.symeza.contracts.v1.token.TokenContract
import io.symeza.contracts.v1.token.TokenEncumbrance
import io.symeza.contracts.v1.token.alice
import io.symeza.contracts.v1.token.amount
import io.symeza.contracts.v1.token.bob
import io.symeza.contracts.v1.token.ledgerServices
import io.symeza.contracts.v1.token.token
import io.symeza.contracts.v1.token.tokenType
import net.corda.core.contracts.UniqueIdentifier
import net.corda.testing.node.ledger
import org.junit.Test

/** Alice (the obligor) owes Bob (the obligee) 6.00 into one of his accounts and 4.00 into another. */
class SettlementContractTest {

    /**
     * The request totals 10.00, with 6.00 for bob-1 and 4.00 for bob-2, and it starts in status
     * CREATED.
     */
    private val settlement = SettlementState(SettlementRequestPayload("request-1", bob.party, alice.party, mapOf(
        AccountAddress("bob-1", bob.name) to amount("6.00"),
        AccountAddress("bob-2", bob.name) to amount("4.00"))), CREATED)
    /**
     * Tokens carrying this encumbrance point at the settlement's linearId, so
     * TokenEncumbrance.verify lets them be spent only in a transaction that also has this
     * settlement as an input.
     */
    private val escrow = TokenEncumbrance(settlement.linearId)

    @Test
    fun creation() {
        // Alice splits one 15.00 token into 5.00 of change plus escrowed outputs that must add up
        // to the 10.00 the settlement requests.
        ledgerServices.ledger {
            transaction {
                reference(TokenContract.CONTRACT_ID, tokenType)
                input(TokenContract.CONTRACT_ID, token("alice-1", alice, "15.00"))
                output(TokenContract.CONTRACT_ID, token("alice-1", alice, "5.00"))
                output(TokenContract.CONTRACT_ID, token("alice-1", alice, "6.00", escrow))
                command(alice.publicKey, TokenContract.Command.Move())
                command(alice.publicKey, CrudCommands.Create)
                // A new settlement is expected to start as CREATED, so an UPDATED output fails
                // here even with the full 10.00 escrowed.
                tweak {
                    output(SettlementContract.CONTRACT_ID, settlement.copy(status = UPDATED))
                    output(TokenContract.CONTRACT_ID, token("alice-1", alice, "4.00", escrow))
                    failsWith("settlement state should be CREATED")
                }
                output(SettlementContract.CONTRACT_ID, settlement)
                // With 6.00 escrowed and the other 4.00 left unencumbered, the escrow no longer
                // matches the 10.00 owed, and the test expects that failure.
                tweak { output(TokenContract.CONTRACT_ID, token("alice-1", alice, "4.00")); failsWith("is equal to escrowed amount") }
                tweak {
                    // Encumbering with a random id instead of the settlement's linearId is
                    // expected to fail.
                    output(TokenContract.CONTRACT_ID, token("alice-1", alice, "4.00", TokenEncumbrance(UniqueIdentifier())))
                    failsWith("escrowed tokens are encumbered by the settlement")
                }
                // The outputs now total 5.00 + 6.00 + 4.00 = 15.00, matching the input, and the
                // escrowed part sums to the 10.00 requested.
                output(TokenContract.CONTRACT_ID, token("alice-1", alice, "4.00", escrow))
                verifies()
            }
        }
    }

    @Test
    fun update() {
        ledgerServices.ledger {
            // Records the settlement and the two escrowed tokens under labels without verifying
            // them, so the transactions below can spend them by label.
            unverifiedTransaction {
                output(SettlementContract.CONTRACT_ID, "CREATED", settlement)
                output(TokenContract.CONTRACT_ID, "escrow-1", token("alice-1", alice, "6.00", escrow))
                output(TokenContract.CONTRACT_ID, "escrow-2", token("alice-1", alice, "4.00", escrow))
            }
            transaction {
                input("CREATED")
                command(bob.publicKey, CrudCommands.Update)
                // With no settlement output, the update fails on the count check.
                tweak { failsWith("there are as many outputs as inputs") }
                // The test expects a jump from CREATED straight to COMPLETED to be refused.
                tweak { output(SettlementContract.CONTRACT_ID, settlement.copy(status = COMPLETED)); failsWith("may move from CREATED to COMPLETED") }
                // The updated settlement must keep its linearId; giving it a fresh one is expected
                // to fail.
                tweak { output(SettlementContract.CONTRACT_ID, settlement.copy(status = UPDATED, linearId = UniqueIdentifier())); failsWith("keeps its linearId") }
                output(SettlementContract.CONTRACT_ID, "UPDATED", settlement.copy(status = UPDATED))
                verifies()
            }
            transaction {
                input("UPDATED")
                output(SettlementContract.CONTRACT_ID, "STARTED", settlement.copy(status = STARTED))
                command(alice.publicKey, CrudCommands.Update)
                verifies()
            }
            // Completing spends both escrowed tokens. Because the settlement is an input here,
            // their encumbrance checks pass, and the 6.00 and 4.00 go to bob-1 and bob-2 as
            // requested.
            transaction {
                input("STARTED")
                output(SettlementContract.CONTRACT_ID, settlement.copy(status = COMPLETED))
                command(alice.publicKey, CrudCommands.Update)
                reference(TokenContract.CONTRACT_ID, tokenType)
                input("escrow-1")
                input("escrow-2")
                output(TokenContract.CONTRACT_ID, token("bob-1", bob, "6.00"))
                output(TokenContract.CONTRACT_ID, token("bob-2", bob, "4.00"))
                command(alice.publicKey, TokenContract.Command.Move())
                verifies()
            }
            // This REJECTED input is added directly rather than taken from an earlier transaction,
            // and the test expects the move back to UPDATED to be refused.
            transaction {
                input(SettlementContract.CONTRACT_ID, settlement.copy(status = REJECTED))
                output(SettlementContract.CONTRACT_ID, settlement.copy(status = UPDATED))
                command(bob.publicKey, CrudCommands.Update)
                failsWith("may move from REJECTED to UPDATED")
            }
        }
    }

    @Test
    fun `delete is refused`() {
        ledgerServices.ledger {
            transaction {
                // Even with a settlement input and no outputs, the test expects deletion to be
                // refused outright.
                input(SettlementContract.CONTRACT_ID, settlement)
                command(bob.publicKey, CrudCommands.Delete)
                failsWith("Settlements cannot be deleted")
            }
        }
    }
}
