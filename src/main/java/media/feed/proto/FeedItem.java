/*
 * Holds one feed entry as an immutable protobuf-lite message with scalar fields, an optional
 * Detail submessage and a one-of payload, which is a VideoAlbum, Metadata audio album, PaperItem
 * or WebResource. Values change only through Builder, whose setters copy the shared instance on
 * write and then call the private setters here. builderFrom and newBuilder start builders, and
 * parseBytes or the parser fill a fresh instance by reading tags in MERGE_FROM_STREAM.
 * getSerializedSize and writeTo walk the fields in the same ascending field-number order and skip
 * zero, empty or unset values, so both must keep identical conditions. The one-of state lives in
 * payloadCase_ and payload_, which the payload getters, size, write, visit and parse branches read
 * together.
 */
package media.feed.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * Instances come only from the private constructor, called by NEW_MUTABLE_INSTANCE in
 * dynamicMethod and by the static initializer. Fields start at zero, empty strings, a null extra
 * and no payload, which is also what an empty byte array parses into.
 */
public final class FeedItem extends GeneratedMessageLite<FeedItem, FeedItem.Builder> implements FeedItemOrBuilder {
    private FeedItem() {
    }

    /**
     * Each constant's value equals the field number of its payload member. INFO_NOT_SET uses 0,
     * the value payloadCase_ holds when no payload was set or parsed.
     */
    public enum PayloadCase
            implements Internal.EnumLite {
        VIDEO_ALBUM(16),
        AUDIO_ALBUM(17),
        PAPER(18),
        WEB_RES(19),
        INFO_NOT_SET(0);
        private final int value;

        private PayloadCase(int value) {
            this.value = value;
        }

        /**
         * Returns null for any number outside 0 and 16 to 19, for example forNumber(20), so
         * getPayloadCase would give null rather than throw if payloadCase_ held another value.
         */
        public static PayloadCase forNumber(int value) {
            switch (value) {
                case 16:
                    return VIDEO_ALBUM;
                case 17:
                    return AUDIO_ALBUM;
                case 18:
                    return PAPER;
                case 19:
                    return WEB_RES;
                case 0:
                    return INFO_NOT_SET;
                default:
                    return null;
            }
        }

        @Override
        public int getNumber() {
            return this.value;
        }
    }
    /**
     * Starts from a builder over the default instance and merges item's non-default fields and its
     * payload into it. The result has item's values and can be changed without touching item,
     * because builder setters copy before writing.
     */
    public static Builder builderFrom(FeedItem item) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(item);
    }
    /**
     * Holds 0 when no payload is set, otherwise the field number 16 to 19 of the member stored in
     * payload_. The two fields must change together because every payload branch casts payload_
     * according to this number.
     */
    private int payloadCase_ = 0;
    /**
     * Its type is given only by payloadCase_: VideoAlbum for 16, Metadata for 17, PaperItem for 18
     * and WebResource for 19. Readers cast it only after checking that number.
     */
    private Object payload_;

    private long timestamp;
    private long duration;
    private long fileSize;
    /**
     * Strings start as empty rather than null, so size, write and visit can call isEmpty without
     * null checks, and the private setters reject null to keep that true.
     */
    private String title_ = "";
    /**
     * Null means unset. getExtra hides this by returning the Detail default instance, so code that
     * must tell unset from empty checks this field itself, as getSerializedSize and writeTo do.
     */
    private Detail extra;
    private long viewCount;
    private long likeCount;
    private int rank;
    private String imageUrl_ = "";
    private float weight;
    private String url_ = "";
    private float score;
    private int width;
    private int height;
    private int order;

    /**
     * Translates the stored number through PayloadCase.forNumber, so an unset payload yields
     * INFO_NOT_SET, not null.
     */
    public PayloadCase getPayloadCase() {
        return PayloadCase.forNumber(payloadCase_);
    }

    /**
     * <code>int64 view_count = 14;</code>
     *
     * @return The viewCount.
     */
    public long getViewCount() {
        return viewCount;
    }

    /**
     * <code>int64 view_count = 14;</code>
     *
     * @param value The viewCount to set.
     */

    private void setViewCount(long value) {
        viewCount = value;
    }


    /**
     * <code>string url = 4;</code>
     *
     * @return The url.
     */
    public String getUrl() {
        return url_;
    }

    /**
     * <code>string url = 4;</code>
     *
     * @param value The url to set.
     */

    private void setUrl(
            String value) {
        if (value == null) {
            throw new NullPointerException();
        }

        url_ = value;
    }


    /**
     * <code>int64 timestamp = 1;</code>
     *
     * @return The timestamp.
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * <code>int64 timestamp = 1;</code>
     *
     * @param value The timestamp to set.
     */

    private void setTimestamp(long value) {

        timestamp = value;
    }


    /**
     * memoizedSerializedSize is -1 until the first call, and afterwards the cached total is
     * returned. That is correct only because a built message is not changed again: Builder copies
     * before each write.
     */
    @Override
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        // Each proto3 scalar counts only when it differs from its default, matching writeTo. For
        // example, a timestamp of 0 adds nothing; a timestamp of 5 adds 1 tag byte for field 1
        // plus 1 varint byte, 2 in all; a negative timestamp takes 10 varint bytes, 11 in all.
        if (timestamp != 0L) {
            size += CodedOutputStream
                    .computeInt64Size(1, timestamp);
        }
        if (duration != 0L) {
            size += CodedOutputStream
                    .computeInt64Size(2, duration);
        }
        if (!title_.isEmpty()) {
            size += CodedOutputStream
                    .computeStringSize(3, getTitle());
        }
        if (!url_.isEmpty()) {
            size += CodedOutputStream
                    .computeStringSize(4, getUrl());
        }
        if (!imageUrl_.isEmpty()) {
            size += CodedOutputStream
                    .computeStringSize(5, getImageUrl());
        }
        // Tests the field, not getExtra, so an unset extra adds nothing. A set but empty Detail
        // still adds 1 tag byte and 1 zero-length byte, 2 in all.
        if (extra != null) {
            size += CodedOutputStream
                    .computeMessageSize(6, getExtra());
        }
        if (fileSize != 0L) {
            size += CodedOutputStream
                    .computeInt64Size(7, fileSize);
        }
        if (rank != 0) {
            size += CodedOutputStream
                    .computeInt32Size(8, rank);
        }
        if (width != 0) {
            size += CodedOutputStream
                    .computeInt32Size(9, width);
        }
        if (height != 0) {
            size += CodedOutputStream
                    .computeInt32Size(10, height);
        }
        if (order != 0) {
            size += CodedOutputStream
                    .computeInt32Size(11, order);
        }
        // Floats are fixed 4-byte values, so any non-zero weight adds 1 tag byte plus 4, 5 in all,
        // whatever the number.
        if (weight != 0F) {
            size += CodedOutputStream
                    .computeFloatSize(12, weight);
        }
        if (score != 0F) {
            size += CodedOutputStream
                    .computeFloatSize(13, score);
        }
        if (viewCount != 0L) {
            size += CodedOutputStream
                    .computeInt64Size(14, viewCount);
        }
        if (likeCount != 0L) {
            size += CodedOutputStream
                    .computeInt64Size(15, likeCount);
        }
        // Only the member whose number is in payloadCase_ is counted, so at most one of these four
        // checks adds bytes. Tags for fields 16 to 19 need 2 bytes, since (16 << 3) | 2 = 130 no
        // longer fits a one-byte varint.
        if (payloadCase_ == 16) {
            size += CodedOutputStream
                    .computeMessageSize(
                            16, (VideoAlbum) payload_);
        }
        if (payloadCase_ == 17) {
            size += CodedOutputStream
                    .computeMessageSize(
                            17, (Metadata) payload_);
        }
        if (payloadCase_ == 18) {
            size += CodedOutputStream
                    .computeMessageSize(
                            18, (PaperItem) payload_);
        }
        if (payloadCase_ == 19) {
            size += CodedOutputStream
                    .computeMessageSize(
                            19, (WebResource) payload_);
        }
        // Caches the total so later calls, including those made when this item is written as a
        // nested length-prefixed message, reuse it.
        memoizedSerializedSize = size;
        return size;
    }


    /**
     * Writes the same fields under the same conditions and in the same order as getSerializedSize.
     * If the two disagree, the length a caller takes from getSerializedSize no longer matches the
     * bytes written. Fields go out in ascending number, with the one-of last.
     */
    @Override
    public void writeTo(CodedOutputStream
                                output) throws IOException {
        if (timestamp != 0L) {
            output.writeInt64(1, timestamp);
        }
        if (duration != 0L) {
            output.writeInt64(2, duration);
        }
        if (!title_.isEmpty()) {
            output.writeString(3, getTitle());
        }
        if (!url_.isEmpty()) {
            output.writeString(4, getUrl());
        }
        if (!imageUrl_.isEmpty()) {
            output.writeString(5, getImageUrl());
        }
        if (extra != null) {
            output.writeMessage(6, getExtra());
        }
        if (fileSize != 0L) {
            output.writeInt64(7, fileSize);
        }
        if (rank != 0) {
            output.writeInt32(8, rank);
        }
        if (width != 0) {
            output.writeInt32(9, width);
        }
        if (height != 0) {
            output.writeInt32(10, height);
        }
        if (order != 0) {
            output.writeInt32(11, order);
        }
        if (weight != 0F) {
            output.writeFloat(12, weight);
        }
        if (score != 0F) {
            output.writeFloat(13, score);
        }
        if (viewCount != 0L) {
            output.writeInt64(14, viewCount);
        }
        if (likeCount != 0L) {
            output.writeInt64(15, likeCount);
        }
        // The cast must match the number. An object of another type stored under one of these
        // numbers would make this write throw ClassCastException.
        if (payloadCase_ == 16) {
            output.writeMessage(16, (VideoAlbum) payload_);
        }
        if (payloadCase_ == 17) {
            output.writeMessage(17, (Metadata) payload_);
        }
        if (payloadCase_ == 18) {
            output.writeMessage(18, (PaperItem) payload_);
        }
        if (payloadCase_ == 19) {
            output.writeMessage(19, (WebResource) payload_);
        }
    }

    /**
     * <code>Detail extra = 6;</code>
     * @return The extra.
     */
    public Detail getExtra() {
        // Never returns null: an unset extra reads as the shared Detail default instance, so this
        // getter cannot tell unset from empty.
        return extra == null ? Detail.getDefaultInstance() : extra;
    }
    /**
     * <code>Detail extra = 6;</code>
     */

    private void setExtra(
            Detail value) {
        if (value == null) {
            throw new NullPointerException();
        }
        extra = value;

    }

    /**
     * <code>string image_url = 5;</code>
     *
     * @return The imageUrl.
     */
    public String getImageUrl() {
        return imageUrl_;
    }

    /**
     * <code>string image_url = 5;</code>
     *
     * @param value The imageUrl to set.
     */

    private void setImageUrl(
            String value) {
        if (value == null) {
            throw new NullPointerException();
        }

        imageUrl_ = value;
    }


    /**
     * <code>int64 duration = 2;</code>
     *
     * @return The duration.
     */
    public long getDuration() {
        return duration;
    }

    /**
     * <code>int64 duration = 2;</code>
     *
     * @param value The duration to set.
     */

    private void setDuration(long value) {

        duration = value;
    }


    /**
     * <code>float weight = 12;</code>
     *
     * @return The weight.
     */
    public float getWeight() {
        return weight;
    }

    /**
     * <code>float weight = 12;</code>
     *
     * @param value The weight to set.
     */

    private void setWeight(float value) {

        weight = value;
    }


    /**
     * <code>Metadata audio_album = 17;</code>
     *
     * @return The audioAlbum.
     */
    public Metadata getAudioAlbum() {
        // Returns the stored Metadata only while the audio album member is active, otherwise the
        // Metadata default instance. A default-looking result does not show whether this case was
        // set; getPayloadCase does.
        if (payloadCase_ == 17) {
            return (Metadata) payload_;
        }
        return Metadata.getDefaultInstance();
    }

    /**
     * <code>Metadata audio_album = 17;</code>
     */

    private void setPayload(
            Metadata value) {
        if (value == null) {
            throw new NullPointerException();
        }
        // Stores the value and its case number together, which replaces any video, paper or web
        // payload stored before, since the one-of holds a single member.
        payload_ = value;
        payloadCase_ = 17;
    }

    public float getScore() {
        return score;
    }

    /**
     * <code>float score = 13;</code>
     *
     * @param value The score to set.
     */

    private void setScore(float value) {

        score = value;
    }

    /**
     * <code>int32 height = 10;</code>
     *
     * @return The height.
     */
    public int getHeight() {
        return height;
    }

    /**
     * The lite runtime calls this single entry point for creation, building, merging, parsing, the
     * default instance and parser lookup. Any operation without a case here reaches the
     * UnsupportedOperationException at the end.
     */
    @Override
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                // Each call returns a new mutable object with default field values, which a
                // builder or the parser fills in.
                return new FeedItem();
            }
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                // There is nothing to freeze, because the message has no repeated or map fields
                // whose lists would need to become unmodifiable.
                return null;
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            // Serves merging and comparison. For each field the visitor gets both values and
            // whether each differs from its default. Under the merge visitor, other's value
            // replaces this one only when other's is non-default, so merging an item whose rank is
            // 0 keeps this rank.
            case VISIT: {
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                FeedItem other = (FeedItem) arg1;
                timestamp = visitor.visitLong(timestamp != 0L, timestamp,
                        other.timestamp != 0L, other.timestamp);
                duration = visitor.visitLong(duration != 0L, duration,
                        other.duration != 0L, other.duration);
                title_ = visitor.visitString(!title_.isEmpty(), title_,
                        !other.title_.isEmpty(), other.title_);
                url_ = visitor.visitString(!url_.isEmpty(), url_,
                        !other.url_.isEmpty(), other.url_);
                imageUrl_ = visitor.visitString(!imageUrl_.isEmpty(), imageUrl_,
                        !other.imageUrl_.isEmpty(), other.imageUrl_);
                // Under merge, two set Detail messages are combined, and when only one side is set
                // that side is kept.
                extra = visitor.visitMessage(extra, other.extra);
                fileSize = visitor.visitLong(fileSize != 0L, fileSize,
                        other.fileSize != 0L, other.fileSize);
                rank = visitor.visitInt(rank != 0, rank,
                        other.rank != 0, other.rank);
                width = visitor.visitInt(width != 0, width,
                        other.width != 0, other.width);
                height = visitor.visitInt(height != 0, height,
                        other.height != 0, other.height);
                order = visitor.visitInt(order != 0, order,
                        other.order != 0, other.order);
                weight = visitor.visitFloat(weight != 0F, weight,
                        other.weight != 0F, other.weight);
                score = visitor.visitFloat(score != 0F, score,
                        other.score != 0F, other.score);
                viewCount = visitor.visitLong(viewCount != 0L, viewCount,
                        other.viewCount != 0L, other.viewCount);
                likeCount = visitor.visitLong(likeCount != 0L, likeCount,
                        other.likeCount != 0L, other.likeCount);
                // Switches on other's case. Under merge, a payload of the same case is merged into
                // the present one, a different case takes other's payload outright, and
                // INFO_NOT_SET leaves this payload alone.
                switch (other.getPayloadCase()) {
                    case VIDEO_ALBUM: {
                        payload_ = visitor.visitOneofMessage(
                                payloadCase_ == 16, payload_, other.payload_);
                        break;
                    }
                    case AUDIO_ALBUM: {
                        payload_ = visitor.visitOneofMessage(
                                payloadCase_ == 17, payload_, other.payload_);
                        break;
                    }
                    case PAPER: {
                        payload_ = visitor.visitOneofMessage(
                                payloadCase_ == 18, payload_, other.payload_);
                        break;
                    }
                    case WEB_RES: {
                        payload_ = visitor.visitOneofMessage(
                                payloadCase_ == 19, payload_, other.payload_);
                        break;
                    }
                    case INFO_NOT_SET: {
                        visitor.visitOneofNotSet(payloadCase_ != 0);
                        break;
                    }
                    default:
                        break;
                }
                // visitOneofMessage only returns the new object, so the case number is copied
                // here, and only for the merge visitor. Without this, a merged-in payload would
                // sit under the old case number and later be cast to the wrong type.
                if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    if (other.payloadCase_ != 0) {
                        payloadCase_ = other.payloadCase_;
                    }
                }
                return this;
            }
            // Reads tag by tag until tag 0 (end of input) or a tag that skipField reports as an
            // end group. Each tag is the field number shifted left by three, plus the wire type.
            // For example, 26 is field 3 with type 2 (length-delimited), and 101 is field 12 with
            // type 5 (fixed 32-bit). A scalar that appears more than once keeps its last value.
            case MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                try {
                    boolean done = false;
                    while (!done) {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 8: {
                                timestamp = input.readInt64();
                                break;
                            }
                            case 16: {
                                duration = input.readInt64();
                                break;
                            }
                            case 26: {
                                // readStringRequireUtf8 fails the parse with
                                // InvalidProtocolBufferException on bytes that are not valid
                                // UTF-8, so string fields never hold malformed text.
                                title_ = input.readStringRequireUtf8();
                                break;
                            }
                            case 34: {
                                url_ = input.readStringRequireUtf8();
                                break;
                            }
                            case 42: {
                                imageUrl_ = input.readStringRequireUtf8();
                                break;
                            }
                            // If extra already holds a Detail, from an earlier occurrence in the
                            // same input or from before the merge, the new one is merged into it
                            // rather than replacing it, as protobuf requires for a repeated
                            // message field.
                            case 50: {
                                Detail.Builder subBuilder = null;
                                if (extra != null) {
                                    subBuilder = extra.toBuilder();
                                }
                                extra = input.readMessage(Detail.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(extra);
                                    extra = subBuilder.buildPartial();
                                }
                                break;
                            }
                            case 56: {
                                fileSize = input.readInt64();
                                break;
                            }
                            case 64: {
                                rank = input.readInt32();
                                break;
                            }
                            case 72: {
                                width = input.readInt32();
                                break;
                            }
                            case 80: {
                                height = input.readInt32();
                                break;
                            }
                            case 88: {
                                order = input.readInt32();
                                break;
                            }
                            case 101: {
                                weight = input.readFloat();
                                break;
                            }
                            case 109: {
                                score = input.readFloat();
                                break;
                            }
                            case 112: {
                                viewCount = input.readInt64();
                                break;
                            }
                            case 120: {
                                likeCount = input.readInt64();
                                break;
                            }
                            // 130 is field 16 with wire type 2. The new video album is merged with
                            // the stored one only if the payload already is a video album;
                            // otherwise it replaces whatever member was there. The case is set to
                            // 16 only after the read returns.
                            case 130: {
                                VideoAlbum.Builder subBuilder = null;
                                if (payloadCase_ == 16) {
                                    subBuilder = ((VideoAlbum) payload_).toBuilder();
                                }
                                payload_ = input.readMessage(VideoAlbum.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom((VideoAlbum) payload_);
                                    payload_ = subBuilder.buildPartial();
                                }
                                payloadCase_ = 16;
                                break;
                            }
                            // Handles field 17 (tag 138) the same way. A Metadata arriving after
                            // another member discards that member, so in input carrying two
                            // members the later one wins.
                            case 138: {
                                Metadata.Builder subBuilder = null;
                                if (payloadCase_ == 17) {
                                    subBuilder = ((Metadata) payload_).toBuilder();
                                }
                                payload_ = input.readMessage(Metadata.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom((Metadata) payload_);
                                    payload_ = subBuilder.buildPartial();
                                }
                                payloadCase_ = 17;
                                break;
                            }
                            case 146: {
                                PaperItem.Builder subBuilder = null;
                                if (payloadCase_ == 18) {
                                    subBuilder = ((PaperItem) payload_).toBuilder();
                                }
                                payload_ = input.readMessage(PaperItem.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom((PaperItem) payload_);
                                    payload_ = subBuilder.buildPartial();
                                }
                                payloadCase_ = 18;
                                break;
                            }
                            case 154: {
                                WebResource.Builder subBuilder = null;
                                if (payloadCase_ == 19) {
                                    subBuilder = ((WebResource) payload_).toBuilder();
                                }
                                payload_ = input.readMessage(WebResource.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom((WebResource) payload_);
                                    payload_ = subBuilder.buildPartial();
                                }
                                payloadCase_ = 19;
                                break;
                            }
                            // Unknown fields are skipped and not kept, so serializing a parsed
                            // item again drops them. A false return from skipField also ends the
                            // loop.
                            default: {
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                            }
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    // Both exception kinds are rethrown inside RuntimeException, because
                    // dynamicMethod declares no checked exceptions. setUnfinishedMessage attaches
                    // this partly filled message.
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                    // An IOException is first turned into an InvalidProtocolBufferException
                    // carrying its message, so callers see a single exception type.
                    throw new RuntimeException(
                            new InvalidProtocolBufferException(e.getMessage())
                                    .setUnfinishedMessage(this));
                }
            }
            // fall through
            case GET_DEFAULT_INSTANCE: {
                // After a successful parse, control falls through and returns the default
                // instance. The fields read above live in this object, not in the returned value.
                return DEFAULT_INSTANCE;
            }
            // Creates the parser once with double-checked locking. PARSER is volatile, and the
            // second read inside the lock stops two threads that both saw null from each creating
            // a parser.
            case GET_PARSER: {
                Parser<FeedItem> parser = PARSER;
                if (parser == null) {
                    synchronized (FeedItem.class) {
                        parser = PARSER;
                        if (parser == null) {
                            PARSER = parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return parser;
            }
        }
        throw new UnsupportedOperationException();
    }

    static {
        // Built once when the class loads and shared as the all-default message that getters,
        // builders and the parser start from. makeImmutable marks it as built, so builders copy it
        // before any change.
        FeedItem defaultInstance = new FeedItem();
        DEFAULT_INSTANCE = defaultInstance;
        defaultInstance.makeImmutable();
    }


    /**
     * <code>int32 rank = 8;</code>
     *
     * @return The rank.
     */
    public int getRank() {
        return rank;
    }

    /**
     * <code>int32 rank = 8;</code>
     *
     * @param value The rank to set.
     */

    private void setRank(int value) {

        rank = value;
    }


    /**
     * <code>string title = 3;</code>
     *
     * @return The title.
     */
    public String getTitle() {
        return title_;
    }

    /**
     * <code>string title = 3;</code>
     *
     * @param value The title to set.
     */

    private void setTitle(
            String value) {
        if (value == null) {
            throw new NullPointerException();
        }

        title_ = value;
    }


    /**
     * <code>int64 file_size = 7;</code>
     *
     * @return The fileSize.
     */
    public long getFileSize() {
        return fileSize;
    }

    /**
     * <code>int64 file_size = 7;</code>
     *
     * @param value The fileSize to set.
     */

    private void setFileSize(long value) {

        fileSize = value;
    }


    /**
     * <code>PaperItem paper = 18;</code>
     *
     * @return The paper.
     */
    public PaperItem getPaperItem() {
        // Like getAudioAlbum, falls back to the PaperItem default instance unless payloadCase_ is
        // 18.
        if (payloadCase_ == 18) {
            return (PaperItem) payload_;
        }
        return PaperItem.getDefaultInstance();
    }

    /**
     * <code>int64 like_count = 15;</code>
     *
     * @param value The likeCount to set.
     */

    private void setLikeCount(long value) {

        likeCount = value;
    }

    /**
     * <code>int64 like_count = 15;</code>
     *
     * @return The likeCount.
     */
    public long getLikeCount() {
        return likeCount;
    }

    /**
     * <code>VideoAlbum video_album = 16;</code>
     *
     * @return The videoAlbum.
     */
    public VideoAlbum getVideoAlbum() {
        // Falls back to the VideoAlbum default instance unless payloadCase_ is 16, so a caller
        // cannot tell an unset payload from an empty album here.
        if (payloadCase_ == 16) {
            return (VideoAlbum) payload_;
        }
        return VideoAlbum.getDefaultInstance();
    }
    /**
     * Parses a whole byte array into a new item through MERGE_FROM_STREAM. Malformed input, such
     * as a truncated field or invalid UTF-8 in a string, is reported as the declared
     * InvalidProtocolBufferException.
     */
    public static FeedItem parseBytes(byte[] data)
            throws InvalidProtocolBufferException {
       return parseFrom(DEFAULT_INSTANCE, data);
    }
    /**
     * Assigned in the static initializer. Being static final, it is never null once the class has
     * loaded.
     */
    private static final FeedItem DEFAULT_INSTANCE;

    /**
     * Created lazily by GET_PARSER. It is volatile so that a parser published by one thread is
     * seen fully built by the others.
     */
    private static volatile Parser<FeedItem> PARSER;


    /**
     * Each call gives a fresh builder over the default instance. Changes through it never reach
     * DEFAULT_INSTANCE, because every setter copies first.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Returns the same lazily created parser as GET_PARSER, shared by all callers.
     */
    public static Parser<FeedItem> parserForType(){
       return DEFAULT_INSTANCE.getParserForType();
    }

    /**
     * Holds one FeedItem in instance. Each public setter calls copyOnWrite so that an already
     * built message, or the default instance, is copied before the change. It then delegates to
     * the private setter of the same name, so null checks and the one-of rule live in one place.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<FeedItem, Builder> implements FeedItemOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * <code>float score = 13;</code>
         *
         * @param value The score to set.
         * @return This builder for chaining.
         */

        public Builder setScore(float value) {
            // Without copyOnWrite this would change a message already returned by build, which
            // other code may hold and whose memoized size would then be stale.
            copyOnWrite();
            instance.setScore(value);
            return this;
        }


        /**
         * Any int is accepted, but 0 is not serialized, so after a round trip a rank of 0 reads
         * the same as a rank never set.
         */
        public Builder setRank(int value) {
            copyOnWrite();
            instance.setRank(value);
            return this;
        }


        /**
         * <code>int64 view_count = 14;</code>
         *
         * @param value The viewCount to set.
         * @return This builder for chaining.
         */

        public Builder setViewCount(long value) {
            copyOnWrite();
            instance.setViewCount(value);
            return this;
        }


        /**
         * <code>Detail extra = 6;</code>
         *
         * @param value The extra to set.
         * @return This builder for chaining.
         */

        public Builder setExtra(
                Detail value) {
            // A null value throws NullPointerException from the private setter, after the copy has
            // already been made.
            copyOnWrite();
            instance.setExtra(value);
            return this;
        }


        /**
         * <code>string image_url = 5;</code>
         *
         * @param value The imageUrl to set.
         * @return This builder for chaining.
         */

        public Builder setImageUrl(
                String value) {
            copyOnWrite();
            instance.setImageUrl(value);
            return this;
        }


        /**
         * <code>float weight = 12;</code>
         *
         * @param value The weight to set.
         * @return This builder for chaining.
         */

        public Builder setWeight(float value) {
            copyOnWrite();
            instance.setWeight(value);
            return this;
        }


        /**
         * <code>int64 like_count = 15;</code>
         *
         * @param value The likeCount to set.
         * @return This builder for chaining.
         */

        public Builder setLikeCount(long value) {
            copyOnWrite();
            instance.setLikeCount(value);
            return this;
        }


        /**
         * <code>Metadata audio_album = 17;</code>
         *
         * @param value The audioAlbum to set.
         * @return This builder for chaining.
         */

        public Builder setPayload(
                Metadata value) {
            // Stores the Metadata as the audio album member and switches the case to 17, dropping
            // any other payload this builder held.
            copyOnWrite();
            instance.setPayload(value);
            return this;
        }


        /**
         * <code>string title = 3;</code>
         *
         * @param value The title to set.
         * @return This builder for chaining.
         */

        public Builder setTitle(
                String value) {
            // An empty title is allowed and counts as unset: it is neither sized nor written, so
            // it parses back as the empty default.
            copyOnWrite();
            instance.setTitle(value);
            return this;
        }


        /**
         * <code>int64 file_size = 7;</code>
         *
         * @param value The fileSize to set.
         * @return This builder for chaining.
         */

        public Builder setFileSize(long value) {
            copyOnWrite();
            instance.setFileSize(value);
            return this;
        }


        /**
         * <code>int64 timestamp = 1;</code>
         *
         * @param value The timestamp to set.
         * @return This builder for chaining.
         */

        public Builder setTimestamp(long value) {
            copyOnWrite();
            instance.setTimestamp(value);
            return this;
        }


        /**
         * <code>string url = 4;</code>
         *
         * @param value The url to set.
         * @return This builder for chaining.
         */

        public Builder setUrl(
                String value) {
            // Null throws NullPointerException in the private setter, so url stays non-null for
            // the isEmpty checks in size, write and visit.
            copyOnWrite();
            instance.setUrl(value);
            return this;
        }


        /**
         * <code>int64 duration = 2;</code>
         *
         * @param value The duration to set.
         * @return This builder for chaining.
         */

        public Builder setDuration(long value) {
            // A duration of 0 cannot be told apart from never calling this setter, because zero
            // scalars are not serialized.
            copyOnWrite();
            instance.setDuration(value);
            return this;
        }
    }
}
