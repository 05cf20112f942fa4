/*
 * Lite protocol-buffer message wrapping a repeated list of FeedItem, returned by getResourceList
 * and extended with Builder.addAllResource. Incoming data is decoded with the parseFrom overloads
 * from a ByteString or a byte array, and InvalidProtocolBufferException is left for callers. Like
 * the other messages, it keeps one frozen default that seeds builders and the parser.
 */
package media.feed.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.util.List;

/** Fields: resource = 1. */
public final class ResList extends LiteMessage<ResList, ResList.Builder> {
    /**
     * FeedItem's default instance is obtained through a fresh builder's getDefaultInstanceForType,
     * a standard protobuf method, and wrapped by rep as the element template for field 1.
     */
    private static final Object[] FIELDS = {rep(FeedItem.newBuilder().getDefaultInstanceForType())};
    private static final ResList DEFAULT_INSTANCE = new ResList();
    private static final Parser<ResList> PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    private ResList() {
        super(FIELDS);
    }

    /**
     * The list is whatever list(1) holds; an absent field reads as the value LiteMessage gives for
     * an empty repeated field.
     */
    public List<FeedItem> getResourceList() {
        return list(1);
    }

    public static ResList parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }

    public static ResList parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ResList();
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

    public static final class Builder extends LiteMessage.Builder<ResList, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder addAllResource(Iterable<? extends FeedItem> values) {
            return addAll(1, values);
        }
    }
}
