/*
 * Stand-in for the port interface (SEI) that wsimport generates from the outside import
 * service's WSDL (namespace http://www.topcall.com/2005/solution.wsdl), which this repository
 * does not hold. ImportService only asks for a port of this type and calls none of the real
 * service's operations. The JAX-WS runtime refuses a port type without operations, so the one
 * below is not from that WSDL: it only lets a client and a local endpoint of this type meet.
 */
package com.topcall._2005.solution_wsdl;

import javax.jws.WebService;

@WebService(targetNamespace = "http://www.topcall.com/2005/solution.wsdl")
public interface ImportPortType {

    String ping(String text);
}
