/*
 * Holds the fields of a profile message set read from an OfxReader, each kept as text in its own
 * TextBuffer3. writeTo takes the user and client ids from the reader's current element and moves
 * into the MSGSETCORE group below it. There it reads the core fields, returns to the parent for
 * the closing and image fields, and then moves back up once more. Getters return the stored text,
 * and the yes/no getters compare it with Y.
 */
package QualaRex;

/* Profile - Message Set */
public class ProfileMsgSet extends InfoBase {

    private TextBuffer3 userId = new TextBuffer3();
    private TextBuffer3 language = new TextBuffer3();
    private TextBuffer3 clientId = new TextBuffer3();
    private TextBuffer3 respFileErr = new TextBuffer3();
    private TextBuffer3 refreshSupt = new TextBuffer3();
    private TextBuffer3 ofxSec = new TextBuffer3();
    private TextBuffer3 spName = new TextBuffer3();
    private TextBuffer3 signonRealm = new TextBuffer3();
    private TextBuffer3 syncMode = new TextBuffer3();
    private TextBuffer3 transpSec = new TextBuffer3();
    private TextBuffer3 url = new TextBuffer3();
    private TextBuffer3 ver = new TextBuffer3();
    private TextBuffer3 closingAvail = new TextBuffer3();
    private TextBuffer3 closingImgAvail = new TextBuffer3();
    private TextBuffer3 tranImgAvail = new TextBuffer3();

    /**
     * Despite its name, this method only reads. It moves the reader with moveTo, and each move
     * down is matched by a move back up, so the reader ends where it started.
     */
    public void writeTo(OfxReader xWriter) {
        TextBuffer3 tempField = new TextBuffer3();

        userId.setValue(xWriter.getElementName());
        clientId.setValue(xWriter.getTagName());
        // The path is the current tag name with V1/MSGSETCORE appended, so a tag named ABC gives
        // ABCV1/MSGSETCORE, two levels down, matched by the two moves to .. outside the image
        // branch.
        tempField.setValue(clientId.getValue());
        tempField.append("V1/MSGSETCORE");

        xWriter.moveTo(tempField.getValue());

        readField(xWriter, "VER", ver);
        readField(xWriter, "URL", url);
        readField(xWriter, "TRANSPSEC", transpSec);
        readField(xWriter, "SIGNONREALM", signonRealm);
        readField(xWriter, "LANGUAGE", language);
        readField(xWriter, "SYNCMODE", syncMode);
        readField(xWriter, "RESPFILEER", respFileErr);
        readFieldFlagged(xWriter, "SPNAME", spName, false);
        readFieldFlagged(xWriter, "REFRESHSUPT", refreshSupt, false);
        readField(xWriter, "OFXSEC", ofxSec);
        // Returns from MSGSETCORE to its parent, where CLOSINGAVAIL and IMAGEPROF are looked up.
        xWriter.moveTo("..");
        readFieldFlagged(xWriter, "CLOSINGAVAIL", closingAvail, false);
        // IMAGEPROF is optional; when it is absent, the two image fields keep whatever value they
        // held before.
        if (xWriter.exists("IMAGEPROF") == true) {
            readFieldFlagged(xWriter, "IMAGEPROF/CLOSINGIMGAVAIL", closingImgAvail, false);
            readFieldFlagged(xWriter, "TRANIMGAVAIL", tranImgAvail, false);
            // This is an extra move up inside the branch. TRANIMGAVAIL is named without the
            // IMAGEPROF prefix, so these reads rely on the position readFieldFlagged leaves after
            // a path read and must stay in this order.
            xWriter.moveTo("..");
        }
        xWriter.moveTo("..");
    }


    /******************************** Property Getters ********************************/
    public String getUserId() {
        return userId.getValue();
    }

    public String getLanguage() {
        return language.getValue();
    }

    public String getClientId() {
        return clientId.getValue();
    }

    public String getOfxSec() {
        return ofxSec.getValue();
    }

    public String getSpName() {
        return spName.getValue();
    }

    public String getSignonRealm() {
        return signonRealm.getValue();
    }

    public String getSyncMode() {
        return syncMode.getValue();
    }

    public String getUrl() {
        return url.getValue();
    }

    public String getVer() {
        return ver.getValue();
    }

    /**
     * Yes/no getters are true only when the stored text matches Y, so any other text, including N,
     * reads as false.
     */
    public boolean isRespFileError() {
        return respFileErr.matches("Y");
    }

    public boolean isRefreshSupported() {
        return refreshSupt.matches("Y");
    }

    public boolean isTranspSec() {
        return transpSec.matches("Y");
    }

    public boolean isClosingAvailable() {
        return closingAvail.matches("Y");
    }

    public boolean isClosingImgAvailable() {
        return closingImgAvail.matches("Y");
    }

    public boolean isTranImgAvailable() {
        return tranImgAvail.matches("Y");
    }
}
