/*
 * Defines a lite protobuf message with no fields: its value array has length 0, so every incoming
 * tag is skipped and nothing is ever written. Unlike Choice, Fill and MultiChoice, it implements
 * no OrBuilder interface. Its dynamicMethod supplies the instance, builder, default and parser,
 * and passes the remaining requests to LiteMessage.
 */
package media.feed.proto;

import com.google.protobuf.Parser;

/** A payload with no fields the app reads. */
public final class Essay extends LiteMessage<Essay, Essay.Builder> {
    private static final Object[] FIELDS = {};
    private static final Essay DEFAULT_INSTANCE = new Essay();
    private static final Parser<Essay> PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);

    static {
        // Freezing the shared default first keeps builders, which copy before writing, from
        // altering it.
        DEFAULT_INSTANCE.makeImmutable();
    }

    private Essay() {
        super(FIELDS);
    }

    public static Essay getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<Essay> parser() {
        return PARSER;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Essay();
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

    public static final class Builder extends LiteMessage.Builder<Essay, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

    }
}
