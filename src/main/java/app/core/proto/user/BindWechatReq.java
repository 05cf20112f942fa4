/*
 * Defines a request message holding a user id, openid, unionid, a bind flag and a token, with a
 * builder for it. The field types sit in FIELDS by field number, with BOOL for field 4, and
 * setters write by those numbers. Builders and the parser start from one immutable default
 * instance.
 */
package app.core.proto.user;

import com.google.protobuf.Parser;
import media.feed.proto.LiteMessage;

/** Fields: user_id = 1, openid = 2, unionid = 3, bind = 4, token = 5. */
public final class BindWechatReq extends LiteMessage<BindWechatReq, BindWechatReq.Builder> {
    /**
     * Order matters: entry i is field i + 1, so inserting an entry renumbers every later field.
     */
    private static final Object[] FIELDS = {I64, STR, STR, BOOL, STR};
    private static final BindWechatReq DEFAULT_INSTANCE = new BindWechatReq();
    private static final Parser<BindWechatReq> PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    private BindWechatReq() {
        super(FIELDS);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Supplies fresh instances, builders, the shared default and the parser to LiteMessage; other
     * method kinds use the base behavior.
     */
    @Override
    protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new BindWechatReq();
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

    public static final class Builder extends LiteMessage.Builder<BindWechatReq, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setUserId(long value) {
            return set(1, value);
        }

        public Builder setOpenid(String value) {
            return set(2, value);
        }

        public Builder setUnionid(String value) {
            return set(3, value);
        }

        public Builder setBind(boolean value) {
            return set(4, value);
        }

        public Builder setToken(String value) {
            return set(5, value);
        }
    }
}
