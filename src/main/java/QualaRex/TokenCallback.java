/*
 * Receives parse events, each tagged with an int type. The events cover the start and end of named
 * items, named values, skipped items, pairs, flagged starts, text, CDATA and binary data.
 */
package QualaRex;

public abstract interface TokenCallback
{  
  public abstract void onStart(int type, String name);
  
  public abstract void onNamedValue(String name, int type, String value);
  
  public abstract void onEnd(int type, String name);
  
  public abstract void onSkip(int type, String name);
  
  public abstract void onStartPair(int type, String name, int valueType, String value);
  
  public abstract void onEndPair(int type, String name, int valueType, String value);
  
  public abstract void onStartFlagged(int type, String name, int valueType, String value, boolean[] flags);
  
  public abstract void onText(int type, String text);
  
  public abstract void onCdata(int type, String text);
  
  public abstract void onBinary(int type, String name, int valueType, String value, String format, byte[] data);
}
