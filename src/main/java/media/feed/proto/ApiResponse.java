/*
 * Describes the outer envelope of a reply as a three-field lite message (int32, string, bytes)
 * built on LiteMessage. A caller parses raw bytes with parseFrom and checks getCode. It then hands
 * the bytes from getData to the parser of the inner message type, such as
 * Detail.parseFrom(ByteString).
 */
package media.feed.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

/** Every server reply: code (200 = success), message, data = the reply's own message. Fields: code = 1, message = 2, data = 3. */
public final class ApiResponse extends LiteMessage<ApiResponse, ApiResponse.Builder> {
    /**
     * Order matters: index 0 is field 1, so code is I32, message is STR and data is BYTES.
     */
    private static final Object[] FIELDS = {I32, STR, BYTES};
    private static final ApiResponse DEFAULT_INSTANCE = new ApiResponse();
    private static final Parser<ApiResponse> PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    private ApiResponse() {
        super(FIELDS);
    }

    public int getCode() {
        // An absent code reads as 0, since the constructor starts I32 fields at 0 and isSet never
        // writes a 0.
        return (Integer) get(1);
    }

    public String getMessage() {
        return (String) get(2);
    }

    public ByteString getData() {
        return (ByteString) get(3);
    }

    /** The same bytes as getData(). */
    public ByteString getRespProto() {
        return getData();
    }

    /**
     * Field numbers above 3 are skipped while parsing, and malformed or non-UTF-8 input ends in
     * InvalidProtocolBufferException.
     */
    public static ApiResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ApiResponse();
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

    public static final class Builder extends LiteMessage.Builder<ApiResponse, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        /**
         * Zero is accepted but not serialized, so it reads back the same as an unset code.
         */
        public Builder setCode(int value) {
            return set(1, value);
        }

        public Builder setMessage(String value) {
            return set(2, value);
        }

        public Builder setData(ByteString value) {
            return set(3, value);
        }
    }
}
