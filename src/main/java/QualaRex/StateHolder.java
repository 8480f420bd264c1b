package QualaRex;

/**
 * A container to hold state information for a specific level.
 **/
class StateHolder {

    /**
     * The level number starts as i; a paged search moves it to each follow-up page's message id.
     * dirty starts as false.
     */
    StateHolder(int i)
    {
        levelNumber = i;
    }
    int levelNumber;
    boolean dirty = false;

   }
