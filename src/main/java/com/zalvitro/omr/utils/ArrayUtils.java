/*
 * Returns a string's distinct characters in ascending order, so "cabca" becomes "abc". A null
 * argument throws at toCharArray.
 */
package com.zalvitro.omr.utils;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class ArrayUtils {
    public static String sortedString(String str) {
        char chArray[] = str.toCharArray();

        // Sort the array
        Arrays.sort(chArray);

        // Remove Duplicates
        Set<Character> chLinkedHashSet
                = new LinkedHashSet<>();
        // The LinkedHashSet keeps the sorted insertion order while dropping repeats.
        for (char c : chArray) {
            chLinkedHashSet.add(c);
        }

        StringBuilder sb = new StringBuilder();
        for (char ch : chLinkedHashSet) {
            sb.append(ch);
        }

        return sb.toString();
    }
}
