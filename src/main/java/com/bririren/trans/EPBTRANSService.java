package com.bririren.trans;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;

/**
 * JAX-WS client of the transfer web service; the WSDL is read from the URL given.
 */
@WebServiceClient(name = "EPB_TRANSService", targetNamespace = "http://trans.bririren.com/")
public class EPBTRANSService extends Service {

    /**
     * serviceName must name a service in that WSDL, or construction fails.
     */
    public EPBTRANSService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    @WebEndpoint(name = "EPB_TRANSPort")
    public EPBTRANS getEPBTRANSPort() {
        // The port's QName must match a port in the WSDL, or getPort fails.
        return super.getPort(new QName("http://trans.bririren.com/", "EPB_TRANSPort"), EPBTRANS.class);
    }
}
