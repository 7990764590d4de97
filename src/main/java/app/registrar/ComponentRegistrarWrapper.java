/*
 * Passes each component of a registrar through unchanged, except that a named component gets a new
 * factory that runs the original factory inside a trace scope labelled with that name.
 */
package app.registrar;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;
import com.google.firebase.tracing.FirebaseTrace;

import java.util.ArrayList;
import java.util.List;

public class ComponentRegistrarWrapper implements ComponentRegistrarProcessor {
    @Override
    public List<Component<?>> processRegistrar(ComponentRegistrar componentRegistrar) {
        List arrayList = new ArrayList();
        for (Component component : componentRegistrar.getComponents()) {
            String traceName = component.getName();
            if (traceName != null) {
                // The loop variable is reassigned below, so the lambda captures this final copy of
                // the original component instead.
                final Component c = component;
                component = c.withFactory(
                        container -> traceRunner(traceName, c, container)
                );
            }
            arrayList.add(component);
        }
        return arrayList;
    }

    private static Object traceRunner(String traceName, Component c, ComponentContainer container) {
        try {
            FirebaseTrace.pushTrace(traceName);
            return c.getFactory().create(container);
        } finally {
            FirebaseTrace.popTrace();
        }
    }
}
