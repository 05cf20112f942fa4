/*
 * Immutable lite protocol-buffer message whose one repeated field holds QuestionGroupProto
 * entries, read with getGroups and filled with the builder's addAllGroups. Every instance starts
 * from the frozen shared default: newBuilder copies it into a Builder. The runtime asks
 * dynamicMethod for a fresh instance, a builder, the default or the parser, and any other request
 * goes on to LiteMessage.
 */
package media.feed.proto;

import com.google.protobuf.Parser;

import java.util.List;

/** Fields: groups = 1. */
public final class PaperItem extends LiteMessage<PaperItem, PaperItem.Builder> {
    /**
     * Declared before DEFAULT_INSTANCE because Java runs static initializers in text order and the
     * constructor passes FIELDS on; moved below it, the default would be built with null. Calling
     * QuestionGroupProto.getDefaultInstance here also initializes that class first.
     */
    private static final Object[] FIELDS = {rep(QuestionGroupProto.getDefaultInstance())};
    private static final PaperItem DEFAULT_INSTANCE = new PaperItem();
    private static final Parser<PaperItem> PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);

    static {
        // Frozen after the parser is made, so that one default can be shared by getDefaultInstance
        // and used as the starting point of every builder.
        DEFAULT_INSTANCE.makeImmutable();
    }

    private PaperItem() {
        super(FIELDS);
    }

    public List<QuestionGroupProto> getGroups() {
        return list(1);
    }

    public static PaperItem getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<PaperItem> parser() {
        return PARSER;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new PaperItem();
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

    public static final class Builder extends LiteMessage.Builder<PaperItem, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder addAllGroups(Iterable<? extends QuestionGroupProto> values) {
            return addAll(1, values);
        }
    }
}
