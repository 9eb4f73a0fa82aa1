/*
 * Unit checks for FilterMode: how each mode treats an id against a list, how its codec reads and
 * writes ids, and the order that next() cycles through.
 */
package cn.ixvemex.customworldplanner.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class FilterModeTest {
    @Test
    void allowsMatchesIdsExactlyAndAnEmptyWhitelistAllowsNothing() {
        List<String> zombie = List.of("minecraft:zombie");
        // NONE allows an id whatever the list holds.
        assertTrue(FilterMode.NONE.allows("minecraft:zombie", zombie));
        assertFalse(FilterMode.BLACKLIST.allows("minecraft:zombie", zombie));
        // Matching is case-sensitive: "minecraft:Zombie" is not in the list, so the blacklist lets
        // it through and the whitelist refuses it.
        assertTrue(FilterMode.BLACKLIST.allows("minecraft:Zombie", zombie));
        assertTrue(FilterMode.WHITELIST.allows("minecraft:zombie", zombie));
        assertFalse(FilterMode.WHITELIST.allows("minecraft:Zombie", zombie));
        // An empty whitelist refuses every id.
        assertFalse(FilterMode.WHITELIST.allows("minecraft:zombie", List.of()));
    }

    @Test
    void idsReadIgnoringCaseUnknownAsNoneAndModesCycle() {
        // Decoding ignores case, and an unknown id or null falls back to NONE.
        assertEquals(FilterMode.WHITELIST, FilterMode.CODEC.decode(new JsonPrimitive("WhiteList")));
        assertEquals(FilterMode.NONE, FilterMode.CODEC.decode(new JsonPrimitive("greylist")));
        assertEquals(FilterMode.NONE, FilterMode.fromId(null));
        // Encoding writes the lowercase id.
        assertEquals(new JsonPrimitive("blacklist"), FilterMode.CODEC.encode(FilterMode.BLACKLIST));
        // Taken over values() in declaration order, next gives BLACKLIST, WHITELIST and then NONE,
        // wrapping around.
        assertEquals(List.of(FilterMode.BLACKLIST, FilterMode.WHITELIST, FilterMode.NONE),
                Stream.of(FilterMode.values()).map(FilterMode::next).toList());
    }
}
