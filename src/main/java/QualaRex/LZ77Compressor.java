package QualaRex;

class LZ77Compressor extends CompressionStream {

  private static final int
      WINDOW_SIZE_BITS = 14;
  public  static int
      WINDOW_SIZE      = 1 << WINDOW_SIZE_BITS; // 16K hash heads

  private static final int
      WINDOW_BUF_SIZE = 65535;

  private int [] maxIterations = new int [6];

  /**
   * Sets compression level.
   */
  public void setLevel (int level) {
    if (level < 1) {
      level = 1;
    }
    if (level > 6) {
      level = 6;
    }
    // The level is clamped to 1..6, so for example level 4 allows a chain search of 80 candidates.
    maxChain = maxIterations [level - 1];
  }

  private int hashOf (int ba, int bb, int bc) {
    // Mixes three bytes into a 14-bit index (0..16383), one slot per hash head.
    return ((ba << 6) ^
        (bb << 3)  ^
        bc)        &
    0x3fff;
  }

  private void insertHash (int ba, int bb, int bc, int obp) {
    int hash = ((ba << 6) ^
        (bb << 3) ^
        bc) & 0x3fff;
    // Pushes the position onto the front of that hash chain; prev links to the earlier head.
    short hea = head [hash];
    head [hash] = (short) obp;
    prev [obp] = hea;
  } // insertHash

  private void slideWindow (int by) {
    for (int i = 0; i < WINDOW_SIZE; i++) {
      // 0xffff (-1 as a short) marks an empty link; heads that fall below the slide point become
      // empty.
      int matchOffset = head [i] & 0xffff;
      if (matchOffset != 0xffff) {
        if (matchOffset < by) {
          head [i] = (short) -1;
        } else {
          head [i] -= by;
        }
      } // if
    } // for
    // Links shift down by the same amount; links into the part slid away become empty.
    for (int i = by; i < ws_pos; i++) {
      int matchOffset = prev [i] & 0xffff;
      if (matchOffset != 0xffff && matchOffset >= by) {
        prev [i - by] = (short) (matchOffset - by);
      } else {
        prev [i - by] = (short) -1;
      }
    } // for
  } // slideWindow

  /**
   * Determines initial state.
   */
  public LZ77Compressor () {
    // Setup compression level tables
    maxIterations [0] = 6;
    maxIterations [1] = 20;
    maxIterations [2] = 45;
    maxIterations [3] = 80;
    maxIterations [4] = 200;
    maxIterations [5] = 1000;
    // Initial state
    blockWriter = new DeflateTrees ();
    bits = state = new StreamState ();
    flushMode   = 0;
    infIn       = 0;
    // Set up variables
    window = new byte [WINDOW_BUF_SIZE];
    ws_pos = 0;
    ws_end = 0;
    // Set up hash table
    head = new short [WINDOW_SIZE];
    for (int i = 0; i < WINDOW_SIZE; i++) {
      head [i] = (short) -1;
    }
    // Set up reverse search pointers
    prev = new short [WINDOW_BUF_SIZE];
    for (int i = 0; i < WINDOW_BUF_SIZE; i++) {
      prev [i] = (short) -1;
    }
    reset ();
  }

  /**
   * Resets the compressor.
   */
  @Override
  public void reset () {
    // Reset base behavior
    super.reset ();
    // Reset the block
    blockWriter.reset ();
    // Reset compressed stuff
    for (int i = 0; i < WINDOW_SIZE; i++) {
      head [i] = (short) -1;
    }
    for (int i = 0; i < WINDOW_BUF_SIZE; i++) {
      prev [i] = (short) -1;
    }
  } // reset

  /* search is the lookahead offset from ws_pos (0 or 1) */
  private void findLongestMatch (int hash, int search) {
    // # of historic matches to search
    int left     = maxChain;
    int chain    = head [hash] & 0xffff;
    int position = ws_pos + search;
    // Only candidates within 32768 bytes behind the current position are valid distances.
    while (chain != 0xffff && chain >= position - 32768) {
      if (left-- <= 0) {
        break;
      }
      // Only test candidates that could beat the current match
      if (window [chain + matchLength] == window [position + matchLength]) {
        int test = 0;
        while (test < maxMatch && window [chain + test] == window [position + test]) {
          test++;
        }
        if (test > matchLength) {
          // Setup new longest match
          matchLength = test;
          matchPos    = chain;
          if (test == maxMatch) {
            return;
          }
        }
      }
      // left also drops here, so each pass uses up two of the chain budget.
      if (--left == 0) {
        prev [chain] = (short) -1;
        return;
      }
      // Move chain forward for next test
      chain = prev [chain] & 0xffff;
    } // while
  } // findLongestMatch

  private boolean deflateLazy (boolean flush) {
    // Keep enough lookahead for a full match
    int flushLimit = ws_end - 257 - 2;
    // Set initial reference length
    maxMatch = 258;
    while (ws_pos < flushLimit) {
      // Search for matches
      int hash = hashOf (window [ws_pos],
          window [ws_pos + 1],
          window [ws_pos + 2]);
      matchLength = 0;
      if (head [hash] != -1) {
        findLongestMatch (hash, 0);
      }
      boolean full = false;
      if (matchLength > 2) {
        // Check for one longer match
        int exLength = matchLength;
        int exHash = hashOf (window [ws_pos + 1],
            window [ws_pos + 2],
            window [ws_pos + 3]);
        // Find longest match
        if (head [exHash] != -1) {
          findLongestMatch (exHash, 1);
          // Write literal if longer
          if (exLength < matchLength) {
            // Add hash
            insertHash (window [ws_pos],
                window [ws_pos + 1],
                window [ws_pos + 2], ws_pos);
            // Write literal, return flush
            if (blockWriter.addLiteral (window [ws_pos++] & 0xff)) {
              return true;
            }
          }
        }
        // Add hash
        insertHash (window [ws_pos],
            window [ws_pos + 1],
            window [ws_pos + 2], ws_pos);
        // Write match; true means the block must be written
        full = blockWriter.addMatch (matchLength, ws_pos - matchPos);
        // Each covered position is still hashed, so later data can refer back into this match.
        int endOfMatch = ws_pos + matchLength;
        ws_pos++;
        if (full) {
          ws_pos = endOfMatch;
          return true;
        }
        // First position is already inserted
        for (; ws_pos < endOfMatch; ) {
          // Create new hash
          int hashForward = (window [ws_pos] << 6
              ^ window [ws_pos + 1] << 3
              ^ window [ws_pos + 2])
              & 0x3fff;
          // Insert, move prev hash link
          short pos = head [hashForward];
          head [hashForward] = (short) ws_pos;
          prev [ws_pos] = pos;
          ws_pos++;
        } // for
      } else {
        // Create new hash
        int hashLazy = ((window [ws_pos] << 6)
            ^ (window [ws_pos + 1] << 3) ^ (window [ws_pos + 2]))
            & 0x3fff;
        // Insert, move prev hash link
        short pos = head [hashLazy];
        head [hashLazy] = (short) ws_pos;
        prev [ws_pos] = pos;
        // Write literal
        full = blockWriter.addLiteral (window [ws_pos++] & 0xff);
      } // if
      // Test for full or flush
      if (full) {
        return true;
      }
    } // while
    // If flush is set, stop here and keep the tail for later
    if (flush) {
      return false;
    }
    // Just do all in one pass (sync flush)
    flushRemaining ();
    return true;
  } // deflateLazy

  private void flushRemaining () {
    // Exhaust all our output first
    for (; ws_pos < ws_end - 2; ) {
      int hash = hashOf (window [ws_pos],
          window [ws_pos + 1],
          window [ws_pos + 2]);
      matchLength = 0;
      // Find matches
      if (head [hash] != -1) {
        // Use match limit if beyond that
        if ((ws_end - ws_pos) < 258) {
          maxMatch = ws_end - ws_pos;
        } else {
          maxMatch = 258;
        }
        findLongestMatch (hash, 0);
      }
      // Add new hash
      insertHash (window [ws_pos],
          window [ws_pos + 1],
          window [ws_pos + 2],
          ws_pos);
      // Write
      boolean full = false;
      if (matchLength >= 3) {
        // Write match; true means the block must be written
        full = blockWriter.addMatch (matchLength, ws_pos - matchPos);
        int endOfMatch = ws_pos + matchLength;
        // Skip already inserted first
        for (ws_pos++; ws_pos < endOfMatch; ) {
          // Create new hash (if not at end)
          if (ws_pos < ws_end - 2) {
            insertHash (window [ws_pos],
                window [ws_pos + 1],
                window [ws_pos + 2], ws_pos);
          }
          ws_pos++;
        } // for ws_pos
      } else {
        // Write literal
        full = blockWriter.addLiteral (window [ws_pos++] & 0xff);
      }
      // Yield if needed
      if (full) {
        return;
      }
    } // for ws_pos
    // Now output remaining bytes
    while (ws_pos < ws_end) {
      if (blockWriter.addLiteral (window [ws_pos++] & 0xff)) {
        return;
      }
    }
  } // flushRemaining

  private void fillWindow () {
    // end of output + input available num  >= WINDOW_BUF_SIZE
    if (ws_end + inBuffer - inPos >= WINDOW_BUF_SIZE && ws_pos > 32768) {
      // Keep 32K of lookback
      int by = ws_pos - 32768;
      // Move lookback and lookahead to start
      System.arraycopy (window, by, window, 0, ws_end - by);
      // Move any references after
      slideWindow (by);
      // Adjust positions in window
      ws_pos -= by;
      ws_end -= by;
    }
    int rd = Math.min (WINDOW_BUF_SIZE - ws_end, inBuffer - inPos);
    System.arraycopy (input, inPos, window, ws_end, rd);
    ws_end += rd;
    inPos += rd;
  } // fillWindow

  @Override
  public int read (byte [] output, int outPos, int outLength) throws ErrorUtil {
    // Output what we have already if we're done
    if (!state.isOpen ()) {
      return (copyOutput (output, outPos, outLength));
    }
    // Move pending input into the window
    if (inPos < inBuffer) {
      fillWindow ();
    }
    // Only defer if not ending and not flushing now
    if (ws_pos + 257 <= ws_end) {
      if (deflateLazy (true)) {
        // Block was full: write it out
        blockWriter.flushBlock (state, false);
        blockWriter.reset    ();
        return (copyOutput (output, outPos, outLength));
      }
    }
    // flushMode 1 ends the stream and moves on to mode 2, which only drains output; mode 3 is a
    // flush that returns to mode 0.
    if ((flushMode == 1) ||
        (flushMode == 3)) {
      // Flush remaining input
      deflateLazy (false);
      // Done unless end of block
      if (ws_pos == ws_end) {
        // Write current block
        blockWriter.flushBlock (state, (flushMode == 1));
        blockWriter.reset ();
        if (flushMode == 1) {
          state.finish ();
        }
        if (flushMode == 1) {
          flushMode = 2;
        } else {
          flushMode = 0;
        }
        // Done flushing
        return (copyOutput (output, outPos, outLength));
      }
      // Write out middle block
      blockWriter.flushBlock (state, false);
      blockWriter.reset ();
      // More blocks -- copy buffered to output
      return (copyOutput (output, outPos, outLength));
    }
    if (flushMode == 2) {
      return (copyOutput (output, outPos, outLength));
    }

    // Need more input
    return (0);
  }

  // Compression state
  StreamState state;
  DeflateTrees blockWriter;
  int maxChain = 80, maxMatch;

  // Hash table
  short [] head, prev;

  int matchLength, matchPos;

}
