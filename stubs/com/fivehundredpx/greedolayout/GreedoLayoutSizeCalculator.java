/*
 * Stand-in for greedo-layout's GreedoLayoutSizeCalculator (the library is not served by any
 * registry here): only the delegate through which GreedoLayoutManager asks for each item's
 * aspect ratio.
 */
package com.fivehundredpx.greedolayout;

public class GreedoLayoutSizeCalculator {

    public interface SizeCalculatorDelegate {
        double aspectRatioForIndex(int index);
    }
}
