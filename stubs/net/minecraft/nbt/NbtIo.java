// Stand-in for Minecraft's NbtIo: reads and writes a root compound in the binary NBT layout.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class NbtIo {
    /** Type id 10, an empty name, then the compound's payload. */
    public static void write(CompoundTag tag, DataOutput output) throws IOException {
        output.writeByte(Tag.TAG_COMPOUND);
        output.writeUTF("");
        tag.write(output);
    }

    public static CompoundTag read(DataInput input) throws IOException {
        byte type = input.readByte();
        if (type != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a compound, not type " + type);
        input.readUTF();
        return (CompoundTag) payload(type, input);
    }

    private static Tag payload(byte type, DataInput input) throws IOException {
        return switch (type) {
            case Tag.TAG_BYTE -> new ByteTag(input.readByte());
            case Tag.TAG_INT -> new IntTag(input.readInt());
            case Tag.TAG_LONG -> new LongTag(input.readLong());
            case Tag.TAG_FLOAT -> new FloatTag(input.readFloat());
            case Tag.TAG_DOUBLE -> new DoubleTag(input.readDouble());
            case Tag.TAG_STRING -> new StringTag(input.readUTF());
            case Tag.TAG_INT_ARRAY -> {
                int[] values = new int[input.readInt()];
                for (int i = 0; i < values.length; i++) values[i] = input.readInt();
                yield new IntArrayTag(values);
            }
            case Tag.TAG_LIST -> {
                byte elementType = input.readByte();
                int size = input.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) list.add(payload(elementType, input));
                yield list;
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag compound = new CompoundTag();
                for (byte t = input.readByte(); t != Tag.TAG_END; t = input.readByte()) compound.put(input.readUTF(), payload(t, input));
                yield compound;
            }
            // Short, byte-array and long-array tags end here with an IOException, while
            // Minecraft's NbtIo reads every NBT type.
            default -> throw new IOException("Unsupported NBT tag type " + type);
        };
    }

    private NbtIo() {}
}
