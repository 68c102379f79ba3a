/*
 * Pins down the text rules the database readers depend on. Compressed text starts with a fixed
 * marker and holds no quotes or '#', and decompress gives null for text without the marker.
 * replaceAll is literal and returns null for null, and getSQLLengh adds a limit only for a
 * positive length.
 */
package com.cyvelix.service;

import static org.junit.jupiter.api.Assertions.*;

import com.cyvelix.util.StringTag;

import org.junit.jupiter.api.Test;

/** The stored-text rules that the SysMsgImp and BillingImp readers rest on. */
class ServiceCyveLixTest {

    @Test
    void compressedTextCarriesMarkerAndNoQuotes() {
        String text = "{\"w\":\"it's #1 é\"}";
        String stored = ServiceCyveLix.compress(text);
        assertTrue(stored.startsWith("%1F%C2%8B"), stored);
        // The input held a double quote, a single quote and '#', yet none of the three may appear
        // in the stored form.
        assertFalse(stored.matches(".*[\"'#].*"), stored);
        assertEquals(text, ServiceCyveLix.decompress(stored));
        assertNull(ServiceCyveLix.decompress("{#w#:1}"));
    }

    @Test
    void replaceIsLiteralAndLengthLimits() {
        assertEquals("a#b#", StringTag.replaceAll(".", "#", "a.b."));
        assertNull(StringTag.replaceAll("#", "\"", null));
        assertEquals("select 1 limit 3", ServiceCyveLix.getSQLLengh("select 1", 3));
        // A limit of 0 leaves the SQL unchanged.
        assertEquals("select 1", ServiceCyveLix.getSQLLengh("select 1", 0));
    }
}
