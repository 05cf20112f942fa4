/*
 * Lite protocol-buffer message carrying a single string, exposed as getKey and set with
 * Builder.setKey. Callers decode it with parseFrom from a ByteString or a byte array, or build one
 * by copying the frozen default through newBuilder. dynamicMethod serves the default, the parser,
 * new instances and new builders, and sends anything else to LiteMessage.
 */
package media.feed.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

/** Fields: key = 1. */
public final class ProtoResponse extends LiteMessage<ProtoResponse, ProtoResponse.Builder> {
    /**
     * A single string entry for field 1. It must be initialized before DEFAULT_INSTANCE because
     * the constructor reads it during static initialization.
     */
    private static final Object[] FIELDS = {STR};
    private static final ProtoResponse DEFAULT_INSTANCE = new ProtoResponse();
    private static final Parser<ProtoResponse> PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    private ProtoResponse() {
        super(FIELDS);
    }

    public String getKey() {
        return (String) get(1);
    }

    /**
     * Parses into a new message shaped by DEFAULT_INSTANCE; InvalidProtocolBufferException is
     * declared so the caller handles bad bytes.
     */
    public static ProtoResponse parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }

    public static ProtoResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ProtoResponse();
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

    public static final class Builder extends LiteMessage.Builder<ProtoResponse, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setKey(String value) {
            return set(1, value);
        }
    }
}
