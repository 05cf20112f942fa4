/*
 * Lite protocol-buffer message of two strings, a byte payload and a boolean, read with getType,
 * getMessage, getData and getFinish and set through matching Builder methods. The byte-array
 * parseFrom turns malformed input into an unchecked IllegalArgumentException, so callers that
 * cannot declare the checked exception can still decode.
 */
package media.feed.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

/** Fields: type = 1, message = 2, data = 3, finish = 4. */
public final class WebResponseProto extends LiteMessage<WebResponseProto, WebResponseProto.Builder> {
    /**
     * Field 1 and 2 strings, 3 raw bytes, 4 a flag; the getters' casts to String, ByteString and
     * Boolean must match these entries position by position.
     */
    private static final Object[] FIELDS = {STR, STR, BYTES, BOOL};
    private static final WebResponseProto DEFAULT_INSTANCE = new WebResponseProto();
    private static final Parser<WebResponseProto> PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    private WebResponseProto() {
        super(FIELDS);
    }

    public String getType() {
        return (String) get(1);
    }

    public String getMessage() {
        return (String) get(2);
    }

    /**
     * Returns the raw payload as a ByteString; decoding it into another message is up to the
     * caller.
     */
    public ByteString getData() {
        return (ByteString) get(3);
    }

    /**
     * The Boolean cast unboxes to the primitive flag.
     */
    public boolean getFinish() {
        return (Boolean) get(4);
    }

    /** Unchecked: its caller (a JS bridge method) declares no exception. */
    public static WebResponseProto parseFrom(byte[] data) {
        try {
            return parseFrom(DEFAULT_INSTANCE, data);
        } catch (InvalidProtocolBufferException e) {
            // Wraps rather than swallows: the parse error stays as the cause and no partly decoded
            // message is returned.
            throw new IllegalArgumentException(e);
        }
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new WebResponseProto();
            case NEW_BUILDER:
                return new Builder();
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                return PARSER;
            default:
                return super.dynamicMethod(method, arg0, arg1);
        }
    }

    public static final class Builder extends LiteMessage.Builder<WebResponseProto, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setType(String value) {
            return set(1, value);
        }

        public Builder setMessage(String value) {
            return set(2, value);
        }

        public Builder setData(ByteString value) {
            return set(3, value);
        }

        public Builder setFinish(boolean value) {
            return set(4, value);
        }
    }
}
