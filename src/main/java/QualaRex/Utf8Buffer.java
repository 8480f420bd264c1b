package QualaRex;

public class Utf8Buffer extends FeedBase
{
    private String               name = null;

    private ByteArrayBuilder      buffer = new ByteArrayBuilder();

    private String               comment = null;

    /**
     *  Initializes a new instance of the Utf8Buffer
     *  class with default settings.
     */
    public Utf8Buffer()
    {
        // Empty strings rather than nulls, so the default buffer starts with no content and an
        // empty name and comment.
        this("", "", "");
    }

    /**
     *  Initializes a new instance of the Utf8Buffer
     *  class using the specified name and content.
     *
     *  @param  name String defining the Name property.
     *  @param  content String defining the Content property.
     */
    public Utf8Buffer(String name,
                      String content)
    {
        this(name, content, "");
    }

    /**
     *  Initializes a new instance of the Utf8Buffer
     *  class using the specified name, content and comment.
     *
     *  @param  name String defining the Name property.
     *  @param  content String defining the Content property.
     *  @param  comment String defining the Comment property.
     */
    public Utf8Buffer(String name,
                      String content,
                      String comment)
    {
        this.name = name;
        // The encoding is set before the first append so the initial content is stored as UTF-8
        // bytes.
        this.buffer.setEncoding("UTF8");
        this.buffer.append(content);
        this.comment = comment;
    }

    /**
     *  This property holds the name of this buffer.
     */
    public String getName()
    {
        return this.name;
    }

    /**
     *  This property holds the text of this buffer.
     */
    public String getText()
    {
        return this.buffer.getString();
    }

    /**
     * Returns the bytes from byteOffset up to byteOffset + length; for example offset 4 and length
     * 10 ask the accumulator for the range 4 to 14. A large offset plus length can overflow int.
     */
    public byte[] getBytes(int byteOffset, int length)
    {
        return this.buffer.getBytes(byteOffset, byteOffset + length);
    }

    /**
     *  This property holds the length of this buffer in bytes.
     */
    public int length()
    {
        // Counts bytes, not characters, so text with multi-byte characters reports more than
        // getText().length().
        return this.buffer.length();
    }

    /**
     *  This property holds the comment of this buffer.
     */
    public String getComment()
    {
        return this.comment;
    }

    /**
     *  This property holds the name of this buffer.
     *
     *  @param  name the string to set the name to.
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     *  Append a string to this buffer.
     *
     *  @param  value the string to add to this buffer.
     */
    public void append(String value)
    {
        this.buffer.append(value);
    }

    /**
     *  This property holds the comment of this buffer.
     *
     *  @param  comment the string to set the comment to.
     */
    public void setComment(String comment)
    {
        this.comment = comment;
    }

    /**
     *  Clones this instance.
     *
     *  @return a copy of this instance.
     */
    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        // The clone gets its own ByteArrayBuilder holding the same content, so appending to one
        // does not show up in the other.
        Utf8Buffer copy = (Utf8Buffer) super.clone();
        copy.buffer = new ByteArrayBuilder();
        copy.buffer.setEncoding("UTF8");
        copy.buffer.append(this.buffer.getString());
        return copy;
    }
}
