package QualaRex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLEncoder;

/**
 * Handles platform-specific IO operations.
 */
public class IoHelper implements IoPlatform {
    /**
     * A static counter that keeps the temporary file names in openFileAtOffset unique. It is not
     * synchronized.
     */
    static int fc = 0;

    /**
     * Returns the broadcast property.
     *
     * @param socket Datagram socket to query.
     * @return always false.
     */
    public boolean isBroadcastEnabled(DatagramSocket socket) {
        return false;
    }

    /**
     * Does nothing on this platform.
     *
     * @param socket Socket to configure.
     * @param bufferSize Buffer size to set.
     * @throws SocketException If an error occurs while setting the buffer size.
     */
    public void setSocketBufferSize(Socket socket,
                                    int bufferSize) throws SocketException {
    }

    /**
     * Returns the default socket buffer size.
     *
     * @param socket Socket to query.
     * @return the buffer size.
     * @throws SocketException If an error occurs while getting the buffer size.
     */
    public int getSocketBufferSize(Socket socket) throws SocketException {
        return 2048;
    }

    /**
     * Does nothing on this platform.
     *
     * @param socket Socket to configure.
     * @param bufferSize Buffer size to set.
     * @throws SocketException If an error occurs while setting the buffer size.
     */
    public void setReceiveBufferSize(Socket socket,
                                     int bufferSize) throws SocketException {
    }

    /**
     * Returns the default receive buffer size.
     *
     * @param socket Socket to query.
     * @return the buffer size.
     * @throws SocketException If an error occurs while getting the buffer size.
     */
    public int getReceiveBufferSize(Socket socket) throws SocketException {
        return 2048;
    }

    /**
     * Creates a new datagram socket.
     *
     * @param address        Local address.
     * @param port           Local port.
     * @param reuseAddresses Address reuse flag.
     * @return the socket created.
     * @throws IOException
     */
    public DatagramSocket createDatagramSocket(InetAddress address,
                                               int port,
                                               boolean reuseAddresses) throws IOException {
        return new DatagramSocket(port, address);
    }

    /**
     * Does nothing on this platform.
     *
     * @param socket Local socket.
     * @param remoteAddress Remote address.
     * @param remotePort Remote port.
     * @throws IllegalArgumentException if <code>remotePort</code> is out of range.
     * @throws SecurityException        if <code>host</code> is unknown or unreachable.
     */
    public void connectSocket(
            DatagramSocket socket, InetAddress remoteAddress, int remotePort
    ) throws IllegalArgumentException, SecurityException {
    }

    /**
     * Does nothing on this platform.
     *
     * @param socket Local socket.
     * @param trafficClass Traffic class to set.
     * @throws SocketException if there is an error in the underlying
     *                         protocol.
     */
    public void setTrafficClass(
            DatagramSocket socket, int trafficClass
    ) throws SocketException {
    }

    /**
     * Gets the traffic class.
     *
     * @param socket Local socket.
     * @return always 0.
     * @throws SocketException if there is an error in the underlying protocol.
     */
    public int getTrafficClass(DatagramSocket socket) throws SocketException {
        return 0;
    }

    /**
     * Does nothing on this platform.
     *
     * @param socket Local socket.
     * @param bufferSize Buffer size to set.
     * @throws SocketException if there is an error in the underlying protocol.
     */
    public void setReceiveBuffer(
            DatagramSocket socket, int bufferSize
    ) throws SocketException {
    }

    /**
     * Returns the receive buffer size.
     *
     * @param socket Local socket.
     * @return always 0.
     * @throws SocketException if there is an error in the underlying protocol.
     */
    public int getReceiveBuffer(DatagramSocket socket) throws SocketException {
        return 0;
    }

    /**
     * Creates a new multicast socket.
     *
     * @param address        Local address.
     * @param port           Local port.
     * @param reuseAddresses Address reuse flag.
     * @return the socket created.
     * @throws IOException
     */
    public MulticastSocket createMulticastSocket(
            InetAddress address,
            int port,
            boolean reuseAddresses
    ) throws IOException {
        return new MulticastSocket(port);
    }

    /**
     * Sets the time-to-live for outgoing multicast packets.
     *
     * @param socket Local socket.
     * @param timeToLive TTL value.
     * @throws IOException if there is an error in the underlying protocol.
     */
    public void setTimeToLive(
            MulticastSocket socket, int timeToLive
    ) throws IOException {
        // The TTL is cast to a byte, so values above 255 wrap around. For example, 256 becomes 0.
        socket.setTTL((byte) timeToLive);
    }

    /**
     * Returns the time-to-live for outgoing multicast packets.
     *
     * @param socket Local socket.
     * @return the TTL value.
     * @throws IOException if there is an error in the underlying protocol.
     */
    @SuppressWarnings("deprecation")
    public int getTimeToLive(MulticastSocket socket) throws IOException {
        return socket.getTTL();
    }

    /**
     * Sets the packet data.
     *
     * @param packet Packet to populate.
     * @param buffer Content.
     * @param offset Offset.
     * @param length Length.
     */
    public void setPacketData(
            DatagramPacket packet, byte[] buffer, int offset, int length
    ) {
        // Copies the data so the packet does not share the caller's buffer.
        byte[] data = new byte[length];
        System.arraycopy(buffer, offset, data, 0, length);
        packet.setData(data);
        packet.setLength(length);
    }

    /**
     * Creates a temporary file.
     *
     * @return the temporary file object created.
     * @throws ErrorUtil
     */
    public File createTempFile() throws ErrorUtil {
        // Names take the form "ipw" + the thread hash + a counter + ".tmp", in the current
        // directory. The search gives up at counter 10000. The file is only named here, not
        // created, so two calls can return the same name.
        int h = Thread.currentThread().hashCode();
        File tmp = new File("ipw" + h + "0.tmp");
        for (int i = 1; tmp.exists(); i++) {
            if (i == 10000) {
                throw new ErrorUtil(285, "Could not create temporary file.");
            }
            tmp = new File("ipw" + h + "" + i + ".tmp");
        }
        return tmp;
    }

    /**
     * Creates a temporary file in a custom directory.
     *
     * @param path Directory to use for the temp file.
     * @return the temporary file object created.
     * @throws ErrorUtil
     */
    public File createTempFileIn(String path) throws ErrorUtil {
        int h = Thread.currentThread().hashCode();
        // A missing or nonexistent directory becomes "", which falls back to the current
        // directory.
        path = ensureDirectory(path);
        File tmp = new File(path + "ipw" + h + "0.tmp");
        for (int i = 1; tmp.exists(); i++) {
            if (i == 10000) {
                throw new ErrorUtil(285, "Could not create temporary file.");
            }
            tmp = new File(path + "ipw" + h + "" + i + ".tmp");
        }
        return tmp;
    }

    private String ensureDirectory(String path) throws ErrorUtil {
        if (path != null && path.length() > 0) {
            if (!path.endsWith("/")) {
                path = path + "/";
            }
            if (new File(path).exists()) {
                return path;
            }
        }
        return "";
    }

    /**
     * Returns the URL-encoded string.
     */
    public String urlEncode(String string) throws IOException {
        // Uses the platform default encoding.
        return URLEncoder.encode(string);
    }

    /**
     * An empty find string never moves p forward, so the loop would not end.
     */
    public String replaceAll(String extendedFileName, String find, String replace) {
        StringBuffer sb = new StringBuffer();
        for (int p = 0; p < extendedFileName.length(); ) {
            int i = extendedFileName.indexOf(find, p);
            if (i == -1) {
                sb.append(extendedFileName.substring(p));
                break;
            }
            sb.append(extendedFileName.substring(p, i)).append(replace);
            p = i + find.length();
        }
        return sb.toString();
    }

    public File[] listRoots() {
        return new File[] { };
    }

    public RandomAccessFile openFileAtOffset(String file, long off) throws IOException {
        File f = new File(file);
        // An offset of 0 deletes the file and starts it fresh.
        if (off == 0) {
            if (f.exists()) {
                f.delete();
            }
            return new RandomAccessFile(file, "rw");
        } else {
            if (f.exists()) {
                // Keep only the first off bytes of the existing file
                File tmp = new File(file + fc++);
                f.renameTo(tmp);
                FileInputStream is = new FileInputStream(tmp);
                FileOutputStream os = new FileOutputStream(file);
                byte[] buf = new byte[4096];
                int n;
                long t = 0;
                while ((n = is.read(buf)) != -1) {
                    // For example, with off 5000 and 4096-byte reads, the first read writes 4096
                    // bytes and the second writes 904. The result is the first off bytes of the
                    // file. A shorter file is copied whole, and seek then moves past its end.
                    boolean over = t + n >= off;
                    os.write(buf, 0, over ? (int) (off - t) : n);
                    if (over) {
                        break;
                    }
                    t += n;
                }
                os.close();
                is.close();
                tmp.delete();
            }
        }
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        raf.seek(off);
        return raf;
    }
}
