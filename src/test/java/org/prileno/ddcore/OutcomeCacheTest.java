/*
 * Checks that OutcomeCache gives back the outcome stored for a DeltaSet. A lookup can match an
 * equal set, a stored subset of the query or a stored superset of it, and 0 means no match. setUp
 * stores {1, 2, 3} with 1 and {1, 4} with -1, and every test starts from these two entries.
 */
package org.prileno.ddcore;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import junit.framework.TestCase;

public class OutcomeCacheTest extends TestCase {

	private OutcomeCache fCache = new OutcomeCache();

	private static DeltaSet set(int[] elements) {
		DeltaSet result = new DeltaSet();
		for (int i = 0; i < elements.length; i++) {
			result.add(Integer.valueOf(elements[i]));
		}
		return result;
	}

	protected void setUp() {
		// Added out of order; add sorts the set in place, as the second test shows.
		fCache.add(set(new int[] { 3, 1, 2 }), 1);
		fCache.add(set(new int[] { 1, 4 }), -1);
	}

	public void testStoredOutcomesComeBack() {
		DeltaSet query = set(new int[] { 2, 3, 1 });
		assertEquals(1, fCache.lookup(query));
		// The lookup matched despite the different order and left the query's order unchanged.
		assertEquals("[2, 3, 1]", query.toString());
		assertEquals(-1, fCache.lookup(set(new int[] { 4, 1 })));
		// {5, 3, 2, 1} contains the stored {1, 2, 3}, which gives 1.
		assertEquals(1, fCache.lookupSubset(set(new int[] { 5, 3, 2, 1 })));
		// A plain List works as the query; {4} lies within the stored {1, 4}.
		assertEquals(-1, fCache.lookupSuperset(Arrays.asList(new Integer[] { Integer.valueOf(4) })));
		// {1, 2} is only a part of a stored set, so an exact lookup finds nothing.
		assertEquals(0, fCache.lookup(set(new int[] { 1, 2 })));
		assertNotNull(fCache.getTreap());
	}

	public void testAddSortsInPlaceAndAddSortedDoesNot() {
		DeltaSet unsorted = set(new int[] { 9, 7 });
		fCache.add(unsorted, 2);
		assertEquals("[7, 9]", unsorted.toString());
		DeltaSet given = set(new int[] { 8, 6 });
		fCache.addSorted(given, 3);
		// addSorted keeps the set's order as given.
		assertEquals("[8, 6]", given.toString());
	}

	public void testEqualSetIsSubsetAndSuperset() {
		// A set equal to a stored one counts both as its superset and as its subset.
		assertEquals(-1, fCache.lookupSubset(set(new int[] { 4, 1 })));
		assertEquals(-1, fCache.lookupSuperset(set(new int[] { 4, 1 })));
	}

	public void testNoMatchGivesZero() {
		assertEquals(0, fCache.lookupSubset(set(new int[] { 2, 3, 4 })));
		assertEquals(0, fCache.lookupSuperset(set(new int[] { 2, 4 })));
		// {1, 2, 3, 4} contains both stored sets, but lookup needs an equal set and returns 0.
		assertEquals(0, fCache.lookup(set(new int[] { 1, 2, 3, 4 })));
	}

	public void testManyDeltasThroughTheTreap() {
		List deltas = new Vector();
		for (int i = 0; i < 100; i++) {
			deltas.add(Integer.valueOf(i + 10));
		}
		Collections.shuffle(deltas);
		for (int i = 0; i < deltas.size(); i++) {
			int delta = ((Integer) deltas.get(i)).intValue();
			// Each set {0, d} gets d as its outcome, so every outcome is distinct.
			fCache.add(set(new int[] { 0, delta }), delta);
		}
		for (int i = 10; i < 110; i++) {
			assertEquals(i, fCache.lookup(set(new int[] { i, 0 })));
			// No setUp entry holds a value of 10 or more, so {i} lies within {0, i} alone.
			assertEquals(i, fCache.lookupSuperset(set(new int[] { i })));
		}
	}
}
