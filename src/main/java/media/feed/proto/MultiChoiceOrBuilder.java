/*
 * Read-side interface shared by a lite protobuf message and its builder; it declares no members of
 * its own.
 */
package media.feed.proto;

import com.google.protobuf.MessageLiteOrBuilder;

public interface MultiChoiceOrBuilder extends MessageLiteOrBuilder {
}
