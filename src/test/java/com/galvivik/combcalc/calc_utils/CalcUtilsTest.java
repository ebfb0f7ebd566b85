/*
 * Plain JUnit tests of the combinatorics helpers. For each kind of arrangement, generating every
 * rank over a five-element set and ranking the result back must give the same rank and only
 * distinct items. The tests also check that malformed realizations are rejected, test comb against
 * the Pascal-rule recurrence with its shortened working strings, and test number formatting.
 */
package com.galvivik.combcalc.calc_utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BiFunction;

public class CalcUtilsTest {

    private static final String[] SET = CombUtils.loadStringSet("a,b,c,d,e");

    /**
     * Builds and evaluates a comb expression node, so comb results are read the way the app
     * computes them.
     */
    private static long comb(long n, long k) {
        return FuncNode.createFunc(FuncNode.FunctionType.comb, new ConsNode(n), new ConsNode(k)).eval().longValue();
    }

    /** Every rank below count gives a distinct item that ranks back to itself. */
    private static void assertRoundTrip(long count, BiFunction<String[], BigInteger, String> generate,
                                        BiFunction<String[], String[], BigInteger> rank) {
        // Collecting items shows that generation is one-to-one over the ranks 0 to count−1, and
        // the round-trip check shows rank inverts it.
        Set<String> items = new HashSet<>();
        for (long i = 0; i < count; i++) {
            String item = generate.apply(SET, BigInteger.valueOf(i));
            items.add(item);
            assertEquals(item, i, rank.apply(SET, CombUtils.loadStringSet(item)).longValue());
        }
        assertEquals(count, items.size());
    }

    @Test
    public void generateAndRankAreInverseOverAllRanks() {
        // Counts for five elements: 5! = 120, 5·4·3 = 60, 5·4 = 20 for the k = 2 generator, 5³ =
        // 125, C(5,3) = 10, and C(5+3−1,3) = C(7,3) = 35 for combinations with repetition.
        assertRoundTrip(120, (set, i) -> CombUtils.generatePermutation(i, set), CombUtils::getRankPermutation);
        assertRoundTrip(60, (set, i) -> CombUtils.generateVar(set, i, 3), CombUtils::getRankVar);
        assertRoundTrip(20, CombUtils::generateVarK2, CombUtils::getRankVar);
        assertRoundTrip(125, (set, i) -> CombUtils.generateVarRep(set, i, 3), CombUtils::getRankVarRep);
        assertRoundTrip(comb(5, 3), (set, i) -> CombUtils.generateCombination(set, i, 3), CombUtils::getRankCombination);
        assertRoundTrip(comb(7, 3), (set, i) -> CombUtils.generateCombinationRep(set, i, 3), CombUtils::getRankCombinationRep);
    }

    @Test
    public void illegitimateRealizationsAreRejected() {
        String[] set = CombUtils.loadStringSet("a,b,c");
        // The last argument is the repetition flag. Items must have exactly k elements, all taken
        // from the set; only with repetition may an element appear twice.
        assertFalse(CombUtils.isLegitVar(CombUtils.loadStringSet("a,b,c"), set, 2, true));
        assertFalse(CombUtils.isLegitVar(CombUtils.loadStringSet("a,x"), set, 2, true));
        assertFalse(CombUtils.isLegitVar(CombUtils.loadStringSet("a,a"), set, 2, false));
        assertTrue(CombUtils.isLegitVar(CombUtils.loadStringSet("b,a"), set, 2, false));
        // Combinations must follow set order even with repetition, so b,a fails while a,a passes.
        assertFalse(CombUtils.isLegitComb(CombUtils.loadStringSet("b,a"), set, 2, true));
        assertFalse(CombUtils.isLegitComb(CombUtils.loadStringSet("a,a"), set, 2, false));
        assertFalse(CombUtils.isLegitComb(CombUtils.loadStringSet("a,x"), set, 2, true));
        assertTrue(CombUtils.isLegitComb(CombUtils.loadStringSet("a,a"), set, 2, true));
    }

    @Test
    public void combCountsAndShortensItsWorking() {
        for (int n = 0; n <= 20; n++) {
            long expected = 1;
            for (int k = 0; k <= n; k++) {
                assertEquals(expected, comb(n, k));
                // C(n,k+1) = C(n,k)·(n−k)/(k+1) divides exactly, and every value up to n = 20 fits
                // in a long.
                expected = expected * (n - k) / (k + 1);
            }
        }
        Node comb = FuncNode.createFunc(FuncNode.FunctionType.comb, new ConsNode(20), new ConsNode(8));
        // C(20,8) lists its eight numerator factors, 20 down to 13, shortened with an ellipsis,
        // over 8!.
        assertEquals("(20×19×18×...×14×13)/8!", comb.evalString());
        comb = FuncNode.createFunc(FuncNode.FunctionType.comb, new ConsNode(10), new ConsNode(7));
        // For C(10,7) the working uses the three factors 10×9×8 and writes the denominator as 6,
        // the value of 3!.
        assertEquals("(10×9×8)/6", comb.evalString());
        // Wrapping the comb node in fact appends "!" to its working.
        assertEquals("(10×9×8)/6!", FuncNode.createFunc(FuncNode.FunctionType.fact, comb).evalString());
    }

    @Test
    public void formatNumberDropsTrailingZeros() {
        // Output keeps at most six decimals, rounding 0.1234567 to 0.123457, and drops trailing
        // zeros along with a bare decimal point.
        assertEquals("3", Entry.formatNumber(3.0));
        assertEquals("2.5", Entry.formatNumber(2.50));
        assertEquals("0.123457", Entry.formatNumber(0.1234567));
    }
}
