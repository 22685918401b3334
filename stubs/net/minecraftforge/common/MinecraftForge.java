// Stand-in for Forge's MinecraftForge: a working event bus.
package net.minecraftforge.common;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class MinecraftForge {
    public static final IEventBus EVENT_BUS = new IEventBus() {
        private final Set<Method> handlers = new LinkedHashSet<>();
        // Accepts only a Class and its public static handlers; Forge also registers object
        // instances.
        public void register(Object target) { for (Method m : ((Class<?>) target).getMethods()) if (m.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(m.getModifiers())) handlers.add(m); }
        public boolean post(Event event) {
            for (Method m : handlers) {
                if (!m.getParameterTypes()[0].isInstance(event)) continue;
                try { m.invoke(null, event); } catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
            }
            return false;
        }
    };
}
