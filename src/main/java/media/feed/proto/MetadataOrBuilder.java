/*
 * Read-side interface implemented by both Metadata and Metadata.Builder; it declares no members of
 * its own.
 */
package media.feed.proto;

import com.google.protobuf.MessageLiteOrBuilder;

public interface MetadataOrBuilder extends MessageLiteOrBuilder {
}
