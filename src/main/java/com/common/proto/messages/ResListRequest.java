/*
 * Builds a lite protobuf request whose only field is a list of user ids. The descriptor wraps I64
 * in rep, so field 1 holds many longs rather than one. The Builder adds ids to that field, and the
 * immutable default instance seeds both the parser and new Builders.
 */
package com.common.proto.messages;

import com.google.protobuf.Parser;
import media.feed.proto.LiteMessage;

import java.util.List;

/** Fields: uids = 1. */
public final class ResListRequest extends LiteMessage<ResListRequest, ResListRequest.Builder> {
    private static final Object[] FIELDS = {rep(I64)};
    private static final ResListRequest DEFAULT_INSTANCE = new ResListRequest();
    private static final Parser<ResListRequest> PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    private ResListRequest() {
        super(FIELDS);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ResListRequest();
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

    public static final class Builder extends LiteMessage.Builder<ResListRequest, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder addAllUids(Iterable<? extends Long> values) {
            // Adds all the given ids to the repeated field 1 in one call.
            return addAll(1, values);
        }
    }
}
