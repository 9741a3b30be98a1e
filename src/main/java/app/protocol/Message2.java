package app.protocol;

import com.fasterxml.jackson.databind.node.ObjectNode;

import de.undercouch.bson4jackson.BsonFactory;
import de.undercouch.bson4jackson.BsonGenerator;

import app.codec.ProtocolCodes;

import device.hardware.BleUtils;
import device.hardware.DeviceHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class Message2 {
    public static BsonMapper mapper = new BsonMapper();
    public static BsonFactory bsonFactory = mapper.factory;
    public static final Object mapperLock = new Object();
    public ByteArrayInputStream input;
    public byte[] payload;
    public byte type;

    public Boolean compressed;
    public Boolean flag;
    public int command;
    public ByteArrayOutputStream output;

    public Message2(int i, byte b) {
        this.type = b;
        this.output = new ByteArrayOutputStream();
        this.flag = false;
        this.compressed = false;
        this.command = i;
    }

    public static byte[] toBytes(ObjectNode objectNode) {
        try {
            synchronized (mapperLock) {
                BsonMapper bsonMapper = mapper;
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] data = null;
                try {
                    BsonGenerator jsonGenerator = bsonMapper.factory.createJsonGenerator(byteArrayOutputStream);
                    objectNode.serialize(jsonGenerator, bsonMapper.serializerProvider);
                    jsonGenerator.close();
                    data = byteArrayOutputStream.toByteArray();
                } catch (Exception e) {
                    DeviceHelper.logException(e);
                    return data;
                }
                try {
                    byteArrayOutputStream.close();
                } catch (Exception e2) {
                    DeviceHelper.logException(e2);
                }

                return data;
            }
        } catch (Exception unused) {
            return null;
        }
    }

    public final int readInt() {
        int i = 0;
        try {
            byte[] bArr = new byte[4];
            this.input.read(bArr);
            i = BleUtils.readInt(0, bArr);
        } catch (IOException unused) {
        }
        return i;
    }

    public ObjectNode toJson() {
        return null;
    }

    public final void writeString(String str) {
        try {
            OutputStream outputStream = this.output;
            byte[] bytes = str.getBytes(Charset.defaultCharset());
            byte[] bArr = new byte[(bytes.length + 4)];
            System.arraycopy(BleUtils.intToBytes(bytes.length), 0, bArr, 0, 4);
            System.arraycopy(bytes, 0, bArr, 4, bytes.length);
            outputStream.write(bArr);
        } catch (IOException unused) {
        }
    }

    public String toString() {
        return ProtocolCodes.opcodeName(this.command);
    }

    public Message2() {
    }
}
