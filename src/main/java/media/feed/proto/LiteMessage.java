/*
 * Implements storage, encoding and parsing once for every message subclass, driven by a per-class
 * table of field kinds. A subclass passes its table to the constructor, which gives each field one
 * value slot holding its proto3 default. Builder.set and addAll write slots after copyOnWrite,
 * getSerializedSize and writeTo walk the slots in field order, and mergeFrom fills them from a
 * CodedInputStream. Every instance of a class shares one kinds array, while vals belongs to a
 * single instance.
 */
package media.feed.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;

import java.io.IOException;
import java.util.List;

/**
 * Shared body of the hand-written proto3 lite messages: field N lives in vals[N - 1], its kind in
 * the subclass's field table (I32, I64, BOOL, STR, BYTES, a sub-message's default instance, or
 * rep(...) of either I64 or a default instance for a repeated field). Scalars at their default are
 * not written, as in Metadata. Subclasses answer NEW_MUTABLE_INSTANCE, NEW_BUILDER,
 * GET_DEFAULT_INSTANCE and GET_PARSER in their own dynamicMethod and hand the rest here.
 */
public abstract class LiteMessage<M extends LiteMessage<M, B>, B extends LiteMessage.Builder<M, B>>
        extends GeneratedMessageLite<M, B> {
    /**
     * Kinds are matched with ==, so any table entry that is neither one of these constants nor a
     * Rep is taken to be a sub-message default instance.
     */
    protected static final Integer I32 = 0, I64 = 1, BOOL = 2, STR = 3, BYTES = 4;

    private final Object[] kinds;
    private final Object[] vals;

    protected LiteMessage(Object[] kinds) {
        this.kinds = kinds;
        vals = new Object[kinds.length];
        for (int i = 0; i < kinds.length; i++) {
            Object k = kinds[i];
            // For example, the table {I64, STR, rep(I64)} starts as {0L, "", empty immutable
            // list}, while sub-message slots stay null. The (Object) casts keep each literal boxed
            // as its own type.
            vals[i] = k == I32 ? (Object) 0 : k == I64 ? (Object) 0L : k == BOOL ? (Object) false
                    : k == STR ? "" : k == BYTES ? ByteString.EMPTY : k instanceof Rep ? emptyProtobufList() : null;
        }
    }

    /** Marks a repeated field of the given element kind. */
    protected static Object rep(Object kind) {
        return new Rep(kind);
    }

    private static final class Rep {
        final Object kind;

        Rep(Object kind) {
            this.kind = kind;
        }
    }

    /** A message field never set reads as its type's default instance. */
    protected final Object get(int number) {
        Object v = vals[number - 1];
        // Returns the default instance stored as the kind when the slot is null, so callers never
        // see null for a message field.
        return v == null ? kinds[number - 1] : v;
    }

    @SuppressWarnings("unchecked")
    protected final <T> List<T> list(int number) {
        // The list may be the shared immutable empty list, so writers must go through addAll,
        // which copies it first.
        return (List<T>) vals[number - 1];
    }

    private static boolean isSet(Object kind, Object v) {
        // Decides what is written: values equal to the proto3 default are skipped, while any
        // non-null sub-message counts as set, even an empty one.
        if (v == null) return false;
        if (kind == I32) return (Integer) v != 0;
        if (kind == I64) return (Long) v != 0L;
        if (kind == BOOL) return (Boolean) v;
        if (kind == STR) return !((String) v).isEmpty();
        if (kind == BYTES) return !((ByteString) v).isEmpty();
        return true;
    }

    private static int sizeOf(int n, Object kind, Object v) {
        if (kind == I32) return CodedOutputStream.computeInt32Size(n, (Integer) v);
        if (kind == I64) return CodedOutputStream.computeInt64Size(n, (Long) v);
        if (kind == BOOL) return CodedOutputStream.computeBoolSize(n, (Boolean) v);
        if (kind == STR) return CodedOutputStream.computeStringSize(n, (String) v);
        if (kind == BYTES) return CodedOutputStream.computeBytesSize(n, (ByteString) v);
        return CodedOutputStream.computeMessageSize(n, (MessageLite) v);
    }

    private static void write(CodedOutputStream out, int n, Object kind, Object v) throws IOException {
        if (kind == I32) out.writeInt32(n, (Integer) v);
        else if (kind == I64) out.writeInt64(n, (Long) v);
        else if (kind == BOOL) out.writeBool(n, (Boolean) v);
        else if (kind == STR) out.writeString(n, (String) v);
        else if (kind == BYTES) out.writeBytes(n, (ByteString) v);
        else out.writeMessage(n, (MessageLite) v);
    }

    /** Repeated int64 fields go out packed (proto3's default); both forms are read. */
    private static int packedSize(List<?> list) {
        // Sums only the varint bytes, without tags: for [1, 300] that is 1 + 2 = 3, and each
        // negative value takes 10.
        int size = 0;
        for (Object v : list) size += CodedOutputStream.computeInt64SizeNoTag((Long) v);
        return size;
    }

    @Override
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        // -1 means the size has not been computed yet. Once computed it is reused, so a later
        // change to vals is not reflected.
        if (size != -1) return size;
        size = 0;
        for (int i = 0; i < vals.length; i++) {
            int n = i + 1;
            if (kinds[i] instanceof Rep) {
                Object k = ((Rep) kinds[i]).kind;
                List<?> list = (List<?>) vals[i];
                if (list.isEmpty()) continue;
                if (k == I64) {
                    int data = packedSize(list);
                    // A packed field is one tag, a varint length and the data: for field 5 holding
                    // [1, 300], that is 1 + 1 + 3 = 5 bytes.
                    size += CodedOutputStream.computeTagSize(n) + CodedOutputStream.computeUInt32SizeNoTag(data) + data;
                } else {
                    for (Object v : list) size += sizeOf(n, k, v);
                }
            } else if (isSet(kinds[i], vals[i])) {
                size += sizeOf(n, kinds[i], vals[i]);
            }
        }
        memoizedSerializedSize = size;
        return size;
    }

    @Override
    public void writeTo(CodedOutputStream out) throws IOException {
        for (int i = 0; i < vals.length; i++) {
            int n = i + 1;
            if (kinds[i] instanceof Rep) {
                Object k = ((Rep) kinds[i]).kind;
                List<?> list = (List<?>) vals[i];
                if (list.isEmpty()) continue;
                if (k == I64) {
                    // Wire type 2 marks the packed block, and the length written here comes from
                    // the same packedSize that getSerializedSize counted.
                    out.writeTag(n, 2);
                    out.writeUInt32NoTag(packedSize(list));
                    for (Object v : list) out.writeInt64NoTag((Long) v);
                } else {
                    for (Object v : list) write(out, n, k, v);
                }
            } else if (isSet(kinds[i], vals[i])) {
                write(out, n, kinds[i], vals[i]);
            }
        }
    }

    private Object read(CodedInputStream in, Object kind, ExtensionRegistryLite registry) throws IOException {
        if (kind == I32) return in.readInt32();
        if (kind == I64) return in.readInt64();
        if (kind == BOOL) return in.readBool();
        // Invalid UTF-8 makes this throw instead of storing a damaged string.
        if (kind == STR) return in.readStringRequireUtf8();
        if (kind == BYTES) return in.readBytes();
        return in.readMessage(((MessageLite) kind).getParserForType(), registry);
    }

    @SuppressWarnings("unchecked")
    private void mergeFrom(CodedInputStream in, ExtensionRegistryLite registry) throws IOException {
        while (true) {
            int tag = in.readTag();
            if (tag == 0) return;
            // For example, tag 98 gives field 98 >>> 3 = 12, slot i = 11, and wire type 98 & 7 =
            // 2.
            int i = (tag >>> 3) - 1, wire = tag & 7;
            if (i < 0 || i >= vals.length) {
                // Numbers outside the table are skipped. skipField returns false at an end-group
                // tag, which ends this message.
                if (!in.skipField(tag)) return;
                continue;
            }
            Object kind = kinds[i];
            if (kind instanceof Rep) {
                Object k = ((Rep) kind).kind;
                Internal.ProtobufList<Object> list = (Internal.ProtobufList<Object>) vals[i];
                // Default and frozen lists can't take elements, so the first element added swaps
                // in a growable copy.
                if (!list.isModifiable()) vals[i] = list = list.mutableCopyWithCapacity(list.size() + 4);
                // Repeated int64 values arrive either packed (wire type 2, read until the pushed
                // limit) or one element per tag, and both forms land in the same list.
                if (k == I64 && wire == 2) {
                    int limit = in.pushLimit(in.readRawVarint32());
                    while (in.getBytesUntilLimit() > 0) list.add(in.readInt64());
                    in.popLimit(limit);
                } else {
                    list.add(read(in, k, registry));
                }
            } else {
                // A field seen twice keeps only its last value, and a sub-message is replaced
                // rather than merged.
                vals[i] = read(in, kind, registry);
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case IS_INITIALIZED:
                // No field is required, so every message counts as initialized.
                return Boolean.TRUE;
            case MAKE_IMMUTABLE:
                for (Object v : vals) {
                    // Only lists are frozen here; sub-messages held in slots are left as they are.
                    if (v instanceof Internal.ProtobufList) ((Internal.ProtobufList<?>) v).makeImmutable();
                }
                return null;
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                // arg1 is another message of the same class, so both value arrays line up index by
                // index, and each slot takes whatever the visitor returns.
                Object[] o = ((LiteMessage<?, ?>) arg1).vals;
                for (int i = 0; i < vals.length; i++) {
                    Object k = kinds[i], a = vals[i], b = o[i];
                    boolean sa = isSet(k, a), sb = isSet(k, b);
                    if (k instanceof Rep) vals[i] = visitor.visitList((Internal.ProtobufList<Object>) a, (Internal.ProtobufList<Object>) b);
                    else if (k == I32) vals[i] = visitor.visitInt(sa, (Integer) a, sb, (Integer) b);
                    else if (k == I64) vals[i] = visitor.visitLong(sa, (Long) a, sb, (Long) b);
                    else if (k == BOOL) vals[i] = visitor.visitBoolean(sa, (Boolean) a, sb, (Boolean) b);
                    else if (k == STR) vals[i] = visitor.visitString(sa, (String) a, sb, (String) b);
                    else if (k == BYTES) vals[i] = visitor.visitByteString(sa, (ByteString) a, sb, (ByteString) b);
                    else vals[i] = visitor.visitMessage((MessageLite) a, (MessageLite) b);
                }
                return this;
            }
            case MERGE_FROM_STREAM:
                // Errors leave as unchecked exceptions whose cause is an
                // InvalidProtocolBufferException holding this partly filled message; other
                // IOExceptions are converted to that type first.
                try {
                    mergeFrom((CodedInputStream) arg0, (ExtensionRegistryLite) arg1);
                } catch (InvalidProtocolBufferException e) {
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                    throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                }
                return null;
            default:
                // Any request that neither the subclass nor this switch answers ends here with an
                // exception.
                throw new UnsupportedOperationException();
        }
    }

    public abstract static class Builder<M extends LiteMessage<M, B>, B extends Builder<M, B>>
            extends GeneratedMessageLite.Builder<M, B> {
        protected Builder(M defaultInstance) {
            super(defaultInstance);
        }

        /** A null string is stored as "", so toByteArray never meets a null. */
        @SuppressWarnings("unchecked")
        protected final B set(int number, Object value) {
            // copyOnWrite gives the builder its own instance before the write, so built messages
            // and the default stay unchanged.
            copyOnWrite();
            LiteMessage<?, ?> m = instance;
            // Only STR slots turn null into "", so a null sub-message stays null and later reads
            // as the default.
            m.vals[number - 1] = value == null && m.kinds[number - 1] == STR ? "" : value;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        protected final B addAll(int number, Iterable<?> values) {
            copyOnWrite();
            LiteMessage<?, ?> m = instance;
            Internal.ProtobufList<Object> list = (Internal.ProtobufList<Object>) m.vals[number - 1];
            if (!list.isModifiable()) m.vals[number - 1] = list = list.mutableCopyWithCapacity(list.size() + 10);
            for (Object v : values) list.add(v);
            return (B) this;
        }
    }
}
