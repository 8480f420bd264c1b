package QualaRex;

/**
 * The events of an FTP engine: replies and lines, listing entries, state, errors, the server's
 * TLS certificate, and data blocks of a transfer.
 */
public interface FtpListener
{
	public void fireMessage(String line, int code, String prefix);

	public void fireFileEntry(String line, String name, boolean isDir, long size, String modified);

	public void fireStatus(int code);

	public void fireResponse(int code, String text);

	public void fireError(int code, String description);

	public void fireSslCertificate(byte[] encoded, String subject, String issuer, String status, boolean[] accepted);

	public void fireText(String text);

	public void fireProgress(int percent);

	public void fireDataReceived(int channel, long bytes, int percent, byte[] data);
}
