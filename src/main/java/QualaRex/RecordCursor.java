/*
 * A cursor over fixed-width entries, 6 units apart, that reads and writes each entry's type code,
 * length and next link. In page mode it works through a PageBuffer on a PageSource; in direct mode
 * it works on fields of a ColumnInfo2. Direct mode maps the type code to data.length, the length
 * to data.scale and the next link to data.type. In page mode, advance and retreat move pointer
 * along with index. copyFrom, pointerAt and the copy methods address other entries at index plus a
 * multiple of 6.
 */
package QualaRex;

class RecordCursor extends CharCursor {
  
  /**
   * Backing structure in direct mode, where source is null and pointer stays null.
   */
  private ColumnInfo2 data;
  private boolean direct;
  
  // Used when the data is stored on the page.
  private PageBuffer pointer = null;
  
  // Used when the data is stored in a pre-inited ColumnInfo2 structure.
  public RecordCursor(ColumnInfo2 source){
    super(null,-1);
    data = source; direct = true;
    this.source = null;
  }

  // Create a column cursor object starting at a specific 
  // location in the data page.
  public RecordCursor(PageSource s, int i) {
    super(s, i);
    pointer = new PageBuffer(s, i);
  }
  
  /**
   * Returns a new PageBuffer for the entry what slots from this one without moving the cursor; for
   * example, what = 2 at index 12 gives offset 24.
   */
  public PageBuffer pointerAt(int what){
    return new PageBuffer(source, index + (what * 6));
  }

  /**
   * Copies the length, type code and next link of item into the entry off slots away through a
   * fresh PageBuffer; the current entry and pointer are untouched.
   */
  public void copyFrom(int off, PageBuffer item) {
    PageBuffer ptr = new PageBuffer(source, index + (off * 6));
    ptr.setLength(item.getLength());
    ptr.setTypeCode(item.getTypeCode());
    ptr.setNext(item.getNext());
  }

  
  public short getTypeCode() {
    if (direct) return data.length;
    return pointer.getTypeCode();
  }

  public void setTypeCode(short to){
    if (direct) data.length = to;
    else pointer.setTypeCode(to);
  }

  public short getLength() {
    if (direct) return data.scale;
    return pointer.getLength();
  }
  public short setLength(short value) {
    if (direct) data.scale = value;
    else pointer.setLength(value);
    return value;
  }
  
  /**
   * Reads through the getter and writes through the setter; the sum is cast to short, so it wraps
   * past 32767.
   */
  public void addLength(short amount){
    setLength((short)(getLength() + amount));
  }
  
  public ColumnInfo2 getData(){
    if (direct) return data.copy();
    return new ColumnInfo2(pointer);
  }
  
  /**
   * Uses the same field mapping as the single accessors: src.scale becomes the length, src.length
   * the type code and src.type the next link.
   */
  public void setData(ColumnInfo2 src){
    if (direct){
      data.scale = src.scale;
      data.length = src.length;
      data.type = src.type;
    }
    else{
      pointer.setLength(src.scale);
      pointer.setTypeCode(src.length);
      pointer.setNext(src.type);
    } 
  }

  public CharCursor getNext() {
    if (direct) return data.type;
    return pointer.getNext();
  }
  
  public CharCursor setNext(CharCursor next){
    if (direct) data.type = next;
    else pointer.setNext(next);
    return next;
  }

  /**
   * Moves forward one entry and repositions pointer, creating it if this cursor had none; returns
   * this for chaining.
   */
  public RecordCursor advance() {
    index += 6;
    if (pointer == null) pointer = new PageBuffer(source, index);
    else pointer.offset = index;
    return this;
  }
  
  /**
   * Moves back one entry and points pointer at the new index.
   */
  public RecordCursor retreat() {
    index -= 6;
    pointer = new PageBuffer(source, index);
    if (pointer == null) pointer = new PageBuffer(source, index);
    else pointer.offset = index;
    return this;
  }
  
  @Override
  public void advance(int amount){
    // Moves by whole slots and moves pointer to the new offset, as advance() does.
    index += 6 * amount;
    if (pointer == null) pointer = new PageBuffer(source, index);
    else pointer.offset = index;
  }
  
  public PageBuffer getPointer()
  {
    return pointer;
  }

  /**
   * The copy shares data and the direct flag with this cursor and gets its own PageBuffer;
   * copyAt(1) starts one entry ahead.
   */
  public RecordCursor copy2(){
    RecordCursor seed = new RecordCursor(source, index);
    seed.data = data;  
    seed.direct = direct;
    return seed;
  }
  
  public RecordCursor copyAt(int offset){
    RecordCursor result = new RecordCursor(source,index + (offset * 6));
    result.data = data;
    result.direct = direct;
    return result;
  }
  
  /**
   * Returns a plain CharCursor at the same source and index, without the pointer or the
   * direct-mode data.
   */
  public static CharCursor toNode(RecordCursor node){
    return new CharCursor(node.source,node.index);
  }
}
