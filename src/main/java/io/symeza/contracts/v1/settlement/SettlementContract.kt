/*
 * Checks settlement transactions on the ledger. On Create there must be one CREATED settlement.
 * For each token type, the amount it requires must be covered by the input tokens and exactly
 * matched by the encumbered output tokens, and those tokens must be encumbered by this settlement.
 * On Update there must be one settlement in and one out, keeping the same linearId and making an
 * allowed status move. Delete is always refused.
 */
package io.symeza.contracts.v1.settlement

import io.symeza.contracts.v1.crud.CrudCommands
import io.symeza.contracts.v1.crud.CrudContract
import io.symeza.contracts.v1.token.BigDecimalAmount
import io.symeza.contracts.v1.token.TokenDescriptor
import io.symeza.contracts.v1.token.TokenState
import net.corda.core.contracts.requireSingleCommand
import net.corda.core.contracts.requireThat
import net.corda.core.transactions.LedgerTransaction
import java.math.BigDecimal

@Suppress("unused")
class SettlementContract : CrudContract<SettlementState>(
    clazz = SettlementState::class
)
{
    companion object {
        val CONTRACT_ID = SettlementContract::class.java.name

        /** As SettlementStatus describes them; COMPLETED, REJECTED, FAILED and PARTIAL are end states. */
        private val allowedTransitions = mapOf(
            SettlementStatus.CREATED to setOf(SettlementStatus.UPDATED, SettlementStatus.REJECTED, SettlementStatus.STARTED),
            SettlementStatus.UPDATED to setOf(SettlementStatus.UPDATED, SettlementStatus.REJECTED, SettlementStatus.STARTED),
            SettlementStatus.STARTED to setOf(SettlementStatus.COMPLETED, SettlementStatus.FAILED, SettlementStatus.PARTIAL)
        )
    }

    /**
     * The superclass checks run first. requireSingleCommand then fails the transaction unless it
     * carries exactly one CrudCommands command, whose type picks the branch below.
     */
    override fun verify(tx: LedgerTransaction) {
        super.verify(tx)
        val command = tx.commands.requireSingleCommand<CrudCommands>()

        when (command.value) {
            is CrudCommands.Create -> verifyCreate(tx)
            is CrudCommands.Update -> verifyUpdate(tx)
            is CrudCommands.Delete -> throw IllegalStateException("Settlements cannot be deleted")
            else -> throw IllegalStateException("unknown command ${command.value}")
        }
    }

    private fun verifyCreate(tx: LedgerTransaction) {
        val outputs = tx.outputsOfType<SettlementState>()

        requireThat {
            "there is only one settlement state per transaction" using (outputs.size == 1)
            val settlement: SettlementState = outputs.single()
            "settlement state should be ${SettlementStatus.CREATED}" using (settlement.status == SettlementStatus.CREATED)

            // The escrow check runs through also only after matching has passed, and the return
            // leaves verifyCreate from inside the requireThat block.
            return verifyTokensAreMatched(tx, settlement)
                    .also  { verifyTokensEscrow(tx) }
        }
    }

    private fun verifyTokensAreMatched(tx: LedgerTransaction, settlement: SettlementState) {
        val inputStateTokens = tx.inputsOfType<TokenState>()
        val outputStateTokens = tx.outputsOfType<TokenState>()

        // Sums the settlement's amounts per token type, so two entries of 5 and 3 for the same
        // descriptor become one amount of 8.
        val settlementAmounts = settlement.payload.accountAmountMap.values.groupBy { it.amountType }.mapValues {
            it.value.reduce { acc, bigDecimalAmount ->
                if (acc.amountType != bigDecimalAmount.amountType) throw IllegalStateException("cannot add amounts of different type")
                acc.copy(quantity = acc.quantity + bigDecimalAmount.quantity)
            }
        }
        // The total of every input token per type, which is the pool the settlement can draw from.
        val availableAmounts: Map<TokenDescriptor, BigDecimalAmount<TokenDescriptor>> = inputStateTokens.map { it.amount }.groupBy { it.amountType }.mapValues {
            it.value.reduce { acc, bigDecimalAmount ->
                if (acc.amountType != bigDecimalAmount.amountType) throw IllegalStateException("cannot add amounts of different type")
                acc.copy(quantity = acc.quantity + bigDecimalAmount.quantity)
            }
        }
        // Only output tokens with a non-null encumbrance count as escrowed, and their quantities
        // are summed per type as above.
        val escrowedAmounts: Map<TokenDescriptor, BigDecimalAmount<TokenDescriptor>> = outputStateTokens.filter{ it.encumbrance != null}.map { it.amount }.groupBy { it.amountType }.mapValues {
            it.value.reduce { acc, bigDecimalAmount ->
                if (acc.amountType != bigDecimalAmount.amountType) throw IllegalStateException("cannot add amounts of different type")
                acc.copy(quantity = acc.quantity + bigDecimalAmount.quantity)
            }
        }

        requireThat {
            "that there are settlement amounts" using settlementAmounts.isNotEmpty()
            "that there are tokens as output to the transaction" using outputStateTokens.isNotEmpty()
            "the settlement amounts are non zero" using (settlementAmounts.isNotEmpty() && settlementAmounts.values.all { bigDecimalAmount -> bigDecimalAmount.quantity > BigDecimal.ZERO })

            settlementAmounts.forEach { entry ->
                val required = entry.value
                // A type absent from the inputs counts as zero, so any positive requirement for it
                // fails here.
                val available = availableAmounts[entry.key] ?: BigDecimalAmount(BigDecimal.ZERO, entry.key)
                "required amount of $required is less than or equal to available total available $available" using (required <= available)
            }
            settlementAmounts.forEach { entry ->
                val required = entry.value
                // Escrow must equal the requirement exactly, not just cover it: requiring 8 with
                // 10 escrowed fails.
                val escrowed = escrowedAmounts[entry.key] ?: BigDecimalAmount(BigDecimal.ZERO, entry.key)
                "required amount of $required is equal to escrowed amount $escrowed" using (required == escrowed)
            }

            // The reverse check catches escrowed types the settlement never asked for, which the
            // loop above would not see.
            escrowedAmounts.forEach { escrowed ->
                val required = settlementAmounts[escrowed.key]
                "escrowed amount is required for settlement" using (required != null && required == escrowed.value)
            }
        }
    }

    /**
     * Tokens without an encumbrance are skipped. Every other output token's encumbrance must carry
     * the settlement's linearId. single() cannot fail here because verifyCreate already required
     * exactly one settlement output.
     */
    private fun verifyTokensEscrow(tx: LedgerTransaction) {
        val settlement = tx.outputsOfType<SettlementState>().single()

        requireThat {
            "escrowed tokens are encumbered by the settlement" using tx.outputsOfType<TokenState>()
                    .mapNotNull { it.encumbrance }.all { it.linearId == settlement.linearId }
        }
    }

    private fun verifyUpdate(tx: LedgerTransaction) {
        val inputs = tx.inputsOfType<SettlementState>()
        val outputs = tx.outputsOfType<SettlementState>()

        requireThat {
            "there is only one settlement state in and one out" using (inputs.size == 1 && outputs.size == 1)
            val input = inputs.single()
            val output = outputs.single()
            "the settlement keeps its linearId" using (input.linearId == output.linearId)
            "the settlement status may move from ${input.status} to ${output.status}" using
                    (output.status in allowedTransitions[input.status].orEmpty())
        }
    }
}
