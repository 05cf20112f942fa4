/*
 * Defines a one-field lite message that holds a single string at field 1, with encoding done by
 * LiteMessage. Callers build it through newBuilder().setOrderId(...) and read it back through
 * parseFrom and getOrderId.
 */
package media.feed.proto;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

/** Fields: order_id = 1. */
public final class OrderRequest extends LiteMessage<OrderRequest, OrderRequest.Builder> {
    /**
     * With a single STR kind, the constructor starts the id as "", and parsing requires valid
     * UTF-8.
     */
    private static final Object[] FIELDS = {STR};
    private static final OrderRequest DEFAULT_INSTANCE = new OrderRequest();
    private static final Parser<OrderRequest> PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    private OrderRequest() {
        super(FIELDS);
    }

    public String getOrderId() {
        return (String) get(1);
    }

    public static OrderRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
        // An empty array parses to an id of "", the same as a message built with no id.
        return parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new OrderRequest();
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

    public static final class Builder extends LiteMessage.Builder<OrderRequest, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setOrderId(String value) {
            // A null id becomes "". For "A1" the encoding is 4 bytes: tag 10 (field 1, wire type
            // 2), length 2, then the two characters.
            return set(1, value);
        }
    }
}
