/*
 * Lite protocol-buffer message holding only a repeated list of Question messages, read with
 * getItems and appended to with Builder.addAllItems. Its default instance is the element type for
 * QuestionGroupProto's field 5. New copies come from newBuilder over the frozen default, and the
 * runtime reaches the parser and default through dynamicMethod.
 */
package media.feed.proto;

import com.google.protobuf.Parser;

import java.util.List;

/** Fields: items = 1. */
public final class QuestionListProto extends LiteMessage<QuestionListProto, QuestionListProto.Builder> {
    /**
     * rep wraps Question's default to mark field 1 as repeated with that element type. This line
     * triggers Question's initialization before this class's default exists.
     */
    private static final Object[] FIELDS = {rep(Question.getDefaultInstance())};
    private static final QuestionListProto DEFAULT_INSTANCE = new QuestionListProto();
    private static final Parser<QuestionListProto> PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    private QuestionListProto() {
        super(FIELDS);
    }

    public List<Question> getItems() {
        return list(1);
    }

    public static QuestionListProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<QuestionListProto> parser() {
        return PARSER;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new QuestionListProto();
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

    public static final class Builder extends LiteMessage.Builder<QuestionListProto, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        /**
         * Adds every element of values to field 1 in iteration order after any already present.
         */
        public Builder addAllItems(Iterable<? extends Question> values) {
            return addAll(1, values);
        }
    }
}
