/*
 * Defines a lite protobuf message with an empty field table, which it and its Builder expose
 * through MultiChoiceOrBuilder. Any bytes it parses are consumed field by field and discarded,
 * since no field number maps into the zero-length value array, so it serializes to 0 bytes. The
 * class answers NEW_MUTABLE_INSTANCE, NEW_BUILDER, GET_DEFAULT_INSTANCE and GET_PARSER itself, and
 * LiteMessage handles the others.
 */
package media.feed.proto;

import com.google.protobuf.Parser;

/** A payload with no fields the app reads. */
public final class MultiChoice extends LiteMessage<MultiChoice, MultiChoice.Builder> implements MultiChoiceOrBuilder {
    /**
     * With no fields, getSerializedSize computes 0 on the first call and caches it.
     */
    private static final Object[] FIELDS = {};
    private static final MultiChoice DEFAULT_INSTANCE = new MultiChoice();
    private static final Parser<MultiChoice> PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    private MultiChoice() {
        super(FIELDS);
    }

    public static MultiChoice getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<MultiChoice> parser() {
        return PARSER;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new MultiChoice();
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

    public static final class Builder extends LiteMessage.Builder<MultiChoice, Builder> implements MultiChoiceOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

    }
}
