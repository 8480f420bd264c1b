package QualaRex;

import java.util.Vector;

/**
 * A SEQUENCE OF or SET OF elements. Decoding creates one element per member through createItem,
 * which subclasses override (under any of the names below) to give the member type.
 */
class AbstractSequence extends BerDecoder2
{
  /** The members, in order. */
  Vector elements = new Vector();
  /** The same members under their other name. */
  Vector items = elements;
  Vector components = elements;
  /** Content bytes taken by the members decoded so far. */
  private int consumed = 0;

  public AbstractSequence()
  {
    tag = 48;
  }

  public void add(BerDecoder2 element)
  {
    elements.add(element);
  }

  public int size()
  {
    return elements.size();
  }

  public BerDecoder2 get(int index)
  {
    return (BerDecoder2) elements.get(index);
  }

  @Override
  public void encode(BerCodec output) throws AsnException
  {
    BerCodec content = new BerCodec();
    for (int i = 0; i < elements.size(); i++)
      get(i).encode(content);
    content.setTag(tagValue());
    output.write(content.toByteArray());
  }

  /**
   * Decodes members until the content is used up. A member left incomplete by a short buffer is
   * resumed on the next call instead of creating a new one.
   */
  @Override
  protected int parseContent(byte[] data, int offset)
  {
    while (!done)
    {
      if (!indefinite && consumed >= contentLength)
        return parseEnd(data, offset);
      if (indefinite && offset + 1 < data.length && readUnsigned(data, offset) == 0 && readUnsigned(data, offset + 1) == 0)
        return parseEnd(data, offset);
      if (offset >= data.length)
        return offset;
      BerDecoder2 item;
      int last = elements.size();
      if (last > 0 && !get(last - 1).done)
        item = get(last - 1);
      else
      {
        item = createItem();
        elements.add(item);
      }
      // Members are read whatever their tag, and keep the tag they were read with.
      item.setCheckTag(false);
      int next = item.parse(data, offset);
      if (!item.done)
        return next;
      item.useReadTag();
      consumed += next - offset;
      offset = next;
    }
    return offset;
  }

  /** A new member for decoding. */
  protected BerDecoder2 createItem()
  {
    return createElement();
  }

  protected BerDecoder2 createElement()
  {
    return newComponent();
  }

  protected BerDecoder2 newComponent()
  {
    return newEntry();
  }

  protected BerDecoder2 newEntry()
  {
    return newItem();
  }

  protected BerDecoder2 newItem()
  {
    return newAttribute();
  }

  protected BerDecoder2 newAttribute()
  {
    return newElement();
  }

  protected BerDecoder2 newElement()
  {
    return new BerDecoder2();
  }
}
