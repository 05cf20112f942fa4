/*
 * Lite protocol-buffer message with two string fields, read by getOrderInfo and getOrderId and set
 * through the Builder, which newBuilder copies from the frozen shared default. The static
 * parseFrom overloads decode a ByteString or a byte array by passing the default to the inherited
 * parseFrom. An InvalidProtocolBufferException reaches the caller unchanged.
 */
package media.feed.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

/** Fields: order_info = 1, order_id = 2. */
public final class PayRequest extends LiteMessage<PayRequest, PayRequest.Builder> {
    /**
     * One entry per field, in the order of the field numbers 1 and 2 that the getters and setters
     * use. Keep them in step if a field is added, and keep this line above DEFAULT_INSTANCE so the
     * constructor never receives null.
     */
    private static final Object[] FIELDS = {STR, STR};
    private static final PayRequest DEFAULT_INSTANCE = new PayRequest();
    private static final Parser<PayRequest> PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    private PayRequest() {
        super(FIELDS);
    }

    public String getOrderInfo() {
        return (String) get(1);
    }

    public String getOrderId() {
        return (String) get(2);
    }

    /**
     * Both overloads decode through the same default. Malformed input throws the checked exception
     * rather than returning a partial message.
     */
    public static PayRequest parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }

    public static PayRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new PayRequest();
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

    public static final class Builder extends LiteMessage.Builder<PayRequest, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setOrderInfo(String value) {
            return set(1, value);
        }

        public Builder setOrderId(String value) {
            return set(2, value);
        }
    }
}
