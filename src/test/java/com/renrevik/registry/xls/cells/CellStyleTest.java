/*
 * Builds two styles whose bottom and top border values are swapped, 1 and 11 against 11 and 1, and
 * expects getKey to tell them apart; a key that just ran the digits together would read "111" for
 * both.
 */
package com.renrevik.registry.xls.cells;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Styles that differ in their borders have different keys.
 */
public class CellStyleTest {

    @Test
    public void stylesWithShiftedBordersHaveDifferentKeys() {
        CellStyle lThinBottom = new CellStyle();
        lThinBottom.setBorderBottom((short) 1);
        lThinBottom.setBorderTop((short) 11);
        CellStyle lThinTop = new CellStyle();
        lThinTop.setBorderBottom((short) 11);
        lThinTop.setBorderTop((short) 1);
        assertFalse(lThinBottom.getKey().equals(lThinTop.getKey()));
    }
}
