/*
 * Callback contract that reports progress for each entry as a percentage with its file name, and
 * reports errors by code and description.
 */
package QualaRex;

public interface ProgressListener3 extends AttributeVisitor
{
  public void onEntry(String entryName, int progressPercentage, String fileName); 
  public void onError(int errorCode, String errorDescription); 
}
