package org.prileno.ddcore;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class represents a set of lines from the original file.  This class 
 * allows certain <code>List</code> operations on the values.  In 
 * Delta Debugging, a configuration represents an ordered set of "deltas"
 * or changes that are applied to an original file to get the "failing input."
 *
 */
public class DeltaSet implements Collection, Comparable {
	/**
	 * Elements in delta order. The copying constructors copy nested DeltaSets recursively; other
	 * elements are shared by reference.
	 */
	private LinkedList fList;
	
	public DeltaSet() {
		fList = new LinkedList();
	}
	
	public DeltaSet(DeltaSet source) {
		fList = source.deepListCopy();		
	}
	
	/**
	 * Used by subSet, which needs the subList view copied into a new LinkedList, detached from
	 * fList.
	 */
	private DeltaSet(List source) {
		fList = deepListCopy(source);		
	}
	
	/**
	 * @param source
	 * @return a deep copy of source into a LinkedList
	 */
	private LinkedList deepListCopy(List source) {
		LinkedList listCopy = null;
		if(source == null) {
			return null;
		} else {			
			listCopy = new LinkedList();					
					
			Iterator iter = source.iterator();		
			while (iter.hasNext()) {
			  	// Every element must be Comparable or this cast throws ClassCastException. The
			  	// same requirement lets sort() work.
			  	Comparable element = (Comparable) iter.next();
			  	// The copy constructor recurses through deepListCopy, so no DeltaSet at any depth
			  	// is shared with the source.
			  	if (element instanceof DeltaSet) {
			  		listCopy.add(new DeltaSet((DeltaSet)element));
			  	} else {
			  		listCopy.add(element);
			  	}
			} 
		}				

		return listCopy;					
	}
	
	private LinkedList deepListCopy() {
		return deepListCopy(fList);				
	}
	
	/**
	 * Make a deep copy of this DeltaSet
	 * 
	 * @return DeltaSet
	 */
	public DeltaSet copy() {
		return new DeltaSet(this);
	}
	
	/**
	 * Returns the number of elements in this List.
	 * 
	 * @return int - number of elements
	 */
	public int size() {
		return fList.size();
	}  

	/**
	 * Returns true if this List contains no elements.
	 * 
	 * @return boolean - true if an empty list
	 */
	public boolean isEmpty() {
		return fList.isEmpty();
	}  

	/**
	 * This list contains the specified element.
	 * 
	 * @param Object o
	 * @return boolean - true if the list contains the object
	 */
	public boolean contains(Object o) {
		return fList.contains(o);
	}  

	/**
	 * @return Iterator - an iterator over the elements in this list.
	 */
	public Iterator iterator() {
		return fList.iterator();
	}  

	/**
	 * @return Object[] - an array containing all of the elements in this 
	 * 						list.
	 */
	public Object[] toArray() {
		return fList.toArray();
	}  

	/**
	 * The elements (in the correct order) of this list are placed into 
	 * the array a, if a has enough room, in which case the original 
	 * array is returned. Otherwise, a new array is created of the
	 * runtime type of a and the size of this list, and contents are 
	 * copied over.
	 * 
	 * @param Object[] a
	 * @return Object[] - the array containing all of my elements
	 */
	public Object[] toArray(Object[] a) {
		return fList.toArray(a);
	}  

	/**
	 * Appends the specified element to the end of this list.
	 * 
	 * @param Object o
	 * @return boolean - true if the list changed
	 */
	public boolean add(Object o) {
		return fList.add(o);
	}  

	public boolean remove(Object o) {
		return fList.remove(o);
	}
	
	/**
	 * This list contains all the elements in the specified collection.
	 * 
	 * @param Collection
	 * @return boolean - true if the list contains all the relements in
	 * 	the given collection
	 */
	public boolean containsAll(Collection c) {
		return fList.containsAll(c);
	}  

	/**
	 * Appends all of the elements in the specified Collection to the end
	 * of this list, in the order that they are returned by the specified 
	 * Collection's Iterator.
	 * 
	 * @param Collection c 
	 * @return boolean - true if the list changed
	 */
	public boolean addAll(Collection c) {
		return fList.addAll(c);
	}  

	
	/**
	 * Removes from this list all the elements that are contained in the
	 * specified Collection.
	 * 
	 * @param Collection
	 * @return boolean - true if the list changed
	 */
	public boolean removeAll(Collection c) {
		return fList.removeAll(c);
	}  

	
	/**
	 * Retains only the elements in this list that are contained in the
	 * specified Collection.   In other words, removes from this list all 
	 * the elements that are not contained in the specified Collection.
	 * 
	 * @param Collection c
	 * @return boolean - true if the list changed
	 */
	public boolean retainAll(Collection c) {
		return fList.retainAll(c);
	}  

	/**
	 * Removes all of the elements from this list.
	 */
	public void clear() {
		fList.clear();
	}  

	/**
	 * Returns the element at the specified position in this list.
	 * 
	 * @param index int
	 * @return Object
	 */
	public Object get(int index) {

		// A nested DeltaSet is returned as a copy, so changing the result does not reach this set.
		// getShallow returns the stored instance.
		Object o = fList.get(index);
		if (o instanceof DeltaSet) {
			return new DeltaSet( (DeltaSet)o );
		}
		return o;
	}  

	/**
	 * Returns the element at the specified position in this list, in a 
	 * shallow copy.
	 * @param index
	 * @return Object
	 */
	public Object getShallow(int index) {
		
		return fList.get(index);
	}
	
	
	/**
	 * Replaces the element at the specified position in this list with the
	 * specified element.   
	 * 
	 * @param index int
	 * @param Object element
	 * @return Object - the reference to the element replaced
	 */
	public Object set(int index, Object element) {
		return fList.set(index,element);
	}  

	/**
	 * Returns a string representation of this collection.
	 * @return String
	 */
	public String toString() {
		return fList.toString();
	}
	
	
	/**
	 * Returns a string representation of this collection of Objects
	 * that are individual characters.<br>
	 * NOTE - if these objects are not characters, then the results of this 
	 * operation will be meaningless.
	 * @return String
	 */
	public String toCharacterString() {
		StringBuffer result = new StringBuffer("");

		Iterator iter = fList.iterator();
		while (iter.hasNext()) {
			Object element = iter.next();
			// Elements are joined with no separator and must be non-null. For example, ['a','b']
			// gives "ab".
			result.append(element.toString());
		}

		return result.toString();
	}  
	
	/**
	 * @return String
	 */
	public String toSortedString() {
		// Sorts a copy, so the delta order of this set is kept.
		DeltaSet sorted = new DeltaSet(this);
		sorted.sort();
		return sorted.toString();
	}
	
	/**
	 * Compares element by element in delta order; a set that is a prefix of the other comes
	 * first. Makes a DeltaSet an element that deepListCopy and sort accept.
	 * @param o the DeltaSet to compare with
	 * @return a negative number, zero or a positive number as this set is less than, equal to or
	 * 		greater than o
	 */
	public int compareTo(Object o) {
		Iterator i = fList.iterator();
		Iterator i2 = ((DeltaSet) o).iterator();
		while (i.hasNext() && i2.hasNext()) {
			int result = ((Comparable) i.next()).compareTo(i2.next());
			if (result != 0) {
				return result;
			}
		}
		return i.hasNext() ? 1 : (i2.hasNext() ? -1 : 0);
	}
	
	/**
	 * Sorts the elements of this DeltaSet in place.
	 */
	public void sort() {
		// Elements must be mutually comparable; mixed types throw ClassCastException. The sort is
		// stable, so equal elements keep their relative order.
		Collections.sort(fList);
	}
	
	/**
	 * 
	 * @return a copy of a subset of this DeltaSet, where the subset is bounded by the
	 *		specified start index (inclusive) and specified end index (exclusive).
	 */
	public DeltaSet subSet(int startIndex, int endIndex) {
		// Copied out of the subList view, so later changes to either set leave the other
		// unchanged. For example, subSet(1,3) of [a,b,c,d] gives [b,c].
		return new DeltaSet(fList.subList(startIndex, endIndex));
	}
	
	/**
	 * 
	 * @param config
	 * @return fList - config
	 */
	public DeltaSet minus(DeltaSet config) {
		// A null config counts as empty, so the result is a copy of this set.
		if (config == null) {
			return new DeltaSet(this);
		}
		
		// put the config deltas into a hash set for fast lookup
		HashSet hashSet = new HashSet(config.size());
		Iterator i = config.iterator();
		while (i.hasNext()) {
			hashSet.add(i.next());
		}
		
		DeltaSet c = new DeltaSet();
		Iterator i2 = this.iterator();
		while (i2.hasNext()) {
			Object element = i2.next();
			if (!hashSet.contains(element)) {
				c.add(element);
			}
		}
		
		return new DeltaSet(c);
	}
	
	/**
	 * 
	 * @param config
	 * @return fList intersect config.
	 */
	public DeltaSet intersect(DeltaSet config) {
		// A null config counts as empty, so the intersection is empty.
		if (config == null) {
			return new DeltaSet();
		}
		
		DeltaSet c = this.copy();
		// Runs on a copy, keeping this set's order and duplicates.
		c.fList.retainAll(config);
		return new DeltaSet(c);
	}
	
	/**
	 * 
	 * @param config
	 * @return fList union config.
	 */
	public DeltaSet union(DeltaSet config) {
		if (config == null) {
			return new DeltaSet(this);
		}		
		
		// put the config deltas into a hash set for fast lookup
		HashSet hashSet = new HashSet(config.size());
		Iterator i = config.iterator();
		while (i.hasNext()) {
			hashSet.add(i.next());
		}
		
		// Config's elements come first, then elements of this set that config lacks. For example,
		// [1,2] union [2,3] gives [2,3,1].
		DeltaSet c = new DeltaSet(config);
		Iterator i2 = this.iterator();
		while (i2.hasNext()) {
			Object element = i2.next();
			if (!hashSet.contains(element)) {
				c.add(element);
			}
		}
			
		return new DeltaSet(c);

	}
	
	/**
	 * 
	 * @param config
	 * @return <code> true </code> in case the fList is a subset (or equal)  
	 * 		of the <code>config</code>.
	 */
	public boolean isSubsetEq(DeltaSet config) {
		// A null config gives false, even when this set is empty. An empty set is a subset of any
		// non-null config.
		if (config == null) {
			return false;
		}

		// put the config deltas into a hash set for fast lookup
		HashSet hashSet = new HashSet(config.size());
		Iterator i = config.iterator();
		while (i.hasNext()) {
			hashSet.add(i.next());
		}
		
		Iterator i2 = this.iterator();
		while (i2.hasNext()) {
			Object element = i2.next();
			if (!hashSet.contains(element)) {
				return false;
			}
		}
		
		return true;
	}
	
}
