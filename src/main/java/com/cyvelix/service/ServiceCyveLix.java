/*
 * Static helpers that the data-access code shares. They offer a reversible text encoding, a JSON
 * parse into ComDataObj and checks of which store CKey.SQL_DATABASE names. They also offer sleeps
 * that keep the interrupt flag and a row-limit suffix for SQL. compress and decompress run the
 * same three steps (gzip, Latin-1, URL encoding) in opposite orders, so a change to one must be
 * made to the other. The only shared state is one ServerObj, created when the class loads.
 */
package com.cyvelix.service;

import com.cyvelix.model.ServerObj;
import com.cyvelix.util.CKey;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lib.nn.model.ComDataObj;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Services shared by the data-access classes: the stored-text encoding, the choice of store and
 * the pauses between retries.
 */
public class ServiceCyveLix {
    protected static Logger logger = Logger.getLogger("ServiceCyveLix");

    private static ServerObj serverObj = new ServerObj();

    public static ServerObj getServerObj() {
        return serverObj;
    }

    /**
     * Gzips the UTF-8 text, reads its bytes as ISO-8859-1 and URL-encodes the result. The stored
     * text starts with the marker %1F%C2%8B and holds no quote, '#' or apostrophe.
     */
    public static String compress(String text) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Closing the gzip stream in try-with-resources writes the gzip trailer. Reading the
            // bytes before the close would give a truncated stream.
            try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                gzip.write(text.getBytes(StandardCharsets.UTF_8));
            }
            // ISO-8859-1 maps each byte value 0 to 255 to exactly one char and back, so the binary
            // gzip bytes survive the trip through a String.
            String latin = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
            // URLEncoder writes chars above 127 as UTF-8, two %XX escapes each. decompress decodes
            // with UTF-8 as well, so each pair becomes one Latin-1 char again.
            return URLEncoder.encode(latin, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Undoes compress; text that is not in that form gives null. */
    public static String decompress(String text) {
        try {
            // Uses the same charset as compress. A '%' that is not followed by two hex digits
            // makes decode throw, and the catch turns that into null.
            String latin = URLDecoder.decode(text, StandardCharsets.UTF_8);
            ByteArrayInputStream in = new ByteArrayInputStream(latin.getBytes(StandardCharsets.ISO_8859_1));
            try (GZIPInputStream gzip = new GZIPInputStream(in)) {
                // Null input also ends up in the catch and gives null, because the decode throws
                // before any stream is opened.
                return new String(gzip.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // A failure is logged at info level only, so a null result is the caller's only sign
            // of it.
            logger.info("> decompress exception " + e.getMessage());
            return null;
        }
    }

    public static ComDataObj getComData(String json) throws JsonProcessingException {
        // A new ObjectMapper is made on every call. Jackson fails on unknown properties by
        // default, so JSON with an extra field throws JsonProcessingException.
        return new ObjectMapper().readValue(json, ComDataObj.class);
    }

    public static boolean SysIsPGSQLDB() {
        // The constant is compared first, so a null SQL_DATABASE gives false instead of throwing.
        // MYSQL_DB matches none of these three checks.
        return CKey.PGSQL_DB.equals(CKey.SQL_DATABASE);
    }

    public static boolean SysCheckCallRemoteMysql() {
        return CKey.REMOTE_MYSQL_DB.equals(CKey.SQL_DATABASE);
    }

    public static boolean SysIsNodeJSDB() {
        return CKey.NODEJS_DB.equals(CKey.SQL_DATABASE);
    }

    /** A short pause. */
    public static void AFSleep() {
        // Pauses for 100 ms.
        sleepMillis(100);
    }

    public static void AFSleep1Sec(int seconds) {
        // Multiplying by a long keeps a large second count from overflowing int. A negative count
        // makes Thread.sleep throw IllegalArgumentException, which is not caught here.
        sleepMillis(seconds * 1000L);
    }

    private static void sleepMillis(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again so code further up can still see it. The pause just
            // ends early.
            Thread.currentThread().interrupt();
        }
    }

    /** Limits the query to length rows when length > 0. */
    public static String getSQLLengh(String sql, int length) {
        // Zero or a negative length means no limit. For example, ("select * from billing", 5)
        // gives "select * from billing limit 5".
        if (length > 0) {
            return sql + " limit " + length;
        }
        return sql;
    }
}
