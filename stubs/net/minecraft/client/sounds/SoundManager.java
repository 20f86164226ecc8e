// Stand-in for Minecraft's SoundManager: resolves events through sounds.json, ticks instances, pulls streamed audio.
package net.minecraft.client.sounds;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionException;
import java.util.stream.Collectors;

import javax.sound.sampled.AudioFormat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import host.SoundLog;
import net.fabricmc.fabric.api.client.sound.v1.FabricSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoundManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("SoundManager");

    /** One sound of an event in sounds.json. */
    private record Entry(Identifier name, boolean stream) {}

    /** An open stream and the bytes the engine has pulled from it. */
    private static final class Channel {
        final AudioStream stream;
        long pulled;

        Channel(AudioStream stream) { this.stream = stream; }
    }

    private final SoundBufferLibrary bufferLibrary = new SoundBufferLibrary();
    private final Map<String, Map<String, List<Entry>>> events = new HashMap<>();
    private final RandomSource random = RandomSource.create();
    private final List<TickableSoundInstance> tickables = new ArrayList<>();
    private final Map<SoundInstance, Channel> streams = new LinkedHashMap<>();

    public void play(SoundInstance sound) {
        if (sound.getVolume() <= 0 && !(sound instanceof FabricSoundInstance f && f.canStartSilent())) return;
        Identifier event = sound.getLocation();
        SoundLog.heard(event.toString());
        if (sound instanceof TickableSoundInstance tickable) tickables.add(tickable);
        Entry entry = resolve(event);
        // Sounds not marked as streamed are only logged and ticked, never opened, where the game's
        // engine would load them as static buffers.
        if (entry == null || !entry.stream()) return;
        try {
            var future = sound instanceof FabricSoundInstance f
                    ? f.getAudioStream(bufferLibrary, entry.name(), sound.isLooping())
                    : bufferLibrary.getStream(entry.name(), sound.isLooping());
            streams.put(sound, new Channel(future.join()));
        } catch (RuntimeException e) {
            Throwable cause = e instanceof CompletionException && e.getCause() != null ? e.getCause() : e;
            LOGGER.error("Failed to open the stream of sound {}", event, cause);
            tickables.remove(sound);
        }
    }

    public void playFromServer(SoundEvent event, SoundSource source, float volume, float pitch, double x, double y, double z) {
        play(new SimpleSoundInstance(event, source, volume, pitch, random, x, y, z));
    }

    public boolean isActive(SoundInstance sound) {
        return tickables.contains(sound) || streams.containsKey(sound);
    }

    public void stop(SoundInstance sound) {
        tickables.remove(sound);
        close(sound);
    }

    public void stopAll() {
        tickables.clear();
        new ArrayList<>(streams.keySet()).forEach(this::close);
    }

    /**
     * Nothing is heard: each tick pulls about a twentieth of a second of audio from each open
     * stream and only counts the bytes, where the game's engine hands streams to OpenAL.
     */
    public void tick() {
        for (var sound : new ArrayList<>(tickables)) {
            if (!sound.isStopped()) sound.tick();
            if (sound.isStopped()) stop(sound);
        }
        for (var sound : new ArrayList<>(streams.keySet())) {
            Channel channel = streams.get(sound);
            AudioFormat format = channel.stream.getFormat();
            // One tick of audio: a twentieth of a second of frames.
            int bytes = (int) (format.getSampleRate() / 20) * format.getFrameSize();
            try {
                ByteBuffer buffer = channel.stream.read(bytes);
                if (buffer == null || !buffer.hasRemaining()) {
                    stop(sound);
                } else {
                    channel.pulled += buffer.remaining();
                }
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Failed to read the stream of sound {}", sound.getLocation(), e);
                stop(sound);
            }
        }
    }

    /** One line per open stream: event, format and bytes pulled so far. */
    public String describeStreams() {
        return streams.entrySet().stream().map(e -> {
            AudioFormat format = e.getValue().stream.getFormat();
            return e.getKey().getLocation() + ": " + format.getChannels() + " ch, " + format.getSampleRate() + " Hz, "
                    + format.getSampleSizeInBits() + " bit, " + e.getValue().pulled + " bytes pulled, volume "
                    + String.format(java.util.Locale.ROOT, "%.3f pitch %.3f", e.getKey().getVolume(), e.getKey().getPitch());
        }).collect(Collectors.joining("\n"));
    }

    private void close(SoundInstance sound) {
        Channel channel = streams.remove(sound);
        if (channel == null) return;
        try {
            channel.stream.close();
        } catch (IOException e) {
            LOGGER.error("Failed to close the stream of sound {}", sound.getLocation(), e);
        }
    }

    private Entry resolve(Identifier event) {
        List<Entry> entries = events.computeIfAbsent(event.namespace(), SoundManager::readSoundsJson).get(event.path());
        // The sound is picked uniformly, because weight, volume, pitch and event-type entries in
        // sounds.json are not read, unlike the game, which weighs its choice and applies those
        // settings.
        return entries == null || entries.isEmpty() ? null : entries.get(random.nextInt(entries.size()));
    }

    /** Event path to its sounds, from /assets/ns/sounds.json; empty when the namespace has none. */
    private static Map<String, List<Entry>> readSoundsJson(String namespace) {
        Map<String, List<Entry>> map = new HashMap<>();
        var resource = SoundManager.class.getResourceAsStream("/assets/" + namespace + "/sounds.json");
        if (resource == null) return map;
        try (var reader = new InputStreamReader(resource, StandardCharsets.UTF_8)) {
            JsonParser.parseReader(reader).getAsJsonObject().entrySet().forEach(event -> {
                List<Entry> entries = new ArrayList<>();
                for (JsonElement sound : event.getValue().getAsJsonObject().getAsJsonArray("sounds")) {
                    boolean object = sound.isJsonObject();
                    String name = object ? sound.getAsJsonObject().get("name").getAsString() : sound.getAsString();
                    boolean stream = object && sound.getAsJsonObject().has("stream")
                            && sound.getAsJsonObject().get("stream").getAsBoolean();
                    entries.add(new Entry(name.contains(":") ? Identifier.parse(name)
                            : Identifier.fromNamespaceAndPath(namespace, name), stream));
                }
                map.put(event.getKey(), entries);
            });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return map;
    }
}
