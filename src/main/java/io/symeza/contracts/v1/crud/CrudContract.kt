/*
 * Checks the create, update or delete shape of a transaction for a single state type. verify takes
 * the transaction's one CrudCommands command, keeps only the inputs and outputs of that type, and
 * applies count rules chosen by the command.
 */
package io.symeza.contracts.v1.crud

import net.corda.core.contracts.Contract
import net.corda.core.contracts.ContractState
import net.corda.core.contracts.requireSingleCommand
import net.corda.core.contracts.requireThat
import net.corda.core.transactions.LedgerTransaction
import kotlin.reflect.KClass

/**
 * clazz supplies the runtime class used for filtering, since T itself is erased; states of any
 * other type in the transaction are ignored by these checks.
 */
abstract class CrudContract<T : ContractState>(private val clazz: KClass<T>) : Contract {

    override fun verify(tx: LedgerTransaction) {
        // Throws if the transaction carries no CrudCommands command or more than one.
        val command = tx.commands.requireSingleCommand<CrudCommands>()
        val inputs = tx.inputsOfType(clazz.java)
        val outputs = tx.outputsOfType(clazz.java)

        requireThat {
            // Update checks counts only, so 2 inputs with 2 outputs pass whatever changed, while 2
            // inputs with 1 output fail.
            when (command.value) {
                is CrudCommands.Create -> {
                    "there should be no inputs" using inputs.isEmpty()
                    "there are one or more outputs" using outputs.isNotEmpty()
                }
                is CrudCommands.Update -> {
                    "there are one or more inputs" using inputs.isNotEmpty()
                    "there are as many outputs as inputs" using (outputs.size == inputs.size)
                }
                is CrudCommands.Delete -> {
                    "there are one or more inputs" using inputs.isNotEmpty()
                    "there should be no outputs" using outputs.isEmpty()
                }
            }
        }
    }
}
