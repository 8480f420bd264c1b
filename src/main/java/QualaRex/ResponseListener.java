/*
 * Callbacks receive indexed, named byte data and a progress count.
 */
package QualaRex;

public interface ResponseListener {

    void onData(int index, String name, byte[] data);
    void onProgress(int received);
}
