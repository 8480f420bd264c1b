package QualaRex;

/** This class is a wrapper around a node record stored in a page source */
class RecordNode extends StorageNode {

  public RecordNode(PageSource as, int position) {
    super(as, position);
  }

  public RecordNode() {}

  private long value;

  private RecordNode left;
  private RecordNode right;

  public long getValue() {
    // When page is null the node is detached, so the value lives in the field instead of the page.
    if (page == null) {
      return value;
    }
    // the value is stored 8 bytes into the record
    return page.readLong(offset + 8);
  }

  public void setValue(long value) {
    if (page == null) {
      this.value = value;
    } else {
      page.writeLong(offset + 8, value);
    }
  }

  public static CharCursor toRef(RecordNode node) {
    return new CharCursor(node.page, node.offset);
  }
  
  public int advance(int length) {
    // each record takes 16 bytes
    offset = offset + (length * 16);
    return offset;
  }
}
