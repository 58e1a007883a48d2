// Build-time generator of the dictionary raw resources that DictionaryLoader reads through
// CompressedDictionary. It passes every byte through the app's own KeystreamDecoder (an XOR keystream,
// so the same pass encodes) with the language's key as DictionaryLoader gives it. Run from the
// repository root:
//   javac -d target-dict src/main/dictionary/MakeDictionary.java src/main/java/com/meldelix/words_intl/dictionary/KeystreamDecoder.java
//   java -cp target-dict com.meldelix.words_intl.dictionary.MakeDictionary src/main/dictionary/en.txt src/main/res/raw/wwf_dictionary_en.bin
//   java -cp target-dict com.meldelix.words_intl.dictionary.MakeDictionary src/main/dictionary/sv.txt src/main/res/raw/wwf_dictionary_sv.bin abcdefghijklmnopqrstuvwxyzåäö FDCEDD373C82809B940EDECB0D22AF60
// Arguments: word list (UTF-8, one word a line), output, alphabet (R.string.wwf_alphabet of the
// language; default a-z), key (DictionaryLoader.loadPart's key of the language; default English's "00",
// which leaves every byte as it is).
// (not .gz: aapt un-gzips a raw .gz file when it packages it, and DictionaryLoader reads gzip itself)
// Output: gzip over [data size, 4 bytes little-endian][linkBits][charBits][records]. Records are
// packed low bit first: linkBits for the first child's record index (0 = no children), one
// last-sibling bit, one word-end bit, charBits for the 1-based letter index in the alphabet
// (R.string.wwf_alphabet). Record 0 is the root; a node's children sit in consecutive records.
package com.meldelix.words_intl.dictionary;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.GZIPOutputStream;

public class MakeDictionary {
    static final class Node {
        TreeMap<Integer, Node> children = new TreeMap<>();
        boolean end;
        int index;
    }

    public static void main(String[] args) throws IOException {
        String alphabet = args.length > 2 ? args[2] : "abcdefghijklmnopqrstuvwxyz";
        Node root = new Node();
        for (String line : Files.readAllLines(Paths.get(args[0]))) {
            String w = line.trim().toLowerCase(Locale.ROOT);
            if (w.length() < 2) continue;
            Node n = root;
            for (char c : w.toCharArray()) {
                int ix = alphabet.indexOf(c) + 1;
                if (ix == 0) throw new IllegalArgumentException("letter outside the alphabet in " + w);
                n = n.children.computeIfAbsent(ix, k -> new Node());
            }
            n.end = true;
        }
        // breadth-first numbering: each node's children get a block of consecutive records
        List<Node> order = new ArrayList<>();
        order.add(root);
        for (int i = 0; i < order.size(); i++) {
            for (Node c : order.get(i).children.values()) {
                c.index = order.size();
                order.add(c);
            }
        }
        int linkBits = 32 - Integer.numberOfLeadingZeros(order.size());
        int charBits = 32 - Integer.numberOfLeadingZeros(alphabet.length());
        int recordSize = linkBits + 2 + charBits;
        byte[] data = new byte[(order.size() * recordSize + 7) / 8];
        for (Node n : order) {
            int bit = n.index * recordSize;
            int link = n.children.isEmpty() ? 0 : n.children.firstEntry().getValue().index;
            put(data, bit, linkBits, link);
        }
        // the flags and letter of each node are written by its parent; the root's stay 0
        for (Node p : order) {
            Node lastChild = p.children.isEmpty() ? null : p.children.lastEntry().getValue();
            for (Map.Entry<Integer, Node> e : p.children.entrySet()) {
                Node c = e.getValue();
                int bit = c.index * recordSize + linkBits;
                bit = put(data, bit, 1, c == lastChild ? 1 : 0);
                bit = put(data, bit, 1, c.end ? 1 : 0);
                put(data, bit, charBits, e.getKey());
            }
        }
        KeystreamDecoder keystream = new KeystreamDecoder(args.length > 3 ? args[3] : "00");
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(args[1]))) {
            int size = data.length;
            byte[] header = { (byte) size, (byte) (size >> 8), (byte) (size >> 16), (byte) (size >> 24),
                    (byte) linkBits, (byte) charBits };
            // one keystream over the header and the records, in stream order, as CompressedDictionary reads them
            for (byte b : header)
                out.write(keystream.decodeByte(b & 0xFF));
            for (byte b : data)
                out.write(keystream.decodeByte(b & 0xFF));
        }
        System.out.println(order.size() + " records, linkBits " + linkBits + ", charBits " + charBits
                + ", " + data.length + " bytes");
    }

    /** Writes count bits of value at bit offset, low bit first, and returns the next offset. */
    static int put(byte[] data, int bit, int count, int value) {
        for (int i = 0; i < count; i++, bit++) {
            if (((value >>> i) & 1) != 0)
                data[bit / 8] |= (byte) (1 << (bit % 8));
        }
        return bit;
    }
}
