/*
 * Wraps a plain Iterator as a RowCursor in which hasNext() both tests for the next element and
 * fetches it, and next() only returns the element that call fetched.
 */
package QualaRex;

import java.util.Iterator;

/**
 * 将对象Iterator适配为RowCursor的接口.
 */
class IteratorAdapter2 implements RowCursor
{
    private Iterator source;
    private Object current;

    /**
     * 构造函数.
     */
    IteratorAdapter2(Iterator source)
    {
        this.source = null;
        this.current = null;

        this.source = source;
    }

    /**
     * 移动到下一行.
     * 
     * @return 如果还有更多元素, 则为 true; 否则为 false.
     */
    public boolean hasNext()
    {
        if (!this.source.hasNext())
        {
            return false;
        }

        // Because the fetch happens here, next() must follow a true hasNext(). Before the first
        // such call, next() returns null.
        this.current = this.source.next();
        return true;
    }

    /**
     * 在游标中获得当前行.
     * 
     * @return 在游标中将准备好读取的当前对象.
     */
    public Object next()
    {
        return this.current;
    }
}
