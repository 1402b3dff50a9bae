/*
 * Checks that fiat and bitcoin settlement instructions come back unchanged after a JSON round trip
 * through Corda's Jackson mapper.
 */
package io.symeza.contracts.v1.settlement.instruction

import net.corda.client.jackson.JacksonSupport
import org.junit.Test
import java.time.Duration
import kotlin.test.assertEquals

class SettlementInstructionTest {

    /**
     * The mapper is built without RPC operations.
     */
    private val mapper = JacksonSupport.createNonRpcMapper()

    @Test
    fun `fiat and bitcoin instructions are written and read back`() {
        // The first AccountIdentification argument is null, so the round trip must also carry a
        // null field through intact.
        val fiat = FiatSettlementInstruction(Duration.ofHours(2),
            AccountIdentification(null, OtherAccountIdentification("12345678", CounterpartyAccountGenericIdentificationSchema("SORT", IdentificationScheme.BBA))),
            PartyIdentifier("Bob Ltd", "5493001KJTIIGC8Y1R12"),
            RemittanceInformation(CreditorReferenceInformation("INV-1")))
        val fiatJson = mapper.writeValueAsString(fiat)
        // findValue searches the whole tree for the first field with that name, which confirms the
        // scheme enum is written as its name, BBA.
        assertEquals("BBA", mapper.readTree(fiatJson).findValue("identificationScheme").textValue())
        with(mapper.readValue(fiatJson, FiatSettlementInstruction::class.java)) {
            assertEquals(fiat.timeLimit, timeLimit)
            assertEquals(fiat.creditorAccountId, creditorAccountId)
            assertEquals(fiat.creditorId, creditorId)
            assertEquals(fiat.remittanceInformation, remittanceInformation)
        }

        // The 30 minute limit, the address and the minimum of 3 acknowledgements must all read
        // back equal.
        val bitcoin = BitcoinSettlementInstruction(Duration.ofMinutes(30), "bc1qar0srrr7xfkvy5l643lydnw9re59gtzzwf5mdq", 3)
        with(mapper.readValue(mapper.writeValueAsString(bitcoin), BitcoinSettlementInstruction::class.java)) {
            assertEquals(bitcoin.timeLimit, timeLimit)
            assertEquals(bitcoin.bitCoinAddress, bitCoinAddress)
            assertEquals(bitcoin.minAcknowledgements, minAcknowledgements)
        }
    }
}
