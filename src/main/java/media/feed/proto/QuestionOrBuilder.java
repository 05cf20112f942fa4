package media.feed.proto;

import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Implemented by both Question and its Builder. It adds no members of its own.
 */
public interface QuestionOrBuilder extends MessageLiteOrBuilder {
}
