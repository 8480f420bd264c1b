/*
 * Holds a column's type, length and scale, read in that order from a page buffer; copy builds a
 * new instance and calls the type's own copy.
 */
package QualaRex;

class ColumnInfo2
{
    public CharCursor type;
    public short length;
    public short scale;

    public ColumnInfo2()
    {

    }

    public ColumnInfo2(PageBuffer rw)
    {
        this.type = rw.readType();
        this.length = rw.readLength();
        this.scale = rw.readScale();
    }

    public ColumnInfo2 copy()
    {
        ColumnInfo2 ret = new ColumnInfo2();
        ret.length = length;
        ret.scale = scale;
        ret.type = type.copy();

        return ret;
    }

}
