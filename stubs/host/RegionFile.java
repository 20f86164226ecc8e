// Host part: the region-file store. A file r.X.Z.mca starts with 1024 ints, entry i non-zero when chunk
// (X*32 + i%32, Z*32 + i/32) is stored; the rest is this stand-in's own: per stored chunk its index and its NBT.
package host;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public final class RegionFile {
    private RegionFile() {}

    public static Map<Integer, CompoundTag> read(Path file) throws IOException {
        Map<Integer, CompoundTag> chunks = new TreeMap<>();
        if (!Files.exists(file)) return chunks;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(file)))) {
            in.skipNBytes(4096);
            while (true) {
                int index;
                try {
                    index = in.readInt();
                } catch (EOFException end) {
                    return chunks;
                }
                chunks.put(index, NbtIo.read(in));
            }
        }
    }

    public static void write(Path file, Map<Integer, CompoundTag> chunks) throws IOException {
        Files.createDirectories(file.getParent());
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(file)))) {
            for (int i = 0; i < 1024; i++) out.writeInt(chunks.containsKey(i) ? 1 : 0);
            for (Map.Entry<Integer, CompoundTag> chunk : chunks.entrySet()) {
                out.writeInt(chunk.getKey());
                NbtIo.write(chunk.getValue(), out);
            }
        }
    }
}
