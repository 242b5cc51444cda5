package org.prileno.ddcore;

import java.util.Collection;
import java.util.Iterator;

import org.prileno.ddcore.treap.Treap;

/**
 *  Cache for the outcomes of previous test runs.  Each OutcomeCache is a
 *  node: its Treap maps a delta, the next element of a sorted configuration,
 *  to the OutcomeCache of the configurations that go on with it, and fResult
 *  is the outcome of the configuration that ends here (0 when none is stored).
 */
public class OutcomeCache {
	private Treap fTreap = new Treap();
	private int fResult;
	
	public void add(DeltaSet c, int result) {
		// Sorts the caller's set in place, so its delta order changes. addSorted does not sort.
		c.sort();
		System.out.println("Add called: " + c.toString());
		addSorted(c, result);
	}
	
	public void addSorted(DeltaSet c, int result) {
		System.out.println("AddSorted called: " + c.toString());
		OutcomeCache node = this;
		Iterator iter = c.iterator();
		while (iter.hasNext()) {
			Comparable delta = (Comparable) iter.next();
			OutcomeCache next = (OutcomeCache) node.fTreap.get(delta);
			if (next == null) {
				next = new OutcomeCache();
				node.fTreap.put(delta, next);
			}
			node = next;
		}
		node.fResult = result;
	}
	
	public int lookup(DeltaSet c) {
		System.out.println("Lookup called: " + c.toString());
		// A sorted copy is looked up, so the order of c does not matter and c is kept.
		DeltaSet sorted = c.copy();
		sorted.sort();
		return lookup(sorted, 0, sorted.size());
	}
	
	public Treap getTreap() {
		return fTreap;
	}
	
	private int lookup(DeltaSet c, int from, int length) {
		System.out.println("Lookup(from, length) called: " + c.toString() + ", " + from + ", " + length);
		OutcomeCache node = this;
		for (int i = from; i < from + length && node != null; i++) {
			node = (OutcomeCache) node.fTreap.get((Comparable) c.getShallow(i));
		}
		return (node == null) ? 0 : node.fResult;		
	}
	
	/**
	 * Walks the configurations stored at this node and below it, path being the deltas that lead
	 * here.
	 * @return the result of the first one that is a subset of config (subset true) or a superset
	 * 		of it (subset false), or 0 if there is none
	 */
	private int lookup(DeltaSet path, DeltaSet config, boolean subset) {
		if (fResult != 0 && (subset ? path.isSubsetEq(config) : config.isSubsetEq(path))) {
			return fResult;
		}
		Iterator keys = fTreap.keys().iterator();
		while (keys.hasNext()) {
			Comparable delta = (Comparable) keys.next();
			// a subset can only go on with deltas of config
			if (subset && !config.contains(delta)) {
				continue;
			}
			path.add(delta);
			int result = ((OutcomeCache) fTreap.get(delta)).lookup(path, config, subset);
			path.remove(delta);
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}
	
	public int lookupSubset(DeltaSet c) {
		System.out.println("LookupSubset called: " + c.toString());
		return lookup(new DeltaSet(), c, true);
	}
	
	public int lookupSuperset(Collection c) {
		System.out.println("LookupSuperset called: " + c.toString());
		DeltaSet config = new DeltaSet();
		config.addAll(c);
		return lookup(new DeltaSet(), config, false);
	}
	

}
