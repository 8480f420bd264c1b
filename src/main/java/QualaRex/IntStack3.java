package QualaRex;

/**
 * Maintains a stack of integers using a dynamically growing array.
 * The array is never reallocated smaller.
 */
class IntStack3 {
  private static final int DEFAULT_CAPACITY = 0x10;
  private int[] data;
  private int capacity;
  private int size;
  public IntStack3() {
    this.data = new int[DEFAULT_CAPACITY];
    this.capacity = DEFAULT_CAPACITY;
    this.size = 0;
  }
  /**
   * Drops all values in the stack, without touching the underlying
   * array.
   */
  public void clear() {
    this.size = 0;
  }
  /**
   * Pushes a value on the end of the stack. Reallocated as necessary, but
   * never smaller.
   */
  public void push(int value) {
    // The array grows right after it fills, so the next push always has a free slot. For example,
    // the 16th push doubles capacity from 16 to 32.
    this.data[this.size++] = value;
    if (this.size == this.capacity) {
      this.capacity *= 2;
      int[] temp = new int[this.capacity];
      System.arraycopy(this.data, 0, temp, 0, this.size);
      this.data = temp;
    }
  }
  /**
   * Pops a value from the end of the stack.
   * @return the value
   */
  public int pop() {
    // Popping an empty stack throws ArrayIndexOutOfBoundsException. The popped slot is not
    // cleared.
    return this.data[--this.size];
  }
  /**
   * Peeks at the value without modifying the stack.
   */
  public int peek() {
    // Peeking an empty stack throws ArrayIndexOutOfBoundsException.
    return this.data[this.size - 1];
  }
  /**
   * Returns the number of integers in the stack.
   */
  public int count() {
    return this.size;
  }
}
