/*
 * Defines a lite protobuf message with an empty field table, so it holds no values of its own.
 * Parsing skips every tag because no field number falls inside the zero-length array, and the
 * serialized size is always 0 bytes. The four dynamicMethod cases give LiteMessage a fresh
 * instance, builder, default and parser, and everything else is delegated.
 */
package media.feed.proto;

import com.google.protobuf.Parser;

/** A payload with no fields the app reads. */
public final class Choice extends LiteMessage<Choice, Choice.Builder> implements ChoiceOrBuilder {
    private static final Object[] FIELDS = {};
    private static final Choice DEFAULT_INSTANCE = new Choice();
    private static final Parser<Choice> PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);

    static {
        // Freezing here makes the shared default immutable before any builder copies it.
        DEFAULT_INSTANCE.makeImmutable();
    }

    private Choice() {
        super(FIELDS);
    }

    public static Choice getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<Choice> parser() {
        return PARSER;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Choice();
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

    public static final class Builder extends LiteMessage.Builder<Choice, Builder> implements ChoiceOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

    }
}
