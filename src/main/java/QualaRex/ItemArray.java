/*
 * Wraps a fixed Item array, handing out items by index and raising IndexException code 3 outside 0
 * to size()-1.
 */
package QualaRex;

class ItemArray {
  private Item[] items;

  public ItemArray(Item[] items) {
    this.items = items;
  }

  public int size() {
    return items.length;
  }

  public Item getItem(int n) throws IndexException {
    if ((n > -1) && (n < this.size()))
      return items[n];
    else
      throw new IndexException(3, MessageCatalog.format("The index '{0}' is out of range.", n));
  }
}
