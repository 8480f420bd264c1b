/*
 * Three int constants, one, two and three, for levels.
 */
package QualaRex;

public class LevelFlags {
    public static final int LEVEL_ONE = 1;
    public static final int LEVEL_TWO = 2;
    public static final int LEVEL_THREE = 3;
}
