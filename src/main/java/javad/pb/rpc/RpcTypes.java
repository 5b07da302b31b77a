/*
 * Defines three protocol-buffer message types for an RPC wire format, together with the file
 * descriptor that describes them: Frame (a required type enum and an optional bytes body),
 * CallFrame (a required call type plus optional name, sequence id, body and service name) and
 * FaultException (a required message plus an optional stack trace). Each message is immutable once
 * built. It is read through its static PARSER, whose parsePartialFrom runs the private
 * stream-reading constructor, and it is created through its nested Builder, whose buildPartial
 * copies values and presence bits into a new instance. One bit in bitField0_ records whether each
 * field is present, and serialization, equality and hashing consult those bits rather than the
 * stored values alone. The static initializer at the end must finish before any descriptor lookup,
 * because the per-message descriptors and reflective accessor tables are taken by position from
 * the file descriptor it builds.
 */
package javad.pb.rpc;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Objects;

/**
 * Cannot be instantiated; it serves as a namespace for the message classes, their read-only views
 * and the shared file descriptor.
 */
public final class RpcTypes {
    private RpcTypes() {
    }

    /**
     * The body is empty, so the registry passed in is left exactly as it was.
     */
    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    /**
     * The upcast is needed so that overload resolution picks the lite method; calling
     * registerAllExtensions(registry) without it would select this same method again and recurse
     * without end.
     */
    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite) registry);
    }

    /**
     * Returns the descriptor assigned in the static block near the end of the class, and the
     * message descriptor fields after that block read it through this method. It is null only if
     * it is read before that initializer has finished.
     */
    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Read-only view implemented by both FaultException and its Builder, so code can read the
     * fields from either one without building. Each has/get pair tells an absent field apart from
     * a present empty one, and the Bytes getters return the UTF-8 form of the same text.
     */
    public interface FaultExceptionOrBuilder
            extends MessageOrBuilder {
        boolean hasMessage();

        String getMessage();

        ByteString getMessageBytes();

        boolean hasStackTrace();

        String getStackTrace();

        ByteString getStackTraceBytes();
    }

    /**
     * Read-only view shared by CallFrame and CallFrame.Builder. When a field is unset, getType
     * reports CALL, the string getters return an empty string and getSeqId returns 0, so a caller
     * that needs to detect absence must check the matching has method.
     */
    public interface CallFrameOrBuilder
            extends MessageOrBuilder {
        boolean hasType();

        CallFrame.CallType getType();

        boolean hasName();

        String getName();

        ByteString getNameBytes();

        boolean hasSeqId();

        int getSeqId();

        boolean hasBody();

        ByteString getBody();

        boolean hasSrvName();

        String getSrvName();

        ByteString getSrvNameBytes();
    }

    /**
     * Read-only view shared by Frame and Frame.Builder; getType reports CALL and getBody an empty
     * ByteString when the field is not set.
     */
    public interface FrameOrBuilder
            extends MessageOrBuilder {
        boolean hasType();

        Frame.FrameType getType();

        boolean hasBody();

        ByteString getBody();
    }

    /**
     * Outer envelope message holding a required type, CALL or MESSAGE, and an optional opaque
     * body. After construction the only state that still changes is the lazily memoized size, hash
     * and initialization result.
     */
    public static final class Frame
            extends GeneratedMessageV3
            implements FrameOrBuilder {
        private static final long serialVersionUID = 0L;
        /**
         * Field numbers as they appear inside wire tags: field 1 read as a varint gives tag
         * (1<<3)|0 = 8, and field 2 read as length-delimited bytes gives (2<<3)|2 = 18. These are
         * the two tags matched in the parsing constructor.
         */
        public static final int TYPE_FIELD_NUMBER = 1;
        public static final int BODY_FIELD_NUMBER = 2;
        /**
         * Shared empty message with type number 1, an empty body and no presence bits, so it fails
         * isInitialized. Builders start from it, and mergeFrom compares against it by identity to
         * skip merging.
         */
        private static final Frame DEFAULT_INSTANCE = new Frame();
        /**
         * Stateless parser whose parsePartialFrom just runs the stream constructor. The inherited
         * parseFrom methods, which the static parseFrom overloads below delegate to, reject a
         * result that fails isInitialized, which here means type is absent. parser() and
         * getParserForType() return this same object.
         */
        @Deprecated
        public static final Parser<Frame> PARSER = new AbstractParser<Frame>() {
            @Override
            public Frame parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new Frame(input, extensionRegistry);
            }
        };
        /**
         * Presence mask: the value 1 marks type as set and the value 2 marks body as set. writeTo,
         * getSerializedSize, equals and hashCode consider a field only when its bit is on.
         */
        private int bitField0_;
        /**
         * Stores the enum's wire number rather than the constant, so parsing keeps the raw value
         * it read; getType maps it back to FrameType.
         */
        private int type_;
        private ByteString body_;
        /**
         * Three-state cache for isInitialized: -1 means not yet computed, 0 means false and 1
         * means true. Caching is possible because the fields do not change after construction.
         */
        private byte memoizedIsInitialized = -1;

        /**
         * Used by Builder.buildPartial. The superclass constructor takes the builder's unknown
         * fields, but the field initial values set by Frame() are not applied, so buildPartial has
         * to assign every value itself.
         */
        private Frame(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        /**
         * Sets the defaults used by DEFAULT_INSTANCE, by newInstance and at the start of parsing.
         * A stream without field 2 therefore leaves body empty, and one without field 1 leaves
         * type at 1 with its bit off.
         */
        private Frame() {
            type_ = 1;
            body_ = ByteString.EMPTY;
        }

        /**
         * Called by the GeneratedMessageV3 runtime when it needs a fresh empty instance; it
         * returns a new object rather than the shared default.
         */
        @Override
        protected Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
            return new Frame();
        }

        /**
         * Holds the unknown fields collected during parsing, including type numbers the enum does
         * not recognize, or those carried over from the builder.
         */
        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        /**
         * Reads tag and value pairs until readTag returns 0 at the end of input, or until
         * parseUnknownField returns false for an end-group tag. A field that appears twice is
         * overwritten, so the last occurrence wins. Any tag other than 8 or 18 is stored in the
         * unknown set so that writeTo emits it again unchanged.
         */
        private Frame(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            // A null registry fails at once with NullPointerException, before any bytes are read.
            Objects.requireNonNull(extensionRegistry);
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            boolean done = false;
            while (!done) {
                try {
                    try {
                        int tag = input.readTag();
                        if (tag != 0) {
                            if (tag == 8) {
                                // A number outside 1..2 is not dropped. If the bytes hold 7, for
                                // example, it is stored as unknown varint field 1 and the type bit
                                // stays off, so the parsed Frame reports hasType() false and fails
                                // isInitialized even though the input contained a type.
                                int rawValue = input.readEnum();
                                FrameType value = FrameType.valueOf(rawValue);
                                if (value == null) {
                                    unknownFields.mergeVarintField(1, rawValue);
                                } else {
                                    bitField0_ |= 1;
                                    type_ = rawValue;
                                }
                            } else if (tag == 18) {
                                bitField0_ |= 2;
                                body_ = input.readBytes();
                            } else if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                        } else {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e) {
                        throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
                    }
                } catch (Throwable e) {
                    this.unknownFields = unknownFields.build();
                    makeExtensionsImmutable();
                    throw e;
                }
            }
            // On a normal exit the collected unknown fields become the immutable set stored on the
            // message.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }

        /**
         * Frame's descriptor, resolved once by the static field near the end of RpcTypes.
         */
        public static final Descriptors.Descriptor getDescriptor() {
            return RpcTypes.internal_static_javad_pb_rpc_Frame_descriptor;
        }

        /**
         * Binds the reflective accessors for Frame and its Builder. The first call sets up the
         * table, mapping the names Type and Body to the matching has, get and set methods.
         */
        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return RpcTypes.internal_static_javad_pb_rpc_Frame_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(Frame.class, Builder.class);
        }

        @Override
        public boolean hasType() {
            return (bitField0_ & 1) != 0;
        }

        /**
         * Maps the stored number back to a constant and falls back to CALL for a number forNumber
         * does not recognize. Because an unset type also reads as CALL, hasType is the only way to
         * tell the two cases apart.
         */
        @Override
        public FrameType getType() {
            FrameType result = FrameType.valueOf(type_);
            return result == null ? FrameType.CALL : result;
        }

        @Override
        public boolean hasBody() {
            return (bitField0_ & 2) != 0;
        }

        @Override
        public ByteString getBody() {
            return body_;
        }

        /**
         * Only a missing type makes the message incomplete; body may be absent. The outcome is
         * computed once and cached in memoizedIsInitialized.
         */
        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) return true;
            if (isInitialized == 0) return false;

            if (!hasType()) {
                memoizedIsInitialized = 0;
                return false;
            }
            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Writes the set fields in field-number order and then the unknown fields unchanged, so
         * unrecognized data from a parse is written back out. An unset field is left out even when
         * its value equals the default.
         */
        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if ((bitField0_ & 1) != 0) {
                output.writeEnum(1, type_);
            }
            if ((bitField0_ & 2) != 0) {
                output.writeBytes(2, body_);
            }
            unknownFields.writeTo(output);
        }

        /**
         * Memoized in memoizedSize, where -1 means not yet computed. For example, type CALL with a
         * 3-byte body gives 2 bytes for field 1 (tag 8 and varint 1) plus 5 bytes for field 2 (tag
         * 18, length 3 and three data bytes), a total of 7, plus the size of any unknown fields.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) return size;

            size = 0;
            if ((bitField0_ & 1) != 0) {
                size += CodedOutputStream.computeEnumSize(1, type_);
            }
            if ((bitField0_ & 2) != 0) {
                size += CodedOutputStream.computeBytesSize(2, body_);
            }
            size += unknownFields.getSerializedSize();
            memoizedSize = size;
            return size;
        }

        /**
         * Two fields are equal only if both have the same presence and, when present, the same
         * value, so an unset type and an explicit CALL are not equal. Unknown fields must match as
         * well, and an argument that is not a Frame goes to the superclass comparison.
         */
        @Override
        public boolean equals(final Object obj) {
            if (obj == this) return true;
            if (!(obj instanceof Frame)) return super.equals(obj);
            Frame other = (Frame) obj;

            if (hasType() != other.hasType()) return false;
            if (hasType() && type_ != other.type_) return false;
            if (hasBody() != other.hasBody()) return false;
            if (hasBody() && !getBody().equals(other.getBody())) return false;
            return unknownFields.equals(other.unknownFields);
        }

        /**
         * Starts from 779 plus the descriptor hash, then mixes in each present field as (hash*37 +
         * fieldNumber)*53 + valueHash, and finally the unknown fields with a factor of 29. With
         * only type CALL set, the type step turns h into (h*37+1)*53+1. A result of 0 is
         * recomputed on every call, because 0 is the value that means not yet cached.
         */
        @Override
        public int hashCode() {
            if (memoizedHashCode != 0) return memoizedHashCode;
            int hash = 779;
            hash = hash + getDescriptor().hashCode();
            if (hasType()) {
                hash = (hash * 37 + 1) * 53 + type_;
            }
            if (hasBody()) {
                hash = (hash * 37 + 2) * 53 + getBody().hashCode();
            }
            hash = hash * 29 + unknownFields.hashCode();
            memoizedHashCode = hash;
            return hash;
        }

        /**
         * The byte-based overloads delegate to PARSER and report both malformed input and a
         * missing type as InvalidProtocolBufferException.
         */
        public static Frame parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Frame parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Frame parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Frame parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Frame parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Frame parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        /**
         * The stream overloads go through parseWithIOException, so a failure of the underlying
         * stream reaches the caller as its original IOException rather than a protocol exception.
         */
        public static Frame parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static Frame parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        /**
         * Reads a varint length prefix and then exactly that many bytes, so several Frames can be
         * read one after another from one stream. It returns null when the stream is already at
         * its end.
         */
        public static Frame parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static Frame parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static Frame parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static Frame parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        @Override
        public Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Starts from the default instance, which toBuilder turns into a fresh empty Builder.
         */
        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        /**
         * Copies only the fields the prototype has set, together with its unknown fields.
         */
        public static Builder newBuilder(Frame prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        /**
         * The identity check on the default instance avoids a merge that would change nothing. Any
         * other message is copied into a new builder, and the message itself is left unchanged.
         */
        @Override
        public Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
        }

        /**
         * Creates a builder attached to a parent builder, used when this message is built inside
         * another builder, so that changes are reported upward through onChanged.
         */
        @Override
        protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new Builder(parent);
        }

        public static Frame getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<Frame> parser() {
            return PARSER;
        }

        @Override
        public Parser<Frame> getParserForType() {
            return PARSER;
        }

        @Override
        public Frame getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Wire numbers 1 and 2. The declaration order must match the value order in the
         * descriptor, because getValueDescriptor uses ordinal() and valueOf(EnumValueDescriptor)
         * uses the descriptor index to pick a constant.
         */
        public enum FrameType
                implements ProtocolMessageEnum {
            CALL(1),
            MESSAGE(2);
            public static final int CALL_VALUE = 1;
            public static final int MESSAGE_VALUE = 2;
            /**
             * A cached copy of values(), so descriptor lookups do not allocate a new array on
             * every call.
             */
            private static final FrameType[] VALUES = values();
            /**
             * Number-to-constant lookup handed to the protobuf runtime; it delegates to forNumber,
             * so an unrecognized number yields null.
             */
            private static final Internal.EnumLiteMap<FrameType> internalValueMap =
                    new Internal.EnumLiteMap<FrameType>() {
                        @Override
                        public FrameType findValueByNumber(int number) {
                            return FrameType.forNumber(number);
                        }
                    };
            private final int value;

            FrameType(final int value) {
                this.value = value;
            }

            @Override
            public final int getNumber() {
                return value;
            }

            /**
             * Alias of forNumber; like forNumber, it returns null instead of throwing for numbers
             * other than 1 and 2.
             */
            @Deprecated
            public static FrameType valueOf(int value) {
                return forNumber(value);
            }

            /**
             * Null signals an unrecognized number; callers in this class either move such a value
             * into the unknown fields or substitute CALL.
             */
            public static FrameType forNumber(int value) {
                switch (value) {
                    case 1:
                        return CALL;
                    case 2:
                        return MESSAGE;
                    default:
                        return null;
                }
            }

            public static Internal.EnumLiteMap<FrameType> internalGetValueMap() {
                return internalValueMap;
            }

            @Override
            public final Descriptors.EnumValueDescriptor getValueDescriptor() {
                return getDescriptor().getValues().get(ordinal());
            }

            @Override
            public final Descriptors.EnumDescriptor getDescriptorForType() {
                return getDescriptor();
            }

            /**
             * Takes the enum at index 0 among the types nested in Frame's descriptor.
             */
            public static final Descriptors.EnumDescriptor getDescriptor() {
                return Frame.getDescriptor().getEnumTypes().get(0);
            }

            /**
             * Rejects a value descriptor that belongs to another enum, for example CallType, with
             * IllegalArgumentException; otherwise it picks the constant by the value's index.
             */
            public static FrameType valueOf(Descriptors.EnumValueDescriptor desc) {
                if (desc.getType() != getDescriptor()) {
                    throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
                }
                return VALUES[desc.getIndex()];
            }
        }

        /**
         * Mutable counterpart of Frame with its own copies of the fields and the presence mask.
         * build and buildPartial copy these into a new Frame without resetting the builder, so it
         * can go on to produce further messages.
         */
        public static final class Builder
                extends GeneratedMessageV3.Builder<Builder>
                implements FrameOrBuilder {
            private int bitField0_;
            private int type_;
            private ByteString body_;

            public static final Descriptors.Descriptor getDescriptor() {
                return RpcTypes.internal_static_javad_pb_rpc_Frame_descriptor;
            }

            @Override
            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return RpcTypes.internal_static_javad_pb_rpc_Frame_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(Frame.class, Builder.class);
            }

            /**
             * Starts with the same values as Frame() and no presence bits, which makes a new
             * builder equivalent to the default instance.
             */
            private Builder() {
                type_ = 1;
                body_ = ByteString.EMPTY;
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                type_ = 1;
                body_ = ByteString.EMPTY;
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                boolean alwaysUse = alwaysUseFieldBuilders;
            }

            /**
             * Restores the default values and clears both presence bits; super.clear() also
             * discards the unknown fields gathered so far.
             */
            @Override
            public Builder clear() {
                super.clear();
                type_ = 1;
                bitField0_ &= ~1;
                body_ = ByteString.EMPTY;
                bitField0_ &= ~2;
                return this;
            }

            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return RpcTypes.internal_static_javad_pb_rpc_Frame_descriptor;
            }

            @Override
            public Frame getDefaultInstanceForType() {
                return Frame.getDefaultInstance();
            }

            /**
             * Throws UninitializedMessageException when type was never set; buildPartial returns
             * the incomplete message instead.
             */
            @Override
            public Frame build() {
                Frame result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Performs no validation, so the result can lack a type. Values are copied whatever
             * their bits say, because new Frame(this) does not run Frame(); without these copies
             * type_ would be 0 and body_ null. Bits are copied only where set, so the result's
             * mask matches the builder's.
             */
            @Override
            public Frame buildPartial() {
                Frame result = new Frame(this);
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if ((from_bitField0_ & 1) != 0) {
                    to_bitField0_ |= 1;
                }
                result.type_ = type_;
                if ((from_bitField0_ & 2) != 0) {
                    to_bitField0_ |= 2;
                }
                result.body_ = body_;
                result.bitField0_ = to_bitField0_;
                // Marks the builder as clean, so the next change notifies a parent builder if
                // there is one.
                onBuilt();
                return result;
            }

            @Override
            public Builder clone() {
                return super.clone();
            }

            @Override
            public Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return super.setField(field, value);
            }

            @Override
            public Builder clearField(Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            @Override
            public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            @Override
            public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            @Override
            public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return super.addRepeatedField(field, value);
            }

            /**
             * Takes a fast path when the other message is a Frame; any other message type goes
             * through the descriptor-based merge in the superclass.
             */
            @Override
            public Builder mergeFrom(Message other) {
                if (other instanceof Frame) {
                    return mergeFrom((Frame)other);
                }
                super.mergeFrom(other);
                return this;
            }

            /**
             * Overwrites only the fields that other has set and leaves the rest of this builder as
             * it was. For example, merging {body=X} into a builder holding {type=MESSAGE} gives
             * {type=MESSAGE, body=X}. Unknown fields are merged, not replaced.
             */
            public Builder mergeFrom(Frame other) {
                if (other == getDefaultInstance()) return this;
                if (other.hasType()) {
                    setType(other.getType());
                }
                if (other.hasBody()) {
                    setBody(other.getBody());
                }
                mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            /**
             * Applies the same rule as Frame.isInitialized but does not cache the result, since
             * the builder can still change.
             */
            @Override
            public final boolean isInitialized() {
                if (!hasType()) {
                    return false;
                }
                return true;
            }

            /**
             * Merges whatever was read even when parsing fails partway. The finally block merges
             * the partial message taken from the exception and the error then propagates, so after
             * an exception the builder may hold fields from a corrupt stream.
             */
            @Override
            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                Frame parsed = null;
                try {
                    parsed = Frame.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsed = (Frame) e.getUnfinishedMessage();
                    // Rethrows the original IOException if the parse error wraps one, and
                    // otherwise the protocol exception itself.
                    throw e.unwrapIOException();
                } finally {
                    if (parsed != null) {
                        mergeFrom(parsed);
                    }
                }
                return this;
            }

            @Override
            public boolean hasType() {
                return (bitField0_ & 1) != 0;
            }

            @Override
            public FrameType getType() {
                FrameType result = FrameType.valueOf(type_);
                return result == null ? FrameType.CALL : result;
            }

            /**
             * Stores the constant's number and sets bit 1. A null argument is refused with
             * NullPointerException before any state changes.
             */
            public Builder setType(FrameType value) {
                Objects.requireNonNull(value);
                bitField0_ |= 1;
                type_ = value.getNumber();
                onChanged();
                return this;
            }

            /**
             * Resets the value to 1, the number of CALL, and clears bit 1. getType still returns
             * CALL, but hasType is false and build would now throw.
             */
            public Builder clearType() {
                bitField0_ &= ~1;
                type_ = 1;
                onChanged();
                return this;
            }

            @Override
            public boolean hasBody() {
                return (bitField0_ & 2) != 0;
            }

            @Override
            public ByteString getBody() {
                return body_;
            }

            /**
             * An empty ByteString still counts as set: hasBody becomes true and the field is
             * written with a length of 0. A null argument throws before any state changes.
             */
            public Builder setBody(ByteString value) {
                Objects.requireNonNull(value);
                bitField0_ |= 2;
                body_ = value;
                onChanged();
                return this;
            }

            /**
             * Restores the default instance's empty body and clears bit 2.
             */
            public Builder clearBody() {
                bitField0_ &= ~2;
                body_ = getDefaultInstance().getBody();
                onChanged();
                return this;
            }

            @Override
            public final Builder setUnknownFields(final UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            @Override
            public final Builder mergeUnknownFields(final UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }
        }
    }

    /**
     * Call envelope holding a required call type and optional method name, sequence id, opaque
     * body and service name. The two string fields are held as either a String or a ByteString and
     * converted on demand by their getters, which store the converted form.
     */
    public static final class CallFrame
            extends GeneratedMessageV3
            implements CallFrameOrBuilder {
        private static final long serialVersionUID = 0L;
        /**
         * Field numbers 1 to 5. Combined with wire types they give the tags matched in the parsing
         * constructor: 8 for type and 24 for seqId (varints), and 18 for name, 34 for body and 42
         * for srvName (length-delimited).
         */
        public static final int TYPE_FIELD_NUMBER = 1;
        public static final int NAME_FIELD_NUMBER = 2;
        public static final int SEQID_FIELD_NUMBER = 3;
        public static final int BODY_FIELD_NUMBER = 4;
        public static final int SRVNAME_FIELD_NUMBER = 5;
        /**
         * Shared empty CallFrame: type number 1, empty name, body and service name, seqId 0 and no
         * presence bits, so it fails isInitialized.
         */
        private static final CallFrame DEFAULT_INSTANCE = new CallFrame();
        /**
         * Parser used by every parseFrom overload below; results without a type are rejected by
         * those overloads, while parsePartialFrom itself accepts them.
         */
        @Deprecated
        public static final Parser<CallFrame> PARSER = new AbstractParser<CallFrame>() {
            @Override
            public CallFrame parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new CallFrame(input, extensionRegistry);
            }
        };
        /**
         * Presence bits by field: 1 type, 2 name, 4 seqId, 8 body and 16 srvName. For example, a
         * frame with only type and seqId set has a mask of 5.
         */
        private int bitField0_;
        private int type_;
        /**
         * Holds a String or a ByteString. It is volatile because getName and getNameBytes may
         * replace the stored form after construction, while the message can be shared between
         * threads.
         */
        private volatile Object name_;
        /**
         * Plain int32 that reads as 0 when unset, so hasSeqId is what distinguishes an explicit id
         * of 0 from a missing one.
         */
        private int seqId_;
        private ByteString body_;
        private volatile Object srvName_;
        private byte memoizedIsInitialized = -1;

        /**
         * Leaves every field at its Java default until buildPartial assigns them; the superclass
         * constructor takes only the builder's unknown fields.
         */
        private CallFrame(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private CallFrame() {
            type_ = 1;
            name_ = "";
            body_ = ByteString.EMPTY;
            srvName_ = "";
        }

        @Override
        protected Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
            return new CallFrame();
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        /**
         * Runs the same loop as Frame's parser, extended to five tags. seqId is read as an int32,
         * so a negative id arrives as a 10-byte varint and decodes back to the same negative
         * value.
         */
        private CallFrame(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            Objects.requireNonNull(extensionRegistry);
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            boolean done = false;
            while (!done) {
                try {
                    try {
                        int tag = input.readTag();
                        if (tag != 0) {
                            if (tag == 8) {
                                // A call type number outside 1..4 is moved to unknown varint field
                                // 1 and leaves the type bit off, so the resulting frame fails
                                // isInitialized.
                                int rawValue = input.readEnum();
                                CallType value = CallType.valueOf(rawValue);
                                if (value == null) {
                                    unknownFields.mergeVarintField(1, rawValue);
                                } else {
                                    bitField0_ |= 1;
                                    type_ = rawValue;
                                }
                            } else if (tag == 18) {
                                // Stored as raw bytes without a UTF-8 check; bytes that are not
                                // valid UTF-8 are accepted here and handled only when getName
                                // decodes them.
                                ByteString bs = input.readBytes();
                                bitField0_ |= 2;
                                name_ = bs;
                            } else if (tag == 24) {
                                // Sets the presence bit even when the decoded id is 0, so an
                                // explicit zero survives a round trip.
                                bitField0_ |= 4;
                                seqId_ = input.readInt32();
                            } else if (tag == 34) {
                                bitField0_ |= 8;
                                body_ = input.readBytes();
                            } else if (tag == 42) {
                                ByteString bs = input.readBytes();
                                bitField0_ |= 16;
                                srvName_ = bs;
                            } else if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                        } else {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e) {
                        throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
                    }
                } catch (Throwable e) {
                    this.unknownFields = unknownFields.build();
                    makeExtensionsImmutable();
                    throw e;
                }
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return RpcTypes.internal_static_javad_pb_rpc_CallFrame_descriptor;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return RpcTypes.internal_static_javad_pb_rpc_CallFrame_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(CallFrame.class, Builder.class);
        }

        @Override
        public boolean hasType() {
            return (bitField0_ & 1) != 0;
        }

        /**
         * Falls back to CALL for a stored number forNumber does not recognize, the same value an
         * unset type reports.
         */
        @Override
        public CallType getType() {
            CallType result = CallType.valueOf(type_);
            return result == null ? CallType.CALL : result;
        }

        @Override
        public boolean hasName() {
            return (bitField0_ & 2) != 0;
        }

        /**
         * Decodes the ByteString form on first use and stores the String only when the bytes are
         * valid UTF-8. Invalid bytes are decoded again on each call, with replacement characters,
         * and the original bytes stay in place for getNameBytes and for serialization.
         */
        @Override
        public String getName() {
            Object ref = name_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String stringValue = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                name_ = stringValue;
            }
            return stringValue;
        }

        /**
         * Works in the opposite direction to getName: it encodes a stored String once and keeps
         * the bytes in its place. Calling the two getters alternately can switch the stored form
         * back and forth without changing the value.
         */
        @Override
        public ByteString getNameBytes() {
            Object ref = name_;
            if (ref instanceof String) {
                ByteString bs = ByteString.copyFromUtf8((String) ref);
                name_ = bs;
                return bs;
            }
            return (ByteString) ref;
        }

        @Override
        public boolean hasSeqId() {
            return (bitField0_ & 4) != 0;
        }

        @Override
        public int getSeqId() {
            return seqId_;
        }

        @Override
        public boolean hasBody() {
            return (bitField0_ & 8) != 0;
        }

        @Override
        public ByteString getBody() {
            return body_;
        }

        @Override
        public boolean hasSrvName() {
            return (bitField0_ & 16) != 0;
        }

        @Override
        public String getSrvName() {
            Object ref = srvName_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String stringValue = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                srvName_ = stringValue;
            }
            return stringValue;
        }

        @Override
        public ByteString getSrvNameBytes() {
            Object ref = srvName_;
            if (ref instanceof String) {
                ByteString bs = ByteString.copyFromUtf8((String) ref);
                srvName_ = bs;
                return bs;
            }
            return (ByteString) ref;
        }

        /**
         * Only type is required, so a CallFrame with a name, id and body but no type is
         * incomplete. The result is memoized as in Frame.
         */
        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) return true;
            if (isInitialized == 0) return false;

            if (!hasType()) {
                memoizedIsInitialized = 0;
                return false;
            }
            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * writeString accepts either stored form of a string field, writing the bytes directly
         * when the ByteString form is held.
         */
        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if ((bitField0_ & 1) != 0) {
                output.writeEnum(1, type_);
            }
            if ((bitField0_ & 2) != 0) {
                GeneratedMessageV3.writeString(output, 2, name_);
            }
            if ((bitField0_ & 4) != 0) {
                output.writeInt32(3, seqId_);
            }
            if ((bitField0_ & 8) != 0) {
                output.writeBytes(4, body_);
            }
            if ((bitField0_ & 16) != 0) {
                GeneratedMessageV3.writeString(output, 5, srvName_);
            }
            unknownFields.writeTo(output);
        }

        /**
         * For example, type REPLY (number 2) with seqId 300 gives 2 bytes for field 1 plus 3 bytes
         * for field 3 (tag 24 followed by the two-byte varint of 300), 5 bytes before any other
         * fields and unknown fields. The total is memoized in memoizedSize.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) return size;

            size = 0;
            if ((bitField0_ & 1) != 0) {
                size += CodedOutputStream.computeEnumSize(1, type_);
            }
            if ((bitField0_ & 2) != 0) {
                size += GeneratedMessageV3.computeStringSize(2, name_);
            }
            if ((bitField0_ & 4) != 0) {
                size += CodedOutputStream.computeInt32Size(3, seqId_);
            }
            if ((bitField0_ & 8) != 0) {
                size += CodedOutputStream.computeBytesSize(4, body_);
            }
            if ((bitField0_ & 16) != 0) {
                size += GeneratedMessageV3.computeStringSize(5, srvName_);
            }
            size += unknownFields.getSerializedSize();
            memoizedSize = size;
            return size;
        }

        /**
         * Compares the string fields through getName and getSrvName, so two messages still compare
         * equal when one holds the String form and the other the ByteString form of the same text.
         */
        @Override
        public boolean equals(final Object obj) {
            if (obj == this) return true;
            if (!(obj instanceof CallFrame)) return super.equals(obj);
            CallFrame other = (CallFrame) obj;

            if (hasType() != other.hasType()) return false;
            if (hasType() && type_ != other.type_) return false;
            if (hasName() != other.hasName()) return false;
            if (hasName() && !getName().equals(other.getName())) return false;
            if (hasSeqId() != other.hasSeqId()) return false;
            if (hasSeqId() && getSeqId() != other.getSeqId()) return false;
            if (hasBody() != other.hasBody()) return false;
            if (hasBody() && !getBody().equals(other.getBody())) return false;
            if (hasSrvName() != other.hasSrvName()) return false;
            if (hasSrvName() && !getSrvName().equals(other.getSrvName())) return false;
            return unknownFields.equals(other.unknownFields);
        }

        /**
         * Mixes in fields 1 to 5 in order; seqId contributes its int value directly, and the
         * strings contribute their decoded hash, consistent with equals.
         */
        @Override
        public int hashCode() {
            if (memoizedHashCode != 0) return memoizedHashCode;
            int hash = 779;
            hash = hash + getDescriptor().hashCode();
            if (hasType()) {
                hash = (hash * 37 + 1) * 53 + type_;
            }
            if (hasName()) {
                hash = (hash * 37 + 2) * 53 + getName().hashCode();
            }
            if (hasSeqId()) {
                hash = (hash * 37 + 3) * 53 + getSeqId();
            }
            if (hasBody()) {
                hash = (hash * 37 + 4) * 53 + getBody().hashCode();
            }
            if (hasSrvName()) {
                hash = (hash * 37 + 5) * 53 + getSrvName().hashCode();
            }
            hash = hash * 29 + unknownFields.hashCode();
            memoizedHashCode = hash;
            return hash;
        }

        /**
         * Like Frame's overloads, these reject data that lacks the required type with
         * InvalidProtocolBufferException.
         */
        public static CallFrame parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static CallFrame parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static CallFrame parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static CallFrame parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static CallFrame parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static CallFrame parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static CallFrame parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static CallFrame parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        /**
         * Reads one varint-length-prefixed CallFrame and returns null when the stream is already
         * at its end.
         */
        public static CallFrame parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static CallFrame parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static CallFrame parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static CallFrame parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        @Override
        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(CallFrame prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        @Override
        public Builder toBuilder() {
            // Copies this message into a new builder unless it is the shared default, which yields
            // a fresh empty builder.
            return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
        }

        @Override
        protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new Builder(parent);
        }

        public static CallFrame getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<CallFrame> parser() {
            return PARSER;
        }

        @Override
        public Parser<CallFrame> getParserForType() {
            return PARSER;
        }

        @Override
        public CallFrame getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Wire numbers 1 to 4 in declaration order; that order has to match the value order in the
         * descriptor for the ordinal and index lookups below.
         */
        public enum CallType
                implements ProtocolMessageEnum {
            CALL(1),
            REPLY(2),
            EXCEPTION(3),
            ONEWAY(4);
            public static final int CALL_VALUE = 1;
            public static final int REPLY_VALUE = 2;
            public static final int EXCEPTION_VALUE = 3;
            public static final int ONEWAY_VALUE = 4;
            /**
             * A cached copy of values(), used by valueOf(EnumValueDescriptor) to avoid allocating
             * an array on each call.
             */
            private static final CallType[] VALUES = values();
            private static final Internal.EnumLiteMap<CallType> internalValueMap =
                    new Internal.EnumLiteMap<CallType>() {
                        @Override
                        public CallType findValueByNumber(int number) {
                            return CallType.forNumber(number);
                        }
                    };
            private final int value;

            CallType(final int value) {
                this.value = value;
            }

            @Override
            public final int getNumber() {
                return value;
            }

            @Deprecated
            public static CallType valueOf(int value) {
                return forNumber(value);
            }

            /**
             * For example, 3 gives EXCEPTION, while 0 or 5 gives null.
             */
            public static CallType forNumber(int value) {
                switch (value) {
                    case 1:
                        return CALL;
                    case 2:
                        return REPLY;
                    case 3:
                        return EXCEPTION;
                    case 4:
                        return ONEWAY;
                    default:
                        return null;
                }
            }

            public static Internal.EnumLiteMap<CallType> internalGetValueMap() {
                return internalValueMap;
            }

            @Override
            public final Descriptors.EnumValueDescriptor getValueDescriptor() {
                return getDescriptor().getValues().get(ordinal());
            }

            @Override
            public final Descriptors.EnumDescriptor getDescriptorForType() {
                return getDescriptor();
            }

            /**
             * Takes the enum at index 0 among the types nested in CallFrame's descriptor.
             */
            public static final Descriptors.EnumDescriptor getDescriptor() {
                return CallFrame.getDescriptor().getEnumTypes().get(0);
            }

            /**
             * Throws IllegalArgumentException for a value descriptor that belongs to another enum,
             * such as FrameType; otherwise it indexes VALUES by the descriptor's position.
             */
            public static CallType valueOf(Descriptors.EnumValueDescriptor desc) {
                if (desc.getType() != getDescriptor()) {
                    throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
                }
                return VALUES[desc.getIndex()];
            }
        }

        /**
         * The string fields again hold either form: setName and setSrvName store a String, the
         * Bytes setters store a ByteString, and buildPartial passes whichever form is held on to
         * the message.
         */
        public static final class Builder
                extends GeneratedMessageV3.Builder<Builder>
                implements CallFrameOrBuilder {
            private int bitField0_;
            private int type_;
            private Object name_;
            private int seqId_;
            private ByteString body_;
            private Object srvName_;

            public static final Descriptors.Descriptor getDescriptor() {
                return RpcTypes.internal_static_javad_pb_rpc_CallFrame_descriptor;
            }

            @Override
            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return RpcTypes.internal_static_javad_pb_rpc_CallFrame_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(CallFrame.class, Builder.class);
            }

            /**
             * Starts equivalent to the default instance: defaults in place and no presence bits.
             */
            private Builder() {
                type_ = 1;
                name_ = "";
                body_ = ByteString.EMPTY;
                srvName_ = "";
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                type_ = 1;
                name_ = "";
                body_ = ByteString.EMPTY;
                srvName_ = "";
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                boolean alwaysUse = alwaysUseFieldBuilders;
            }

            /**
             * Resets all five fields (type 1, empty strings and body, id 0) and clears every
             * presence bit, and super.clear() drops the unknown fields.
             */
            @Override
            public Builder clear() {
                super.clear();
                type_ = 1;
                bitField0_ &= ~1;
                name_ = "";
                bitField0_ &= ~2;
                seqId_ = 0;
                bitField0_ &= ~4;
                body_ = ByteString.EMPTY;
                bitField0_ &= ~8;
                srvName_ = "";
                bitField0_ &= ~16;
                return this;
            }

            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return RpcTypes.internal_static_javad_pb_rpc_CallFrame_descriptor;
            }

            @Override
            public CallFrame getDefaultInstanceForType() {
                return CallFrame.getDefaultInstance();
            }

            /**
             * Throws UninitializedMessageException unless setType was called or a merge supplied a
             * type.
             */
            @Override
            public CallFrame build() {
                CallFrame result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Type, name, body and service name are copied regardless of their bits, because new
             * CallFrame(this) leaves them at 0 or null. seqId is copied only when bit 4 is set;
             * the outcome is the same, since the builder holds 0 whenever that bit is clear and a
             * new message's int field also starts at 0.
             */
            @Override
            public CallFrame buildPartial() {
                CallFrame result = new CallFrame(this);
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if ((from_bitField0_ & 1) != 0) {
                    to_bitField0_ |= 1;
                }
                result.type_ = type_;
                if ((from_bitField0_ & 2) != 0) {
                    to_bitField0_ |= 2;
                }
                result.name_ = name_;
                if ((from_bitField0_ & 4) != 0) {
                    result.seqId_ = seqId_;
                    to_bitField0_ |= 4;
                }
                if ((from_bitField0_ & 8) != 0) {
                    to_bitField0_ |= 8;
                }
                result.body_ = body_;
                if ((from_bitField0_ & 16) != 0) {
                    to_bitField0_ |= 16;
                }
                result.srvName_ = srvName_;
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }

            @Override
            public Builder clone() {
                return super.clone();
            }

            @Override
            public Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return super.setField(field, value);
            }

            @Override
            public Builder clearField(Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            @Override
            public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            @Override
            public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            @Override
            public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return super.addRepeatedField(field, value);
            }

            @Override
            public Builder mergeFrom(Message other) {
                if (other instanceof CallFrame) {
                    return mergeFrom((CallFrame)other);
                }
                super.mergeFrom(other);
                return this;
            }

            /**
             * Fields that other does not set leave this builder unchanged, and unknown fields are
             * merged rather than replaced. For example, merging {seqId=7} into a builder holding
             * {type=REPLY, seqId=3} gives {type=REPLY, seqId=7}.
             */
            public Builder mergeFrom(CallFrame other) {
                if (other == getDefaultInstance()) return this;
                if (other.hasType()) {
                    setType(other.getType());
                }
                // Copies the raw stored object, String or ByteString, so no UTF-8 conversion
                // happens during the merge.
                if (other.hasName()) {
                    bitField0_ |= 2;
                    name_ = other.name_;
                    onChanged();
                }
                if (other.hasSeqId()) {
                    setSeqId(other.getSeqId());
                }
                if (other.hasBody()) {
                    setBody(other.getBody());
                }
                if (other.hasSrvName()) {
                    bitField0_ |= 16;
                    srvName_ = other.srvName_;
                    onChanged();
                }
                mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            /**
             * Not memoized, unlike the message version, because the builder can still change.
             */
            @Override
            public final boolean isInitialized() {
                if (!hasType()) {
                    return false;
                }
                return true;
            }

            /**
             * Partial input read before a failure is merged into the builder before the exception
             * propagates, so the builder may already hold some fields when the caller sees the
             * error.
             */
            @Override
            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                CallFrame parsed = null;
                try {
                    parsed = CallFrame.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsed = (CallFrame) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsed != null) {
                        mergeFrom(parsed);
                    }
                }
                return this;
            }

            @Override
            public boolean hasType() {
                return (bitField0_ & 1) != 0;
            }

            @Override
            public CallType getType() {
                CallType result = CallType.valueOf(type_);
                return result == null ? CallType.CALL : result;
            }

            /**
             * Stores the constant's number and sets bit 1; a null argument throws before any state
             * changes.
             */
            public Builder setType(CallType value) {
                Objects.requireNonNull(value);
                bitField0_ |= 1;
                type_ = value.getNumber();
                onChanged();
                return this;
            }

            /**
             * Resets the number to 1, the value of CALL, so getType reads CALL while hasType is
             * false.
             */
            public Builder clearType() {
                bitField0_ &= ~1;
                type_ = 1;
                onChanged();
                return this;
            }

            @Override
            public boolean hasName() {
                return (bitField0_ & 2) != 0;
            }

            /**
             * Converts lazily in the same way as CallFrame.getName, with the branches in the
             * opposite order.
             */
            @Override
            public String getName() {
                Object ref = name_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String stringValue = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        name_ = stringValue;
                    }
                    return stringValue;
                }
                return (String) ref;
            }

            /**
             * Encodes a stored String once and keeps the bytes instead, so repeated calls return
             * the same ByteString.
             */
            @Override
            public ByteString getNameBytes() {
                Object ref = name_;
                if (ref instanceof String) {
                    ByteString bs = ByteString.copyFromUtf8((String) ref);
                    name_ = bs;
                    return bs;
                }
                return (ByteString) ref;
            }

            /**
             * An empty string still counts as set. The value is checked only for null; it is
             * encoded when serialized or when getNameBytes is called.
             */
            public Builder setName(String value) {
                Objects.requireNonNull(value);
                bitField0_ |= 2;
                name_ = value;
                onChanged();
                return this;
            }

            /**
             * Takes the default from the default instance, which holds an empty string, and clears
             * bit 2.
             */
            public Builder clearName() {
                bitField0_ &= ~2;
                name_ = getDefaultInstance().getName();
                onChanged();
                return this;
            }

            /**
             * Stores the bytes without UTF-8 validation, so a name that is not valid UTF-8 can be
             * built and serialized, and getName then decodes it with replacement characters.
             */
            public Builder setNameBytes(ByteString value) {
                Objects.requireNonNull(value);
                bitField0_ |= 2;
                name_ = value;
                onChanged();
                return this;
            }

            @Override
            public boolean hasSeqId() {
                return (bitField0_ & 4) != 0;
            }

            @Override
            public int getSeqId() {
                return seqId_;
            }

            /**
             * Any int, including 0 and negative values, marks the id as present.
             */
            public Builder setSeqId(int value) {
                bitField0_ |= 4;
                seqId_ = value;
                onChanged();
                return this;
            }

            /**
             * Clears bit 4 and restores 0, which keeps the builder's seqId at 0 whenever the bit
             * is off, as buildPartial relies on.
             */
            public Builder clearSeqId() {
                bitField0_ &= ~4;
                seqId_ = 0;
                onChanged();
                return this;
            }

            @Override
            public boolean hasBody() {
                return (bitField0_ & 8) != 0;
            }

            @Override
            public ByteString getBody() {
                return body_;
            }

            /**
             * Stores the reference and sets bit 8; an empty ByteString still counts as present and
             * is written with a length of 0.
             */
            public Builder setBody(ByteString value) {
                Objects.requireNonNull(value);
                bitField0_ |= 8;
                body_ = value;
                onChanged();
                return this;
            }

            /**
             * Restores the default instance's empty body and clears bit 8.
             */
            public Builder clearBody() {
                bitField0_ &= ~8;
                body_ = getDefaultInstance().getBody();
                onChanged();
                return this;
            }

            @Override
            public boolean hasSrvName() {
                return (bitField0_ & 16) != 0;
            }

            /**
             * Converts lazily as getName does: the String is stored only when the bytes are valid
             * UTF-8.
             */
            @Override
            public String getSrvName() {
                Object ref = srvName_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String stringValue = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        srvName_ = stringValue;
                    }
                    return stringValue;
                }
                return (String) ref;
            }

            /**
             * Encodes a stored String into bytes once and keeps the result in place of the String.
             */
            @Override
            public ByteString getSrvNameBytes() {
                Object ref = srvName_;
                if (ref instanceof String) {
                    ByteString bs = ByteString.copyFromUtf8((String) ref);
                    srvName_ = bs;
                    return bs;
                }
                return (ByteString) ref;
            }

            /**
             * Sets bit 16 and stores the String form; null throws before any state changes.
             */
            public Builder setSrvName(String value) {
                Objects.requireNonNull(value);
                bitField0_ |= 16;
                srvName_ = value;
                onChanged();
                return this;
            }

            /**
             * Clears bit 16 and restores the default instance's empty service name.
             */
            public Builder clearSrvName() {
                bitField0_ &= ~16;
                srvName_ = getDefaultInstance().getSrvName();
                onChanged();
                return this;
            }

            /**
             * Stores raw bytes without a UTF-8 check, like setNameBytes.
             */
            public Builder setSrvNameBytes(ByteString value) {
                Objects.requireNonNull(value);
                bitField0_ |= 16;
                srvName_ = value;
                onChanged();
                return this;
            }

            @Override
            public final Builder setUnknownFields(final UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            @Override
            public final Builder mergeUnknownFields(final UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }
        }
    }

    /**
     * Error payload with required message text and optional stack-trace text, both held as a
     * String or a ByteString. Despite its name it extends GeneratedMessageV3, not Throwable, so it
     * cannot be thrown.
     */
    public static final class FaultException
            extends GeneratedMessageV3
            implements FaultExceptionOrBuilder {
        private static final long serialVersionUID = 0L;
        /**
         * Field 1 (message) and field 2 (stackTrace), both length-delimited, which gives tags 10
         * and 18 in the parsing constructor.
         */
        public static final int MESSAGE_FIELD_NUMBER = 1;
        public static final int STACKTRACE_FIELD_NUMBER = 2;
        /**
         * Shared empty instance with both strings empty and no presence bits, so it fails
         * isInitialized because message is required.
         */
        private static final FaultException DEFAULT_INSTANCE = new FaultException();
        /**
         * Used by every parseFrom overload below; those overloads reject a parsed result that has
         * no message.
         */
        @Deprecated
        public static final Parser<FaultException> PARSER = new AbstractParser<FaultException>() {
            @Override
            public FaultException parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new FaultException(input, extensionRegistry);
            }
        };
        /**
         * Presence bits: 1 for message and 2 for stackTrace.
         */
        private int bitField0_;
        /**
         * Holds a String or a ByteString and is volatile because the getters can replace the
         * stored form while the message is shared.
         */
        private volatile Object message_;
        private volatile Object stackTrace_;
        private byte memoizedIsInitialized = -1;

        private FaultException(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        /**
         * Sets the defaults used by the shared instance and at the start of parsing.
         */
        private FaultException() {
            message_ = "";
            stackTrace_ = "";
        }

        @Override
        protected Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
            return new FaultException();
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        /**
         * Recognizes only tags 10 and 18. Field 1 sent with a different wire type, for example as
         * a varint with tag 8, does not match and ends up in the unknown fields, leaving message
         * absent.
         */
        private FaultException(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            Objects.requireNonNull(extensionRegistry);
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            boolean done = false;
            while (!done) {
                try {
                    try {
                        int tag = input.readTag();
                        if (tag != 0) {
                            // Keeps the raw bytes; UTF-8 decoding is deferred to getMessage.
                            if (tag == 10) {
                                ByteString bs = input.readBytes();
                                bitField0_ |= 1;
                                message_ = bs;
                            } else if (tag == 18) {
                                ByteString bs = input.readBytes();
                                bitField0_ |= 2;
                                stackTrace_ = bs;
                            } else if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                        } else {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e) {
                        throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
                    }
                } catch (Throwable e) {
                    this.unknownFields = unknownFields.build();
                    makeExtensionsImmutable();
                    throw e;
                }
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return RpcTypes.internal_static_javad_pb_rpc_FaultException_descriptor;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return RpcTypes.internal_static_javad_pb_rpc_FaultException_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(FaultException.class, Builder.class);
        }

        @Override
        public boolean hasMessage() {
            return (bitField0_ & 1) != 0;
        }

        /**
         * Decodes lazily and stores the String only for valid UTF-8; invalid bytes are decoded
         * again on each call, with replacement characters.
         */
        @Override
        public String getMessage() {
            Object ref = message_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String stringValue = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                message_ = stringValue;
            }
            return stringValue;
        }

        /**
         * Encodes a stored String once and keeps the bytes in its place.
         */
        @Override
        public ByteString getMessageBytes() {
            Object ref = message_;
            if (ref instanceof String) {
                ByteString bs = ByteString.copyFromUtf8((String) ref);
                message_ = bs;
                return bs;
            }
            return (ByteString) ref;
        }

        @Override
        public boolean hasStackTrace() {
            return (bitField0_ & 2) != 0;
        }

        @Override
        public String getStackTrace() {
            Object ref = stackTrace_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String stringValue = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                stackTrace_ = stringValue;
            }
            return stringValue;
        }

        @Override
        public ByteString getStackTraceBytes() {
            Object ref = stackTrace_;
            if (ref instanceof String) {
                ByteString bs = ByteString.copyFromUtf8((String) ref);
                stackTrace_ = bs;
                return bs;
            }
            return (ByteString) ref;
        }

        /**
         * Requires only message. A message set to the empty string still counts as present, so it
         * is enough to make the fault complete. The result is memoized.
         */
        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) return true;
            if (isInitialized == 0) return false;

            if (!hasMessage()) {
                memoizedIsInitialized = 0;
                return false;
            }
            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Writes message and then stackTrace when they are set, followed by the unknown fields
         * unchanged; writeString handles either stored form.
         */
        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if ((bitField0_ & 1) != 0) {
                GeneratedMessageV3.writeString(output, 1, message_);
            }
            if ((bitField0_ & 2) != 0) {
                GeneratedMessageV3.writeString(output, 2, stackTrace_);
            }
            unknownFields.writeTo(output);
        }

        /**
         * For example, message "oops" with no stack trace takes 1 tag byte, 1 length byte and 4
         * data bytes, 6 bytes in all, plus any unknown fields. The result is memoized.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) return size;

            size = 0;
            if ((bitField0_ & 1) != 0) {
                size += GeneratedMessageV3.computeStringSize(1, message_);
            }
            if ((bitField0_ & 2) != 0) {
                size += GeneratedMessageV3.computeStringSize(2, stackTrace_);
            }
            size += unknownFields.getSerializedSize();
            memoizedSize = size;
            return size;
        }

        /**
         * Compares the decoded strings, so the String and ByteString forms of the same text are
         * equal; presence and unknown fields must match as well.
         */
        @Override
        public boolean equals(final Object obj) {
            if (obj == this) return true;
            if (!(obj instanceof FaultException)) return super.equals(obj);
            FaultException other = (FaultException) obj;

            if (hasMessage() != other.hasMessage()) return false;
            if (hasMessage() && !getMessage().equals(other.getMessage())) return false;
            if (hasStackTrace() != other.hasStackTrace()) return false;
            if (hasStackTrace() && !getStackTrace().equals(other.getStackTrace())) return false;
            return unknownFields.equals(other.unknownFields);
        }

        /**
         * Mixes the descriptor hash with each present field as (hash*37 + fieldNumber)*53 +
         * textHash and then the unknown fields; a result of 0 is not cached.
         */
        @Override
        public int hashCode() {
            if (memoizedHashCode != 0) return memoizedHashCode;
            int hash = 779;
            hash = hash + getDescriptor().hashCode();
            if (hasMessage()) {
                hash = (hash * 37 + 1) * 53 + getMessage().hashCode();
            }
            if (hasStackTrace()) {
                hash = (hash * 37 + 2) * 53 + getStackTrace().hashCode();
            }
            hash = hash * 29 + unknownFields.hashCode();
            memoizedHashCode = hash;
            return hash;
        }

        /**
         * Delegates to PARSER and rejects input that lacks the required message with
         * InvalidProtocolBufferException.
         */
        public static FaultException parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static FaultException parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static FaultException parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static FaultException parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static FaultException parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static FaultException parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static FaultException parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static FaultException parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        /**
         * Reads a varint length followed by that many bytes and returns null when the stream is
         * already at its end.
         */
        public static FaultException parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static FaultException parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static FaultException parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static FaultException parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        @Override
        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(FaultException prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        /**
         * Returns a fresh empty builder for the shared default and otherwise a builder seeded with
         * this message's set fields.
         */
        @Override
        public Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
        }

        @Override
        protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new Builder(parent);
        }

        public static FaultException getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<FaultException> parser() {
            return PARSER;
        }

        @Override
        public Parser<FaultException> getParserForType() {
            return PARSER;
        }

        @Override
        public FaultException getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Mutable counterpart of FaultException; its string fields hold the same
         * String-or-ByteString forms, which are passed unchanged into built messages.
         */
        public static final class Builder
                extends GeneratedMessageV3.Builder<Builder>
                implements FaultExceptionOrBuilder {
            private int bitField0_;
            private Object message_;
            private Object stackTrace_;

            public static final Descriptors.Descriptor getDescriptor() {
                return RpcTypes.internal_static_javad_pb_rpc_FaultException_descriptor;
            }

            @Override
            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return RpcTypes.internal_static_javad_pb_rpc_FaultException_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(FaultException.class, Builder.class);
            }

            /**
             * Starts with empty strings and no bits, which is equivalent to the default instance.
             */
            private Builder() {
                message_ = "";
                stackTrace_ = "";
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                message_ = "";
                stackTrace_ = "";
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                boolean alwaysUse = alwaysUseFieldBuilders;
            }

            /**
             * Restores both empty strings, clears both bits and drops unknown fields through
             * super.clear().
             */
            @Override
            public Builder clear() {
                super.clear();
                message_ = "";
                bitField0_ &= ~1;
                stackTrace_ = "";
                bitField0_ &= ~2;
                return this;
            }

            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return RpcTypes.internal_static_javad_pb_rpc_FaultException_descriptor;
            }

            @Override
            public FaultException getDefaultInstanceForType() {
                return FaultException.getDefaultInstance();
            }

            /**
             * Throws unless setMessage or setMessageBytes was called, or a merge supplied a
             * message.
             */
            @Override
            public FaultException build() {
                FaultException result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * The unconditional copies are needed because FaultException(Builder) leaves both
             * string fields null; bits are copied only where set.
             */
            @Override
            public FaultException buildPartial() {
                FaultException result = new FaultException(this);
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if ((from_bitField0_ & 1) != 0) {
                    to_bitField0_ |= 1;
                }
                result.message_ = message_;
                if ((from_bitField0_ & 2) != 0) {
                    to_bitField0_ |= 2;
                }
                result.stackTrace_ = stackTrace_;
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }

            @Override
            public Builder clone() {
                return super.clone();
            }

            @Override
            public Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return super.setField(field, value);
            }

            @Override
            public Builder clearField(Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            @Override
            public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            @Override
            public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            @Override
            public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return super.addRepeatedField(field, value);
            }

            @Override
            public Builder mergeFrom(Message other) {
                if (other instanceof FaultException) {
                    return mergeFrom((FaultException)other);
                }
                super.mergeFrom(other);
                return this;
            }

            /**
             * Copies the raw stored objects for the fields other has set, so no UTF-8 conversion
             * takes place, then merges unknown fields.
             */
            public Builder mergeFrom(FaultException other) {
                if (other == getDefaultInstance()) return this;
                if (other.hasMessage()) {
                    bitField0_ |= 1;
                    message_ = other.message_;
                    onChanged();
                }
                if (other.hasStackTrace()) {
                    bitField0_ |= 2;
                    stackTrace_ = other.stackTrace_;
                    onChanged();
                }
                mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            @Override
            public final boolean isInitialized() {
                if (!hasMessage()) {
                    return false;
                }
                return true;
            }

            /**
             * A partial parse is merged before the exception propagates, so after a failure the
             * builder can hold a message read before the corrupt bytes.
             */
            @Override
            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                FaultException parsed = null;
                try {
                    parsed = FaultException.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsed = (FaultException) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsed != null) {
                        mergeFrom(parsed);
                    }
                }
                return this;
            }

            @Override
            public boolean hasMessage() {
                return (bitField0_ & 1) != 0;
            }

            /**
             * Same lazy decoding as FaultException.getMessage, with the branches in the opposite
             * order.
             */
            @Override
            public String getMessage() {
                Object ref = message_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String stringValue = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        message_ = stringValue;
                    }
                    return stringValue;
                }
                return (String) ref;
            }

            @Override
            public ByteString getMessageBytes() {
                Object ref = message_;
                if (ref instanceof String) {
                    ByteString bs = ByteString.copyFromUtf8((String) ref);
                    message_ = bs;
                    return bs;
                }
                return (ByteString) ref;
            }

            /**
             * An empty string still sets bit 1 and satisfies build's check; null throws before any
             * state changes.
             */
            public Builder setMessage(String value) {
                Objects.requireNonNull(value);
                bitField0_ |= 1;
                message_ = value;
                onChanged();
                return this;
            }

            /**
             * Clears bit 1, so build fails until a message is set again.
             */
            public Builder clearMessage() {
                bitField0_ &= ~1;
                message_ = getDefaultInstance().getMessage();
                onChanged();
                return this;
            }

            /**
             * Stores bytes without UTF-8 validation; they are decoded only when getMessage is
             * called.
             */
            public Builder setMessageBytes(ByteString value) {
                Objects.requireNonNull(value);
                bitField0_ |= 1;
                message_ = value;
                onChanged();
                return this;
            }

            @Override
            public boolean hasStackTrace() {
                return (bitField0_ & 2) != 0;
            }

            @Override
            public String getStackTrace() {
                Object ref = stackTrace_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String stringValue = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        stackTrace_ = stringValue;
                    }
                    return stringValue;
                }
                return (String) ref;
            }

            @Override
            public ByteString getStackTraceBytes() {
                Object ref = stackTrace_;
                if (ref instanceof String) {
                    ByteString bs = ByteString.copyFromUtf8((String) ref);
                    stackTrace_ = bs;
                    return bs;
                }
                return (ByteString) ref;
            }

            /**
             * Sets bit 2 and stores the text; null is refused with NullPointerException.
             */
            public Builder setStackTrace(String value) {
                Objects.requireNonNull(value);
                bitField0_ |= 2;
                stackTrace_ = value;
                onChanged();
                return this;
            }

            /**
             * Clears bit 2 and restores the default empty text; build is not affected, because
             * this field is optional.
             */
            public Builder clearStackTrace() {
                bitField0_ &= ~2;
                stackTrace_ = getDefaultInstance().getStackTrace();
                onChanged();
                return this;
            }

            /**
             * Stores raw bytes without a UTF-8 check, like setMessageBytes.
             */
            public Builder setStackTraceBytes(ByteString value) {
                Objects.requireNonNull(value);
                bitField0_ |= 2;
                stackTrace_ = value;
                onChanged();
                return this;
            }

            @Override
            public final Builder setUnknownFields(final UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            @Override
            public final Builder mergeUnknownFields(final UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }
        }
    }

    /**
     * Assigned once by the static block below; every descriptor lookup in this class reaches it
     * through getDescriptor().
     */
    private static Descriptors.FileDescriptor descriptor;
    // Built first: the message descriptors below are looked up in this file descriptor.
    static {
        // Serialized descriptor of the .proto file, split into concatenated string pieces; its
        // contents determine the message order and field layout that the lookups below rely on.
        String[] descriptorData = {
            "\n\027javad/pb/RpcTypes.proto\022\fjavad.pb.rpc\"f\n\005Frame\022+\n\004type"
            + "\030\001 \002(\0162\035.javad.pb.rpc.Frame.FrameType\022\f\n\004"
            + "body\030\002 \001(\f\"\"\n\tFrameType\022\010\n\004CALL\020\001\022\013\n\007MES"
            + "SAGE\020\002\"\263\001\n\tCallFrame\022.\n\004type\030\001 \002(\0162 .ja"
            + "vad.pb.rpc.CallFrame.CallType\022\014\n\004name\030\002 "
            + "\001(\t\022\r\n\005seqId\030\003 \001(\005\022\014\n\004body\030\004 \001(\014\022\017\n\007srvNa"
            + "me\030\005 \001(\t\":\n\010CallType\022\010\n\004CALL\020\001\022\t\n\005REPLY\020"
            + "\002\022\r\n\tEXCEPTION\020\003\022\n\n\006ONEWAY\020\004\"5\n\016FaultExc"
            + "eption\022\017\n\007message\030\001 \002(\t\022\022\n\nstackTrace\030\002 "
            + "\001(\t"
        };
        // Parses and links the descriptor with an empty dependency array. If the data were
        // malformed, this would fail class initialization and leave every type here unusable.
        descriptor = Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
            new Descriptors.FileDescriptor[] {
            });
    }
    /**
     * Position 0 of the message list is taken as Frame; the indexes 0, 1 and 2 used here must
     * follow the message order in the file descriptor.
     */
    private static final Descriptors.Descriptor internal_static_javad_pb_rpc_Frame_descriptor =
            getDescriptor().getMessageTypes().get(0);
    /**
     * CamelCase field names in field-number order. On the first ensureFieldAccessorsInitialized
     * call the table looks up the has, get, set and clear methods by these names through
     * reflection.
     */
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_javad_pb_rpc_Frame_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(
                internal_static_javad_pb_rpc_Frame_descriptor,
                new String[] {
                    "Type",
                    "Body",
                });
    /**
     * Position 1 is taken as CallFrame; its enum lookups depend on this descriptor.
     */
    private static final Descriptors.Descriptor internal_static_javad_pb_rpc_CallFrame_descriptor =
            getDescriptor().getMessageTypes().get(1);
    /**
     * Five names, one for each field number from 1 to 5 in that order; SeqId, for example,
     * resolves to hasSeqId, getSeqId and setSeqId.
     */
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_javad_pb_rpc_CallFrame_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(
                internal_static_javad_pb_rpc_CallFrame_descriptor,
                new String[] {
                    "Type",
                    "Name",
                    "SeqId",
                    "Body",
                    "SrvName",
                });
    /**
     * Position 2 is taken as FaultException.
     */
    private static final Descriptors.Descriptor internal_static_javad_pb_rpc_FaultException_descriptor =
            getDescriptor().getMessageTypes().get(2);
    /**
     * Message and StackTrace map to fields 1 and 2 and to the accessors of the same names on
     * FaultException and its Builder.
     */
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_javad_pb_rpc_FaultException_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(
                internal_static_javad_pb_rpc_FaultException_descriptor,
                new String[] {
                    "Message",
                    "StackTrace",
                });
}
