/*
 * Holds a protobuf-lite message with six plain fields: an int64 timestamp, int32 position, points
 * and difficulty, and prompt and explanation strings (numbers 1 to 6). It also has a oneof,
 * content, that holds at most one of text (7), Choice (8), MultiChoice (9), Fill (10) or Essay
 * (11). The oneof lives in a single content_ slot, and contentCase_ records which field number it
 * currently holds, with 0 meaning none. Writing, sizing and visiting all cast content_ by that
 * number, so the two must always change together. Default plain fields are skipped on output,
 * parsing and merging run through dynamicMethod, and the frozen DEFAULT_INSTANCE seeds both the
 * parser and the Builder.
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

public final class Question extends GeneratedMessageLite<Question, Question.Builder> implements QuestionOrBuilder {
    /**
     * Created lazily in GET_PARSER. It is volatile so that the double-checked lock publishes a
     * fully built parser.
     */
    private static volatile Parser<Question> PARSER;
    /**
     * Shared empty message used as the parsing template and as the builder's starting point; the
     * static block freezes it.
     */
    private static final Question DEFAULT_INSTANCE = new Question();
    /**
     * Holds a String for case 7, or for cases 8 to 11 a message of the matching type. It has no
     * meaning while contentCase_ is 0.
     */
    private Object content_;
    /**
     * Field number of the active oneof member, or 0 when none is set. It must always be set
     * together with content_.
     */
    private int contentCase_ = 0;
    private int difficulty_;
    private String explanation_ = "";
    private int points_;
    private int position_;
    private String prompt_ = "";
    private long timestamp_;

    /**
     * Maps oneof field numbers to named cases, with INFO_NOT_SET standing for 0.
     */
    public enum ContentCase implements Internal.EnumLite {
        TEXT(7),
        CHOICE(8),
        MULTICHOICE(9),
        FILL(10),
        ESSAY(11),
        INFO_NOT_SET(0);
        
        private final int value;

        private ContentCase(int value) {
            this.value = value;
        }

        /**
         * Any number other than 0 or 7 to 11 yields null. For example, forNumber(9) gives
         * MULTICHOICE and forNumber(12) gives null.
         */
        public static ContentCase forNumber(int value) {
            if (value == 0) {
                return INFO_NOT_SET;
            }
            switch (value) {
                case 7:
                    return TEXT;
                case 8:
                    return CHOICE;
                case 9:
                    return MULTICHOICE;
                case 10:
                    return FILL;
                case 11:
                    return ESSAY;
                default:
                    return null;
            }
        }

        public int getNumber() {
            return this.value;
        }
    }

    private Question() {
    }

    public long getTimestamp() {
        return this.timestamp_;
    }

    public int getPosition() {
        return this.position_;
    }

    public int getPoints() {
        return this.points_;
    }

    public int getDifficulty() {
        return this.difficulty_;
    }

    public String getPrompt() {
        return this.prompt_;
    }

    public String getExplanation() {
        return this.explanation_;
    }

    /**
     * Within this class, contentCase_ is only ever assigned 0, 7 to 11, or another Question's
     * contentCase_, so forNumber always finds a case here.
     */
    public ContentCase getContentCase() {
        return ContentCase.forNumber(this.contentCase_);
    }

    /**
     * Returns "" both when another case is active and when none is set. An empty result therefore
     * does not show that TEXT is set; use getContentCase for that.
     */
    public String getText() {
        if (this.contentCase_ == 7) {
            return (String) this.content_;
        }
        return "";
    }

    /**
     * Writes fields in ascending number and skips zero and empty plain fields. Only the oneof
     * member named by contentCase_ is written. TEXT is written even when its string is empty,
     * because its presence is tracked by the case, not the value.
     */
    public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
        if (this.timestamp_ != 0) {
            codedOutputStream.writeInt64(1, this.timestamp_);
        }
        if (this.position_ != 0) {
            codedOutputStream.writeInt32(2, this.position_);
        }
        if (this.points_ != 0) {
            codedOutputStream.writeInt32(3, this.points_);
        }
        if (this.difficulty_ != 0) {
            codedOutputStream.writeInt32(4, this.difficulty_);
        }
        if (!this.prompt_.isEmpty()) {
            codedOutputStream.writeString(5, getPrompt());
        }
        if (!this.explanation_.isEmpty()) {
            codedOutputStream.writeString(6, getExplanation());
        }
        if (this.contentCase_ == 7) {
            codedOutputStream.writeString(7, getText());
        }
        if (this.contentCase_ == 8) {
            // This cast and those below hold only while contentCase_ matches the type stored in
            // content_.
            codedOutputStream.writeMessage(8, (Choice) this.content_);
        }
        if (this.contentCase_ == 9) {
            codedOutputStream.writeMessage(9, (MultiChoice) this.content_);
        }
        if (this.contentCase_ == 10) {
            codedOutputStream.writeMessage(10, (Fill) this.content_);
        }
        if (this.contentCase_ == 11) {
            codedOutputStream.writeMessage(11, (Essay) this.content_);
        }
    }

    /**
     * Cached in memoizedSerializedSize after the first call, with -1 meaning "not yet computed",
     * so fields must not change once the size is taken. Each test mirrors writeTo. Example:
     * timestamp 1 and text "hi" give 2 bytes for field 1 plus 4 for field 7 (tag, length, two
     * chars), 6 in all.
     */
    public int getSerializedSize() {
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if (this.timestamp_ != 0) {
            size += CodedOutputStream.computeInt64Size(1, this.timestamp_);
        }
        if (this.position_ != 0) {
            size += CodedOutputStream.computeInt32Size(2, this.position_);
        }
        if (this.points_ != 0) {
            size += CodedOutputStream.computeInt32Size(3, this.points_);
        }
        if (this.difficulty_ != 0) {
            size += CodedOutputStream.computeInt32Size(4, this.difficulty_);
        }
        if (!this.prompt_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(5, getPrompt());
        }
        if (!this.explanation_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(6, getExplanation());
        }
        if (this.contentCase_ == 7) {
            size += CodedOutputStream.computeStringSize(7, getText());
        }
        if (this.contentCase_ == 8) {
            // computeMessageSize counts the tag, the length prefix and the nested message's own
            // serialized size.
            size += CodedOutputStream.computeMessageSize(8, (Choice) this.content_);
        }
        if (this.contentCase_ == 9) {
            size += CodedOutputStream.computeMessageSize(9, (MultiChoice) this.content_);
        }
        if (this.contentCase_ == 10) {
            size += CodedOutputStream.computeMessageSize(10, (Fill) this.content_);
        }
        if (this.contentCase_ == 11) {
            size += CodedOutputStream.computeMessageSize(11, (Essay) this.content_);
        }
        this.memoizedSerializedSize = size;
        return size;
    }

    public static Question getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<Question> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    /**
     * Hook the GeneratedMessageLite base calls for type-specific work. MERGE_FROM_STREAM fills
     * this instance and then breaks to the final return; every other code returns or throws at
     * once.
     */
    protected final Object dynamicMethod(MethodToInvoke methodToInvoke, Object arg0, Object arg1) {
        boolean done = false;
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new Question();
            case IS_INITIALIZED:
                // A non-null result tells the base class the message is initialized, since no
                // field here is required.
                return DEFAULT_INSTANCE;
            case VISIT:
                Visitor visitor = (Visitor) arg0;
                Question other = (Question) arg1;
                // The plain fields are visited with a presence flag per side, and a merging
                // visitor takes the other value only when it is non-default. The oneof is then
                // driven by the other side's case. Each call is told whether this side holds the
                // same case, so a merging visitor can combine two messages of one type or replace
                // a value of another type.
                this.timestamp_ = visitor.visitLong(this.timestamp_ != 0, this.timestamp_, other.timestamp_ != 0, other.timestamp_);
                this.position_ = visitor.visitInt(this.position_ != 0, this.position_, other.position_ != 0, other.position_);
                this.points_ = visitor.visitInt(this.points_ != 0, this.points_, other.points_ != 0, other.points_);
                this.difficulty_ = visitor.visitInt(this.difficulty_ != 0, this.difficulty_, other.difficulty_ != 0, other.difficulty_);
                this.prompt_ = visitor.visitString(!this.prompt_.isEmpty(), this.prompt_, !other.prompt_.isEmpty(), other.prompt_);
                this.explanation_ = visitor.visitString(!this.explanation_.isEmpty(), this.explanation_, !other.explanation_.isEmpty(), other.explanation_);
                switch (other.getContentCase()) {
                    case TEXT:
                        this.content_ = visitor.visitOneofString(this.contentCase_ == 7, this.content_, other.content_);
                        break;
                    case CHOICE:
                        this.content_ = visitor.visitOneofMessage(this.contentCase_ == 8, this.content_, other.content_);
                        break;
                    case MULTICHOICE:
                        this.content_ = visitor.visitOneofMessage(this.contentCase_ == 9, this.content_, other.content_);
                        break;
                    case FILL:
                        this.content_ = visitor.visitOneofMessage(this.contentCase_ == 10, this.content_, other.content_);
                        break;
                    case ESSAY:
                        this.content_ = visitor.visitOneofMessage(this.contentCase_ == 11, this.content_, other.content_);
                        break;
                    case INFO_NOT_SET:
                        // With the other side unset, content_ is left alone. The flag lets a
                        // comparing visitor see that this side alone has a case set.
                        visitor.visitOneofNotSet(this.contentCase_ != 0);
                        break;
                    default:
                        break;
                }
                // Only a merge may change contentCase_, since other visitors must not alter this
                // message. A set case on the other side replaces ours, and 0 keeps ours. Example:
                // if this holds TEXT and other holds FILL, both content_ and contentCase_ switch
                // to the Fill value.
                if (visitor == MergeFromVisitor.INSTANCE) {
                    int otherCase = other.contentCase_;
                    if (otherCase != 0) {
                        this.contentCase_ = otherCase;
                    }
                }
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream codedInputStream = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistryLite = (ExtensionRegistryLite) arg1;
                // Reads tags until tag 0, or until skipField refuses a tag. A tag is the field
                // number times eight plus the wire type: 8 to 32 are varints for fields 1 to 4,
                // and 42 to 90 are length-delimited fields 5 to 11. Each recognized tag ends with
                // continue, so only a break reaches done = true.
                while (!done) {
                    try {
                        int readTag = codedInputStream.readTag();
                        switch (readTag) {
                            // Tag 0 marks end of input. The break leads to done = true, which ends
                            // the loop.
                            case 0:
                                break;
                            case 8:
                                this.timestamp_ = codedInputStream.readInt64();
                                continue;
                            case 16:
                                this.position_ = codedInputStream.readInt32();
                                continue;
                            case 24:
                                this.points_ = codedInputStream.readInt32();
                                continue;
                            case 32:
                                this.difficulty_ = codedInputStream.readInt32();
                                continue;
                            case 42:
                                this.prompt_ = codedInputStream.readStringRequireUtf8();
                                continue;
                            case 50:
                                this.explanation_ = codedInputStream.readStringRequireUtf8();
                                continue;
                            case 58: {
                                // A text value replaces whatever oneof member was held before, and
                                // the case and value are set together.
                                String text = codedInputStream.readStringRequireUtf8();
                                this.contentCase_ = 7;
                                this.content_ = text;
                                continue;
                            }
                            case 66: {
                                // If a Choice is already active, the newly read one is merged into
                                // it, so a field sent twice combines its contents. Any other
                                // active member is simply replaced. content_ changes only after
                                // readMessage returns, so a failed read leaves both fields as they
                                // were.
                                Choice.Builder builder = null;
                                if (this.contentCase_ == 8) {
                                    builder = ((Choice) this.content_).toBuilder();
                                }
                                this.content_ = codedInputStream.readMessage(Choice.parser(), extensionRegistryLite);
                                if (builder != null) {
                                    builder.mergeFrom((Choice) this.content_);
                                    this.content_ = builder.buildPartial();
                                }
                                this.contentCase_ = 8;
                                continue;
                            }
                            case 74: {
                                // Same merge-or-replace rule as the Choice case, here for
                                // MultiChoice.
                                MultiChoice.Builder builder = null;
                                if (this.contentCase_ == 9) {
                                    builder = ((MultiChoice) this.content_).toBuilder();
                                }
                                this.content_ = codedInputStream.readMessage(MultiChoice.parser(), extensionRegistryLite);
                                if (builder != null) {
                                    builder.mergeFrom((MultiChoice) this.content_);
                                    this.content_ = builder.buildPartial();
                                }
                                this.contentCase_ = 9;
                                continue;
                            }
                            case 82: {
                                // Same merge-or-replace rule, here for Fill.
                                Fill.Builder builder = null;
                                if (this.contentCase_ == 10) {
                                    builder = ((Fill) this.content_).toBuilder();
                                }
                                this.content_ = codedInputStream.readMessage(Fill.parser(), extensionRegistryLite);
                                if (builder != null) {
                                    builder.mergeFrom((Fill) this.content_);
                                    this.content_ = builder.buildPartial();
                                }
                                this.contentCase_ = 10;
                                continue;
                            }
                            case 90: {
                                // Same merge-or-replace rule, here for Essay.
                                Essay.Builder builder = null;
                                if (this.contentCase_ == 11) {
                                    builder = ((Essay) this.content_).toBuilder();
                                }
                                this.content_ = codedInputStream.readMessage(Essay.parser(), extensionRegistryLite);
                                if (builder != null) {
                                    builder.mergeFrom((Essay) this.content_);
                                    this.content_ = builder.buildPartial();
                                }
                                this.contentCase_ = 11;
                                continue;
                            }
                            default:
                                // Unknown fields are skipped and reading goes on; a false result
                                // from skipField ends the loop.
                                if (codedInputStream.skipField(readTag)) {
                                    continue;
                                }
                                break;
                        }
                        done = true;
                    } catch (InvalidProtocolBufferException e) {
                        // dynamicMethod declares no checked exceptions, so errors travel as
                        // RuntimeException, with the partly parsed message attached.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        // I/O failures are recast as InvalidProtocolBufferException, so a single
                        // error type reaches callers.
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                    }
                }
                break;
            case GET_PARSER:
                if (PARSER == null) {
                    synchronized (Question.class) {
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
                // Returns null here, so no freezing step is applied to this message.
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
        // Runs after DEFAULT_INSTANCE is assigned, because static initializers run in textual
        // order; the shared template is frozen before any use.
        DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * Builder whose wrapped message starts as DEFAULT_INSTANCE; changes come through the inherited
     * GeneratedMessageLite.Builder methods such as mergeFrom.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<Question, Builder> implements QuestionOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }
    }
}
