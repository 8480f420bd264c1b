/*
 * Declares the callbacks a parser calls while it runs. They report class codes with or without a
 * message, ranges, records, status counts, pairs, warnings, blobs, text, indexes, binary values
 * and named values. Client code implements each of them to receive these notifications.
 */
package QualaRex;

/**
 * Callback for the parser, to be implemented by client software.
 */

public interface ParseListener2 {
    public void notifyCode(int classCode);
    public void notifyCodeMessage(int classCode, String message);
    public void notifyRange(String description, int offset, int length, boolean newline);
    public void notifyRecord(int count, String charVal, String varchar, String original, String utf8, String quoted, int offset, int swap, String newline);
    public void notifyStatus(int count, String description);
    public void notifyPair(String charVal, String varchar);
    public void notifyWarning(int category, String tokenEvent);
    public void notifyBlob(byte[] data, String charVal, String varchar, String original, boolean[] newline);
    public void notifyText(String message);
    public void notifyIndex(int value);
    public void notifyBinary(int key, long original, int charVal, byte[] eom, boolean utf8);
    public void notifyNamedValue(String charVal, int original, String varchar);
    }
