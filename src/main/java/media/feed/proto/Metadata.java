package media.feed.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * Lite message with six fields numbered 1–6. A field holding 0 or the empty string is never
 * written, so a reader sees it as its default. label, hint and note have no setters here and can
 * only be filled by parsing or merging.
 */
public final class Metadata extends GeneratedMessageLite<Metadata, Metadata.Builder> implements MetadataOrBuilder {
    /**
     * Created lazily under the class lock in GET_PARSER. It is volatile so the double-checked
     * unlocked read sees a fully built parser.
     */
    private static volatile Parser<Metadata> PARSER;
    /**
     * Shared by every caller and made immutable in the static block. Builders copy it before any
     * change.
     */
    private static final Metadata DEFAULT_INSTANCE = new Metadata();
    private int attempts_;
    private String hint_ = "";
    private String label_ = "";
    private String note_ = "";
    private int rank_;
    private int timeLimit_;

    private Metadata() {
    }

    /**
     * Private so that only Builder can change a message, and it calls copyOnWrite first.
     */
    private void setRank(int i) {
        this.rank_ = i;
    }

    private void setAttempts(int i) {
        this.attempts_ = i;
    }

    private void setTimeLimit(int i) {
        this.timeLimit_ = i;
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
     * Fields go out in ascending number order. Every field written here must also be counted in
     * getSerializedSize, or a length prefix taken from that size would not match these bytes.
     */
    public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
        int i = this.rank_;
        if (i != 0) {
            // int32 is a plain varint, so a negative value costs 10 bytes, not 5.
            codedOutputStream.writeInt32(1, i);
        }
        i = this.attempts_;
        if (i != 0) {
            codedOutputStream.writeInt32(2, i);
        }
        i = this.timeLimit_;
        if (i != 0) {
            codedOutputStream.writeInt32(3, i);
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

    public int getSerializedSize() {
        // -1 means not yet computed. The cached value stays correct only while the fields do not
        // change after the first call.
        int i = this.memoizedSerializedSize;
        if (i != -1) {
            return i;
        }
        i = 0;
        int i2 = this.rank_;
        if (i2 != 0) {
            // Example: rank 5 costs 1 tag byte plus 1 value byte, 2 in all. Rank 300 needs 2 value
            // bytes, so 3.
            i = 0 + CodedOutputStream.computeInt32Size(1, i2);
        }
        i2 = this.attempts_;
        if (i2 != 0) {
            i += CodedOutputStream.computeInt32Size(2, i2);
        }
        i2 = this.timeLimit_;
        if (i2 != 0) {
            i += CodedOutputStream.computeInt32Size(3, i2);
        }
        if (!this.label_.isEmpty()) {
            i += CodedOutputStream.computeStringSize(4, getLabel());
        }
        if (!this.hint_.isEmpty()) {
            i += CodedOutputStream.computeStringSize(5, getHint());
        }
        if (!this.note_.isEmpty()) {
            i += CodedOutputStream.computeStringSize(6, getNote());
        }
        this.memoizedSerializedSize = i;
        return i;
    }

    public static Metadata parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return (Metadata) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
    }

    public static Metadata getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<Metadata> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    protected final Object dynamicMethod(MethodToInvoke methodToInvoke, Object obj, Object obj2) {
        boolean z = false;
        boolean z2;
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new Metadata();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case VISIT:
                Visitor visitor = (Visitor) obj;
                Metadata metadata = (Metadata) obj2;
                // Presence is judged by non-zero or non-empty. A field the other message holds at
                // its default cannot be told from an unset one, so it never replaces this value.
                this.rank_ = visitor.visitInt(this.rank_ != 0, this.rank_, metadata.rank_ != 0, metadata.rank_);
                this.attempts_ = visitor.visitInt(this.attempts_ != 0, this.attempts_, metadata.attempts_ != 0, metadata.attempts_);
                z2 = this.timeLimit_ != 0;
                int i = this.timeLimit_;
                if (metadata.timeLimit_ != 0) {
                    z = true;
                }
                this.timeLimit_ = visitor.visitInt(z2, i, z, metadata.timeLimit_);
                this.label_ = visitor.visitString(this.label_.isEmpty() ^ true, this.label_, metadata.label_.isEmpty() ^ true, metadata.label_);
                this.hint_ = visitor.visitString(this.hint_.isEmpty() ^ true, this.hint_, metadata.hint_.isEmpty() ^ true, metadata.hint_);
                this.note_ = visitor.visitString(this.note_.isEmpty() ^ true, this.note_, metadata.note_.isEmpty() ^ true, metadata.note_);
                Visitor visitor2 = MergeFromVisitor.INSTANCE;
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream codedInputStream = (CodedInputStream) obj;
                ExtensionRegistryLite extensionRegistryLite = (ExtensionRegistryLite) obj2;
                // Reads until tag 0, which marks end of input, or until skipField returns false,
                // which it does on an end-group tag.
                while (!z) {
                    try {
                        // A tag is the field number shifted left 3, ORed with the wire type. So 8,
                        // 16 and 24 are varint fields 1–3, and 34, 42 and 50 are length-delimited
                        // fields 4–6. A field number seen twice keeps the last value.
                        int readTag = codedInputStream.readTag();
                        if (readTag == 0) {
                            z = true;
                        } else if (readTag == 8) {
                            this.rank_ = codedInputStream.readInt32();
                        } else if (readTag == 16) {
                            this.attempts_ = codedInputStream.readInt32();
                        } else if (readTag == 24) {
                            this.timeLimit_ = codedInputStream.readInt32();
                        } else if (readTag == 34) {
                            // readStringRequireUtf8 rejects malformed UTF-8 with
                            // InvalidProtocolBufferException instead of replacing characters.
                            this.label_ = codedInputStream.readStringRequireUtf8();
                        } else if (readTag == 42) {
                            this.hint_ = codedInputStream.readStringRequireUtf8();
                        } else if (readTag == 50) {
                            this.note_ = codedInputStream.readStringRequireUtf8();
                        } else if (!codedInputStream.skipField(readTag)) {
                            z = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Checked errors are wrapped unchecked because dynamicMethod declares
                        // none. The partly filled message is attached through
                        // setUnfinishedMessage.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
                break;
            case GET_PARSER:
                if (PARSER == null) {
                    synchronized (Metadata.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            default:
                throw new UnsupportedOperationException();
        }
        return DEFAULT_INSTANCE;
    }

    static {
        // Freezes the shared default before any builder or parser uses it.
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.toBuilder();
    }

    public static final class Builder extends GeneratedMessageLite.Builder<Metadata, Builder> implements MetadataOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setAttempts(int i) {
            // Gives the builder its own instance before the first change, so DEFAULT_INSTANCE and
            // messages already built are not altered.
            copyOnWrite();
            ((Metadata) instance).setAttempts(i);
            return this;
        }

        public Builder setTimeLimit(int i) {
            copyOnWrite();
            ((Metadata) instance).setTimeLimit(i);
            return this;
        }

        public Builder setRank(int i) {
            copyOnWrite();
            ((Metadata) instance).setRank(i);
            return this;
        }
    }
}
