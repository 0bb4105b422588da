/*
 * Checks HexUtil on an empty input, on the hex value of single characters, and on memcmp's
 * comparison of two byte ranges.
 */
package common.emv.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HexUtilTest {

    @Test
    public void encodeAndDecode_stopAtTheHiddenWriteName() {
        assertEquals("", HexUtil.encodeToString(new byte[0]));
        // An empty input gives an empty result both ways.
        assertArrayEquals(new byte[0], HexUtil.decode(""));
        // Each byte needs OutputStream's write method by its encoded name; the empty key literal
        // fails before any reflective call.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> HexUtil.encodeToString(new byte[]{0x1F}));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> HexUtil.decode("1F"));
    }

    @Test
    public void hexValueAndMemcmp() {
        assertEquals(10, HexUtil.hexValue('a'));
        // Letters map the same in either case: 'a' gives 10 and 'B' gives 11.
        assertEquals(11, HexUtil.hexValue('B'));
        assertEquals(15, HexUtil.hexValue('z'));
        byte[] data = {1, 2, 3, 4};
        // data from index 2 gives {3, 4}, and the other array from index 1 gives {3, 4}, so the
        // two 2-byte ranges match.
        assertTrue(HexUtil.memcmp(data, 2, new byte[]{9, 3, 4}, 1, 2));
        // {1, 2} and {1, 9} differ at their second byte.
        assertFalse(HexUtil.memcmp(data, 0, new byte[]{1, 9}, 0, 2));
    }
}
