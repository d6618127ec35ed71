/*
 * Single link in ObjectList's chain, holding one value.
 */
package Game;

final class ListNode {
    Object value;
    ListNode next;

    public ListNode(ObjectList theOwner, Object obj) {
        this.next = null;
        this.value = obj;
    }
}
