package QualaRex;

/**
 * What the TDS server tells each new session about itself: host, interface, version and program
 * name.
 */
class ClientInfo
{
    public String hostName;
    public int interfaceId;
    public short version;
    public String programName;
}
