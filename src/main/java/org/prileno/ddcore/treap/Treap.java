package org.prileno.ddcore.treap;

public class Treap {
}
