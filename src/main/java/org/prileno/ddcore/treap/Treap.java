package org.prileno.ddcore.treap;

import java.util.Random;
import java.util.Vector;

/**
 * A treap: a binary search tree ordered by its Comparable keys, whose nodes also carry random
 * priorities that rotations keep in heap order (no child above its parent), so the tree stays
 * balanced in expectation whatever the order of the keys put.
 */
public class Treap {
	private static class Node {
		Comparable fKey;
		Object fValue;
		int fPriority;
		Node fLeft;
		Node fRight;
		
		Node(Comparable key, Object value, int priority) {
			fKey = key;
			fValue = value;
			fPriority = priority;
		}
	}
	
	private Node fRoot;
	private Random fRandom = new Random();
	
	/**
	 * Maps key to value, replacing the value that key had.
	 * @param key the key, comparable with the keys already put
	 * @param value the value
	 */
	public void put(Comparable key, Object value) {
		fRoot = put(fRoot, key, value);
	}
	
	/**
	 * Puts key and value into the subtree at node.
	 * @return the new root of that subtree
	 */
	private Node put(Node node, Comparable key, Object value) {
		if (node == null) {
			// The new node has a random priority, so the caller may rotate it above its parent.
			return new Node(key, value, fRandom.nextInt());
		}
		// Keys must be comparable with each other, or compareTo throws.
		int cmp = key.compareTo(node.fKey);
		if (cmp == 0) {
			// An equal key only replaces the value; no priority changes, so no rotation is needed.
			node.fValue = value;
		} else if (cmp < 0) {
			node.fLeft = put(node.fLeft, key, value);
			// Only the child just put into can outrank this node. One rotation per level, made
			// while the recursion unwinds, restores heap order.
			if (node.fLeft.fPriority > node.fPriority) {
				// rotate right: the left child becomes the subtree's root
				Node left = node.fLeft;
				node.fLeft = left.fRight;
				left.fRight = node;
				return left;
			}
		} else {
			node.fRight = put(node.fRight, key, value);
			if (node.fRight.fPriority > node.fPriority) {
				// rotate left: the right child becomes the subtree's root
				Node right = node.fRight;
				node.fRight = right.fLeft;
				right.fLeft = node;
				return right;
			}
		}
		return node;
	}
	
	/**
	 * @param key the key to look for
	 * @return the value put for key, or <code>null</code> if there is none
	 */
	public Object get(Comparable key) {
		Node node = fRoot;
		while (node != null) {
			int cmp = key.compareTo(node.fKey);
			if (cmp == 0) {
				return node.fValue;
			}
			// Lookups never rotate, so get leaves the tree's shape as it is.
			node = (cmp < 0) ? node.fLeft : node.fRight;
		}
		return null;
	}
	
	/**
	 * @return the keys put, in ascending order
	 */
	public Vector keys() {
		// An in-order walk yields the keys in ascending order. The recursion is as deep as the
		// tree, which is logarithmic in expectation.
		Vector keys = new Vector();
		addKeys(fRoot, keys);
		return keys;
	}
	
	private void addKeys(Node node, Vector keys) {
		if (node != null) {
			addKeys(node.fLeft, keys);
			keys.add(node.fKey);
			addKeys(node.fRight, keys);
		}
	}
}
