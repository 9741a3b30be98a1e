package app.protocol;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Date;

/** SIMPLE_MESSAGE (11) {Level, Type, Time, Text}: a remote log line. */
public final class LogEntry extends Message2 {
    public byte level;
    public String text;
    public int logType;
    public Date timestamp = new Date();
    public boolean isLogMessage;

    public LogEntry(int i, byte b) {
        super(i, b);
    }

    public LogEntry(byte level, String text) {
        super(11, (byte) 0);
        this.level = level;
        this.text = text;
    }

    public ObjectNode toJson() {
        ObjectNode createObjectNode = mapper.createObjectNode();
        createObjectNode.put("Level", (short) this.level);
        createObjectNode.put("Type", this.logType);
        createObjectNode.put("Time", this.timestamp.getTime());
        createObjectNode.put("Text", this.text);
        return createObjectNode;
    }
}
