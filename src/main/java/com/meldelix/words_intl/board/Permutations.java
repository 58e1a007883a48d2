package com.meldelix.words_intl.board;

import java.math.BigInteger;

/**
 * Iterates over all n! permutations of 0 .. n - 1 in lexicographic order.
 * <p/>
 * The permutation array is reused in place to avoid allocating memory.
 */
public final class Permutations {
    private int[] perm;
    private BigInteger total;
    private BigInteger remaining;

    /**
     * Initialize with 0, 1, 2, ... n - 1 as first permutation.
     *
     * @param n Size of the set, at least 1
     */
    public Permutations(final int n) {
        if (n <= 0) {
            throw new IllegalArgumentException("Min 1");
        }

        perm = new int[n];
        // The total is n!, so n = 4 allows 24 calls to next().
        total = factorial(n);
        reset();
    }

    private void reset() {
        for (int i = 0; i < perm.length; ++i) {
            perm[i] = i;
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
     * @return The next permutation, an array of size n
     */
    public final int[] next() {
        // The first call returns 0 .. n - 1 unchanged. Call next() only while hasNext() is true.
        if (remaining.equals(total)) {
            remaining = remaining.subtract(BigInteger.ONE);
        } else {
            int i = perm.length - 2;
            // Finds the rightmost i with perm[i] < perm[i + 1]. The values are distinct, so ties
            // never occur.
            while (perm[i] > perm[i + 1]) {
                i--;
            }
            int j = perm.length - 1;
            while (perm[i] > perm[j]) {
                j--;
            }
            // For {0, 2, 1}, i = 0 and j = 2. The swap gives {1, 2, 0}, and reversing the tail
            // after i gives {1, 0, 2}.
            int temp = perm[i];
            perm[i] = perm[j];
            perm[j] = temp;
            // Reverse the tail after position i
            int k = perm.length - 1;
            i++;
            while (k > i) {
                temp = perm[i];
                perm[i] = perm[k];
                perm[k] = temp;
                k--;
                i++;
            }
            remaining = remaining.subtract(BigInteger.ONE);
        }
        // The same array is overwritten by the next call.
        return perm;
    }
}
