package com.meldelix.words_intl.board;

import java.math.BigInteger;

/**
 * Iterates over all combinations of k indices out of 0 .. n - 1 in
 * lexicographic order, reusing the same index array.
 */
public final class Combinations {
    /**
     * Once next() has returned the last combination, hasNext() is false and next() must not be
     * called again.
     */
    private int[] indices;
    private BigInteger total;
    private BigInteger remaining;

    private int n;
    private int k;

    /**
     * Initialize with 0, 1, 2, ... k - 1 as first combination.
     *
     * @param n Size of the set
     * @param k Number of indices in each combination
     */
    public Combinations(final int n, final int k) {
        if (k > n) {
            throw new IllegalArgumentException();
        }
        if (n <= 0) {
            throw new IllegalArgumentException();
        }

        this.n = n;
        this.k = k;
        indices = new int[k];

        // C(n, k) as n! / (k! (n - k)!). For n = 5 and k = 3 this is 120 / (6 * 2) = 10.
        total = factorial(n).divide(factorial(k).multiply(factorial(n - k)));
        reset();
    }

    private void reset() {
        for (int i = 0; i < indices.length; ++i) {
            indices[i] = i;
        }
        remaining = new BigInteger(total.toString());
    }

    public boolean hasNext() {
        return remaining.compareTo(BigInteger.ZERO) == 1;
    }

    /**
     * Return n!
     */
    private static BigInteger factorial(int n) {
        BigInteger fact = BigInteger.ONE;
        for (int i = n; i > 1; --i) {
            fact = fact.multiply(new BigInteger(Integer.toString(i)));
        }
        return fact;
    }

    /**
     * @return The indices of the next combination, an array of size k
     */
    public final int[] next() {
        // The first call returns the starting combination unchanged, and each later call advances
        // it.
        if (remaining.equals(total)) {
            remaining = remaining.subtract(BigInteger.ONE);
        } else {
            // Find the rightmost index that can still be advanced
            int i = k - 1;
            // Index i can reach at most n - k + i. For n = 5 and k = 3, {0, 3, 4} becomes {1, 2,
            // 3}.
            while (indices[i] == n - k + i) {
                --i;
            }
            indices[i] = indices[i] + 1;
            for (int j = i + 1; j < k; ++j) {
                indices[j] = indices[i] + j - i;
            }
            remaining = remaining.subtract(BigInteger.ONE);
        }
        // The same array is overwritten by the next call, so copy it to keep it.
        return indices;
    }
}
