/*
 * Keeps entries in a doubly linked list in insertion order, with lookups by linear scan from head.
 * Each iterator it hands out is registered in a weak map, and removeEntry tells every registered
 * iterator about a node before unlinking it, so iterators step past removed entries instead of
 * breaking. Entries are immutable once inserted, and putIfAbsent never replaces a value.
 */
package accountx;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Linked map whose live iterators are notified of removals, so entries can be removed while iterating.
 */
public class SafeIterableMap<K, V> implements Iterable<Map.Entry<K, V>> {
    private Node<K, V> head;
    private Node<K, V> tail;
    /**
     * Weak keys let iterators that are no longer referenced drop out without being unregistered;
     * only the keys matter.
     */
    private WeakHashMap<NodeRemovalListener<K, V>, Boolean> iterators = new WeakHashMap<>();
    private int size = 0;

    public int size() {
        return size;
    }

    /**
     * Walks from head comparing with key.equals, so each lookup costs time linear in size; returns
     * null when absent.
     */
    protected Node<K, V> find(K key) {
        Node<K, V> node = head;
        while (node != null && !node.key.equals(key)) {
            node = node.next;
        }
        return node;
    }

    /**
     * Returns the existing value without replacing it, or null after appending a new entry.
     */
    public V putIfAbsent(K key, V value) {
        Node<K, V> node = find(key);
        if (node != null) {
            return node.value;
        }
        insertEntry(key, value);
        return null;
    }

    /**
     * New entries always go at the tail; an empty map has a null tail, so the node becomes both
     * head and tail.
     */
    protected Node<K, V> insertEntry(K key, V value) {
        Node<K, V> newNode = new Node<>(key, value);
        size++;
        if (tail == null) {
            head = newNode;
            tail = head;
            return newNode;
        }

        tail.next = newNode;
        newNode.prev = tail;
        tail = newNode;
        return newNode;
    }

    public V removeEntry(K key) {
        Node<K, V> current = find(key);
        if (current == null) {
            return null;
        }
        size--;
        // Listeners run while the node still has its prev and next links, which iterators need to
        // move past it; unlinking first would strand them.
        if (!iterators.isEmpty()) {
            for (SafeIterableMap.NodeRemovalListener<K, V> iter : iterators.keySet()) {
                iter.onNodeRemoved(current);
            }
        }
        if (current.prev != null) {
            current.prev.next = current.next;
        } else {
            head = current.next;
        }
        if (current.next != null) {
            current.next.prev = current.prev;
        } else {
            tail = current.prev;
        }
        current.next = null;
        current.prev = null;
        return current.value;
    }

    public Iterator<Map.Entry<K, V>> descendingIterator() {
        // Walks from tail back to head, stopping at the head captured now.
        DescendingIterator<K, V> descendingIterator = new DescendingIterator<>(tail, head);
        iterators.put(descendingIterator, false);
        return descendingIterator;
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        AscendingIterator<K, V> ascendingIterator = new AscendingIterator<>(head, tail);
        iterators.put(ascendingIterator, false);
        return ascendingIterator;
    }

    /**
     * Unlike the other iterators, this one has no fixed end and so also reaches entries appended
     * after it was created.
     */
    public SafeIterableMap<K, V>.SupportRemoveIterator supportRemoveIterator() {
        SupportRemoveIterator iterator = new SupportRemoveIterator();
        iterators.put(iterator, false);
        return iterator;
    }

    public Map.Entry<K, V> eldest() {
        return head;
    }

    public Map.Entry<K, V> newest() {
        return tail;
    }

    /**
     * Equal only if sizes match and entries match pairwise in the same order, comparing key and
     * value.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SafeIterableMap)) {
            return false;
        }
        SafeIterableMap map = (SafeIterableMap) obj;
        if (size() != map.size()) {
            return false;
        }
        Iterator<Map.Entry<K, V>> iterator1 = iterator();
        Iterator iterator2 = map.iterator();
        while (iterator1.hasNext() && iterator2.hasNext()) {
            Map.Entry<K, V> next1 = iterator1.next();
            Object next2 = iterator2.next();
            if ((next1 == null && next2 != null) || (next1 != null && !next1.equals(next2))) {
                return false;
            }
        }
        return !iterator1.hasNext() && !iterator2.hasNext();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        Iterator<Map.Entry<K, V>> iterator = iterator();
        while (iterator.hasNext()) {
            builder.append(iterator.next().toString());
            if (iterator.hasNext()) {
                builder.append(", ");
            }
        }
        builder.append("]");
        return builder.toString();

    }

    interface NodeRemovalListener<K, V> {
        void onNodeRemoved(Node<K, V> node);
    }

    private class SupportRemoveIterator implements NodeRemovalListener<K, V>, Iterator {
        private Node<K, V> lastNode;
        private boolean beforeStart = true;

        /**
         * The first call returns head; later calls follow the live next link of the last returned
         * node.
         */
        public Map.Entry<K, V> nextEntry() {
            Node<K, V> node;
            if (beforeStart) {
                beforeStart = false;
                node = head;
            } else {
                node = lastNode != null ? lastNode.next : null;
            }
            lastNode = node;
            return lastNode;
        }

        @Override
        public void onNodeRemoved(Node<K, V> node) {
            // Removing the last returned node steps back to its predecessor; if there is none, the
            // iterator restarts from whatever head is then. Example: after returning A in A,B,
            // removing A resets it so the next call returns B.
            if (node == lastNode) {
                lastNode = lastNode.prev;
                beforeStart = lastNode == null;
            }
        }

        @Override
        public boolean hasNext() {
            if (beforeStart) {
                return head != null;
            }
            return lastNode != null && lastNode.next != null;
        }

        @Override
        public Object next() {
            return nextEntry();
        }
    }

    /**
     * Map entry node holding an immutable key and value plus links; setValue always throws.
     */
    static class Node<K, V> implements Map.Entry<K, V> {
        final K key;
        final V value;
        Node<K, V> prev;
        Node<K, V> next;

        Node(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Node)) {
                return false;
            }
            Node entry = (Node) obj;
            return !key.equals(entry.key) || !value.equals(entry.value) ? false : true;
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public V setValue(V value) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }
    }

    private static class DescendingIterator<K, V> extends IteratorBase<K, V> {
        DescendingIterator(SafeIterableMap.Node<K, V> end, SafeIterableMap.Node<K, V> start) {
            super(end, start);
        }

        @Override
        SafeIterableMap.Node<K, V> forward(SafeIterableMap.Node<K, V> node) {
            return node.prev;
        }

        @Override
        SafeIterableMap.Node<K, V> backward(SafeIterableMap.Node<K, V> node) {
            return node.next;
        }
    }

    static class AscendingIterator<K, V> extends IteratorBase<K, V> {
        AscendingIterator(Node<K, V> start, Node<K, V> expectedEnd) {
            super(start, expectedEnd);
        }

        @Override
        Node<K, V> forward(Node<K, V> node) {
            return node.next;
        }

        @Override
        Node<K, V> backward(Node<K, V> node) {
            return node.prev;
        }
    }

    /**
     * Walks from a start node toward an end node fixed at creation, so entries appended later are
     * not visited; forward and backward give the direction.
     */
    private abstract static class IteratorBase<K, V> implements NodeRemovalListener<K, V>, Iterator {
        Node<K, V> next;
        Node<K, V> end;

        IteratorBase(Node<K, V> start, Node<K, V> end) {
            this.end = end;
            next = start;
        }

        private Node<K, V> advance() {
            // Returning null at the end, or once the end was cleared, makes hasNext false.
            if (next == end || end == null) {
                return null;
            }
            return forward(next);
        }

        abstract Node<K, V> backward(Node<K, V> node);

        abstract Node<K, V> forward(Node<K, V> node);

        @Override
        public void onNodeRemoved(Node<K, V> node) {
            // The removed node is both next and end, as when the last entry of the walk goes, so
            // the walk stops.
            if (end == node && node == next) {
                next = null;
                end = null;
            }
            // The end moves one step back so the walk still stops at a live node. E.g. ascending
            // over A,B,C with end C: removing C makes the end B.
            if (end == node) {
                end = backward(end);
            }
            // Next is moved on before unlinking, while the removed node's links still hold. E.g.
            // over A,B,C after returning A, removing B sets next to C.
            if (next == node) {
                next = advance();
            }
        }

        @Override
        public boolean hasNext() {
            return next != null;
        }

        public Map.Entry<K, V> nextEntry() {
            Node<K, V> next = this.next;
            this.next = advance();
            return next;
        }

        @Override
        public Object next() {
            return nextEntry();
        }
    }
}
