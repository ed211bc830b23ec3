/*
 * Stand-in for the transfer web service (EPB_TRANSService) that the batch uploads call.
 */
package standin;

import com.bririren.persistence.utl.BusinessUtility;
import com.bririren.trans.EPBTRANS;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jws.WebService;

@WebService(serviceName = "EPB_TRANSService", portName = "EPB_TRANSPort",
        endpointInterface = "com.bririren.trans.EPBTRANS", targetNamespace = "http://trans.bririren.com/")
public class TransferService implements EPBTRANS {

    /** The arguments of each fHomeFileSetting2 call, as "arg0,arg1". */
    public static final List<String> HOME_FILE_SETTINGS = new CopyOnWriteArrayList<String>();

    @Override
    public String fGetASPFLG() {
        return BusinessUtility.getSetting("ASP_FLG");
    }

    @Override
    public void fHomeFileSetting2(String arg0, String arg1) {
        HOME_FILE_SETTINGS.add(arg0 + "," + arg1);
        System.out.println("fHomeFileSetting2(" + arg0 + ", " + arg1 + ")");
    }
}
