// Stand-in for Minecraft's EntityDataSerializers: the value types synced entity fields may have.
package net.minecraft.network.syncher;

/**
 * Five value types only, while Minecraft also has item stacks, block states and more.
 */
public final class EntityDataSerializers {
    private EntityDataSerializers() {}

    public static final EntityDataSerializer<String> STRING = new EntityDataSerializer<>(String.class);
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>(Integer.class);
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>(Boolean.class);
    public static final EntityDataSerializer<Byte> BYTE = new EntityDataSerializer<>(Byte.class);
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>(Float.class);
}
