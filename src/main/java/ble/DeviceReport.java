/*
 * Snapshot of one accessory for reporting, serialised by toJson into a flat JSON object with
 * Jackson. The two flags are written as the strings "true" and "false", not as JSON booleans.
 */
package ble;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.ByteArrayOutputStream;

public final class DeviceReport {
    public final String address;
    public final String name;
    public final boolean isPtt;
    public boolean isSos;

    public DeviceReport(PttDevice device, boolean isPtt, boolean isSos) {
        this.address = device.address;
        this.name = device.name;
        this.isPtt = isPtt;
        this.isSos = isSos;
    }

    /**
     * The argument order here is name first, then address.
     */
    public DeviceReport(String name, String address, boolean isPtt, boolean isSos) {
        this.name = name;
        this.address = address;
        this.isPtt = isPtt;
        this.isSos = isSos;
    }

    public final String toJson(JsonFactory factory) {
        try  {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            JsonGenerator e = factory.createGenerator(stream);
            e.writeStartObject();
            e.writeStringField("Name", name);
            e.writeStringField("Address", address);
            e.writeStringField("IsPtt", isPtt ? "true" : "false");
            e.writeStringField("IsSos", isSos ? "true" : "false");
            e.writeEndObject();
            e.flush();
            stream.flush();
            // The bytes are decoded with the platform default charset. A PTT device without SOS
            // gives, for example, {"Name":…,"Address":…,"IsPtt":"true","IsSos":"false"}.
            return new String(stream.toByteArray());
        }  catch (Exception ex) {

            // Any generator or I/O failure returns an empty string instead of throwing, so callers
            // see failure only as an empty result.
            return "";
        }
    }
}
