/*
 * Part of the stand-in of pdfium-android (com.shockwave.pdfium), own code: reads what the viewer asks of a PDF
 * file without rendering it. Objects are found as "N G obj ... endobj" and inside Flate-compressed object streams;
 * pages come from the page tree of /Root (else from the objects of /Type /Page), each sized by its own or an
 * inherited /MediaBox (A4 when none), and the outline from /Root /Outlines.
 */
package com.shockwave.pdfium;

import com.shockwave.pdfium.util.Size;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Builds the page list and outline of a PDF by scanning its raw text rather than a cross-reference
 * table. The constructor indexes every object by number, adding those packed in object streams,
 * and read then fills a PdfDocument: it walks the page tree from the trailer's /Root, records each
 * page's object number in pageObjects together with its size, and follows the outline's /First and
 * /Next chains. Outline destinations are turned into page indices through pageObjects, so pages
 * must be read before the outline, as read does. Named destinations are collected on first need
 * and cached.
 */
class PdfReader {
    /**
     * Latin-1 maps each byte to one char and back, so string indices equal byte offsets and stream
     * bytes survive the round trip in streamData.
     */
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    /**
     * Matches a signed integer or decimal such as 612, -3.5 or .5.
     */
    private static final String NUM = "([-+]?(?:\\d+\\.?\\d*|\\.\\d+))";
    /**
     * Only the object number is captured; the generation number is ignored, so objects are keyed
     * by number alone.
     */
    private static final Pattern OBJ = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b");
    private static final Pattern REF_AT_START = Pattern.compile("^(\\d+)\\s+\\d+\\s+R\\b");
    private static final Pattern REF = Pattern.compile("(\\d+)\\s+\\d+\\s+R\\b");
    /**
     * The lookahead keeps /Type /Pages (tree nodes) from counting as a page.
     */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*" + NUM + "\\s+" + NUM + "\\s+" + NUM + "\\s+" + NUM + "\\s*\\]");
    private static final Pattern OBJ_STM = Pattern.compile("/Type\\s*/ObjStm");
    private static final Pattern ROTATE = Pattern.compile("/Rotate\\s+(-?\\d+)");
    private static final Size A4 = new Size(595, 842);

    private final String raw;
    /**
     * Object number to the text between obj and endobj; a later object with the same number
     * replaces an earlier one.
     */
    private final Map<Integer, String> objects = new HashMap<>();
    /**
     * Object numbers of the pages in reading order; a page's position here is the page index that
     * destinations resolve to.
     */
    private final List<Integer> pageObjects = new ArrayList<>();
    /**
     * Null until namedDests() first builds it.
     */
    private Map<String, String> namedDests;

    PdfReader(byte[] data) throws IOException {
        raw = new String(data, LATIN1);
        int header = raw.indexOf("%PDF-");
        // The header may follow up to 1024 leading bytes; past that, or when absent, the file is
        // refused.
        if (header < 0 || header > 1024) throw new IOException("file not in PDF format or corrupted");
        Matcher m = OBJ.matcher(raw);
        while (m.find()) {
            int end = raw.indexOf("endobj", m.end());
            // Without a closing endobj the body runs to the end of the file.
            objects.put(Integer.parseInt(m.group(1)), raw.substring(m.end(), end < 0 ? raw.length() : end));
        }
        // Iterates a copy because readObjectStream adds to objects, which would break iteration
        // over the live map.
        for (String body : new ArrayList<>(objects.values())) {
            if (OBJ_STM.matcher(dictOf(body)).find()) readObjectStream(body);
        }
    }

    void read(PdfDocument doc) {
        // lastRef takes the last /Root in the file, which is the newest trailer when updates were
        // appended.
        String root = objects.get(lastRef(raw, "Root"));
        Integer pagesRoot = root == null ? null : ref(root, "Pages");
        if (pagesRoot != null) walkPages(pagesRoot, null, doc, new HashSet<Integer>());
        // Fallback when no page tree yielded pages: every object typed /Page, each sized by its
        // own box or else the first /MediaBox anywhere in the file, in the HashMap's iteration
        // order rather than a guaranteed page order.
        if (doc.pageSizes.isEmpty()) {
            String anyBox = findBox(raw);
            for (Map.Entry<Integer, String> e : objects.entrySet()) {
                if (!PAGE.matcher(dictOf(e.getValue())).find()) continue;
                pageObjects.add(e.getKey());
                doc.pageSizes.add(size(dictOf(e.getValue()), anyBox));
            }
        }
        Integer outlines = root == null ? null : ref(root, "Outlines");
        String outlineDict = outlines == null ? null : objects.get(outlines);
        // Only the top-level chain starting at /First is read here; readOutline recurses into
        // children.
        if (outlineDict != null) readOutline(ref(outlineDict, "First"), doc.bookmarks, new HashSet<Integer>());
    }

    private void walkPages(int num, String inheritedBox, PdfDocument doc, Set<Integer> seen) {
        String dict = objects.get(num);
        // A missing object or one already visited ends this branch, so cyclic or repeated /Kids
        // cannot loop.
        if (dict == null || !seen.add(num)) return;
        dict = dictOf(dict);
        // A node's own /MediaBox overrides the one inherited from its parent and is passed on to
        // its kids.
        String box = findBox(dict) != null ? findBox(dict) : inheritedBox;
        int kids = dict.indexOf("/Kids");
        if (kids >= 0) {
            int close = dict.indexOf(']', kids);
            // References are taken between /Kids and the next ']' and walked in that order, which
            // fixes page order.
            Matcher m = REF.matcher(dict.substring(kids, close < 0 ? dict.length() : close));
            while (m.find()) walkPages(Integer.parseInt(m.group(1)), box, doc, seen);
        } else if (PAGE.matcher(dict).find()) {
            pageObjects.add(num);
            doc.pageSizes.add(size(dict, box));
        }
    }

    private void readOutline(Integer num, List<PdfDocument.Bookmark> into, Set<Integer> seen) {
        // The seen set, shared by the whole outline, stops a /Next or /First cycle and reads each
        // item at most once; a dangling reference ends the chain.
        while (num != null && seen.add(num) && objects.containsKey(num)) {
            String item = dictOf(objects.get(num));
            PdfDocument.Bookmark bookmark = new PdfDocument.Bookmark();
            String title = valueOf(item, "Title");
            // A title given as a reference is resolved first; readString then decodes the string
            // at the start of the value.
            bookmark.title = title == null ? "" : readString(resolve(title), 0);
            bookmark.pageIdx = destPage(item);
            // Children are filled before the item is added, and the loop then moves to the sibling
            // named by /Next.
            readOutline(ref(item, "First"), bookmark.children, seen);
            into.add(bookmark);
            num = ref(item, "Next");
        }
    }

    /** The page index that an outline item's /Dest or /A /D points at (0 when it can't be told). */
    private long destPage(String item) {
        // /Dest wins over an action; of an action only its /D entry is read.
        String dest = valueOf(item, "Dest");
        if (dest == null) {
            String action = valueOf(item, "A");
            if (action != null) dest = valueOf(resolve(action), "D");
        }
        // An unresolvable destination (-1) is reported as page 0.
        return Math.max(pageOf(dest, 0), 0);
    }

    /** The page index of a destination: [page ...], a reference to one, a dictionary with /D, or a name. */
    private int pageOf(String dest, int depth) {
        // The depth limit stops chains of names and references that point back at each other.
        if (dest == null || depth > 4) return -1;
        dest = dest.trim();
        if (dest.startsWith("[")) {
            // Only a page given as an indirect reference is understood; indexOf gives -1 for an
            // object that is not a known page.
            Matcher m = Pattern.compile("^\\[\\s*(\\d+)\\s+\\d+\\s+R").matcher(dest);
            return m.find() ? pageObjects.indexOf(Integer.parseInt(m.group(1))) : -1;
        }
        // Checked before the single '<' test, because a dictionary also starts with '<'.
        if (dest.startsWith("<<")) return pageOf(valueOf(dest, "D"), depth + 1);
        if (dest.startsWith("(") || dest.startsWith("<")) return pageOf(namedDests().get(readString(dest, 0)), depth + 1);
        // The name ends at the first whitespace, '/', '[', '<' or '(': a value /Chap1 /Next 7 0 R
        // looks up Chap1.
        if (dest.startsWith("/")) return pageOf(namedDests().get(dest.substring(1).split("[\\s/\\[<(]")[0]), depth + 1);
        // A reference is replaced by its object's dictionary and parsed again.
        if (REF_AT_START.matcher(dest).find()) return pageOf(resolve(dest), depth + 1);
        return -1;
    }

    /** Named destinations: the /Names arrays of the name trees and the /Dests dictionary of /Root. */
    private Map<String, String> namedDests() {
        if (namedDests != null) return namedDests;
        namedDests = new HashMap<>();
        // An entry is a literal or hex string key followed by a reference or a bracketed array.
        Pattern entry = Pattern.compile("(\\((?:\\\\.|[^\\\\)])*\\)|<[0-9A-Fa-f\\s]*>)\\s*(\\d+\\s+\\d+\\s+R|\\[[^\\]]*\\])");
        for (String body : objects.values()) {
            Matcher names = Pattern.compile("/Names\\s*\\[").matcher(dictOf(body));
            while (names.find()) {
                // Entries are read up to the first ']' after /Names [; indices in body match those
                // in dictOf(body) because the dictionary is its prefix.
                int close = body.indexOf(']', names.end());
                Matcher m = entry.matcher(body.substring(names.end(), close < 0 ? body.length() : close + 1));
                while (m.find()) namedDests.put(readString(m.group(1), 0), m.group(2));
            }
        }
        String root = objects.get(lastRef(raw, "Root"));
        String dests = root == null ? null : valueOf(root, "Dests");
        if (dests != null) {
            // Keys here are names without the slash, matching the lookup in pageOf; an entry with
            // the same key overrides one from a name tree.
            Matcher m = Pattern.compile("/([^\\s/\\[\\]<>()]+)\\s*(\\d+\\s+\\d+\\s+R|\\[[^\\]]*\\])").matcher(resolve(dests));
            while (m.find()) namedDests.put(m.group(1), m.group(2));
        }
        return namedDests;
    }

    /** The text that follows "/key" in a dictionary, or null. */
    private static String valueOf(String dict, String key) {
        if (dict == null) return null;
        // The lookahead stops /D from matching /Dests; the result runs to the end of the
        // dictionary and callers parse only its start.
        Matcher m = Pattern.compile("/" + key + "(?![A-Za-z0-9])\\s*").matcher(dict);
        return m.find() ? dict.substring(m.end()) : null;
    }

    /** The object that a value "N G R" refers to, else the value itself. */
    private String resolve(String value) {
        Matcher m = REF_AT_START.matcher(value.trim());
        if (!m.find()) return value;
        String body = objects.get(Integer.parseInt(m.group(1)));
        // A reference to a missing object gives an empty string, which pageOf turns into -1 and
        // readString into an empty title.
        return body == null ? "" : dictOf(body);
    }

    private void readObjectStream(String body) {
        String data = streamData(body);
        // /First is where object data begins; the header before it lists pairs of object number
        // and offset relative to /First.
        Matcher first = Pattern.compile("/First\\s+(\\d+)").matcher(body);
        if (data == null || !first.find()) return;
        int offset = Integer.parseInt(first.group(1));
        if (offset > data.length()) return;
        String[] header = data.substring(0, offset).trim().split("\\s+");
        for (int i = 0; i + 1 < header.length; i += 2) {
            try {
                int num = Integer.parseInt(header[i]);
                int start = offset + Integer.parseInt(header[i + 1]);
                // Each object ends where the next one starts and the last runs to the end of the
                // data: with /First 20 and header 5 0 6 15, object 5 is data[20,35) and object 6
                // is data[35,end).
                int end = i + 3 < header.length ? offset + Integer.parseInt(header[i + 3]) : data.length();
                // Objects already found uncompressed are kept, and out-of-range offsets are
                // skipped.
                if (start <= end && end <= data.length() && !objects.containsKey(num)) {
                    objects.put(num, data.substring(start, end));
                }
            } catch (NumberFormatException e) {
                // A non-numeric header entry stops reading the rest of this stream.
                return;
            }
        }
    }

    /** The decoded data of a stream object (Flate or unfiltered), or null. */
    private static String streamData(String body) {
        int s = body.indexOf("stream");
        if (s < 0) return null;
        s += 6;
        // The end-of-line after the stream keyword (CRLF, LF or CR) is not part of the data.
        if (body.startsWith("\r\n", s)) s += 2;
        else if (body.startsWith("\n", s) || body.startsWith("\r", s)) s += 1;
        // /Length is not used; data ends at the last endstream, or at the end of the body when
        // none follows.
        int e = body.lastIndexOf("endstream");
        if (e < s) e = body.length();
        byte[] bytes = body.substring(s, e).getBytes(LATIN1);
        String dict = body.substring(0, s);
        // A filter chain without FlateDecode cannot be decoded here.
        if (dict.contains("/Filter") && !dict.contains("/FlateDecode")) return null;
        if (!dict.contains("/FlateDecode")) return new String(bytes, LATIN1);
        Inflater inflater = new Inflater();
        inflater.setInput(bytes);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                // Stops on truncated input or a preset dictionary, where inflate would keep
                // returning 0 and the loop would never end.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
                out.write(buf, 0, n);
            }
        } catch (DataFormatException ignored) {
            // keep what was inflated
        } finally {
            // Frees the inflater's native memory on every path.
            inflater.end();
        }
        return new String(out.toByteArray(), LATIN1);
    }

    /** An object's dictionary: its text before any stream data. */
    private static String dictOf(String body) {
        // Text from the first stream keyword on is stream data, whose bytes could look like keys.
        int s = body.indexOf("stream");
        return s < 0 ? body : body.substring(0, s);
    }

    private static Integer ref(String dict, String key) {
        // Only an indirect value /key N G R matches; a direct value gives null.
        Matcher m = Pattern.compile("/" + key + "\\s+(\\d+)\\s+\\d+\\s+R\\b").matcher(dict);
        return m.find() ? Integer.parseInt(m.group(1)) : null;
    }

    private static Integer lastRef(String text, String key) {
        Matcher m = Pattern.compile("/" + key + "\\s+(\\d+)\\s+\\d+\\s+R\\b").matcher(text);
        Integer last = null;
        while (m.find()) last = Integer.parseInt(m.group(1));
        return last;
    }

    private static String findBox(String text) {
        Matcher m = MEDIA_BOX.matcher(text);
        // The whole match is returned so that size can parse the numbers from it again.
        return m.find() ? m.group() : null;
    }

    private static Size size(String dict, String inheritedBox) {
        String box = findBox(dict) != null ? findBox(dict) : inheritedBox;
        if (box == null) return A4;
        Matcher m = MEDIA_BOX.matcher(box);
        if (!m.find()) return A4;
        // Width and height are the rounded spans of the box: [0 0 612 792] gives 612 x 792.
        int w = Math.round(Math.abs(Float.parseFloat(m.group(3)) - Float.parseFloat(m.group(1))));
        int h = Math.round(Math.abs(Float.parseFloat(m.group(4)) - Float.parseFloat(m.group(2))));
        Matcher r = ROTATE.matcher(dict);
        // A quarter-turn /Rotate (90, 270, -90) swaps them to 792 x 612; 180 keeps them.
        return r.find() && Math.abs(Integer.parseInt(r.group(1))) % 180 == 90 ? new Size(h, w) : new Size(w, h);
    }

    /** Reads the literal "(...)" or hex "<...>" string that follows position i; UTF-16 when it starts with FE FF. */
    private static String readString(String text, int i) {
        while (i < text.length() && Character.isWhitespace(text.charAt(i))) i++;
        if (i >= text.length()) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (text.charAt(i) == '<') {
            int end = text.indexOf('>', i);
            String hex = text.substring(i + 1, end < 0 ? text.length() : end).replaceAll("\\s", "");
            // An odd digit count is padded with 0, so <414> gives the bytes 0x41 and 0x40.
            if (hex.length() % 2 == 1) hex += "0";
            for (int k = 0; k + 1 < hex.length(); k += 2) out.write(Integer.parseInt(hex.substring(k, k + 2), 16));
        } else if (text.charAt(i) == '(') {
            // Balanced parentheses inside a literal belong to it; only the one that brings depth
            // to 0 ends it, and an unclosed string runs to the end of the text.
            int depth = 1;
            for (i++; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == '\\' && i + 1 < text.length()) {
                    char n = text.charAt(++i);
                    int octal = 0, digits = 0;
                    // Up to three octal digits, counted from the character right after the
                    // backslash.
                    while (digits < 3 && i < text.length() && text.charAt(i) >= '0' && text.charAt(i) <= '7') {
                        octal = octal * 8 + text.charAt(i++) - '0';
                        digits++;
                    }
                    if (digits > 0) {
                        out.write(octal);
                        // Steps back onto the last digit, since the for loop advances i.
                        i--;
                    } else if (n == 'n') out.write('\n');
                    else if (n == 'r') out.write('\r');
                    else if (n == 't') out.write('\t');
                    else if (n == 'b') out.write('\b');
                    else if (n == 'f') out.write('\f');
                    else if (n != '\n' && n != '\r') out.write(n);
                    // A backslash before a line break is a continuation and writes nothing; other
                    // escaped characters such as \( are written as themselves without changing
                    // depth.
                    continue;
                }
                if (c == '(') depth++;
                if (c == ')' && --depth == 0) break;
                out.write(c);
            }
        }
        // Empty when the text at i starts neither string form.
        byte[] b = out.toByteArray();
        // Bytes FE FF mark UTF-16BE text and are dropped; anything else is read as Latin-1.
        if (b.length >= 2 && (b[0] & 0xff) == 0xfe && (b[1] & 0xff) == 0xff) {
            return new String(b, 2, b.length - 2, Charset.forName("UTF-16BE"));
        }
        return new String(b, LATIN1);
    }
}
