/*
 * Builds a WSDL document as one string for a single document/literal SOAP operation named after
 * the current script. generateWsdl writes the parts in a fixed order: definitions, schema types,
 * request and response messages, port type, binding and service. The helpers link these parts only
 * through shared names built from the service name plus fixed suffixes and the tns prefix, so a
 * suffix changed in one helper must be changed in every helper that refers to it.
 */
package QualaRex;

import java.util.Vector;

/**
 * Generates the WSDL for the Script.
 * 
 */
public class WsdlGenerator {
	
    static final String SOAP_REQ_NAME = "soapReq";
    static final String SOAP_RESP_NAME = "soapResp";

    static final String SOAP_HTTP_URI = "http://schemas.xmlsoap.org/soap/http";
    static final String SOAP_BINDING_URI = "http://schemas.xmlsoap.org/wsdl/soap/";
    static final String TNS_PREFIX = "tns"; 
    static final String WSDL_URI = "http://schemas.xmlsoap.org/wsdl/";
    static final String XSD_URI = "http://www.w3.org/2001/XMLSchema";
    /**
     * Serves both as the schema and definitions target namespace and as the base of the soapAction
     * value.
     */
    static final String RSBOPS_NS = "http://www.vendor.example/ns?RsbOps/v2/anonymous/";

    static String getServiceName() {
    	
        // Stays "RSBCall" when there is no request context or when any step below throws.
        String serviceName = "RSBCall";  // Reasonable default.
        
        if (RequestContext2.getContext() != null) {
        	ResourceSource2 scopeSt = RequestContext2.getContext().getSettings();
            
            try {
            	String url = (new PathNormalizer(scopeSt.getMimeType())).normalize();
                String fileName = FileUtil2.getFileName( url );
                
                // The name is cut at its first dot only when that dot is past position 0, so
                // "orders.v2.rsb" becomes "orders" while ".hidden" is kept whole.
                int iExt = fileName.indexOf('.');
                if (iExt > 0) {
                    fileName = fileName.substring(0, iExt);
                }
                serviceName = fileName;
            }
            catch (Exception e) {
                // Keep the default name.
            }
        }
        return serviceName;
    }
        
    /**
     * Generates and returns a WSDL for the current script.
     * @param info Operation info of the script.
     * @param attr  The attribute collection.
     * @return String representing the WSDL.
     */
    public String generateWsdl(OperationInfo info, AttributeItem attr) {
        
        String baseUrl = getBaseUrl();
        String serviceNs = RSBOPS_NS;
        String serviceNm = getServiceName();
        
        // The request element takes the service name and the response its name plus "Response", so
        // a service "orders" gives "orders" and "ordersResponse".
        String typePrefixAndName = serviceNm;
        String responsePrefixAndName = typePrefixAndName + "Response";
        
        StringBuffer b = new StringBuffer();
        
        // tns is bound to the same namespace as targetNamespace, so the tns:-qualified names in
        // messages, port type and binding resolve to definitions in this document.
        b.append("<definitions name='Services' ").append("targetNamespace='").append(serviceNs).append("' ").append("xmlns:").append(TNS_PREFIX).append("='").append(serviceNs).append("' ").append("xmlns:soap='").append(SOAP_BINDING_URI).append("' ").append("xmlns='").append(WSDL_URI).append("'>\r\n");
        
        b.append("<types>\r\n");
        appendSchema(b, typePrefixAndName, responsePrefixAndName, info.inputs, attr);
        b.append("</types>\r\n");
        
        // The element names here must match the request and response elements that appendSchema
        // declares.
        appendMessage(b, SOAP_REQ_NAME, TNS_PREFIX + ":" + typePrefixAndName);
        appendMessage(b, SOAP_RESP_NAME, TNS_PREFIX + ":" + responsePrefixAndName );
        
        appendPortType(b, serviceNm, SOAP_REQ_NAME, SOAP_RESP_NAME);
        
        appendBinding(b, serviceNm);
        // The SOAP address is the server root URL followed by "?@soap=", and info.title becomes
        // the service documentation.
        appendService(b, serviceNm, info.title, baseUrl+"?@soap=");
        
        b.append("</definitions>");
        
        return b.toString();
    }
    
    private String getBaseUrl() {
        return ( FileUtil2.getServerRootUrl() );
    }

    /**
     * Return true if more than one value matches "*".
     */
    private boolean hasMultipleValues(AttributeItem attr) {
        
        // Counts the values matching "*"; more than one switches appendSchema to emitting only the
        // inputs that have values.
        Vector mult = attr.findValues("*");
        return (mult.size() > 1);
    }
    
    private void appendBinding(StringBuffer b, String serviceNm) {
        // References the port type by the "PortType" suffix used in appendPortType and sets
        // soapAction to the namespace, '#' and the operation name.
        b.append("<binding name='").append(serviceNm).append("Binding' ").append("type='").append(TNS_PREFIX).append(':').append(serviceNm).append("PortType'>\r\n").append("<soap:binding transport='").append(SOAP_HTTP_URI).append("'/>\r\n").append("<operation name='").append(serviceNm).append("'>\r\n").append("<soap:operation style='document' soapAction='").append(RSBOPS_NS).append('#').append(serviceNm).append("'/>\r\n").append("<input>").append("<soap:body use='literal'/>").append("</input>\r\n").append("<output>").append("<soap:body use='literal'/>").append("</output>\r\n").append("</operation>\r\n").append("</binding>\r\n");
    }
    
    private void appendMessage(StringBuffer b, String messageName, String elementName) {
        b.append("<message name='").append(messageName).append("'>\r\n").append("<part name='parameters' element='").append(elementName).append("'/>\r\n").append("</message>\r\n");
    }
    
    private void appendPortType(StringBuffer b, String name, String reqMsgName, String respMsgName) {
        b.append("<portType name='").append(name).append("PortType'>\r\n").append("<operation name='").append(name).append("'>\r\n").append("<input message='").append(TNS_PREFIX).append(':').append(reqMsgName).append("'/>\r\n").append("<output message='").append(TNS_PREFIX).append(':').append(respMsgName).append("'/>\r\n").append("</operation>\r\n").append("</portType>\r\n");
    }
    
    private void appendSchema(StringBuffer b, String reqTypeName, String respTypeName, Vector inputs, AttributeItem attr) {
        boolean hasMultipleValues = hasMultipleValues(attr);
        
        b.append("<schema targetNamespace='").append(RSBOPS_NS).append("' ").append("xmlns='").append(XSD_URI).append("' ").append("elementFormDefault='qualified'>\r\n");

        b.append("<complexType name='RSBAttr'>\r\n").append("<sequence>\r\n").append("<element name='Name' type='string' />\r\n").append("<element name='Value' type='string' minOccurs='0' maxOccurs='unbounded' />\r\n").append("</sequence>\r\n").append("</complexType>\r\n");

        b.append("<complexType name='RSBItem'>\r\n").append("<sequence>\r\n").append("<element name='Attr' type='").append(TNS_PREFIX).append(":RSBAttr' minOccurs='0' maxOccurs='unbounded' />\r\n").append("</sequence>\r\n").append("</complexType>\r\n");

        // Request.
        b.append("<element name='").append(reqTypeName).append("'>\r\n").append("<complexType><sequence>\r\n");
        
        for (int i = 0; i < inputs.size(); i++) {
            String name = ((MethodDefinition) inputs.get(i)).name;
            
            // If counting throws, nValues stays 0, which drops this input whenever
            // hasMultipleValues is true.
            int nValues = 0;
            try {
                nValues = attr.countValues(name);
            }
            catch (Exception e) {
            }
            
            if ((!hasMultipleValues) || (nValues > 0)) {
            
                String maxOccurs = "1";
                int iPound = name.indexOf('#');
                
                // A '#' after the first character marks a multi-value input: maxOccurs becomes
                // unbounded and the last character is removed, so "tags#" becomes "tags".
                if (iPound > 0) {
                    // Multi-value.
                    maxOccurs = "unbounded";
                    name = name.substring(0, name.length() - 1); // Drop the '#' sign.
                }
                
                // Every request element is an optional string, whether it is single or
                // multi-valued.
                b.append("<element name='" + name + "' type='string' minOccurs='0' maxOccurs='" + maxOccurs + "' />\r\n");
            }
        }
        
        b.append("</sequence></complexType>\r\n").append("</element>\r\n");
        
        // Response.
        b.append("<complexType name='").append(respTypeName).append("'><sequence>\r\n").append("<element name='Item' type='").append(TNS_PREFIX).append(":RSBItem' minOccurs='0' maxOccurs='unbounded'/>").append("</sequence></complexType>\r\n").append("<element name='").append(respTypeName).append("' type='").append(TNS_PREFIX).append(":").append(respTypeName).append("' />\r\n");
        
        b.append("</schema>\r\n");
    }
    
    private void appendService(StringBuffer b, String name, String documentation, String httpUrl) {
        // The port points at the "Binding" name written by appendBinding.
        b.append("<service name='").append(name).append("Service'>\r\n").append("<documentation>").append(documentation).append("</documentation>\r\n").append("<port name='").append(name).append("Port' binding='").append(TNS_PREFIX).append(':').append(name).append("Binding'>\r\n").append("<soap:address location='").append(httpUrl).append("'/>\r\n").append("</port>\r\n").append("</service>\r\n");
    }
}
