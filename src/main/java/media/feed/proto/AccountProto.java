/*
 * Defines a lite protobuf message with one int64 and two strings. Storage, encoding and parsing
 * all come from LiteMessage, and this class answers only the four type-specific dynamicMethod
 * requests. Getters and Builder setters reach field N through FIELDS[N - 1], so their numbers must
 * match the table's order.
 */
package media.feed.proto;

import com.google.protobuf.Parser;

/** Fields: id = 1, nickname = 2, remark = 3. */
public final class AccountProto extends LiteMessage<AccountProto, AccountProto.Builder> {
    private static final Object[] FIELDS = {I64, STR, STR};
    private static final AccountProto DEFAULT_INSTANCE = new AccountProto();
    private static final Parser<AccountProto> PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);

    static {
        // The default is frozen once PARSER exists, and builders copy before writing, so this
        // shared instance never changes.
        DEFAULT_INSTANCE.makeImmutable();
    }

    private AccountProto() {
        super(FIELDS);
    }

    public long getId() {
        // The cast never meets null, because the constructor stores 0L in every I64 slot.
        return (Long) get(1);
    }

    public String getNickname() {
        return (String) get(2);
    }

    public String getRemark() {
        return (String) get(3);
    }

    public static AccountProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<AccountProto> parser() {
        return PARSER;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new AccountProto();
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

    public static final class Builder extends LiteMessage.Builder<AccountProto, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setId(long value) {
            // Builder.set copies the instance first, so a message that was already built keeps its
            // old id.
            return set(1, value);
        }

        public Builder setNickname(String value) {
            return set(2, value);
        }

        public Builder setRemark(String value) {
            return set(3, value);
        }
    }
}
