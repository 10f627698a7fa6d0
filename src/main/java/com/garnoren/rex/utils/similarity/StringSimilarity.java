/*
 * Scores how alike two strings are from their Levenshtein edit distance, scaled by the longer
 * string's length into a value from 0.0 to 1.0.
 */
package com.garnoren.rex.utils.similarity;

import android.text.TextUtils;

public final class StringSimilarity {

    /**
     * Dynamic programming: m[r][c] holds the edits needed to turn the first r characters of
     * xString into the first c of yString. Row and column 0 count pure deletions and pure
     * insertions.
     */
    private static int levenshteinDistance(final String xString, final String yString) {
        final int distance;
        final int lengthX = xString.length();
        final int lengthY = yString.length();

        if (lengthX == 0) {
            distance = lengthY;
        } else if (lengthY == 0) {
            distance = lengthX;
        } else {
            final int[][] m = new int[lengthX + 1][lengthY + 1];

            for (int i = 0; i <= lengthX; i++) {
                m[i][0] = i;
            }

            for (int i = 0; i <= lengthY; i++) {
                m[0][i] = i;
            }

            for (int row = 1; row <= lengthX; row++) {
                for (int col = 1; col <= lengthY; col++) {
                    final int distanceCost =
                            yString.charAt(col - 1) == xString.charAt(row - 1) ? 0 : 1;

                    // Takes the cheapest of a deletion, an insertion or a substitution, where a
                    // substitution is free when the characters match; kitten to sitting ends at 3.
                    m[row][col] = Math.min(
                            Math.min(m[row - 1][col] + 1, m[row][col - 1] + 1),
                            m[row - 1][col - 1] + distanceCost
                    );
                }
            }

            distance = m[lengthX][lengthY];
        }
        return distance;
    }

    /**
     * Returns the similarity of two provided string values, where 1.0 is considered as an exact
     * match and 0.0 is considered to be as dissimilar as possible.
     */
    public static double similarity(final String stringA, final String stringB) {
        final double similarity;

        // Null or empty input gives 0.0, even when both strings are empty.
        if (TextUtils.isEmpty(stringA) || TextUtils.isEmpty(stringB)) {
            similarity = 0.0;
        } else {
            if (stringA.equals(stringB)) {
                similarity = 1.0;
            } else {
                final int distance = levenshteinDistance(stringA, stringB);
                // The distance never exceeds the longer length, so the result stays between 0 and
                // 1: kitten against sitting gives 1 - 3/7, about 0.571.
                similarity = 1.0 - (double) distance / (double) Math.max(stringA.length(), stringB.length());
            }
        }

        return similarity;
    }
}
