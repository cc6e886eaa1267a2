/*
 * Collects decoded rows in the order a reader adds them. getResults returns the live list itself,
 * not a copy, so later adds show up in it.
 */
package com.fennovex.barcodereader.inner;

import java.util.ArrayList;
import java.util.List;

// holds the decoded rows (symbol values) that a reader hands in
public class ResultCollector {

    private final List<List<Integer>> results = new ArrayList<List<Integer>>();

    public void add(List<Integer> pData) {
        results.add(pData);
    }

    public List<List<Integer>> getResults() {
        return results;
    }
}
