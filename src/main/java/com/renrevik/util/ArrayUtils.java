package com.renrevik.util;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Array helpers.
 */
public class ArrayUtils
{
    /**
     * True when both arrays hold the same elements as often, in any order. A null array counts as
     * empty.
     */
    public static boolean haveSameElements(String[] pFirst, String[] pSecond)
    {
        String[] lFirst = pFirst == null ? new String[0] : pFirst.clone();
        String[] lSecond = pSecond == null ? new String[0] : pSecond.clone();
        Comparator<String> lOrder = Comparator.nullsFirst(Comparator.<String>naturalOrder());
        Arrays.sort(lFirst, lOrder);
        Arrays.sort(lSecond, lOrder);
        return Arrays.equals(lFirst, lSecond);
    }
}
