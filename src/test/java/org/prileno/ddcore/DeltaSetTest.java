/*
 * Checks DeltaSet's set operations on small sets built by set(), including how each treats a null
 * argument. It also checks that get, copy and subSet give deep copies of nested DeltaSets while
 * getShallow gives the stored instance, and that toSortedString sorts only what it prints.
 */
package org.prileno.ddcore;

import java.util.Arrays;

import junit.framework.TestCase;

public class DeltaSetTest extends TestCase {

	private static DeltaSet set(Object[] elements) {
		DeltaSet result = new DeltaSet();
		result.addAll(Arrays.asList(elements));
		return result;
	}

	private static Integer[] ints(int a, int b) {
		return new Integer[] { Integer.valueOf(a), Integer.valueOf(b) };
	}

	public void testCombineConfigurations() {
		DeltaSet a = set(ints(1, 2));
		DeltaSet b = set(ints(2, 3));
		// The union is expected to list b's elements first and then those of a not in b: 2 and 3,
		// then 1.
		assertEquals("[2, 3, 1]", a.union(b).toString());
		assertEquals("[1]", a.minus(b).toString());
		assertEquals("[2]", a.intersect(b).toString());
		assertFalse(a.isSubsetEq(b));
		assertTrue(a.intersect(b).isSubsetEq(a));
		// The end index is exclusive, so 1 to 3 takes the elements at indices 1 and 2.
		assertEquals("[b, c]", set(new String[] { "a", "b", "c", "d" }).subSet(1, 3).toString());
		assertEquals("ab", set(new Character[] { Character.valueOf('a'), Character.valueOf('b') }).toCharacterString());
		// a still prints [1, 2], so none of the operations above changed it.
		assertEquals("[1, 2]", a.toString());
	}

	public void testNestedSetsAreCopiedDeeply() {
		DeltaSet inner = set(ints(1, 2));
		DeltaSet outer = new DeltaSet();
		outer.add(inner);
		outer.add(set(ints(3, 4)));

		DeltaSet got = (DeltaSet) outer.get(0);
		// Clearing the DeltaSet that get returned must leave inner as it was.
		got.clear();
		assertEquals("[1, 2]", inner.toString());
		assertSame(inner, outer.getShallow(0));

		DeltaSet copy = outer.copy();
		DeltaSet sub = outer.subSet(0, 1);
		// inner changes only after the copies are made, so they keep [1, 2].
		inner.add(Integer.valueOf(9));
		assertEquals("[[1, 2], [3, 4]]", copy.toString());
		assertEquals("[[1, 2]]", sub.toString());
		sub.clear();
		assertEquals(2, outer.size());
		// The elements are [3, 4] and [1, 2, 9]; the sorted string is expected to put [1, 2, 9]
		// first.
		assertEquals("[[1, 2, 9], [3, 4]]", set(new Object[] { outer.get(1), inner }).toSortedString());
	}

	public void testNullConfig() {
		DeltaSet a = set(ints(1, 2));
		// null acts as an empty set for minus, intersect and union, but isSubsetEq(null) is false
		// even for an empty set.
		assertEquals("[1, 2]", a.minus(null).toString());
		assertTrue(a.intersect(null).isEmpty());
		assertEquals("[1, 2]", a.union(null).toString());
		assertFalse(new DeltaSet().isSubsetEq(null));
	}

	public void testToSortedStringKeepsOrder() {
		DeltaSet a = set(ints(3, 1));
		assertEquals("[1, 3]", a.toSortedString());
		assertEquals("[3, 1]", a.toString());
	}
}
