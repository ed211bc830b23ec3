/*
 * Service endpoint interface of the transfer web service: EPBTRANSService.getEPBTRANSPort()
 * returns a proxy whose calls go to the remote fGetASPFLG and fHomeFileSetting2 operations.
 */
package com.bririren.trans;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

/**
 * The transfer web service's port.
 */
@WebService(name = "EPB_TRANS", targetNamespace = "http://trans.bririren.com/")
public interface EPBTRANS {

    @WebMethod
    @WebResult(name = "return")
    String fGetASPFLG();

    @WebMethod
    void fHomeFileSetting2(@WebParam(name = "arg0") String arg0, @WebParam(name = "arg1") String arg1);
}
