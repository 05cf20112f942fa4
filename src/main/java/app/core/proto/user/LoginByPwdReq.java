/*
 * Defines the password login request, made of mobile, password and captcha strings, plus its
 * builder. FIELDS marks all three fields as STR, in the order of their field numbers. The
 * immutable default instance seeds both the parser and new builders.
 */
package app.core.proto.user;

import com.google.protobuf.Parser;
import media.feed.proto.LiteMessage;

/** Fields: mobile = 1, password = 2, captcha = 3. */
public final class LoginByPwdReq extends LiteMessage<LoginByPwdReq, LoginByPwdReq.Builder> {
    /**
     * The constructor reads this array, so it must be initialized before DEFAULT_INSTANCE below.
     */
    private static final Object[] FIELDS = {STR, STR, STR};
    private static final LoginByPwdReq DEFAULT_INSTANCE = new LoginByPwdReq();
    private static final Parser<LoginByPwdReq> PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);

    static {
        // Runs after all static fields and freezes the shared default that newBuilder and the
        // parser start from.
        DEFAULT_INSTANCE.makeImmutable();
    }

    private LoginByPwdReq() {
        super(FIELDS);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new LoginByPwdReq();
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

    public static final class Builder extends LiteMessage.Builder<LoginByPwdReq, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setMobile(String value) {
            return set(1, value);
        }

        public Builder setPassword(String value) {
            return set(2, value);
        }

        public Builder setCaptcha(String value) {
            return set(3, value);
        }
    }
}
