/*
 * Exercises TokenContract's issue, move and redeem rules with the ledger test DSL, and calls
 * generateIssuance directly against the issuer's mock node. Its fixtures come from TokenFixtures.
 * Each tweak works on a copy that is then discarded, so the final verifies() in each test checks
 * the transaction without any of the tweaks.
 */
package io.symeza.contracts.v1.token

import io.symeza.contracts.v1.account.AccountAddress
import net.corda.core.contracts.StateAndRef
import net.corda.core.contracts.StateRef
import net.corda.core.contracts.TransactionState
import net.corda.core.contracts.UniqueIdentifier
import net.corda.core.crypto.SecureHash
import net.corda.core.identity.CordaX500Name
import net.corda.testing.node.ledger
import org.junit.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue

class TokenContractTest {

    @Test
    fun issuance() {
        ledgerServices.ledger {
            transaction {
                // Issuance spends no inputs; it only references the token type.
                reference(TokenContract.CONTRACT_ID, tokenType)
                output(TokenContract.CONTRACT_ID, token("alice-1", alice, "10.00"))
                output(TokenContract.CONTRACT_ID, token("bob-1", bob, "5.00"))
                // A signature from Alice alone is expected to fail, because the issuer's signature
                // is required.
                tweak { command(alice.publicKey, TokenContract.Command.Issue); failsWith("the token issuer signs") }
                command(issuer.publicKey, TokenContract.Command.Issue)
                tweak { output(TokenContract.CONTRACT_ID, token("alice-1", alice, "-1.00")); failsWith("amount is positive") }
                tweak { input(TokenContract.CONTRACT_ID, token("alice-1", alice, "1.00")); failsWith("there should be no inputs") }
                // "1.0" has scale 1 while the type's exponent is 2, so it is expected to fail even
                // though its value equals 1.00.
                tweak { output(TokenContract.CONTRACT_ID, token("alice-1", alice, "1.0")); failsWith("exponent matches") }
                tweak {
                    // Changing only the issuer, to Alice, is expected to fail.
                    output(TokenContract.CONTRACT_ID, token("alice-1", alice, "1.00").copy(issuer = alice.party))
                    failsWith("issuer of the token is the same as the TokenType owner")
                }
                verifies()
            }
        }
    }

    @Test
    fun move() {
        ledgerServices.ledger {
            transaction {
                reference(TokenContract.CONTRACT_ID, tokenType)
                // 10.00 goes in and 4.00 + 6.00 comes out, so the totals match.
                input(TokenContract.CONTRACT_ID, token("alice-1", alice, "10.00"))
                output(TokenContract.CONTRACT_ID, token("bob-1", bob, "4.00"))
                output(TokenContract.CONTRACT_ID, token("alice-1", alice, "6.00"))
                tweak { command(bob.publicKey, TokenContract.Command.Move()); failsWith("the owners of the input tokens sign") }
                command(alice.publicKey, TokenContract.Command.Move())
                // An extra 5.00 output makes 15.00 out against 10.00 in.
                tweak { output(TokenContract.CONTRACT_ID, token("alice-1", alice, "5.00")); failsWith("total input amount equals total output amount") }
                tweak {
                    // Adding 1.00 and -1.00 keeps both totals at 10.00, so this case isolates the
                    // positive-amount check.
                    output(TokenContract.CONTRACT_ID, token("bob-1", bob, "1.00"))
                    output(TokenContract.CONTRACT_ID, token("alice-1", alice, "-1.00"))
                    failsWith("amount is positive")
                }
                tweak {
                    // The encumbrance names an id that no input LinearState carries, so
                    // TokenEncumbrance.verify is expected to fail.
                    input(TokenContract.CONTRACT_ID, token("alice-1", alice, "1.00", TokenEncumbrance(UniqueIdentifier())))
                    failsWith("holding the encumbered token is an input")
                }
                verifies()
            }
        }
    }

    @Test
    fun redemption() {
        ledgerServices.ledger {
            transaction {
                reference(TokenContract.CONTRACT_ID, tokenType)
                // With no output at all, the whole 10.00 is redeemed.
                input(TokenContract.CONTRACT_ID, token("alice-1", alice, "10.00"))
                tweak { command(bob.publicKey, TokenContract.Command.Redeem); failsWith("the owners of the input tokens sign") }
                command(alice.publicKey, TokenContract.Command.Redeem)
                tweak { output(TokenContract.CONTRACT_ID, token("alice-1", alice, "-1.00")); failsWith("amount is positive") }
                // A 4.00 change output passes, redeeming 6.00.
                tweak { output(TokenContract.CONTRACT_ID, token("alice-1", alice, "4.00")); verifies() }
                // An output equal to the input redeems nothing and is expected to fail, because
                // the input must be greater than the output.
                tweak { output(TokenContract.CONTRACT_ID, token("alice-1", alice, "10.00")); failsWith("is greater than the output") }
                verifies()
            }
        }
    }

    @Test
    fun `generateIssuance on the custodian's node`() {
        // Builds the StateAndRef by hand, with the issuer as notary, instead of recording the
        // token type on a ledger first.
        fun issue(amount: String, type: TokenTypeState = tokenType, party: CordaX500Name = alice.name) = TokenContract.generateIssuance(
            ledgerServices, amount, StateAndRef(TransactionState(type, TokenContract.CONTRACT_ID, issuer.party), StateRef(SecureHash.zeroHash, 0)),
            AccountAddress("alice-1", party))

        // Passes only if the block throws an IllegalStateException whose message contains the
        // given text.
        fun refused(message: String, block: () -> Unit) = assertTrue(message in assertFailsWith<IllegalStateException>(block = block).message!!)

        // "12.5" is scaled to exponent 2 and must equal a token of 12.50. BigDecimal equality
        // counts scale, so without that scaling the two would differ.
        assertEquals(token("alice-1", alice, "12.50"), issue("12.5"))
        // 12.505 needs three decimal places, so scaling it to two without rounding throws.
        assertFailsWith<ArithmeticException> { issue("12.505") }
        refused("amount must not be zero") { issue("0.00") }
        // An X.500 name the node does not know is refused.
        refused("failed to find party") { issue("1", party = CordaX500Name("Nobody", "Paris", "FR")) }
        // A type whose custodian is Bob rather than the issuer node is refused.
        refused("custodian is not in the list") { issue("1", tokenType.copy(custodian = bob.party)) }
    }
}
