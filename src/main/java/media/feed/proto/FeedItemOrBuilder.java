package media.feed.proto;

import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Implemented by both FeedItem and its Builder. It adds no members of its own.
 */
public interface FeedItemOrBuilder extends MessageLiteOrBuilder {
}
