// Stand-in for Forge 47's net.minecraftforge.eventbus.api.IEventBus (the real one can't be had here).
package net.minecraftforge.eventbus.api;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public interface IEventBus {
    /** A Class: its static @SubscribeEvent methods; any other object: its instance ones. */
    void register(Object target);

    <T extends Event> void addListener(Class<T> type, Consumer<T> listener);

    boolean post(Event event);

    static IEventBus create() {
        List<Consumer<Event>> listeners = new CopyOnWriteArrayList<>();
        return new IEventBus() {
            @Override
            public void register(Object target) {
                boolean statics = target instanceof Class<?>;
                Class<?> type = statics ? (Class<?>) target : target.getClass();
                for (Method method : type.getDeclaredMethods()) {
                    if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers()) == statics
                            && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                        method.setAccessible(true);
                        Class<?> eventType = method.getParameterTypes()[0];
                        listeners.add(event -> {
                            if (eventType.isInstance(event)) {
                                try {
                                    method.invoke(statics ? null : target, event);
                                } catch (ReflectiveOperationException exception) {
                                    throw new IllegalStateException("Listener " + method + " failed", exception);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public <T extends Event> void addListener(Class<T> type, Consumer<T> listener) {
                listeners.add(event -> {
                    if (type.isInstance(event)) {
                        listener.accept(type.cast(event));
                    }
                });
            }

            @Override
            public boolean post(Event event) {
                // Listeners run in the order they were added. Unlike Forge, this stub has no
                // priorities.
                listeners.forEach(listener -> listener.accept(event));
                // This stub always returns false. Forge's post returns true when a cancelable
                // event ends up cancelled.
                return false;
            }
        };
    }
}
