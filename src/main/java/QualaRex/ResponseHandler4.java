package QualaRex;

/**
 * Callbacks for sections, values, binary data and text of a response.
 * 
 */
public interface ResponseHandler4 {
  
  public void onSection(String s, int status, String message);
  
  public void onValue(int code, String items);
  
  public void onBinary(byte[] data, String mimeType, String data1, String data2, boolean[] flags);
  
  public void onText(String data);  
}
