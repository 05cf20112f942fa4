/*
 * Defines a message with one repeated FeedItem field, books, and its builder, on top of
 * LiteMessage. The field layout comes from FIELDS, where the entry at index i describes field
 * number i + 1, and accessors and setters address fields by that number. One immutable default
 * instance seeds builders and the parser. dynamicMethod hands those shared objects to the base
 * class on request.
 */
package app.core.proto.model;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import media.feed.proto.FeedItem;
import media.feed.proto.LiteMessage;

import java.util.List;

/** Fields: books = 1. */
public final class BookList extends LiteMessage<BookList, BookList.Builder> {
    private static final Object[] FIELDS = {rep(FeedItem.newBuilder().getDefaultInstanceForType())};
    /**
     * Declared after FIELDS because static fields initialize in textual order and the constructor
     * passes FIELDS to super; declared earlier, it would see null.
     */
    private static final BookList DEFAULT_INSTANCE = new BookList();
    private static final Parser<BookList> PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    private BookList() {
        super(FIELDS);
    }

    public List<FeedItem> getBooks() {
        return list(1);
    }

    public static BookList parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }

    public static BookList parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        // Cases not handled here fall through to LiteMessage.
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new BookList();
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

    public static final class Builder extends LiteMessage.Builder<BookList, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder addAllBooks(Iterable<? extends FeedItem> values) {
            return addAll(1, values);
        }
    }
}
