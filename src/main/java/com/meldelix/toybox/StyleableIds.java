/*
 * Holds fixed tables of attribute ids as public int arrays, each sized to exactly the number of
 * values the static initializer writes into it when the class loads.
 */
package com.meldelix.toybox;

/**
 * Styleable attribute id arrays.
 */
public final class StyleableIds {
  public static final int[] attrsSingle = new int[1];

  public static final int[] attrsQuad = new int[4];

  public static final int[] attrsSeptet = new int[7];

  public static final int[] attrsMono = new int[1];

  public static final int[] attrsPair = new int[2];

  public static final int[] attrsAlt = new int[4];

  static {
    // Each value goes to a fixed index, so reordering or resizing these assignments changes which
    // id a given position returns.
    attrsSingle[0] = 0x7f010008;
    attrsQuad[0] = 0x7f010009;
    attrsQuad[1] = 0x7f01000a;
    attrsQuad[2] = 0x7f01000b;
    attrsQuad[3] = 0x7f01000c;
    attrsSeptet[0] = 0x7f010001;
    attrsSeptet[1] = 0x7f010002;
    attrsSeptet[2] = 0x7f010003;
    attrsSeptet[3] = 0x7f010004;
    attrsSeptet[4] = 0x7f010005;
    attrsSeptet[5] = 0x7f010006;
    attrsSeptet[6] = 0x7f010007;
    attrsMono[0] = 0x7f010000;
    attrsPair[0] = 0x7f010011;
    attrsPair[1] = 0x7f010012;
    attrsAlt[0] = 0x7f01000d;
    attrsAlt[1] = 0x7f01000e;
    attrsAlt[2] = 0x7f01000f;
    attrsAlt[3] = 0x7f010010;
  }
}
