/*
 * Lite protocol-buffer message for one group: two strings, two 32-bit integers and a nested
 * QuestionListProto, each with a getter and a builder setter using the same field number.
 * PaperItem repeats this type, so getDefaultInstance here supplies PaperItem's element template.
 * This class's own FIELDS in turn pulls in QuestionListProto's default, so class initialization
 * runs down that chain.
 */
package media.feed.proto;

import com.google.protobuf.Parser;

/** Fields: group_name = 1, group_desc = 2, group_order = 3, group_type = 4, questions = 5. */
public final class QuestionGroupProto extends LiteMessage<QuestionGroupProto, QuestionGroupProto.Builder> {
    /**
     * Entries follow field numbers 1 to 5. The last one is the nested message's default instance
     * rather than a scalar marker, which tells LiteMessage what type field 5 holds.
     */
    private static final Object[] FIELDS = {STR, STR, I32, I32, QuestionListProto.getDefaultInstance()};
    private static final QuestionGroupProto DEFAULT_INSTANCE = new QuestionGroupProto();
    private static final Parser<QuestionGroupProto> PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    private QuestionGroupProto() {
        super(FIELDS);
    }

    public String getGroupName() {
        return (String) get(1);
    }

    public String getGroupDesc() {
        return (String) get(2);
    }

    /**
     * get returns Object, so the Integer cast is unboxed to int here; the same applies to
     * getGroupType.
     */
    public int getGroupOrder() {
        return (Integer) get(3);
    }

    public int getGroupType() {
        return (Integer) get(4);
    }

    public QuestionListProto getQuestions() {
        return (QuestionListProto) get(5);
    }

    /**
     * Shared frozen instance; PaperItem's FIELDS reads it while that class initializes.
     */
    public static QuestionGroupProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<QuestionGroupProto> parser() {
        return PARSER;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new QuestionGroupProto();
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

    public static final class Builder extends LiteMessage.Builder<QuestionGroupProto, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setGroupName(String value) {
            return set(1, value);
        }

        public Builder setGroupDesc(String value) {
            return set(2, value);
        }

        public Builder setGroupOrder(int value) {
            return set(3, value);
        }

        public Builder setGroupType(int value) {
            return set(4, value);
        }

        /**
         * Replaces the whole nested list in one step; there is no per-question adder on this
         * builder, so fill a QuestionListProto with addAllItems first.
         */
        public Builder setQuestions(QuestionListProto value) {
            return set(5, value);
        }
    }
}
