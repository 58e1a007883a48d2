package com.meldelix.words_intl.dictionary;

import java.io.InputStream;

/**
 * This class holds the compressed dictionary tree and is responsible for
 * looking it up for the given word.
 */
final public class CompressedDictionary {

    private byte[] data = null;
    private int linkBits = 0;
    private int charBits = 0;
    private int recordSize = 0;

    public CompressedDictionary(InputStream stream, String programKey) {
        load(stream, programKey);
    }

    private void load(InputStream stream, String key) {
        try {
            KeystreamDecoder decoder = new KeystreamDecoder(key);
            // read the data size (4 bytes, little-endian)
            int dataSize = decoder.decodeByte(stream.read()) | (decoder.decodeByte(stream.read()) << 8)
                    | (decoder.decodeByte(stream.read()) << 16) | (decoder.decodeByte(stream.read()) << 24);
            data = new byte[dataSize];
            // read the length of pointer to the next node
            linkBits = decoder.decodeByte(stream.read());
            // read the length of letter index
            charBits = decoder.decodeByte(stream.read());
            // Each record holds linkBits for the first-child link, one last-sibling bit, one
            // word-end bit, then charBits for the letter index. That accounts for the 2. For
            // example, linkBits 20 and charBits 5 give 27-bit records.
            recordSize = linkBits + 2 + charBits;
            // read the data
            int valueCount = 0;
            for (;;) {
                // Every byte after the six-byte header goes through the same decoder, so bytes
                // must be decoded once each and in stream order.
                int v = stream.read();
                if (v == -1)
                    break;
                data[valueCount++] = (byte) decoder.decodeByte(v);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads j bits starting at absolute bit offset i, taking bits low-first within each byte and
     * placing earlier bits lower in the result. For example, i = 13 starts at bit 5 of data[1]. j
     * must stay below 32.
     */
    private int readBits(int i, int j) {
        int byteIndex = i % 8;
        int dataIndex = i / 8;
        int currentByte = data[dataIndex] & 0xFF;
        int value = 0;
        int totalBitsRead = 0;
        while (totalBitsRead < j) {
            int bitsRequired = Math.min(8 - byteIndex, j - totalBitsRead);
            int v = (currentByte >>> byteIndex) & ((1 << bitsRequired) - 1);
            value |= (v << totalBitsRead);
            totalBitsRead += bitsRequired;
            if (totalBitsRead < j) {
                currentByte = data[++dataIndex] & 0xFF;
                byteIndex = 0;
            }
        }
        return value;
    }

    /**
     * Walks the tree from record 0, one level per letter. word holds 1-based letter indices. An
     * empty word is never found.
     */
    public final boolean containsWord(int[] word) {
        boolean flag = false;
        int length = word.length;
        if (length != 0) {
            int i = 0;
            int cursor = 0;
            do {
                // follow the link of the current record to its first child
                int recordIndex = cursor * recordSize;
                cursor = readBits(recordIndex, linkBits);
                // A link of 0 means the record has no children.
                if (cursor == 0)
                    return flag;
                do {
                    recordIndex = cursor * recordSize;
                    int charIndex = readBits(recordIndex + linkBits + 2, charBits);
                    if (charIndex != word[i]) {
                        // last sibling reached without a match
                        if (readBits(recordIndex + linkBits, 1) > 0)
                            return flag;
                        // Siblings sit in consecutive records, so the next one is at cursor + 1.
                        cursor++;
                        continue;
                    }
                    i++;
                    if (i != length)
                        break;
                    // word-end flag of the last matched record
                    if (readBits(recordIndex + linkBits + 1, 1) > 0)
                        flag = true;
                    return flag;
                } while (true);
            } while (true);
        } else {
            return flag;
        }
    }
}
