package QualaRex;

/**
 * One direction of a TLS connection: its cipher suite, compression method and record sequence
 * number. It takes part in the record layer once resetSequence() starts it (at ChangeCipherSpec).
 */
class CipherState
{
  CipherSuite suite = null;
  private byte compression = 0;
  private long sequence = 0L;
  private boolean active = false;

  void setSuite(CipherSuite suite) { this.suite = suite; }

  void setSuiteId(int id) { this.suite = CipherSuite.forId(id); }

  void setCompression(int method) { this.compression = (byte)method; }

  byte compression() { return this.compression; }

  long nextSequence() { return this.sequence++; }

  void resetSequence()
  {
    this.sequence = 0L;
    this.active = true;
  }

  boolean isActive() { return this.active; }
}
