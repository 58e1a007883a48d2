// One-off generator of the English dictionary raw resource that DictionaryLoader reads through
// CompressedDictionary. Run from the repository root:
//   java src/main/dictionary/MakeDictionary.java src/main/dictionary/en.txt src/main/res/raw/wwf_dictionary_en.bin
// (not .gz: aapt un-gzips a raw .gz file when it packages it, and DictionaryLoader reads gzip itself)
// Output: gzip over [data size, 4 bytes little-endian][linkBits][charBits][records]. Records are
// packed low bit first: linkBits for the first child's record index (0 = no children), one
// last-sibling bit, one word-end bit, charBits for the 1-based letter index in the alphabet
// (R.string.wwf_alphabet). Record 0 is the root; a node's children sit in consecutive records.
// English's key is "00", which leaves every byte as it is, so no bytes are transformed here.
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
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(args[1]))) {
            int size = data.length;
            out.write(new byte[] { (byte) size, (byte) (size >> 8), (byte) (size >> 16), (byte) (size >> 24),
                    (byte) linkBits, (byte) charBits });
            out.write(data);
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
