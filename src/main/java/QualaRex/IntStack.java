/*
 * Last-in, first-out stack of ints backed by an array that doubles its size when it fills.
 */
package QualaRex;

/**
 * Growable stack of integers. Underflow is not checked.
 */
class IntStack {
private int[] elements = new int[16];
private int capacity = 16;
private int count = 0;

public void clear() {
    count = 0;
    }

public void push(int value) {
    elements[count ++] = value;
    // The array grows right after a push fills it, so the next push always has a free slot; for
    // example, the sixteenth push grows it from 16 to 32.
    if (count == capacity) {
        capacity *= 2;
        int[] newArray = new int[capacity];
        System.arraycopy(elements, 0, newArray, 0, count);
        elements = newArray;
        }
    }

public int pop() {
    return elements[--count];
    }

public int peek() {
    return elements[count - 1];
    }

public int size() {
    return count;
    }
}
