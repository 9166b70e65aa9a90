/*
 * Checks EnumEntriesList as a List over an enum's values array: size, get, equality with an
 * ordinary List, and lookups. Lookups must refuse objects that are not constants of this enum,
 * even when their ordinal falls inside the range, and an out-of-range get must throw with a
 * message that names both the index and the size.
 */
package app.enums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class EnumEntriesListTest {
    private enum Color { RED, GREEN, BLUE }

    /**
     * values() is in ordinal order, so index i holds the constant of ordinal i.
     */
    private final EnumEntriesList colors = new EnumEntriesList(Color.values());

    @Test
    public void listsTheConstantsInOrdinalOrder() {
        assertEquals(3, colors.size());
        assertEquals(Color.BLUE, colors.get(2));
        // List equality walks both lists in order, so this also checks iteration.
        assertEquals(List.of(Color.RED, Color.GREEN, Color.BLUE), colors);
        assertTrue(colors.contains(Color.GREEN));
        assertEquals(1, colors.indexOf(Color.GREEN));
        // Each constant appears once, so the first and last index agree.
        assertEquals(1, colors.lastIndexOf(Color.GREEN));
    }

    @Test
    public void rejectsConstantsOfAnotherEnumAndOtherObjects() {
        // MILLISECONDS has ordinal 2, in range of the three colors.
        assertFalse(colors.contains(TimeUnit.MILLISECONDS));
        assertEquals(-1, colors.indexOf(TimeUnit.MILLISECONDS));
        assertEquals(-1, colors.lastIndexOf(TimeUnit.MILLISECONDS));
        // A String that spells a constant's name is still not that constant.
        assertFalse(colors.contains("RED"));
        assertEquals(-1, colors.indexOf("RED"));
    }

    @Test
    public void outOfRangeGetNamesIndexAndSize() {
        assertEquals("index: 5, size: 3", assertThrows(IndexOutOfBoundsException.class, () -> colors.get(5)).getMessage());
        // A negative index must throw as well.
        assertThrows(IndexOutOfBoundsException.class, () -> colors.get(-1));
    }
}
