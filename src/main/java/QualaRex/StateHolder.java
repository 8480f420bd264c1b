package QualaRex;

/**
 * A container to hold state information for a specific level.
 **/
class StateHolder {

    /**
     * The level number is fixed at construction. dirty starts as false.
     */
    StateHolder(int i)
    {
        levelNumber = i;
    }
    int levelNumber;
    boolean dirty = false;

   }
