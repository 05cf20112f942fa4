/*
 * Holds a protobuf-lite message of three int32 fields (rank, attempts and time limit, field
 * numbers 1 to 3) and three UTF-8 strings (label, hint and note, numbers 4 to 6). Zero and empty
 * values are neither written nor counted. writeTo and getSerializedSize walk the fields in the
 * same order under the same non-default tests, so the counted size matches the bytes written.
 * Parsing, merging, builder creation and parser lookup all go through dynamicMethod, which the
 * GeneratedMessageLite base calls with a MethodToInvoke code. The frozen DEFAULT_INSTANCE seeds
 * both the parser and every Builder, and each Builder setter calls copyOnWrite before it writes.
 */
package media.feed.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class Metadata extends GeneratedMessageLite<Metadata, Metadata.Builder> implements MetadataOrBuilder {
    /**
     * Created lazily in GET_PARSER. It is volatile so that the double-checked lock publishes a
     * fully built parser to other threads.
     */
    private static volatile Parser<Metadata> PARSER;
    /**
     * Shared empty message used as the template for parsing and building; the static block below
     * freezes it.
     */
    private static final Metadata DEFAULT_INSTANCE = new Metadata();
    private int attempts_;
    private String hint_ = "";
    private String label_ = "";
    private String note_ = "";
    private int rank_;
    private int timeLimit_;

    /**
     * Private, so instances come only from DEFAULT_INSTANCE, NEW_MUTABLE_INSTANCE or the builder.
     */
    private Metadata() {
    }

    /**
     * The private setters are reached through the Builder, which calls copyOnWrite first.
     */
    private void setRank(int value) {
        this.rank_ = value;
    }

    private void setAttempts(int value) {
        this.attempts_ = value;
    }

    private void setTimeLimit(int value) {
        this.timeLimit_ = value;
    }

    public int getRank() {
        return this.rank_;
    }

    public String getLabel() {
        return this.label_;
    }

    public String getHint() {
        return this.hint_;
    }

    public String getNote() {
        return this.note_;
    }

    public int getTimeLimit() {
        return this.timeLimit_;
    }

    public int getAttempts() {
        return this.attempts_;
    }

    /**
     * Writes fields in ascending field number and skips any field that is 0 or empty. An
     * all-default message therefore writes zero bytes.
     */
    public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
        if (this.rank_ != 0) {
            codedOutputStream.writeInt32(1, this.rank_);
        }
        if (this.attempts_ != 0) {
            codedOutputStream.writeInt32(2, this.attempts_);
        }
        if (this.timeLimit_ != 0) {
            codedOutputStream.writeInt32(3, this.timeLimit_);
        }
        if (!this.label_.isEmpty()) {
            codedOutputStream.writeString(4, getLabel());
        }
        if (!this.hint_.isEmpty()) {
            codedOutputStream.writeString(5, getHint());
        }
        if (!this.note_.isEmpty()) {
            codedOutputStream.writeString(6, getNote());
        }
    }

    /**
     * The base class starts memoizedSerializedSize at -1 to mean "not yet computed". Once a size
     * is stored, every later call returns it, so fields must not change after the first call.
     * Example: rank 5 and label "ab" give 2 bytes for rank (one tag byte, one varint byte) plus 4
     * for label (tag, length, two chars), 6 in all. A negative int32 takes a ten-byte varint.
     */
    public int getSerializedSize() {
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        // Each test here must match its twin in writeTo, or the cached size would disagree with
        // the bytes actually written.
        if (this.rank_ != 0) {
            size += CodedOutputStream.computeInt32Size(1, this.rank_);
        }
        if (this.attempts_ != 0) {
            size += CodedOutputStream.computeInt32Size(2, this.attempts_);
        }
        if (this.timeLimit_ != 0) {
            size += CodedOutputStream.computeInt32Size(3, this.timeLimit_);
        }
        if (!this.label_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(4, getLabel());
        }
        if (!this.hint_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(5, getHint());
        }
        if (!this.note_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(6, getNote());
        }
        this.memoizedSerializedSize = size;
        return size;
    }

    /**
     * Parses a complete message with DEFAULT_INSTANCE as the template. Malformed bytes, or strings
     * that are not valid UTF-8, raise InvalidProtocolBufferException.
     */
    public static Metadata parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
    }

    public static Metadata getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<Metadata> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    /**
     * Hook the base class calls for type-specific work. Each code either returns at once or, for
     * MERGE_FROM_STREAM, breaks out of the switch to the final return.
     */
    protected final Object dynamicMethod(MethodToInvoke methodToInvoke, Object arg0, Object arg1) {
        boolean done = false;
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new Metadata();
            case IS_INITIALIZED:
                // A non-null result tells the base class the message is initialized, since no
                // field here is required.
                return DEFAULT_INSTANCE;
            case VISIT:
                Visitor visitor = (Visitor) arg0;
                Metadata other = (Metadata) arg1;
                // Each visit gets a presence flag for both sides (non-zero or non-empty). A
                // merging visitor takes the other value only when it is set: rank 3 merged with
                // rank 0 stays 3, and merged with rank 7 becomes 7.
                this.rank_ = visitor.visitInt(this.rank_ != 0, this.rank_, other.rank_ != 0, other.rank_);
                this.attempts_ = visitor.visitInt(this.attempts_ != 0, this.attempts_, other.attempts_ != 0, other.attempts_);
                this.timeLimit_ = visitor.visitInt(this.timeLimit_ != 0, this.timeLimit_, other.timeLimit_ != 0, other.timeLimit_);
                this.label_ = visitor.visitString(!this.label_.isEmpty(), this.label_, !other.label_.isEmpty(), other.label_);
                this.hint_ = visitor.visitString(!this.hint_.isEmpty(), this.hint_, !other.hint_.isEmpty(), other.hint_);
                this.note_ = visitor.visitString(!this.note_.isEmpty(), this.note_, !other.note_.isEmpty(), other.note_);
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream codedInputStream = (CodedInputStream) arg0;
                // Reads tags until tag 0 marks end of input, or until skipField refuses a tag such
                // as an end-group tag. A tag is the field number times eight plus the wire type: 8
                // is field 1 as a varint, and 34 is field 4 length-delimited (4*8+2). A field seen
                // twice keeps its last value, and unknown fields are skipped.
                while (!done) {
                    try {
                        int readTag = codedInputStream.readTag();
                        if (readTag == 0) {
                            done = true;
                        } else if (readTag == 8) {
                            this.rank_ = codedInputStream.readInt32();
                        } else if (readTag == 16) {
                            this.attempts_ = codedInputStream.readInt32();
                        } else if (readTag == 24) {
                            this.timeLimit_ = codedInputStream.readInt32();
                        } else if (readTag == 34) {
                            // Strings must be valid UTF-8, or the read throws.
                            this.label_ = codedInputStream.readStringRequireUtf8();
                        } else if (readTag == 42) {
                            this.hint_ = codedInputStream.readStringRequireUtf8();
                        } else if (readTag == 50) {
                            this.note_ = codedInputStream.readStringRequireUtf8();
                        } else if (!codedInputStream.skipField(readTag)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // dynamicMethod declares no checked exceptions, so parse errors travel
                        // wrapped in a RuntimeException, with the partly filled message attached.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        // Plain I/O failures are turned into InvalidProtocolBufferException first,
                        // so callers see a single error type.
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                    }
                }
                break;
            case GET_PARSER:
                if (PARSER == null) {
                    synchronized (Metadata.class) {
                        // The second null test, made under the lock, stops two threads from each
                        // building a parser.
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                // Nothing to freeze, because every field is a primitive or an immutable String.
                return null;
            case NEW_BUILDER:
                return new Builder();
            default:
                throw new UnsupportedOperationException();
        }
        // Reached only after MERGE_FROM_STREAM, whose result lives in this instance.
        return DEFAULT_INSTANCE;
    }

    static {
        // Static initializers run in textual order, so DEFAULT_INSTANCE is already assigned here.
        // It is marked immutable before any parser or builder can use it.
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static Builder newBuilder() {
        // The new builder wraps DEFAULT_INSTANCE until its first setter copies it.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static final class Builder extends GeneratedMessageLite.Builder<Metadata, Builder> implements MetadataOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        /**
         * Each setter copies the wrapped message if needed, sets one field and returns the builder
         * for chaining. Passing 0 makes the field default, which leaves it out of the encoding.
         */
        public Builder setAttempts(int value) {
            copyOnWrite();
            instance.setAttempts(value);
            return this;
        }

        public Builder setTimeLimit(int value) {
            copyOnWrite();
            instance.setTimeLimit(value);
            return this;
        }

        public Builder setRank(int value) {
            copyOnWrite();
            instance.setRank(value);
            return this;
        }
    }
}
