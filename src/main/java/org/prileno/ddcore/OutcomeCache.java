package org.prileno.ddcore;

import java.util.Collection;

import org.prileno.ddcore.treap.Treap;

/**
 *  Cache for the outcomes of previous test runs.  The current methods
 *  only log their calls and store nothing.
 */
public class OutcomeCache {
	public void add(DeltaSet c, int result) {
		// Sorts the caller's set in place, so its delta order changes. addSorted does not sort.
		c.sort();
		System.out.println("Add called: " + c.toString());
	}
	
	public void addSorted(DeltaSet c, int result) {
		System.out.println("AddSorted called: " + c.toString());
	}
	
	public int lookup(DeltaSet c) {
		System.out.println("Lookup called: " + c.toString());
		// Returns 0 for every set.
		return 0;
	}
	
	public Treap getTreap() {
		return null;
	}
	
	private int lookup(DeltaSet c, int from, int length) {
		System.out.println("Lookup(from, length) called: " + c.toString() + ", " + from + ", " + length);
		return 0;		
	}
	
	public int lookupSubset(DeltaSet c) {
		System.out.println("LookupSubset called: " + c.toString());
		return 0;
	}
	
	public int lookupSuperset(Collection c) {
		System.out.println("LookupSuperset called: " + c.toString());
		return 0;
	}
	

}
