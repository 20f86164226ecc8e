// Host part: applies the mod's mixin configs as Mixin would at load time. Accessor mixins are implemented by their
// target stand-ins in source, so they are checked; HEAD injectors of client mixins are collected for their targets.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class Mixins {
    /** A HEAD injector: the handler method of a mixin, called on an instance of it. */
    public record Injector(Type target, String method, Object instance, Method handler, boolean cancellable) {
        /** Calls the handler with the target method's arguments and a fresh CallbackInfo; true when it cancelled. */
        public boolean call(Object... args) {
            CallbackInfo callback = new CallbackInfo(method, cancellable);
            Object[] all = Arrays.copyOf(args, args.length + 1);
            all[args.length] = callback;
            try {
                handler.invoke(instance, all);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException cause ? cause : new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return callback.isCancelled();
        }
    }

    private static final List<Injector> INJECTORS = new ArrayList<>();

    private Mixins() {}

    public static List<Injector> head(Class<?> target, String method) {
        return INJECTORS.stream().filter(i -> i.target().equals(Type.getType(target)) && i.method().equals(method)).toList();
    }

    static void apply(String configName) {
        JsonObject config = JsonParser.parseReader(new InputStreamReader(Mixins.class.getResourceAsStream("/" + configName),
                StandardCharsets.UTF_8)).getAsJsonObject();
        String pkg = config.get("package").getAsString();
        try {
            for (JsonElement name : config.getAsJsonArray("mixins")) {
                Class<?> mixin = Class.forName(pkg + "." + name.getAsString());
                for (Type target : targets(mixin)) {
                    if (!mixin.isAssignableFrom(Class.forName(target.getClassName()))) {
                        throw new IllegalStateException(mixin.getName() + " is not applied to " + target.getClassName());
                    }
                }
            }
            for (JsonElement name : config.getAsJsonArray("client")) {
                Class<?> mixin = Class.forName(pkg + "." + name.getAsString());
                Object instance = null;
                for (Method handler : mixin.getDeclaredMethods()) {
                    Inject inject = handler.getAnnotation(Inject.class);
                    if (inject == null || Arrays.stream(inject.at()).noneMatch(at -> at.value().equals("HEAD"))) continue;
                    if (instance == null) instance = instantiate(mixin);
                    handler.setAccessible(true);
                    for (Type target : targets(mixin)) {
                        for (String method : inject.method()) INJECTORS.add(new Injector(target, method, instance, handler, inject.cancellable()));
                    }
                }
            }
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException("Cannot apply " + configName, e);
        }
    }

    /** The classes named by the mixin's @Mixin, which (as Mixin does) is read from the class file: it is not kept at run time. */
    @SuppressWarnings("unchecked")
    private static List<Type> targets(Class<?> mixin) throws IOException {
        ClassNode node = new ClassNode();
        try (InputStream in = mixin.getClassLoader().getResourceAsStream(Type.getInternalName(mixin) + ".class")) {
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
        }
        for (AnnotationNode annotation : node.invisibleAnnotations == null ? List.<AnnotationNode>of() : node.invisibleAnnotations) {
            if (!annotation.desc.equals(Type.getDescriptor(Mixin.class))) continue;
            for (int i = 0; i < annotation.values.size(); i += 2) {
                if (annotation.values.get(i).equals("value")) return (List<Type>) annotation.values.get(i + 1);
            }
        }
        return List.of();
    }

    /** A client mixin is an abstract class: a trivial concrete subclass is defined beside it to call its handlers on. */
    private static Object instantiate(Class<?> mixin) throws ReflectiveOperationException {
        String superName = Type.getInternalName(mixin);
        ClassWriter writer = new ClassWriter(0);
        writer.visit(Opcodes.V21, Opcodes.ACC_PUBLIC | Opcodes.ACC_FINAL | Opcodes.ACC_SUPER, superName + "$Applied", null, superName, null);
        MethodVisitor init = writer.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "()V", null, null);
        init.visitCode();
        init.visitVarInsn(Opcodes.ALOAD, 0);
        init.visitMethodInsn(Opcodes.INVOKESPECIAL, superName, "<init>", "()V", false);
        init.visitInsn(Opcodes.RETURN);
        init.visitMaxs(1, 1);
        init.visitEnd();
        writer.visitEnd();
        Class<?> applied = MethodHandles.privateLookupIn(mixin, MethodHandles.lookup()).defineClass(writer.toByteArray());
        return applied.getDeclaredConstructor().newInstance();
    }
}
