package QualaRex;

/**
 * Receives column descriptions and text by position from a producer.
 */
public  interface ColumnSink
{

  /**
   * Method setText
   *
   *
   * @param index
   * @param text
   *
   */
  void setText( int index, String text );

  /**
   * Method addColumn
   *
   *
   * @param index
   * @param name
   * @param type
   * @param size
   * @param precision
   * @param scale
   * @param value
   * @param hidden
   *
   */
  void addColumn( int index, String name, String type, int size,
      int precision, int scale, String value, boolean hidden );
}
