/*
 * Holds the product name, version and character encoding as changeable statics, plus fixed
 * name-length and buffer-size limits.
 */
package QualaRex;

class ServerInfo
    {
      public static String productName = "Sample MySQL Remoting";
      public static String productVersion = "5.0.0";
      public static String characterEncoding = "utf8";
      public static final int MAX_NAME_LENGTH = 255;
      public static final int BUFFER_SIZE = 512;

  }
