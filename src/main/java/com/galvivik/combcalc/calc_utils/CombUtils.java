/*
 * Converts between 0-based lexicographic ranks and arrangements of a string set: permutations,
 * variations and combinations, each with or without repetition, using BigInteger ranks. The
 * generate methods that take a rank return comma-joined text, and the getRank methods invert them,
 * all locating elements through indexOf. Permutations and variations derive mixed-radix digits and
 * let each digit pick the digit-th unused index tracked in a BitSet. Combination counts come from
 * comb FuncNodes over ConsNode constants.
 */
package com.galvivik.combcalc.calc_utils;

import java.math.BigInteger;
import java.util.BitSet;
import java.util.HashSet;
import java.util.Set;

public class CombUtils {

    /**
     * Joins from (inclusive) to to (exclusive), so (1, 4) gives "1,2,3"; needs from < to so there
     * is a trailing comma to strip.
     */
    public static String generateDigitSet(int from, int to){
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = from; i < to; i++){
            stringBuilder.append(i + ",");
        }
        String totalSet = stringBuilder.toString();
        return totalSet.substring(0, totalSet.length() - 1);
    }

    /**
     * Labels run A to Z, then A1 to Z1 and so on: index 27 gives B with depth 1, so "B1"; count
     * must be at least 1.
     */
    public static String generateAlphabetSet(int count){
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < count; i++){
            String add = "" + (char) ('A' + i % 26);
            int depth = i / 26;
            if (depth > 0)
                add += depth;
            stringBuilder.append(add + ",");
        }
        String totalSet = stringBuilder.toString();
        return totalSet.substring(0, totalSet.length() - 1);
    }

    /**
     * Writes the rank in the factorial number system, with digits[0] most significant and the last
     * digit left at 0. For a,b,c and rank 3: digits[1] = 3 mod 2 = 1 and i becomes 1, then
     * digits[0] = 1 mod 3 = 1. The digits 1,1,0 pick b, then c (the second unused index), then a.
     */
    public static String generatePermutation(BigInteger i, String[] set){
        int size = set.length;
        int[] digits = new int[size];
        for (int j = 2; j <= size; j++) {
            BigInteger divisor = BigInteger.valueOf(j);
            digits[size - j] = i.mod(divisor).intValue();
            if (j < size)
                i = i.divide(divisor);
        }

        BitSet bs = new BitSet();

        String[] arranged = new String[size];

        for (int j = 0; j < set.length; j++) {
            // Moves to the digits[j]-th index that is still unused.
            int next = bs.nextClearBit(0);
            for (int k = 0; k < digits[j]; k++) {
                next = bs.nextClearBit(next + 1);
            }
            arranged[j] = set[next];
            bs.set(next);
        }

        String joinedSet = "";
        for (int t = 0; t < arranged.length; t++) {
            joinedSet += arranged[t] + ",";
        }

        return joinedSet.substring(0, joinedSet.length() - 1);
    }


    /**
     * Returns the earliest index whose element equals value, or -1 when it is absent.
     */
    public static int indexOf(String[] array, String value){
        for (int i = 0; i < array.length; i++) {
            if (value.equals(array[i]))
                return i;
        }
        return -1;
    }

    /**
     * Inverse of generatePermutation: rank = rank*(size-i) + the number of unused indices before
     * the element. For b,c,a this gives 1, then 1*2+1 = 3, then 3*1+0 = 3. arranged must hold
     * every set element exactly once.
     */
    public static BigInteger getRankPermutation(String[] set, String[] arranged){
        int size = arranged.length;

        BitSet bits = new BitSet();

        BigInteger rank = BigInteger.ZERO;

        for (int i = 0; i < size; i++) {
            rank = rank.multiply(BigInteger.valueOf(size - i));
            int index = 0;
            int next = -1;
            while (true) {
                next = bits.nextClearBit(next + 1);
                if (next >= indexOf(set, arranged[i]))
                    break;
                index++;
            }
            bits.set(next);
            rank = rank.add(BigInteger.valueOf(index));
        }

        return rank;
    }

    /**
     * Visits set indices in order, skipping one while rank >= C(n-1-index, k-counter-1), the
     * number of subsets that take it next, and subtracting that count. For a,b,c,d with k=2 and
     * rank 4: skip a (3, rank 1), take b, skip c (1, rank 0), take d.
     */
    public static String generateCombination(String[] set, BigInteger rank, int k){
        String[] comb = new String[k];
        int n = set.length;
        int counter = 0;
        int index = 0;

        while (counter < k) {
            BigInteger combs = FuncNode.createFunc(FuncNode.FunctionType.comb, new ConsNode(n - 1 - index), new ConsNode(k - counter - 1)).eval();
            if (combs.compareTo(rank) <= 0) {
                rank = rank.subtract(combs);
            } else {
                comb[counter] = set[index];
                counter++;
            }
            index++;
        }

        String str = "";
        for (int j = 0; j < comb.length; j++) {
            str += comb[j] + ",";
        }
        return str.length() > 0 ? str.substring(0, str.length() - 1) : "";
    }

    /**
     * Multiset version: C(n+k-counter-2-index, k-counter-1) counts the picks from index onward
     * with repeats, and taking an element keeps index so it can repeat. For a,b,c with k=2 and
     * rank 3: skip a (3, rank 0), then take b twice.
     */
    public static String generateCombinationRep(String[] set, BigInteger rank, int k){
        String[] comb = new String[k];
        int n = set.length;

        int counter = 0;
        int index = 0;
        while (counter < k) {
            BigInteger combs = FuncNode.createFunc(FuncNode.FunctionType.comb, new ConsNode(n + k - counter - 2 - index), new ConsNode(k - counter - 1)).eval();
            if (combs.compareTo(rank) <= 0) {
                rank = rank.subtract(combs);
                ++index;
            } else {
                comb[counter] = set[index];
                counter++;
            }
        }


        String str = "";
        for (int i = 0; i < comb.length; i++) {
            str += comb[i] + ",";
        }
        return str.substring(0, str.length() - 1);
    }

    /**
     * Inverse of generateCombination: adds the count for each index skipped since the previous
     * pick. For b,d in a,b,c,d it adds C(3,1) = 3 and C(1,0) = 1, giving rank 4.
     */
    public static BigInteger getRankCombination(String[] set, String[] comb){
        BigInteger rank = BigInteger.ZERO;
        int n = set.length;
        int size = comb.length;

        int start, term;

        for (int i = 0; i <= size - 1; i++) {
            start = 0;
            term = indexOf(set, comb[i]) - 1;
            if (i >= 1) {
                start = indexOf(set, comb[i - 1]) + 1;
            }

            while (start <= term) {
                rank = rank.add(FuncNode.createFunc(FuncNode.FunctionType.comb, new ConsNode(n - ++start), new ConsNode(size - (i + 1))).eval());
            }
        }
        return rank;
    }

    /**
     * The scan starts at the previous pick itself, since that element may repeat; b,b in a,b,c
     * adds only C(3,1) = 3.
     */
    public static BigInteger getRankCombinationRep(String[] set, String[] comb){
        BigInteger rank = BigInteger.ZERO;
        int n = set.length;
        int size = comb.length;

        int start, term;

        for (int i = 0; i <= size - 1; i++) {
            start = 0;
            term = indexOf(set, comb[i]) - 1;
            if (i >= 1) {
                start = indexOf(set, comb[i - 1]);
            }
            while (start <= term) {
                rank = rank.add(FuncNode.createFunc(FuncNode.FunctionType.comb, new ConsNode(n - start + size - (i + 1) - 1), new ConsNode(size - (i + 1))).eval());
                start++;
            }
        }
        return rank;
    }

    /**
     * The input " a, b ,c" gives [a, b, c]; split drops trailing empty parts, and empty text
     * yields one empty string.
     */
    public static String[] loadStringSet(String setText){
        String[] sets = setText.split(",");
        String[] final_array = new String[sets.length];
        for (int j = 0; j < sets.length; j++) {
            final_array[j] = sets[j].trim();
        }
        return final_array;
    }

    /**
     * Reads i as k base-n digits, most significant first, by repeatedly subtracting
     * n^(k-counter-1). For a,b,c with k=2 and i=5: one 3 gives b, then two 1s give c. Needs i <
     * n^k so that s stays in range.
     */
    public static String generateVarRep(String[] set, BigInteger i, int k) {
        String[] comb = new String[k];
        int counter = 0;
        int s = 0;
        while (counter < k) {
            BigInteger combs = BigInteger.valueOf(set.length).pow(k - counter - 1);
            if (combs.compareTo(i) <= 0) {
                i = i.subtract(combs);
                s++;
            } else {
                comb[counter] = set[s];
                counter++;
                // each position picks from the whole set again
                s = 0;
            }
        }
        String str = "";
        for (int j = 0; j < comb.length; j++) {
            str += comb[j] + ",";
        }
        return str.substring(0, str.length() - 1);
    }

    /**
     * Sums index * n^(size-i-1); b,c in a,b,c gives 1*3+2 = 5.
     */
    public static BigInteger getRankVarRep(String[] set, String[] var){
        BigInteger rank = BigInteger.ZERO;
        int n = set.length;
        int size = var.length;

        for (int i = 0; i <= size - 1; i++) {
            int index = indexOf(set, var[i]);
            rank = rank.add(BigInteger.valueOf(n).pow(size - i - 1).multiply(BigInteger.valueOf(index)));
        }
        return rank;
    }

    public static String generateVarK1(String[] set, BigInteger i){
        return set[i.intValue()];
    }

    /**
     * r0 = i/(n-1) picks the first element, and r1 = i%(n-1) picks the second, shifted past r0.
     * For i=3 on a,b,c: r0 = 1 and r1 becomes 2, giving "b,c".
     */
    public static String generateVarK2(String[] set, BigInteger i){
        int r0 = i.intValue() / (set.length - 1);
        int r1 = i.intValue() % (set.length - 1);
        if (r1 >= r0) r1++;
        return set[r0] + "," + set[r1];
    }

    /**
     * Digit j is i divided by the product of (size-t) for t from j+1 to k-1, which is the number
     * of ways to fill the later places; i keeps the remainder. For a,b,c with k=2 and i=3 the
     * digits are 1 and 1, giving b,c. Needs k <= size.
     */
    public static String generateVar(String[] set, BigInteger i, int k){
        int size = set.length;
        int[] digits = new int[size];
        for (int j = 0; j < k; j++) {
            BigInteger divisor = BigInteger.ONE;
            for (int t = j + 1; t < k; t++) {
                divisor = divisor.multiply(BigInteger.valueOf(size - t));
            }
            digits[j] = i.divide(divisor).intValue();

            if (j < size)
                i = i.mod(divisor);
        }

        BitSet bs = new BitSet();

        String[] arranged = new String[k];

        for (int j = 0; j < k; j++) {
            int next = bs.nextClearBit(0);
            for (int m = 0; m < digits[j]; m++) {
                next = bs.nextClearBit(next + 1);
            }
            arranged[j] = set[next];
            bs.set(next);
        }

        StringBuilder stringBuilder = new StringBuilder();

        for (int t = 0; t < k; t++) {
            stringBuilder.append(arranged[t]);
            stringBuilder.append(",");
        }
        if (stringBuilder.length() > 0)
            return stringBuilder.substring(0, stringBuilder.length() - 1);
        else
            return "";
    }

    /**
     * Multiplying by set.length-i before adding digit i rebuilds the radix used by generateVar;
     * b,c in a,b,c gives 1*2+1 = 3.
     */
    public static BigInteger getRankVar(String[] set, String[] arranged){
        int size = arranged.length;

        BitSet bits = new BitSet();

        BigInteger rank = BigInteger.ZERO;

        for (int i = 0; i < size; i++) {
            rank = rank.multiply(BigInteger.valueOf(set.length - i));
            int index = 0;
            int next = -1;
            while (true) {
                next = bits.nextClearBit(next + 1);
                if (next >= indexOf(set, arranged[i]))
                    break;
                index++;
            }
            bits.set(next);
            rank = rank.add(BigInteger.valueOf(index));
        }

        return rank;
    }

    /**
     * True when candidate has k entries, each of them in set, and, unless rep is set, no index
     * appears twice.
     */
    public static boolean isLegitVar(String[] candidate, String[] set, int k, boolean rep){
        if (candidate.length != k)
            return false;
        Set<Integer> usedIndices = new HashSet<>();
        for (int i = 0; i < candidate.length; i++) {
            int index = indexOf(set, candidate[i]);
            if (index < 0)
                return false;
            if (!rep){
                if (usedIndices.contains(index))
                    return false;
                usedIndices.add(index);
            }
        }
        return true;
    }

    /**
     * Also requires non-decreasing set indices: b,a fails for a,b,c, while b,b passes only with
     * rep.
     */
    public static boolean isLegitComb(String[] candidate, String[] set, int k, boolean rep){
        if (candidate.length != k)
            return false;
        Set<Integer> usedIndices = new HashSet<>();
        int previousIndex = -1;
        for (int i = 0; i < candidate.length; i++) {
            int index = indexOf(set, candidate[i]);
            if (index < 0)
                return false;
            if (index < previousIndex)
                return false;
            if (!rep){
                if (usedIndices.contains(index))
                    return false;
                usedIndices.add(index);
            }
            previousIndex = index;
        }
        return true;
    }
}
