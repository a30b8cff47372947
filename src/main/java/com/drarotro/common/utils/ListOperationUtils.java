package com.drarotro.common.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ListOperationUtils {

    private ListOperationUtils() {
    }

    /**
     *
     * Calculate the cartesian product of the given List<br>
     * This is a non-concrete algorithm that generate combination m out of n. It creates a list of all the possible combinations
     * Algorithm: This algorithm use an array containing index correspondant to the element which will be use take in the origin
     * array
     * 
     * for example for origin={A,B,C,D} with m from 3 to 4<br>
     * it will generate: ABC ABD ACD BCD and ABCD
     * 
     * @param pOrigin
     *            List
     * @param pMinSize
     *            the product can accept from one element to all the element of the list<br>
     *            pMinSize is the minim number of m element that you want
     * @return List<List>
     */
    public static <T> List<List<T>> getCartesianProductOfList(List<T> pOrigin, int pMinSize) {
        // The maximum size is the whole list, so every combination from pMinSize up is produced.
        return getCartesianProductOfList(pOrigin, pMinSize, pOrigin.size());
    }

    /**
     *
     * Calculate the cartesian product of the given List<br>
     * This is a non-concrete algorithm that generate combination m out of n. It creates a list of all the possible combinations
     * Algorithm: This algorithm use an array containing index correspondant to the element which will be use take in the origin
     * array
     * 
     * for example for origin={A,B,C,D} with m from 3 to 4<br>
     * it will generate: ABC ABD ACD BCD and ABCD
     * 
     * @param pOrigin
     *            List
     * @param pMinSize
     *            the product can accept from one element to all the element of the list<br>
     *            pMinSize is the minim number of m element that you want
     * @param pMaxSize
     *            the product can accept from one element to all the element of the list<br>
     *            pMaxSize is the maxim number of m element that you want
     * @return List<List>
     */
    public static <T> List<List<T>> getCartesianProductOfList(List<T> pOrigin, int pMinSize, int pMaxSize) {
        return getCartesianProductOfList(pOrigin, pMinSize, pMaxSize, null);
    }

    /**
     * Compute the Cartesian product with additional check. This predicate must check only the relationship between elements.<br>
     * Ex:<br>
     * Some elements are combined with others -> Accepted<br>
     * Some elements cannot be combined together -> Rejected
     * 
     * @param pOrigin
     * @param pMinSize
     * @param pMaxSize
     * @param predicate
     * @return List<List>
     */
    public static <T> List<List<T>> getCartesianProductOfList(List<T> pOrigin, int pMinSize, int pMaxSize, Predicate<List<T>> predicate) {
        // The result holds combinations: each inner list keeps pOrigin order, grouped by ascending
        // size. {A,B,C} with min 2 gives AB, AC, BC, ABC; n elements give C(n,k) lists for each
        // size k.
        List<List<T>> result = new LinkedList<List<T>>();
        // pMaxSize is capped at the list size. pMinSize must be at least 1, since a size of 0 has
        // no last cursor to advance.
        int maxSize = (pOrigin.size() > pMaxSize) ? pMaxSize : pOrigin.size();
        if (maxSize < pMinSize) {
            // you can't done a combination of min m element if you have n
            // element with n<m
            return result;
        }
        for (int i = pMinSize; i <= maxSize; i++) {
            result.addAll(getCartesianProductOfListSize(pOrigin, i, predicate));
        }
        return result;
    }

    private static <T> List<List<T>> getCartesianProductOfListSize(List<T> pOrigin, int pFixedSize, Predicate<List<T>> predicate) {
        // cursors holds strictly increasing indices into pOrigin, starting at 0..k-1.
        int[] cursors = new int[pFixedSize];
        int cursorToIncrement = 0;
        int lastElement = pFixedSize - 1;
        int originSize = pOrigin.size();
        List<List<T>> result = new LinkedList<List<T>>();
        for (int i = 0; i < pFixedSize; i++) {
            cursors[i] = i;
        }
        while (true) {
            cursorToIncrement = lastElement;
            if (predicate != null) {
                //lookup for a pattern ie: 0,1,2,3 or 30,31,32
                int idToCheck;
                // Prefix pruning only runs for sizes of four or more and when the last two cursors
                // are consecutive, as right after a carry; 0,1,2,3 ends with idToCheck 1 and tests
                // prefixes 0,1 and 0,1,2.
                for (idToCheck = (lastElement - 1); idToCheck > 1; idToCheck--) {
                    if (cursors[idToCheck] != cursors[idToCheck + 1] - 1) {
                        break;
                    }
                }
                // we have to test to added predicate between lastElement and idToCheck
                if (idToCheck < lastElement - 1) {
                    //try to predict the ids of the element that already have been test
                    for (int i = idToCheck; i < lastElement; i++) {
                        int[] tmpCursors = new int[i + 1];
                        for (int j = 0; j <= i; j++) {
                            tmpCursors[j] = cursors[j];
                        }
                        List<T> resultCombination = getCombination(pOrigin, tmpCursors);
                        // A rejected prefix skips every combination that extends it, so the
                        // predicate must also reject any combination containing a rejected prefix.
                        if (!predicate.test(resultCombination)) {
                            cursorToIncrement = i;
                            break;
                        }
                    }
                }
            }
            if (cursorToIncrement == lastElement) {
                // Reached when no prefix was rejected; the full combination is still tested.
                List<T> resultCombination = getCombination(pOrigin, cursors);
                if (predicate == null || predicate.test(resultCombination)) {
                    result.add(resultCombination);
                }
                cursors[lastElement]++;
                if (cursors[lastElement] < originSize) {
                    continue;
                }
                //cursors[lastElement] >= originSize :
                // all elements of the list have been tested
                // bring back the cursor to 2 cursor before
                // we know all lastElems - 1 combinations are done
                // and decrement this element
                cursors[lastElement]--;
                // Finds the rightmost cursor with room before its right neighbour, bumps it and
                // packs the rest after it: with 5 elements, 0,1,4 becomes 0,2,3; 2,3,4 has none
                // left and ends this size.
                int idxToMove = pFixedSize - 2;
                for (; idxToMove >= 0; idxToMove--) {
                    if (cursors[idxToMove] < cursors[idxToMove + 1] - 1) {
                        break;
                    }
                }
                if (idxToMove >= 0) {
                    // and then we go blind just after !
                    cursors[idxToMove]++;
                    for (int i = idxToMove + 1; i < pFixedSize; i++) {
                        cursors[i] = (cursors[i - 1] + 1);
                    }
                } else {
                    break;
                }
            } else {
                //move the cursor
                cursors[cursorToIncrement]++;
                for (int i = cursorToIncrement + 1; i < pFixedSize; i++) {
                    // and then we go blind just after !
                    cursors[i] = (cursors[i - 1] + 1);
                }
                if (cursors[lastElement] < originSize) {
                    continue;
                } else {
                    // carry to the nearest earlier cursor that can still move
                    int idxToMove = cursorToIncrement - 1;
                    for (; idxToMove >= 0; idxToMove--) {
                        // originSize - pFixedSize + idx is the highest index cursor idx can hold,
                        // e.g. 2 for idx 0 with 6 elements and size 4.
                        if (cursors[idxToMove] < originSize - pFixedSize + idxToMove) {
                            break;
                        }
                    }
                    if (idxToMove >= 0) {
                        cursors[idxToMove]++;
                        for (int i = idxToMove + 1; i < pFixedSize; i++) {
                            cursors[i] = (cursors[i - 1] + 1);
                        }
                    } else {
                        break;
                    }
                }
            }
        }
        return result;
    }

    private static <T> List<T> getCombination(List<T> pOrigin, int[] pCursors) {
        List<T> result = new ArrayList<T>(pCursors.length);
        for (int i = 0; i < pCursors.length; i++) {
            result.add(pOrigin.get(pCursors[i]));
        }
        return result;
    }

    public static <T> Stream<T> filterAndCastList(Stream<? extends Object> pStream, Class<T> pClass) {
        Stream<T> result;
        if (pStream != null) {
            // Null elements are dropped, since isInstance is false for null.
            result = pStream.filter(pClass::isInstance).map(pClass::cast);
        } else {
            result = Stream.empty();
        }
        return result;
    }

    public static <T> List<T> filterAndCastList(List<? extends Object> pList, Class<T> pClass) {
        List<T> result;
        if (pList != null) {
            result = filterAndCastList(pList.stream(), pClass).collect(Collectors.toList());
        } else {
            // The empty result for a null list cannot be modified.
            result = Collections.emptyList();
        }
        return result;
    }

    /**
     * Return the first element matching the predicate
     * 
     * @param pOrigin
     * @param predicate
     * @return T or null
     */
    public static <T> T firstOrDefault(List<T> pOrigin, Predicate<T> predicate) {
        if (pOrigin != null && predicate != null) {
            for (T origin : pOrigin) {
                if (predicate.test(origin)) {
                    return origin;
                }
            }
        }
        // null both when nothing matches and when the matching element itself is null.
        return null;
    }

    /**
     * Return a predicate that reject object in Stream that have the same attribute
     * 
     * @param keyExtractor
     *            function to get the atribute
     * @return boolean
     */
    public static <T> Predicate<T> distinctByKey(Function<? super T, Object> keyExtractor) {
        Map<Object, Boolean> map = new ConcurrentHashMap<>();
        // The seen-keys map is shared by every call of the returned predicate, so create one per
        // stream. A null key throws, as ConcurrentHashMap refuses null keys; a null keyExtractor
        // rejects every element.
        return t -> keyExtractor != null && map.putIfAbsent(keyExtractor.apply(t), Boolean.TRUE) == null;
    }
}
