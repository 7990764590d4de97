package app.registrar;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import t2.d_2;
import t2.i_2;

/**
 * Wraps each registrar component so that its factory runs between a trace begin and end call named
 * after the component.
 */
public class ComponentRegistrarWrapper implements i_2 {
    @Override
    public List a(ComponentRegistrar componentRegistrar) {
        List arrayList = new ArrayList();
        for (t2.c_2 component : componentRegistrar.getComponents()) {
            String i = component.i();
            if (i != null) {
                final String traceName = i;
                final t2.c_2 c = component;
                // Only components that return a non-null name are rewrapped; the rest are added
                // unchanged.
                component = c.t(
                        container -> traceRunner(traceName, c, container)
                );
            }
            arrayList.add(component);
        }
        return arrayList;
    }

    private static Object traceRunner(String str, t2.c_2 c, d_2 container) {
        try {
            u3.c_2.b(str);
            return c.h().a(container);
        } finally {
            u3.c_2.a();
        }
    }
}
