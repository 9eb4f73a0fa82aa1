// Stand-in for Forge 47's net.minecraftforge.fml.util.ObfuscationReflectionHelper (the real one can't be had here).
package net.minecraftforge.fml.util;

import java.lang.reflect.Field;

// The stand-in's classes keep the SRG names, so a field is found under the very name asked for.
public final class ObfuscationReflectionHelper {
    private ObfuscationReflectionHelper() {
    }

    // getPrivateValue: the value of a field of the class, private or not
    @SuppressWarnings("unchecked")
    public static <T, E> T getPrivateValue(Class<? super E> classToAccess, E instance, String fieldName) {
        try {
            Field field = classToAccess.getDeclaredField(fieldName);
            field.setAccessible(true);
            return (T) field.get(instance);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't read " + classToAccess.getName() + "." + fieldName, e);
        }
    }
}
