package QualaRex;

import java.util.Vector;

/**
 * Callback that receives a raw Vector of items.
 */
interface VectorCallback
{
    /**
     * Processes the items in the given vector.
     * 处理向量中的项.
     * @param items the vector of items to process.
     */
    void process(final Vector items);

}
