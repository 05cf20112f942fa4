/*
 * Defines a fieldless lite protobuf message that both the message and its Builder expose through
 * FillOrBuilder. With a zero-length field table, parsing skips whatever it reads,
 * getSerializedSize returns 0 and writeTo emits nothing. Its dynamicMethod covers only the four
 * type-specific requests and leaves the rest to LiteMessage.
 */
package media.feed.proto;

import com.google.protobuf.Parser;

/** A payload with no fields the app reads. */
public final class Fill extends LiteMessage<Fill, Fill.Builder> implements FillOrBuilder {
    private static final Object[] FIELDS = {};
    private static final Fill DEFAULT_INSTANCE = new Fill();
    private static final Parser<Fill> PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    private Fill() {
        super(FIELDS);
    }

    public static Fill getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<Fill> parser() {
        return PARSER;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Fill();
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

    /**
     * The Builder has no setters, so build() can only yield a copy of the empty default.
     */
    public static final class Builder extends LiteMessage.Builder<Fill, Builder> implements FillOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

    }
}
