/*
 * Defines a request message carrying a user id, mobile number, SMS code, password, captcha and
 * nested client info, with a builder that sets each field by number. FIELDS lists the types of
 * fields 1 to 6 in order, and the sixth is a ClientInfo message. The immutable default instance
 * seeds builders and the parser.
 */
package app.core.proto.user;

import com.google.protobuf.Parser;
import com.common.proto.messages.ClientInfo;
import media.feed.proto.LiteMessage;

/** Fields: user_id = 1, mobile = 2, sms_code = 3, password = 4, captcha = 5, client_info = 6. */
public final class BindMobileReq extends LiteMessage<BindMobileReq, BindMobileReq.Builder> {
    /**
     * Reading ClientInfo.getDefaultInstance() here initializes ClientInfo first, so its default
     * exists before this class's default is built.
     */
    private static final Object[] FIELDS = {I64, STR, I32, STR, STR, ClientInfo.getDefaultInstance()};
    private static final BindMobileReq DEFAULT_INSTANCE = new BindMobileReq();
    private static final Parser<BindMobileReq> PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);

    static {
        // Runs after the three static fields, so the default is frozen only once FIELDS and PARSER
        // exist.
        DEFAULT_INSTANCE.makeImmutable();
    }

    private BindMobileReq() {
        super(FIELDS);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new BindMobileReq();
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

    public static final class Builder extends LiteMessage.Builder<BindMobileReq, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setUserId(long value) {
            return set(1, value);
        }

        public Builder setMobile(String value) {
            return set(2, value);
        }

        /**
         * sms_code is an int, matching I32 in FIELDS.
         */
        public Builder setSmsCode(int value) {
            return set(3, value);
        }

        public Builder setPassword(String value) {
            return set(4, value);
        }

        public Builder setCaptcha(String value) {
            return set(5, value);
        }

        public Builder setClientInfo(ClientInfo value) {
            return set(6, value);
        }
    }
}
