/*
 * Defines a one-field request message that carries a mobile number as field 1, plus its builder.
 * FIELDS holds the single STR type, and makeImmutable freezes the default instance. Both builders
 * and the parser are based on that default.
 */
package app.core.proto.user;

import com.google.protobuf.Parser;
import media.feed.proto.LiteMessage;

/** Fields: mobile = 1. */
public final class GetCaptchaReq extends LiteMessage<GetCaptchaReq, GetCaptchaReq.Builder> {
    private static final Object[] FIELDS = {STR};
    /**
     * Declared after FIELDS because the constructor passes FIELDS to super and static fields
     * initialize top to bottom.
     */
    private static final GetCaptchaReq DEFAULT_INSTANCE = new GetCaptchaReq();
    private static final Parser<GetCaptchaReq> PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    private GetCaptchaReq() {
        super(FIELDS);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new GetCaptchaReq();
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

    public static final class Builder extends LiteMessage.Builder<GetCaptchaReq, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setMobile(String value) {
            // Returns the builder so setter calls can chain.
            return set(1, value);
        }
    }
}
