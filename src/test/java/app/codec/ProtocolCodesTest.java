package app.codec;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The wire-to-code table that every inbound frame goes through (login sequence and an unknown value). */
public class ProtocolCodesTest {

    @Test
    public void loginSequenceWireValuesMapToTheirCodes() {
        assertEquals(2, ProtocolCodes.toInternalCode((short) 1));    // PING
        assertEquals(6, ProtocolCodes.toInternalCode((short) 11));   // ACK
        assertEquals(7, ProtocolCodes.toInternalCode((short) 12));   // NACK
        assertEquals(8, ProtocolCodes.toInternalCode((short) 15));   // LOGIN_RESPONSE
        assertEquals(9, ProtocolCodes.toInternalCode((short) 16));   // DEVICE_CONTEXT
        assertEquals(12, ProtocolCodes.toInternalCode((short) 90));  // SERVER_CONFIG
        assertEquals(41, ProtocolCodes.toInternalCode((short) 250)); // DATAEX
    }

    @Test
    public void unknownWireValueFallsBackToCodeOne() {
        assertEquals(1, ProtocolCodes.toInternalCode((short) 9999));
    }
}
