package QualaRex;

/**
 * The events a duplex channel raises on the component that owns it: messages, codes, name/value
 * pairs, certificates and transfer progress.
 */
public interface ChannelCallback
{
	public void fireEvent(int nt, String nv);
	public void fireEvent(String na, int nt, String nv);
	public void fireEventSecond(int nt, String na);
	public void fireEventCode(int nt);
	public void fireEventThird(int nt, String nv);
	public void fireEventQuad(String na, String nv, String ns, String ne);
	public void fireEventPair(String na, String ns);
	public void fireEventNamed(String na, String nv);
	public void fireEventFlags(String na, boolean[] fields);
	public void fireEventFull(String na, String ns, String ne, String nn, String ng, boolean nz);
	public void fireEventBytes(byte[] nv, String na, String ns, String ne, boolean[] fields);
	public void fireEventText(String nv);
	public void fireEventIndex(int nt);
	public void fireEventTriple(String na, int nt, String nv);
	public void fireEventLong(int nt, long nv, int na, byte[] ns);
}
