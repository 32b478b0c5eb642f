/* Stand-in for the game (Forge Mod Loader): the event bus behind both of the game's buses. */
package cpw.mods.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventBus {
    private final List<Handler> handlers = new ArrayList<>();

    private static final class Handler {
        final Object target;
        final Method method;
        final EventPriority priority;

        Handler(Object target, Method method, EventPriority priority) {
            this.target = target;
            this.method = method;
            this.priority = priority;
        }
    }

    /** Adds every @SubscribeEvent method of the object, kept in priority order. */
    public void register(Object target) {
        for (Method m : target.getClass().getMethods()) {
            SubscribeEvent s = m.getAnnotation(SubscribeEvent.class);
            if (s != null && m.getParameterTypes().length == 1) {
                handlers.add(new Handler(target, m, s.priority()));
            }
        }
        handlers.sort((a, b) -> a.priority.compareTo(b.priority));
    }

    /** Calls each handler whose parameter takes the event; true when one canceled it. */
    public boolean post(Event event) {
        for (Handler h : handlers) {
            if (h.method.getParameterTypes()[0].isInstance(event)) {
                try {
                    h.method.invoke(h.target, event);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return event.isCanceled();
    }
}
