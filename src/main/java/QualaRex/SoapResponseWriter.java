/*
 * Builds a SOAP 1.1 envelope in memory and sends it in one write. process copies each record into
 * items, and writeError keeps the fault. Nothing is written until writeStart. It emits the
 * envelope and body, then either a fault or an element named after the operation plus Response
 * with one Item per record, and flushes the text to the response stream. Records processed after
 * writeStart are not sent, and writeEnd adds nothing.
 */
package QualaRex;

import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

class SoapResponseWriter
    implements RecordWriter2 {

    static final String SOAP_ENVELOPE_NS =
        "http://schemas.xmlsoap.org/soap/envelope/";

    /**
     * Set by writeError; when it is non-null, writeStart writes only the fault and skips every
     * stored record.
     */
    private FunctionException fault;
    private Vector items = new Vector();
    /**
     * Never cleared, so any later writeStart on this instance sends the earlier text again,
     * followed by the new text.
     */
    private StringBuffer out = new StringBuffer();
    private NamespaceDeclaration helper = new NamespaceDeclaration();

    private Hashtable headers = new Hashtable();

    private void openElement(String elementName) {
        out.append('<').append(elementName)
            .append(" xmlns='").append("http://www.vendor.example/ns?RsbOps/v2/anonymous/")
            .append("'>");
    }


    private void writeEnvelopeStart(RequestContext ctx) {
        out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        out.append("<soap:Envelope xmlns:soap='").append(SOAP_ENVELOPE_NS).append("'>").append( "<soap:Body>") ;
    }

    private void closeElement(String elementName) {
        out.append("</").append(elementName).append(">");
    }

    private void writeEnvelopeEnd() {
        out.append("</soap:Body></soap:Envelope>");
    }

    public void process(RequestContext ctx, AttributeItem rec) throws FunctionException {
        AttributeItem copy = AttributeItem.copyItem(rec, false);

        items.add(copy);

    }

    public void writeStart(RequestContext ctx) throws FunctionException {
        writeEnvelopeStart(ctx);

        if (fault == null) {

            // For example, operation GetItems gives a root element GetItemsResponse in the default
            // namespace set by openElement.
            String rootTag = ctx.info.operation + "Response" ;
            openElement(rootTag) ;

            for (int i = 0; i < items.size(); i++) {
                writeItem((AttributeItem) items.get(i));
            }

            closeElement(rootTag) ;
        } else {
            writeFault();
        }

        writeEnvelopeEnd() ;
        flushTo(ctx) ;

    }

    private void flushTo(RequestContext ctx) throws FunctionException {
        // build the response.
        try {
            byte [] b = StringCodec2.toBytes(out.toString()) ;
            OutputStream os = ctx.responseStream ;
            // With no response stream, the envelope is built but not written anywhere.
            if (os != null) {
                os.write(b);
                os.flush();
            }

        } catch (Exception e) {
            // Any failure during conversion or writing is rethrown as a FunctionException that
            // carries the cause's description.
            throw new FunctionException("rsb:soap_repsonse",
                                           "Unable to write SOAP to the response." +
                                           "The write failed because of the following error." +
                                           ErrorUtil.describe(e));
        }

    }

    public void writeError(RequestContext ctx, FunctionException e) throws FunctionException {
        this.fault = e;
    }


    private void writeItem(AttributeItem rec) throws FunctionException {
        out.append("<Item>") ;
        Vector v = rec.getAttributeNames("*") ;
        if (v.size() > 0) ;
        for (int i = 0 ; i < v.size() ; i++) {
            out.append("<Attr>") ;

            out.append("<Name") ;
            String attrJQ = (String) v.get(i) ;
            // Only a colon after the first character counts as a prefix. The prefix is declared on
            // Name with the namespace stored for it on rec, or with the fixed RSS 2.0 namespace
            // when none is stored.
            int cIx = attrJQ.indexOf(':') ;
            if (cIx > 0) {
                String prefix = attrJQ.substring(0, cIx) ;
                String ns = rec.getExtraAttribute(prefix) ;
                if (ns == null) {
                    ns = "http://backend.userland.com/rss2" ;
                }
                out.append(" xmlns:").append(prefix) ;
                out.append("='").append(ns).append("'") ;
            }
            out.append(">").append(attrJQ).append("</Name>") ;
            int count = rec.countValues(attrJQ) ;
            // Value positions start at 1, so a count of 2 writes Value elements for positions 1
            // and 2, each XML-escaped.
            for (int j = 1 ; j <= count ; j++ ) {
                String val = rec.getAttributeAt(attrJQ, j) ;
                val = FileUtil2.escapeXml(val) ;
                out.append("<Value>").append(val).append("</Value>") ;
            }
            out.append("</Attr>") ;
        }
        out.append("</Item>") ;
    }

    private void writeFault() {

        // Only the message goes into the fault string, not the stack trace.
        String msg = fault.getMessage() ;

        // The fault code is always soap:Server, whatever the exception.
        out.append("<soap:Fault>")
            .append("<faultcode>soap:Server</faultcode>")
            .append("<faultstring>")
            .append(FileUtil2.escapeXml(msg))
            .append("</faultstring>")
            .append("</soap:Fault>");
    }

    public void writeEnd(RequestContext ctx) throws FunctionException {

    }
}
