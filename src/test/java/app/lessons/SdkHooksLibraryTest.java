/*
 * Checks several library hooks under Robolectric: which descriptor kinds count as real, the
 * extractor set a factory builds, a graph's neighbour lookup, and that SDK preloading runs only
 * once.
 */
package app.lessons;

import static org.junit.Assert.*;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.mkv.MatroskaExtractor;
import com.google.common.graph.MutableValueGraph;
import com.google.common.graph.ValueGraphBuilder;
import com.yandex.mobile.ads.impl.wl;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkHooksLibraryTest {

    @Test
    public void onlyFakeOverrideIsNotReal() {
        assertTrue(CallableDescriptor.Kind.DECLARATION.isReal());
        assertFalse(CallableDescriptor.Kind.FAKE_OVERRIDE.isReal());
        assertTrue(CallableDescriptor.Kind.DELEGATION.isReal());
        assertTrue(CallableDescriptor.Kind.SYNTHESIZED.isReal());
    }

    @Test
    public void createExtractorsGivesOneMatroskaExtractor() {
        Extractor[] extractors = MatroskaExtractorsFactory.INSTANCE.createExtractors();
        assertEquals(1, extractors.length);
        assertTrue(extractors[0] instanceof MatroskaExtractor);
    }

    @Test
    public void adjacentNodesOfAGraph() {
        // Edges a to b, c to a and b to c give a the neighbours b and c: an edge counts whichever
        // way it points, and the b to c edge does not touch a.
        MutableValueGraph<String, Integer> graph = ValueGraphBuilder.directed().build();
        graph.putEdgeValue("a", "b", 1);
        graph.putEdgeValue("c", "a", 2);
        graph.putEdgeValue("b", "c", 3);
        assertEquals(Set.of("b", "c"), ValueGraphUtil.adjacentNodes(graph, "a"));
    }

    @Test
    public void preloadLoadsTheSdkClassOnce() {
        // Calling preload twice must still leave the count at 1, so the second call has to do
        // nothing.
        SdkPreloader.preload();
        SdkPreloader.preload();
        assertEquals(1, wl.initCount);
        assertNotNull(wl.a);
    }
}
