/*
 * Reads one OFX security description from an OfxReader2 into text buffers and exposes each buffer
 * through a getter. The reader must be positioned on the security-type element, such as MFINFO;
 * readFrom records that element's name as a category index into the parallel names and
 * descriptions arrays, then walks relative paths into SECINFO and back out. Category 255 stands
 * for other or unrecognised types, and getCategoryName turns the index into a description.
 */
package QualaRex;

public class InvestmentSecurityInfo extends InfoBase {

    /**
     * names and descriptions are parallel tables filled by the static block, and the category
     * value indexes both.
     */
    private static final String[] names = new String[5];
    private static final String[] descriptions = new String[5];
    /**
     * An index into names and descriptions, or 255 for other or unrecognised security types; it
     * starts at 255.
     */
    private int category;
    private TextBuffer3 infoHeader;
    private TextBuffer3 assetClass;
    private TextBuffer3 fiId;
    private TextBuffer3 memo;
    private TextBuffer3 secName;
    private TextBuffer3 secId;
    private TextBuffer3 ticker;
    private TextBuffer3 unitPrice;
    private TextBuffer3 yieldValue;
    
    static {
        int i = 0;
        InvestmentSecurityInfo.names[i] = "DEBTINFO";
        InvestmentSecurityInfo.descriptions[i++] = "Debt information";
        InvestmentSecurityInfo.names[i] = "MFINFO";
        InvestmentSecurityInfo.descriptions[i++] = "Mutual fund information";
        InvestmentSecurityInfo.names[i] = "OPTINFO";
        InvestmentSecurityInfo.descriptions[i++] = "Option information";
        InvestmentSecurityInfo.names[i] = "OTHERINFO";
        InvestmentSecurityInfo.descriptions[i++] = "Other information";
        InvestmentSecurityInfo.names[i] = "STOCKINFO";
        InvestmentSecurityInfo.descriptions[i++] = "Stock information";
    }
    
    public InvestmentSecurityInfo() {
        this.category = 255;
        this.infoHeader = new TextBuffer3();
        this.assetClass = new TextBuffer3();
        this.fiId = new TextBuffer3();
        this.memo = new TextBuffer3();
        this.secName = new TextBuffer3();
        this.secId = new TextBuffer3();
        this.ticker = new TextBuffer3();
        this.unitPrice = new TextBuffer3();
        this.yieldValue = new TextBuffer3();
    }
    
    public void readFrom(final OfxReader2 reader) {
        // Holds the current element name so it can be compared with the type names.
        final TextBuffer3 secTypeValue = new TextBuffer3();
        this.infoHeader.setText(reader.getCurrentHeader());
        secTypeValue.setText(reader.getCurrentName());
        // OTHERINFO is set to 255 explicitly even though it is listed at index 3; a name that
        // matches no entry leaves category unchanged, which is 255 on a fresh object.
        if (!secTypeValue.textEquals("OTHERINFO")) {
            for (int i = 0; i < 5; ++i) {
                if (secTypeValue.textEquals(InvestmentSecurityInfo.names[i])) {
                    this.category = i;
                    break;
                }
            }
        } else {
            this.category = 255;
        }
        reader.moveTo("SECINFO");
        // A mutual fund's asset class sits four levels deeper, so the reader descends to it and
        // climbs back the same four levels before the flat fields are read relative to SECINFO.
        if (reader.exists("MFINFO/MFASSETCLASS/PORTION/ASSETCLASS")) {
            reader.moveTo("MFINFO/MFASSETCLASS/PORTION/ASSETCLASS");
            this.assetClass.setText(reader.getText());
            reader.moveTo("../../../..");
        }
        else {
            this.readField(reader, "ASSETCLASS", this.assetClass, false);
        }
        this.readField(reader, "FIID", this.fiId, false);
        this.readField(reader, "MEMO", this.memo, false);
        // SECNAME is read through readRequiredField, unlike the other fields, which use readField
        // with false.
        this.readRequiredField(reader, "SECNAME", this.secName);
        this.readField(reader, "TICKER", this.ticker, false);
        this.readField(reader, "UNITPRICE", this.unitPrice, false);
        this.readField(reader, "YIELD", this.yieldValue, false);
        // secId joins the id type and the id with a colon, for example UNIQUEIDTYPE CUSIP and
        // UNIQUEID 123456789 give "CUSIP:123456789".
        reader.moveTo("SECID/UNIQUEIDTYPE");
        this.secId.setText(reader.getText());
        this.secId.append(":");
        reader.moveTo("../UNIQUEID");
        this.secId.append(reader.getText());
        // Climbs from UNIQUEID back out of SECID, then one more level out.
        reader.moveTo("../..");
        reader.moveTo("..");
    }
    
    public int getCategory() {
        return this.category;
    }
    
    public String getInfoHeader() {
        return this.infoHeader.getText();
    }
    
    public String getAssetClass() {
        return this.assetClass.getText();
    }
    
    public String getFiId() {
        return this.fiId.getText();
    }
    
    public String getMemo() {
        return this.memo.getText();
    }
    
    public String getSecName() {
        return this.secName.getText();
    }
    
    public String getSecId() {
        return this.secId.getText();
    }
    
    public String getTicker() {
        return this.ticker.getText();
    }
    
    public String getUnitPrice() {
        return this.unitPrice.getText();
    }
    
    public String getYield() {
        return this.yieldValue.getText();
    }
    
    /**
     * Example: MFINFO sets category 1, which gives "Mutual fund information"; 255 maps to "Other
     * information" without an array lookup.
     */
    public String getCategoryName() {
        if (this.category == 255) {
            return "Other information";
        }
        return InvestmentSecurityInfo.descriptions[this.category];
    }
}
