package QualaRex;

import java.util.Vector;

/**
 * Counters and item lists that are reset before each use.
 */
@SuppressWarnings("unchecked")
class ParserState {
public int version;
public long offset;
public long blockSize;
public long position;
public long limit;
public long capacity;

private Vector pending;
public Vector items;

/**
 * Reset all the variables.
 */
public void reset() {
    offset = 0;
    // Every limit starts at one block of 4, so position 0 begins a fresh window.
    blockSize = 4;
    position = 0;
    limit = blockSize;
    capacity = blockSize;
    // New vectors are created on each reset, so references taken earlier keep their old contents.
    pending = new Vector();
    items = new Vector();
    }
}
