package QualaRex;

/**
 * Base class for common credit card and banking statement entity.
 */
public class StatementMapper extends BaseEntity
{
    private TextBuffer3 trnUid = new TextBuffer3();
    private TextBuffer3 fitId = new TextBuffer3();
    private TextBuffer3 dtOpen = new TextBuffer3();
    private TextBuffer3 dtOpenTime = new TextBuffer3();
    private TextBuffer3 dtClose = new TextBuffer3();
    private TextBuffer3 dtCloseTime = new TextBuffer3();
    private TextBuffer3 dtNext = new TextBuffer3();
    private TextBuffer3 dtNextTime = new TextBuffer3();
    private TextBuffer3 balOpen = new TextBuffer3();
    private TextBuffer3 balClose = new TextBuffer3();
    private TextBuffer3 finChg = new TextBuffer3();
    private TextBuffer3 payAndCredit = new TextBuffer3();
    private TextBuffer3 purAndAdv = new TextBuffer3();
    private TextBuffer3 imageRef = new TextBuffer3();
    private TextBuffer3 imageRefType = new TextBuffer3();
    private TextBuffer3 dtPostStart = new TextBuffer3();
    private TextBuffer3 dtPostStartTime = new TextBuffer3();
    private TextBuffer3 dtPostEnd = new TextBuffer3();
    private TextBuffer3 dtPostEndTime = new TextBuffer3();
    private TextBuffer3 dtPmtDue = new TextBuffer3();
    private TextBuffer3 dtPmtDueTime = new TextBuffer3();
    private TextBuffer3 minPmtDue = new TextBuffer3();
    private TextBuffer3 debAdj = new TextBuffer3();
    private TextBuffer3 creditLimit = new TextBuffer3();
    private TextBuffer3 totalInt = new TextBuffer3();
    private TextBuffer3 loanRate = new TextBuffer3();
    private TextBuffer3 rateType = new TextBuffer3();


    /**
     * Set by parse; until then, every amount and date getter returns an empty string.
     */
    private BaseMessage message = null;


    /**
     * Reads the statement fields from the reader specified.
     * <p>
     * Alternative tags are read when the primary ones yield no value.
     *
     * @param reader the reader positioned on the statement
     * @param ofx the message used to format amounts and dates
     */
    public void parse(OfxReader reader, BaseMessage ofx)
    {
        // Store the OFX object ...
        message = ofx;

        // The transaction id comes straight from the reader rather than from a tag lookup.
        trnUid.setValue(reader.getTrnUid());
        readText(reader, "FITID", fitId);
        readField(reader, "DTOPEN", dtOpen, false);
        readField(reader, "DTCLOSE", dtClose, false);
        readField(reader, "DTNEXT", dtNext, false);
        readField(reader, "BALOPEN", balOpen, false);
        readField(reader, "BALCLOSE", balClose, false);
        readField(reader, "DTPOSTSTART", dtPostStart, false);
        readField(reader, "DTPOSTEND", dtPostEnd, false);

        // The image fields are read relative to IMAGEDATA, so the reader must step back to the
        // parent afterwards for the later relative lookups to work.
        if (reader.hasNode("IMAGEDATA")) {
            reader.selectNode("IMAGEDATA");
            readField(reader, "IMAGEREF", imageRef, false);
            readField(reader, "IMAGEREFTYPE", imageRefType, false);
            reader.selectNode("..");
        }
        else {
            // Without IMAGEDATA, the image fields are set to empty so no earlier value stays
            // behind.
            imageRef.setValue("");
            imageRefType.setValue("");
        }

        readField(reader, "FINCHG", finChg, false);
        // TOTALFEES fills the finance charge only when FINCHG yields an empty value.
        if (lengthOf(finChg.getValue()) == 0)
            readField(reader, "TOTALFEES", finChg, false);

        readField(reader, "PAYANDCREDIT", payAndCredit, false);
        // DEPANDCREDIT fills the same field when PAYANDCREDIT is empty.
        if (lengthOf(payAndCredit.getValue()) == 0)
            readField(reader, "DEPANDCREDIT", payAndCredit, false);

        readField(reader, "PURANDADV", purAndAdv, false);
        // CHKANDDEB fills the same field when PURANDADV is empty.
        if (lengthOf(purAndAdv.getValue()) == 0)
            readField(reader, "CHKANDDEB", purAndAdv, false);

        readField(reader, "DTPMTDUE", dtPmtDue, false);
        readField(reader, "MINPMTDUE", minPmtDue, false);
        readField(reader, "DEBADJ", debAdj, false);
        readField(reader, "CREDITLIMIT", creditLimit, false);

        if (reader.hasNode("LOANINT")) {
            // The path ends inside LOANINT, so the reader moves back up one level afterwards.
            readField(reader, "LOANINT/LOANINTYTD", totalInt, false);
            reader.selectNode("..");
        }
        else
            readField(reader, "TOTALINT", totalInt, false);

        if (reader.hasNode("LOANIRATE")) {
            readField(reader, "LOANIRATE/LOANINTRATE", loanRate, true);
            // The path is relative to the node left selected by the previous read, inside
            // LOANIRATE.
            readField(reader, "../RATETYPE", rateType, false);
            reader.selectNode("..");
        }

        if (reader.hasNode("LOANPMT")) {
            // When LOANPMT is present, its values are read with the flag set to true into the same
            // fields as MINPMTDUE and DTPMTDUE, which were read earlier.
            readField(reader, "LOANPMT/PMTAMT", minPmtDue, true);
            readField(reader, "../DTPMTDUE", dtPmtDue, true);
            reader.selectNode("..");
        }
    }


    /**
     * Returns the unique transaction identification for this statement.
     *
     * @return the unique transaction identification for this statement
     */
    public String getTrnUid()
    {
        return trnUid.getValue();
    }


    /**
     * Returns a unique identifier for this statement.
     *
     * @return a unique identifier for this statement
     */
    public String getFitId()
    {
        return fitId.getValue();
    }


    /**
     * Returns the reference of the linked image.
     *
     * @return the reference of the linked image
     */
    public String getImageRef()
    {
        return imageRef.getValue();
    }


    /**
     * Returns the type of the image reference.
     *
     * @return the type of the image reference
     */
    public String getImageRefType()
    {
        return imageRefType.getValue();
    }


    /**
     * Returns the loan interest rate.
     *
     * @return the loan interest rate
     */
    public String getLoanRate()
    {
        return loanRate.getValue();
    }


    /**
     * Returns the loan interest rate value.
     *
     * @return the loan interest rate value
     */
    public String getLoanRateValue()
    {
        // This returns the same raw value as getLoanRate.
        return loanRate.getValue();
    }


    /**
     * Returns the opening balance for this statement.
     *
     * @return the formatted opening balance, or an empty result when no
     *         message is set
     */
    public String getDtOpenBalance()
    {
        // Amounts are formatted by the message, so without one there is nothing to format.
        if (message == null)
            return "";

        return message.formatAmount(balOpen.getValue());
    }


    /**
     * Returns the closing balance for this statement.
     *
     * @return the formatted closing balance, or an empty result when no
     *         message is set
     */
    public String getDtCloseBalance()
    {
        if (message == null)
            return "";

        return message.formatAmount(balClose.getValue());
    }


    /**
     * Returns the finance charge for this statement.
     *
     * @return the finance charge for this statement
     */
    public String getFinChg()
    {
        if (message == null)
            return "";

        return message.formatAmount(finChg.getValue());
    }


    /**
     * Returns the loan interest amount.
     *
     * @return the loan interest amount
     */
    public String getLoanInt()
    {
        if (message == null)
            return "";

        return message.formatAmount(totalInt.getValue());
    }


    /**
     * Returns the total amount of payments and credits during the statement
     * period.
     *
     * @return the total amount of payments and credits
     */
    public String getPayAndCredit()
    {
        if (message == null)
            return "";

        return message.formatAmount(payAndCredit.getValue());
    }


    /**
     * Returns the total amount of purchases and debits during the statement
     * period.
     *
     * @return the total amount of purchases and debits
     */
    public String getPurAndAdv()
    {
        if (message == null)
            return "";

        return message.formatAmount(purAndAdv.getValue());
    }


    /**
     * Returns the open date for this statement.
     *
     * @return the open date for this statement
     */
    public String getDtOpen()
    {
        if (message == null)
            return "";

        // The separate time buffer is passed along with the date value to the formatter.
        return message.formatDate(dtOpenTime, dtOpen.getValue());
    }


    /**
     * Returns the close date for this statement.
     *
     * @return the close date for this statement
     */
    public String getDtClose()
    {
        if (message == null)
            return "";

        return message.formatDate(dtCloseTime, dtClose.getValue());
    }


    /**
     * Returns the start date of the posting period.
     *
     * @return the start date of the posting period
     */
    public String getDtPostStart()
    {
        if (message == null)
            return "";

        return message.formatDate(dtPostStartTime, dtPostStart.getValue());
    }


    /**
     * Returns the end date of the posting period.
     *
     * @return the end date of the posting period
     */
    public String getDtPostEnd()
    {
        if (message == null)
            return "";

        return message.formatDate(dtPostEndTime, dtPostEnd.getValue());
    }


    /**
     * Returns the minimum amount that must be paid by the date returned
     * by getDtPmtDue().
     *
     * @return the minimum amount that must be paid by the date returned
     *         by getDtPmtDue()
     */
    public String getMinPmtDue()
    {
        if (message == null)
            return "";

        return message.formatAmount(minPmtDue.getValue());
    }


    /**
     * Returns the credit limit for this account.
     *
     * @return the credit limit for this account
     */
    public String getCreditLimit()
    {
        if (message == null)
            return "";

        return message.formatAmount(creditLimit.getValue());
    }


    /**
     * Returns the payment due date.
     *
     * @return the payment due date
     */
    public String getDtPmtDue()
    {
        if (message == null)
            return "";

        return message.formatDate(dtPmtDueTime, dtPmtDue.getValue());
    }
}
