/*
 * Defines the registration request: mobile number, SMS code, password and nested client info, with
 * a builder for each field. FIELDS lists STR, I32, STR and the ClientInfo default in field-number
 * order. Builders and parsing start from the immutable default instance.
 */
package app.core.proto.user;

import com.google.protobuf.Parser;
import com.common.proto.messages.ClientInfo;
import media.feed.proto.LiteMessage;

/** Fields: mobile = 1, sms_code = 2, password = 3, client_info = 4. */
public final class RegisterReq extends LiteMessage<RegisterReq, RegisterReq.Builder> {
    /**
     * Field 4 is typed by the ClientInfo default instance, and reading it here initializes
     * ClientInfo before this class's default is constructed.
     */
    private static final Object[] FIELDS = {STR, I32, STR, ClientInfo.getDefaultInstance()};
    private static final RegisterReq DEFAULT_INSTANCE = new RegisterReq();
    private static final Parser<RegisterReq> PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);

    static {
        // Freezes the shared default after FIELDS, DEFAULT_INSTANCE and PARSER are all assigned.
        DEFAULT_INSTANCE.makeImmutable();
    }

    private RegisterReq() {
        super(FIELDS);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new RegisterReq();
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

    public static final class Builder extends LiteMessage.Builder<RegisterReq, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setMobile(String value) {
            return set(1, value);
        }

        /**
         * sms_code travels as an int, so leading zeros in a typed code do not survive.
         */
        public Builder setSmsCode(int value) {
            return set(2, value);
        }

        public Builder setPassword(String value) {
            return set(3, value);
        }

        public Builder setClientInfo(ClientInfo value) {
            return set(4, value);
        }
    }
}
