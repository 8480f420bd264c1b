package QualaRex;

/**
 * Holds shared constant names and values.
 */
public class OfxConstants {


    public static final String OFX_TAG = "OFX";


    public static final String VERSION = "5652";

    public static final String CDATA_TAG = "CData";


}
