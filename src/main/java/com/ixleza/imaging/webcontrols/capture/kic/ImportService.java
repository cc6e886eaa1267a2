/*
 * Provides a JAX-WS client for the importPort endpoint. A caller builds the service from a WSDL
 * URL, optionally with its own service QName, and then asks it for an ImportPortType proxy. The
 * service and port QNames are static constants built once in the static initializer from strings
 * run through decode, so they are set before any constructor or getter can use them.
 */
package com.ixleza.imaging.webcontrols.capture.kic;

import com.topcall._2005.solution_wsdl.ImportPortType;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "importService", targetNamespace = "http://www.topcall.com/2005/solution.wsdl")
public class ImportService
    extends Service
{

    public ImportService(URL wsdlLocation) {
        // SERVICE is already assigned here, because the class's static initializer completes
        // before any instance is constructed.
        super(wsdlLocation, SERVICE);
    }

    public ImportService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    /**
     * 
     * @return
     *     returns ImportPortType
     */
    @WebEndpoint(name = "importPort")
    public ImportPortType getImportPort() {
        // Each call asks the underlying Service for a proxy bound to the ImportPort QName and the
        // ImportPortType interface.
        return super.getPort(ImportPort, ImportPortType.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns ImportPortType
     */
    @WebEndpoint(name = "importPort")
    public ImportPortType getImportPort(WebServiceFeature... features) {
        return super.getPort(ImportPort, ImportPortType.class, features);
    }

    public final static QName SERVICE;
    public final static QName ImportPort;

    private static final String[] STRINGS;

    static {
        String[] strings = new String[4];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        STRINGS = strings;
        // SERVICE and ImportPort each take a namespace URI and a local part from STRINGS, so the
        // array must be filled before these lines run.
        SERVICE = new QName(STRINGS[0], STRINGS[2]);
        ImportPort = new QName(STRINGS[3], STRINGS[1]);
    }

    // stored strings are XOR-ed with a repeating five-value key
    private static String decode(String encoded) {
        // Each character is XOR-ed with a key chosen by its index modulo 5; for example, index 7
        // gives 7 % 5 = 2 and key 90. Applying the same key again restores the input, and
        // interning lets equal results share one instance.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 22;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
