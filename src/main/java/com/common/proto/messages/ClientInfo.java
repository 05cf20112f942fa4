/*
 * Defines the client description message, with platform and version code as ints and OS, OS
 * version, brand, model and device id as strings, plus a builder. Other request messages use its
 * default instance as the type of their nested client_info field. The frozen default also seeds
 * builders, and parser() exposes the shared parser.
 */
package com.common.proto.messages;

import com.google.protobuf.Parser;
import media.feed.proto.LiteMessage;

/** Fields: platform = 1, version_code = 2, os = 3, os_version = 4, brand = 5, model = 6, device_id = 7. */
public final class ClientInfo extends LiteMessage<ClientInfo, ClientInfo.Builder> {
    /**
     * Seven entries for fields 1 to 7: two I32, then five STR.
     */
    private static final Object[] FIELDS = {I32, I32, STR, STR, STR, STR, STR};
    private static final ClientInfo DEFAULT_INSTANCE = new ClientInfo();
    private static final Parser<ClientInfo> PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    private ClientInfo() {
        super(FIELDS);
    }

    /**
     * Returns the shared immutable default, not a new message; use newBuilder to make one with
     * values.
     */
    public static ClientInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * This is the same parser object that dynamicMethod returns for GET_PARSER.
     */
    public static Parser<ClientInfo> parser() {
        return PARSER;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ClientInfo();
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

    public static final class Builder extends LiteMessage.Builder<ClientInfo, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setPlatform(int value) {
            return set(1, value);
        }

        public Builder setVersionCode(int value) {
            return set(2, value);
        }

        public Builder setOs(String value) {
            return set(3, value);
        }

        public Builder setOsVersion(String value) {
            return set(4, value);
        }

        public Builder setBrand(String value) {
            return set(5, value);
        }

        public Builder setModel(String value) {
            return set(6, value);
        }

        /**
         * Field 7 is the last one, so a new field needs a new entry appended to FIELDS.
         */
        public Builder setDeviceId(String value) {
            return set(7, value);
        }
    }
}
