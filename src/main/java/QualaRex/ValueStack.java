/*
 * Keeps a last-in, first-out stack on a Vector, with the end of the Vector as the top. pop and
 * peek throw EncodingException 3501 when the stack is empty.
 */
package QualaRex;

import java.util.Vector;

public class ValueStack {

    private Vector items = new Vector();

    public ValueStack() {
    }

    public void push(Object item) {
        items.add(item);
    }

    public Object pop() {
        if (isEmpty()) {
            throw new EncodingException(3501, "Stack is empty.");
        }

        Object ret = items.get(size() - 1);
        items.removeElementAt(size() - 1);
        return ret;
    }

    public Object peek() {
        if (isEmpty()) {
            throw new EncodingException(3501, "Stack is empty.");
        }

        return items.get(size() - 1);
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    public void clear() {
        items.clear();
    }

    /**
     * peekAt(0) is the top and peekAt(size() - 1) the bottom; an index outside that range makes
     * Vector.get throw.
     */
    public Object peekAt(int index) {
        return items.get(size() - index - 1);
    }

}
