/*
 * Lite protocol-buffer message of two 64-bit integers read by getUserId and getTime and set
 * through the Builder. It offers only a byte-array parseFrom, which throws
 * InvalidProtocolBufferException on bad data. Builders come from newBuilder over the frozen
 * default, and dynamicMethod hands that default and the parser to the runtime.
 */
package media.feed.proto;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

/** Fields: user_id = 1, time = 2. */
public final class SignRequest extends LiteMessage<SignRequest, SignRequest.Builder> {
    /**
     * Two I64 entries for fields 1 and 2; the getters cast to Long, so any change here must change
     * those casts too.
     */
    private static final Object[] FIELDS = {I64, I64};
    private static final SignRequest DEFAULT_INSTANCE = new SignRequest();
    private static final Parser<SignRequest> PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    private SignRequest() {
        super(FIELDS);
    }

    public long getUserId() {
        // The Long cast unboxes to long. A field type other than I64 in FIELDS would fail here
        // with ClassCastException.
        return (Long) get(1);
    }

    public long getTime() {
        return (Long) get(2);
    }

    public static SignRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new SignRequest();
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

    public static final class Builder extends LiteMessage.Builder<SignRequest, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setUserId(long value) {
            return set(1, value);
        }

        public Builder setTime(long value) {
            return set(2, value);
        }
    }
}
