/*
 * Last-in, first-out stack over a LinkedList whose head is the top; pop on an empty stack throws
 * NoSuchElementException.
 */
package com.jalralin.utils;

import java.util.LinkedList;

public class LinkedStack<T> {
    private LinkedList<T> items;

    public LinkedStack() {
        items = new LinkedList<T>();
    }

    public void push(T item) {
        items.addFirst(item);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public T pop() {
        return items.removeFirst();
    }

    public int size() {
        return items.size();
    }

    @Override
    public String toString() {
        return items.toString();
    }

    public void clear() {
        items.clear();
    }

    /**
     * Appends the other stack's items below this stack's own items, in their top-first order.
     */
    public boolean addAll(LinkedStack<T> stack) {
        return items.addAll(stack.items);
    }
}
