/*
 * Stack of ints held in an array that starts at 16 slots and doubles as it fills.
 */
package QualaRex;

class IntStack2
{
    private int[] items = new int[16];
    private int capacity = 16;
    private int size = 0;

    public void clear()
    {
        size = 0;
    }

    public void push(int item)
    {
        // Growth happens right after the push that fills the array, so a free slot always remains;
        // the 16th push doubles capacity to 32.
        items[size++] = item;
        if(size == capacity)
        {
            capacity *= 2;
            int[] newItems = new int[capacity];
            System.arraycopy(items, 0, newItems, 0, size);
            items = newItems;
        }
    }

    public int pop()
    {
        // pop and peek do not check for emptiness, so callers must check size() first.
        return items[--size];
    }

    public int peek()
    {
        return items[size - 1];
    }

    public int size()
    {
        return size;
    }
}
