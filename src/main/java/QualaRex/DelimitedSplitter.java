/*
 * Splits a string at each occurrence of a delimiter, one nextToken call at a time; null inputs act
 * as empty strings.
 */
package QualaRex;

class DelimitedSplitter {
  private String text;
  
  private String delimiter;
  
  private int start;
  
  private int end = -1;
  
  DelimitedSplitter(String text, String delimiter) {
    this.text = (text != null) ? text : "";
    this.delimiter = (delimiter != null) ? delimiter : "";
  }
  
  /**
   * Empty tokens are kept, so "a,,b" gives a, an empty token, then b; past the end it returns "".
   */
  String nextToken() {
    this.start = this.end + 1;
    if (this.start < this.text.length()) {
      this.end = this.text.indexOf(this.delimiter, this.start);
      if (this.end == -1)
        this.end = this.text.length(); 
      return this.text.substring(this.start, this.end);
    } 
    return "";
  }
  
  String remainder() {
    if (this.end + 1 < this.text.length())
      return this.text.substring(this.end + 1); 
    return "";
  }
}
