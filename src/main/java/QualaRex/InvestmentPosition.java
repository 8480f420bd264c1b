/*
 * Holds one investment position read from an OFX element tree: its security type, its account, the
 * INVPOS fields and a combined security id. parse reads all of these from an OfxReader positioned
 * on the position element. It also keeps the message object passed in, which the formatted getters
 * later use to format amounts and dates. The element name maps to an index into parallel code and
 * label tables, with 255 standing for OTHER or for no match.
 */
package QualaRex;

public class InvestmentPosition extends BaseEntity
{
  /**
   * Parallel tables: typeCodes[i] is an element name and typeLabels[i] is its display label.
   */
  private static final String[] typeCodes = new String[5];
  private static final String[] typeLabels = new String[5];
  private static final String[] sideCodes = new String[2];
  private static final String[] accountTypeCodes = new String[4];

  private TextBuffer3 heldInAcct = new TextBuffer3();
  private TextBuffer3 accountId = new TextBuffer3();
  private TextBuffer3 priceDate = new TextBuffer3();
  private TextBuffer3 dateFormat = new TextBuffer3();
  private TextBuffer3 marketValue = new TextBuffer3();
  private TextBuffer3 memo = new TextBuffer3();
  private TextBuffer3 posType = new TextBuffer3();
  private TextBuffer3 uniqueId = new TextBuffer3();
  private TextBuffer3 unitPrice = new TextBuffer3();
  private TextBuffer3 units = new TextBuffer3();
  /**
   * 255 means no known type, which getTypeLabel shows as Other.
   */
  private int typeIndex = 255;
  private BaseMessage formatter = null;
  
  /**
   * Refills the shared static tables on every construction with the same values; their order
   * defines the type index, so POSMF is 1 and POSSTOCK is 4.
   */
  public InvestmentPosition()
  {
    int i = 0;
    typeCodes[i] = "POSDEBT";
    typeLabels[i++] = "Debt";
    typeCodes[i] = "POSMF";
    typeLabels[i++] = "Mutual Fund";
    typeCodes[i] = "POSOPT";
    typeLabels[i++] = "Option";
    typeCodes[i] = "POSOTHER";
    typeLabels[i++] = "Other";
    typeCodes[i] = "POSSTOCK";
    typeLabels[i++] = "Stock";
    
    int j = 0;
    sideCodes[j++] = "SHORT";
    sideCodes[j++] = "LONG";
    
    int k = 0;
    accountTypeCodes[k++] = "CASH";
    accountTypeCodes[k++] = "MARGIN";
    accountTypeCodes[k++] = "SHORT";
    accountTypeCodes[k++] = "OTHER";
  }
  
  public void parse(OfxReader reader, BaseMessage m) {
    var mktbuf = new TextBuffer3();

    formatter = m;
    accountId.set(reader.getAccountId());
    mktbuf.set(reader.getElementName());

    // A name matching OTHER sets 255 directly; otherwise the first matching code sets the index.
    // With no match, the earlier typeIndex is kept, which is 255 on a fresh object.
    if (!mktbuf.matches("OTHER"))
    {
      for (int i = 0; i < 5; ++i)
      {
        if (mktbuf.matches(typeCodes[i]))
        {
          typeIndex = i;
          break;
        }
      }
    }
    else
    {
      typeIndex = 255;
    }
    
    // Without an INVPOS child, only the type and account id are set, and every other field keeps
    // its earlier value.
    if (reader.hasElement("INVPOS"))
    {
      reader.select("INVPOS");
      readField(reader, "HELDINACCT", heldInAcct);
      readField(reader, "MKTVAL", marketValue);
      readField(reader, "MEMO", memo, false);
      readField(reader, 
          "POSTYPE", posType);
      readField(reader, "UNITPRICE", unitPrice);
      readField(reader, "UNITS", units);
      readField(reader, "DTPRICEASOF", priceDate);
      
      // The id is built as type, colon, value; for example, UNIQUEIDTYPE T with UNIQUEID V gives
      // T:V.
      reader.select("SECID/UNIQUEIDTYPE");
      uniqueId.set(reader.getText());
      uniqueId.append(":");
      reader.select("../UNIQUEID");
      uniqueId.append(reader.getText());
      // From SECID/UNIQUEID, ../.. returns to INVPOS and .. to its parent, which puts the reader
      // back where the caller had it.
      reader.select("../..");
      reader.select("..");
    }
  }
  
  public int getTypeIndex() { return typeIndex; }
  
  public String getAccountId() { return accountId.get(); }
  
  public String getHeldInAcct() { return heldInAcct.get(); }
  
  public String getMemo() { return memo.get(); }
  
  public String getPosType() { return posType.get(); }
  
  public String getUniqueId() { return uniqueId.get(); }
  
  public String getUnitPrice() { return unitPrice.get(); }
  
  public String getUnits() { return units.get(); }

  /**
   * Both formatted getters return an empty string until parse has supplied the message used for
   * formatting.
   */
  public String getFormattedMarketValue()
  {
    if (formatter == null) return "";
    return formatter.formatAmount(marketValue.get());
  }
  
  public String getFormattedPriceDate()
  {
    if (formatter == null) return "";
    return formatter.formatDate(dateFormat, priceDate.get());
  }
  
  public String getTypeLabel()
  {
    if (typeIndex == 255) return "Other";
    return typeLabels[typeIndex];
  }
}
