/*
 * Defines a request message for an SMS code, carrying a mobile number, an int type, a captcha and
 * nested client info, with a builder. FIELDS gives the types for fields 1 to 4 in order; the last
 * entry is the ClientInfo default, used as the nested message type. One immutable default instance
 * backs builders and the parser.
 */
package app.core.proto.user;

import com.google.protobuf.Parser;
import com.common.proto.messages.ClientInfo;
import media.feed.proto.LiteMessage;

/** Fields: mobile = 1, type = 2, captcha = 3, client_info = 4. */
public final class GetSmsSecCodeReq extends LiteMessage<GetSmsSecCodeReq, GetSmsSecCodeReq.Builder> {
    /**
     * Touching ClientInfo here runs its static setup first, so a ClientInfo default exists before
     * this class builds its own.
     */
    private static final Object[] FIELDS = {STR, I32, STR, ClientInfo.getDefaultInstance()};
    private static final GetSmsSecCodeReq DEFAULT_INSTANCE = new GetSmsSecCodeReq();
    private static final Parser<GetSmsSecCodeReq> PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    private GetSmsSecCodeReq() {
        super(FIELDS);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new GetSmsSecCodeReq();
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

    public static final class Builder extends LiteMessage.Builder<GetSmsSecCodeReq, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setMobile(String value) {
            return set(1, value);
        }

        public Builder setType(int value) {
            // type is a plain int with no range check here.
            return set(2, value);
        }

        public Builder setCaptcha(String value) {
            return set(3, value);
        }

        public Builder setClientInfo(ClientInfo value) {
            return set(4, value);
        }
    }
}
