/*
 * Keeps values in a linked list of nodes that pair each value with an int priority, ordered
 * highest priority first. Equal priorities stay in insertion order. insert is the only way values
 * enter, and add(T) passes the default priority to it. Positional add throws, and set replaces a
 * value without moving it, so the order cannot be broken through the List interface. Reads,
 * removals and iteration go through the node list and unwrap each node to its value.
 */
package com.lanmera.cache.url;

import android.annotation.TargetApi;
import android.os.Build;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.function.Consumer;

/** List whose values are ordered by priority, highest first.*/

public class PriorityList<T> extends AbstractList<T> {

    /**
     * Priority used by add(T); the no-argument constructor makes it 0.
     */
    private final int defaultPriority;
    /**
     * Sorted by priority, descending; every List method reads or changes this list.
     */
    private final LinkedList<Node<T>> nodes = new LinkedList<>();

    public PriorityList(int defaultPriority) {
        this.defaultPriority = defaultPriority;
    }

    public PriorityList() {
        this(0);
    }

    /** Insert the value according to the priority，larger values，priority precedence.*/
    public boolean insert(T value, int priority) {
        Node<T> node = new Node<>(value, priority);
        if (nodes.isEmpty()) {
            nodes.add(node);
            return true;
        }
        // Walks to the first node with a strictly lower priority; previous() steps back over it so
        // add() puts the new node just before it. Example: priorities [5,3,3] and inserting 4
        // stops at the first 3 and lands at index 1.
        ListIterator<Node<T>> iterator = nodes.listIterator();
        while (iterator.hasNext()) {
            Node<T> n = iterator.next();
            if (n.priority < priority) {
                iterator.previous();
                iterator.add(node);
                return true;
            }
        }
        // Reached when no node has a lower priority, equal ones included, so inserting 3 into
        // [5,3,3] goes after both existing 3s.
        nodes.addLast(node);
        return true;
    }

    /** Adding at a given position is not supported.*/
    @Override
    @Deprecated
    public void add(int position, T value) {
        throw new UnsupportedOperationException("不支持添加到指定位置");
    }

    @Override
    public boolean add(T value) {
        return insert(value, defaultPriority);
    }

    @Override
    public boolean remove(Object value) {
        Iterator<Node<T>> iterator = nodes.iterator();
        while (iterator.hasNext()) {
            Node<T> node = iterator.next();
            // Null-aware equality; only the first matching node, the one with the highest
            // priority, is removed.
            if (node.value == null ? value == null : node.value.equals(value)) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    @Override
    public int size() {
        return nodes.size();
    }

    @Override
    public T get(int index) {
        return nodes.get(index).value;
    }

    @Override
    public T set(int index, T value) {
        Node<T> node = nodes.get(index);
        T oldValue = node.value;
        // The node keeps its priority and place, so the list stays ordered while its value
        // changes.
        node.value = value;
        return oldValue;
    }

    @Override
    public Iterator<T> iterator() {
        return new PriorityIterator();
    }

    private class PriorityIterator implements Iterator<T> {

        private final ListIterator<Node<T>> delegate;

        public PriorityIterator() {
            this(0);
        }

        public PriorityIterator(int index) {
            this.delegate = nodes.listIterator(index);
        }

        @Override
        public boolean hasNext() {
            return delegate.hasNext();
        }

        @Override
        public T next() {
            return delegate.next().value;
        }

        @Override
        public void remove() {
            // Removes the node from the backing list, so size() and positions shift at once.
            delegate.remove();
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public void forEachRemaining(Consumer<? super T> action) {
            // Unwraps each remaining node and hands only its value to action; the Consumer type
            // needs API 24, hence the target annotation.
            delegate.forEachRemaining(new Consumer<Node<T>>() {
                @Override
                public void accept(Node<T> t) {
                    forwardValue(t);
                }
                void forwardValue(Node<T> node) {
                    action.accept(node.value);
                }
            });
        }
    }

    private static class Node<T> {
        T value;
        int priority;

        Node(T value, int priority) {
            this.value = value;
            this.priority = priority;
        }
    }
}
