/*
 * Checks token transactions for issue, move and redeem commands, and builds new token states for
 * issuance. verify takes the single token command and groups TokenState inputs and outputs by
 * their token-type pointer. For each group it looks up the matching TokenTypeState among the
 * transaction's reference states and passes the group to the check for that command. All three
 * checks apply the same per-output rules: the issuer name, the amount's scale and a positive
 * amount. generateIssuance runs on the node, not during verification, and returns one output state
 * to issue.
 */
package io.symeza.contracts.v1.token

import io.symeza.contracts.v1.account.AccountAddress
import java.math.BigDecimal
import java.security.PublicKey
import net.corda.core.contracts.CommandData
import net.corda.core.contracts.Contract
import net.corda.core.contracts.LinearPointer
import net.corda.core.contracts.MoveCommand
import net.corda.core.contracts.StateAndRef
import net.corda.core.contracts.TypeOnlyCommandData
import net.corda.core.contracts.requireSingleCommand
import net.corda.core.contracts.requireThat
import net.corda.core.node.ServiceHub
import net.corda.core.transactions.LedgerTransaction

open class TokenContract : Contract {

    interface Command : CommandData {
        object Issue : TypeOnlyCommandData(), Command
        data class Move(override val contract: Class<out Contract>? = TokenContract::class.java) : MoveCommand, Command
        object Redeem : TypeOnlyCommandData(), Command
    }

    override fun verify(tx: LedgerTransaction) {
        // requireSingleCommand throws unless exactly one command of type Command is present, so
        // every token group below is checked against that same command.
        val command = tx.commands.requireSingleCommand<Command>()
        // A group exists for each pointer seen in the inputs or the outputs, so an issuance group
        // has empty inputs and a fully redeemed group has empty outputs.
        val tokenGroups = tx.groupStates { it: TokenState -> it.tokenTypePointer }

        tokenGroups.forEach { (inputs, outputs, tokenTypePointer) ->
            val tokenType = tx.findReference<TokenTypeState> { it.linearId == tokenTypePointer.pointer }
            when (command.value) {
                is Command.Issue -> verifyIssuance(inputs, outputs, tokenType, command.signers)
                is Command.Move -> verifyMove(tx, inputs, outputs, tokenType, command.signers)
                is Command.Redeem -> verifyRedeem(tx, inputs, outputs, tokenType, command.signers)
            }
        }
    }

    /**
     * Each input's encumbrance, if set, is checked against the transaction before the totals per
     * descriptor are compared.
     */
    private fun verifyRedeem(tx: LedgerTransaction, inputs: List<TokenState>, outputs: List<TokenState>, tokenType: TokenTypeState, signers: List<PublicKey>) {
        inputs.forEach { it.encumbrance?.verify(tx) }

        // group everything by type
        val inputsTotalByType = inputs
            .groupBy { it.tokenTypePointer.resolve(tx).state.data.descriptor }
            .map { (descriptor, tokens) -> descriptor to tokens.map { it.amount.quantity }.sum() }
            .toMap()
        val outputTotalByType = outputs
            .groupBy { it.tokenTypePointer.resolve(tx).state.data.descriptor }
            .map { (descriptor, tokens) -> descriptor to tokens.map { it.amount.quantity }.sum() }
            .toMap()

        requireThat {
            for ((descriptor, inputTotal) in inputsTotalByType) {
                val outputTotal = outputTotalByType[descriptor]
                // A descriptor with no outputs is not compared here, so its whole input amount
                // counts as redeemed. Example: inputs of 10 and 5 with output 12 pass because 15 >
                // 12, while output 15 fails.
                if (outputTotal != null) {
                    "that input token type total $inputTotal is greater than the output $outputTotal" using (inputTotal > outputTotal)
                }
            }
            // Outputs may only carry descriptors that also appear among the inputs, so a redeem
            // cannot create a new token type.
            val tokenTypes = outputTotalByType.keys
            for (descriptor in tokenTypes) {
                "that output token type exists in the input tokens" using (inputsTotalByType.containsKey(descriptor))
            }

            "there are one or more inputs" using inputs.isNotEmpty()
            "the owners of the input tokens sign" using inputs.all { it.owner.owningKey in signers }

            for (output in outputs) {
                "issuer of the token is the same as the TokenType owner" using (output.issuer.nameOrNull() == tokenType.descriptor.issuerName)
                "exponent matches" using (output.amount.quantity.scale() == tokenType.exponent)
                "amount is positive" using (output.amount.quantity > BigDecimal.ZERO)
            }
        }
    }
    /**
     * A move keeps the amount unchanged in each token group but may split, merge or reassign
     * tokens, provided every input owner signs.
     */
    private fun verifyMove(tx: LedgerTransaction, inputs: List<TokenState>, outputs: List<TokenState>, tokenType: TokenTypeState, signers: List<PublicKey>) {
        inputs.forEach { it.encumbrance?.verify(tx) }

        // The input and output sums are compared with ==, which for BigDecimal is equals and also
        // compares scale. Example: inputs 3.50 and 1.50 sum to 5.00, which matches one output of
        // 5.00.
        requireThat {
            "there are one or more inputs " using inputs.isNotEmpty()
            "the owners of the input tokens sign" using inputs.all { it.owner.owningKey in signers }
            "total input amount equals total output amount" using (inputs.map { it.amount.quantity }.sum() == outputs.map { it.amount.quantity }.sum())

            for (output in outputs) {
                "issuer of the token is the same as the TokenType owner" using (output.issuer.nameOrNull() == tokenType.descriptor.issuerName)
                "exponent matches" using (output.amount.quantity.scale() == tokenType.exponent)
                "amount is positive" using (output.amount.quantity > BigDecimal.ZERO)
            }
        }
    }

    /**
     * Issuance needs no inputs and no encumbrance checks, only the signature of the token type's
     * issuer.
     */
    private fun verifyIssuance(inputs: List<TokenState>, outputs: List<TokenState>, tokenType: TokenTypeState, signers: List<PublicKey>) {
        requireThat {
            "there should be no inputs" using inputs.isEmpty()
            "there are one or more outputs" using outputs.isNotEmpty()
            "the token issuer signs" using (tokenType.issuer.owningKey in signers)
            for (output in outputs) {
                "issuer of the token is the same as the TokenType owner" using (output.issuer.nameOrNull() == tokenType.descriptor.issuerName)
                "exponent matches" using (output.amount.quantity.scale() == tokenType.exponent)
                "amount is positive" using (output.amount.quantity > BigDecimal.ZERO)
            }
        }
    }

    companion object {
        val CONTRACT_ID = TokenContract::class.java.name

        fun generateIssuance(services: ServiceHub, amount: String, tokenTypeRef: StateAndRef<TokenTypeState>, accountAddress: AccountAddress): TokenState {
            // The node can only issue a token type whose custodian is one of its own legal
            // identities.
            if (!services.myInfo.legalIdentities.contains(tokenTypeRef.state.data.custodian)) {
                throw IllegalStateException("token type custodian is not in the list of identities for this node")
            }
            val bdAmount = amount.toBigDecimalAmount(tokenTypeRef.state.data)
            // compareTo ignores scale, so amounts such as 0.00 are rejected as zero.
            if (bdAmount.quantity.compareTo(BigDecimal.ZERO) == 0)
                throw IllegalStateException("amount must not be zero")
            val tokenType = tokenTypeRef.state.data
            val issuer = tokenType.issuer
            // The owner is resolved from the account's X500 name; an unknown name leaves owner
            // null and causes the exception below.
            val owner = services.identityService.wellKnownPartyFromX500Name(accountAddress.party)
            val tokenPointer = LinearPointer(tokenType.linearId, TokenTypeState::class.java)
            return if (owner != null) {
                TokenState(accountAddress.accountId, bdAmount, tokenPointer, issuer, owner)
            } else {
                throw IllegalStateException("failed to find party for account address $accountAddress")
            }
        }
    }
}

/**
 * Sums by reduce, which throws UnsupportedOperationException when the iterable is empty.
 */
fun Iterable<BigDecimal>.sum(): BigDecimal = reduce { acc, item -> acc.plus(item) }
