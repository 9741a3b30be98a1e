package app.protocol;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;

import de.undercouch.bson4jackson.BsonFactory;

/**
 * Jackson ObjectMapper over bson4jackson's BsonFactory: message bodies are BSON documents. Message2.toBytes
 * writes an ObjectNode with factory and serializerProvider; Packet.parse reads a body back with readTree.
 */
public final class BsonMapper extends ObjectMapper {
    public final BsonFactory factory;
    public final SerializerProvider serializerProvider;

    public BsonMapper() {
        this(new BsonFactory());
    }

    public BsonMapper(BsonFactory bsonFactory) {
        super(bsonFactory);
        this.factory = bsonFactory;
        this.serializerProvider = getSerializerProviderInstance();
    }
}
