/*
 * Lite protocol-buffer message with no declared fields, so it has no getters and its Builder no
 * setters. It still provides a frozen default, a parser and a builder, which lets other code treat
 * it like any other message type. dynamicMethod returns those to the runtime.
 */
package media.feed.proto;

import com.google.protobuf.Parser;

/** A payload with no fields the app reads. */
public final class VideoAlbum extends LiteMessage<VideoAlbum, VideoAlbum.Builder> {
    /**
     * Empty, so every instance, parsed or built, reads no values; it still comes before
     * DEFAULT_INSTANCE, which the constructor needs.
     */
    private static final Object[] FIELDS = {};
    private static final VideoAlbum DEFAULT_INSTANCE = new VideoAlbum();
    private static final Parser<VideoAlbum> PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    private VideoAlbum() {
        super(FIELDS);
    }

    public static VideoAlbum getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<VideoAlbum> parser() {
        return PARSER;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new VideoAlbum();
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

    /**
     * Builder with nothing to set: build yields a message equal in content to the default.
     */
    public static final class Builder extends LiteMessage.Builder<VideoAlbum, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

    }
}
