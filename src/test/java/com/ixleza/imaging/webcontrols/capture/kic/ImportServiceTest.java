/*
 * Before each test, publishes an echo implementation of ImportPortType on a loopback HTTP server,
 * and stops it after the test. The tests then use ImportService against the WSDL that endpoint
 * serves. With the endpoint's own service name the client gets a working port; the calls that use
 * the client's built-in service and port names fail.
 */
package com.ixleza.imaging.webcontrols.capture.kic;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;

import javax.jws.WebService;
import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Endpoint;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.soap.AddressingFeature;

import com.sun.net.httpserver.HttpServer;
import com.topcall._2005.solution_wsdl.ImportPortType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** S12: the import web-service client against a loopback endpoint of its port type. */
class ImportServiceTest {

    static final String NS = "http://www.topcall.com/2005/solution.wsdl";

    /**
     * The service and port names here are the ones the tests pass as QName(NS, "importService").
     */
    @WebService(endpointInterface = "com.topcall._2005.solution_wsdl.ImportPortType", targetNamespace = NS,
            serviceName = "importService", portName = "importPort")
    public static class ImportEndpoint implements ImportPortType {
        public String ping(String text) {
            return text;
        }
    }

    private HttpServer server;
    private Endpoint endpoint;
    private String address;

    @BeforeEach
    void publish() throws Exception {
        // Port 0 lets the system pick a free port; the real port is read back when the address is
        // built.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        endpoint = Endpoint.create(new ImportEndpoint());
        // The endpoint is bound to the context before the server starts, so it serves from the
        // first request.
        endpoint.publish(server.createContext("/import"));
        server.start();
        address = "http://127.0.0.1:" + server.getAddress().getPort() + "/import";
    }

    @AfterEach
    void stop() {
        // The endpoint stops before the server; the server's 0 means no wait for open exchanges.
        endpoint.stop();
        server.stop(0);
    }

    @Test
    void portFromTheServiceWsdl() throws Exception {
        final ImportService service = new ImportService(new URL(address + "?wsdl"), new QName(NS, "importService"));
        final ImportPortType port = service.getPort(ImportPortType.class);
        // The port's request context holds the published address, which the client took from the
        // WSDL.
        assertEquals(address, ((BindingProvider) port).getRequestContext().get(BindingProvider.ENDPOINT_ADDRESS_PROPERTY));
        assertEquals("batch 7", port.ping("batch 7"));
    }

    // The service and port names are hidden: SERVICE and ImportPort are QName("", "")
    // (ImportService.java:60-61), so the one-argument constructor (:19) finds no such service and
    // getImportPort (:33, :45) no such port. Both are blocked there.
    @Test
    void hiddenServiceAndPortNamesAreNotFound() throws Exception {
        final URL wsdl = new URL(address + "?wsdl");
        assertThrows(WebServiceException.class, () -> new ImportService(wsdl));
        final ImportService service = new ImportService(wsdl, new QName(NS, "importService"));
        assertThrows(WebServiceException.class, service::getImportPort);
        assertThrows(WebServiceException.class, () -> service.getImportPort(new AddressingFeature()));
    }
}
