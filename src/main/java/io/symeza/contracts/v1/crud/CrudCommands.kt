/*
 * Defines three type-only commands, for create, update and delete, that CrudContract's verify
 * tells apart by type.
 */
package io.symeza.contracts.v1.crud

import net.corda.core.contracts.CommandData
import net.corda.core.contracts.TypeOnlyCommandData

interface CrudCommands : CommandData {
    object Create : TypeOnlyCommandData(), CrudCommands
    object Update : TypeOnlyCommandData(), CrudCommands
    object Delete : TypeOnlyCommandData(), CrudCommands
}
