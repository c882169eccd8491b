// Stand-in for Forge's net.minecraftforge.eventbus.EventBus: only the members this mod calls.
package net.minecraftforge.eventbus;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Handlers found by their @SubscribeEvent annotation, called in registration order. */
public class EventBus implements IEventBus {
    private record Listener(Object owner, Class<?> type, Method method) {}

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> cls = statics ? (Class<?>) target : target.getClass();
        for (Method m : cls.getMethods()) {
            if (!m.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(m.getModifiers()) != statics) continue;
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent annotation, but requires "
                        + params.length + " arguments. Event handler methods must require a single argument only.");
            }
            listeners.add(new Listener(statics ? null : target, params[0], m));
        }
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : listeners) {
            // Cancellation stops every later listener here, and priorities are ignored, while
            // Forge still calls listeners marked receiveCanceled and sorts by priority.
            if (event.isCanceled()) break;
            if (!l.type.isInstance(event)) continue;
            try {
                l.method.invoke(l.owner, event);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException r) throw r;
                if (e.getCause() instanceof Error err) throw err;
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return event.isCanceled();
    }
}
