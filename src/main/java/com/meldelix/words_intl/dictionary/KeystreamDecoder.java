/*
 * Decodes a byte stream with a key given as hex pairs. A shift-register state advances on each
 * call and picks which key byte is XORed into the input. Bytes must be decoded strictly in order.
 */
package com.meldelix.words_intl.dictionary;

final class KeystreamDecoder {

    private int[] table;
    private int state;

    public KeystreamDecoder(String key) {
        table = new int[key.length() / 2];
        for (int i = 0; i < table.length; i++)
            table[i] = Integer.parseInt(key.substring(2 * i, 2 * i + 2), 16);
        state = 4352;
        for (int j = 0, tlen = table.length; j < tlen; j++) {
            state ^= table[j] & 0xFF;
        }
    }

    public final int decodeByte(int b) {
        // Shifts the state right and XORs in a constant whenever the dropped bit was 1.
        state = (-(state & 1) & 4195396) ^ (state >> 1);
        return b ^ table[state % table.length];
    }
}
