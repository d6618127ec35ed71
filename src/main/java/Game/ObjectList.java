/*
 * Singly linked list with head and tail pointers and a running size, so appends take constant time
 * while indexed access walks from the head. Lookup and removal by object compare references with
 * ==, not equals.
 */
package Game;

public final class ObjectList {
    private ListNode head;
    private ListNode tail;
    private int size;

    public ObjectList() {
        this.head = this.tail = null;
        this.size = 0;
    }

    public final void add(Object obj) {
        ListNode node = new ListNode(this, obj);
        if(this.head == null) {
            this.head = node;
            this.tail = this.head;
        } else {
            this.tail.next = node;
            this.tail = this.tail.next;
        }

        ++this.size;
    }

    public final Object get(int index) {
        Object result;
        // An index out of range prints a message and returns null, and so does a stored null, so a
        // null result alone cannot tell them apart.
        if(index < this.size && index >= 0) {
            ListNode node;
            for(node = this.head; node != null && index > 0; --index) {
                node = node.next;
            }

            if(node != null) {
                return node.value;
            }

            result = null;
        } else {
            System.out.println("数组下标越界");
            result = null;
        }

        return result;
    }

    public final void removeAt(int index) {
        if(index < this.size && index >= 0) {
            ListNode node = this.head;
            ListNode previous;
            // Removing the head of a one-node list also clears the tail, so both are null when the
            // list is empty.
            if(index == 0) {
                this.head = node.next;
                if(this.head == null) {
                    this.tail = null;
                }
            } else {
                previous = null;

                // Stops on the node at index with previous just before it; if that node was the
                // tail, the tail moves back to previous.
                while(node != null && index > 0) {
                    previous = node;
                    node = node.next;
                    --index;
                }

                previous.next = node.next;
                if(previous.next == null) {
                    this.tail = previous;
                }
            }

            // The removed node no longer holds the value.
            node.value = null;
            --this.size;
        } else {
            System.out.println("数组下标越界");
        }

    }

    public final boolean remove(Object obj) {
        int index;
        if((index = this.indexOf(obj)) < 0) {
            System.out.println("没有该元素");
            return false;
        } else {
            this.removeAt(index);
            return true;
        }
    }

    public final int indexOf(Object obj) {
        int index = -1;

        ListNode node;
        for(node = this.head; node != null; node = node.next) {
            ++index;
            // Matches the first identical reference; e.g. in [a, b, c] searching for c ends at
            // index 2, and a miss leaves node null so -1 is returned.
            if(node.value == obj) {
                break;
            }
        }

        if(node == null) {
            index = -1;
        }

        return index;
    }

    public final void clear() {
        // The count is copied first because each removeAt lowers size.
        int count = this.size;

        for(int i = 0; i < count; ++i) {
            this.removeAt(0);
        }

    }

    public final int size() {
        return this.size;
    }
}
