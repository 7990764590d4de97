/*
 * Builds a real firebase-components runtime from one registrar with ComponentRegistrarWrapper set
 * as its processor, then resolves two components. The Clock component has a factory and records
 * which Robolectric trace sections are open while it is built. The String component is a plain
 * value with no factory. The test checks that the factory ran inside a section named after its
 * component, that the section is closed afterwards, and that the value component still resolves.
 */
package uk.co.telrovo.eventcountdown;

import app.registrar.ComponentRegistrarWrapper;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRuntime;

import org.junit.Test;
import org.robolectric.shadows.ShadowTrace;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** app.registrar.ComponentRegistrarWrapper as the processor of a real firebase-components runtime. */
public class ComponentRegistrarWrapperTest extends AppTest {

    /**
     * Holds a copy of the trace sections open at construction, so they can still be checked after
     * the section has closed.
     */
    static class Clock {
        final List<String> sectionsAtCreation;

        Clock(List<String> sectionsAtCreation) {
            this.sectionsAtCreation = sectionsAtCreation;
        }
    }

    @Test
    public void runtimeResolvesComponentsThroughFactoriesRunInsideATraceSection() {
        // The name "clock" is the section label expected later; Component.of gives a fixed value
        // with no factory to wrap.
        ComponentRegistrar registrar = () -> List.of(
                Component.builder(Clock.class).name("clock")
                        .factory(container -> new Clock(new ArrayList<>(ShadowTrace.getCurrentSections())))
                        .build(),
                Component.of("plain", String.class));
        // Runnable::run runs any executor work on the calling thread, so nothing is left pending
        // when get returns.
        ComponentRuntime runtime = ComponentRuntime.builder(Runnable::run)
                .addComponentRegistrar(registrar)
                .setProcessor(new ComponentRegistrarWrapper())
                .build();

        Clock clock = runtime.get(Clock.class);

        // Exactly one section was open during creation, and it was named after the component.
        assertEquals(List.of("clock"), clock.sectionsAtCreation);
        // The section is closed once creation returns, and ShadowTrace keeps it among the previous
        // sections.
        assertTrue(ShadowTrace.getCurrentSections().isEmpty());
        assertTrue(ShadowTrace.getPreviousSections().contains("clock"));
        assertEquals("plain", runtime.get(String.class));
    }
}
