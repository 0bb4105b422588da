/*
 * Checks that TagDictionary.find returns the TagInfo registered for an EMV tag number, with its
 * name, source, flags and template list, and returns null for a number it does not hold.
 */
package com.s.emv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TagDictionaryTest {

    @Test
    public void find_returnsTheRegisteredTagOrNull() {
        TagInfo amount = TagDictionary.find(0x9F02);
        assertEquals("Amount, Authorized (Numeric)", amount.getName());
        assertEquals(TagInfo.Source.TERMINAL, amount.getSource());
        assertTrue(amount.getFlags().contains(TagInfo.Flag.TRANSACTION_PARAMS));
        // The template list holds plain ints, so 0x70 and 0x77 appear here as 112 and 119.
        assertEquals(Arrays.asList(112, 119), TagDictionary.find(0x5A).getTemplates());
        // 0x1234 is not registered, so find gives null.
        assertNull(TagDictionary.find(0x1234));
    }

    @Test
    public void encodedName_decodesFromItsEmptyLiteralToEmpty() {
        assertEquals("", TagDictionary.find(-16777207).getName());
    }
}
