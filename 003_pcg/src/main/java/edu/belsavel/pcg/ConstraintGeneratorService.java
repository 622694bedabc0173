/*
 * Builds the JAX-WS client entry point for the ConstraintGenerator web service. The built-in WSDL
 * URL is parsed once when the class loads, and a parse failure is stored rather than thrown.
 * Constructors either use that built-in location or one the caller passes, together with the
 * service QName, and hand both to the Service base class. The two getConstraintGeneratorPort
 * methods then ask the base class for a ConstraintGenerator proxy bound to the named port.
 */
package edu.belsavel.pcg;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebEndpoint;
import jakarta.xml.ws.WebServiceClient;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.WebServiceFeature;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;

@WebServiceClient(name = "ConstraintGeneratorService", targetNamespace = "http://pcg.belsavel.edu/", wsdlLocation = "http://wsdl-host.example:8080/Pcg-Ws/ConstraintGeneratorService?wsdl")
public class ConstraintGeneratorService
    extends Service
{

    private final static URL CONSTRAINTGENERATORSERVICE_WSDL_LOCATION;
    private final static WebServiceException CONSTRAINTGENERATORSERVICE_EXCEPTION;
    private final static QName CONSTRAINTGENERATORSERVICE_QNAME = new QName("http://pcg.belsavel.edu/", "ConstraintGeneratorService");

    static {
        // The URL is parsed here once; a MalformedURLException is wrapped and kept, not thrown, so
        // loading the class still succeeds.
        URL url = null;
        WebServiceException e = null;
        try {
            url = new URL("http://wsdl-host.example:8080/Pcg-Ws/ConstraintGeneratorService?wsdl");
        } catch (MalformedURLException ex) {
            e = new WebServiceException(ex);
        }
        // Only one of the two fields is non-null after this block: the URL when parsing worked, or
        // the exception when it failed.
        CONSTRAINTGENERATORSERVICE_WSDL_LOCATION = url;
        CONSTRAINTGENERATORSERVICE_EXCEPTION = e;
    }

    /**
     * The constructors that take no URL go through __getWsdlLocation, so they throw the stored
     * exception if the built-in URL failed to parse.
     */
    public ConstraintGeneratorService() {
        super(__getWsdlLocation(), CONSTRAINTGENERATORSERVICE_QNAME);
    }

    public ConstraintGeneratorService(WebServiceFeature... features) {
        super(__getWsdlLocation(), CONSTRAINTGENERATORSERVICE_QNAME, features);
    }

    /**
     * A caller-supplied URL skips the built-in location, so these constructors still work if that
     * location could not be parsed.
     */
    public ConstraintGeneratorService(URL wsdlLocation) {
        super(wsdlLocation, CONSTRAINTGENERATORSERVICE_QNAME);
    }

    public ConstraintGeneratorService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, CONSTRAINTGENERATORSERVICE_QNAME, features);
    }

    /**
     * The caller's QName replaces the default service name, so it must match a service declared in
     * the given WSDL.
     */
    public ConstraintGeneratorService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public ConstraintGeneratorService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns ConstraintGenerator
     */
    @WebEndpoint(name = "ConstraintGeneratorPort")
    public ConstraintGenerator getConstraintGeneratorPort() {
        // The local name must match the port name in the WSDL.
        return super.getPort(new QName("http://pcg.belsavel.edu/", "ConstraintGeneratorPort"), ConstraintGenerator.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link jakarta.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns ConstraintGenerator
     */
    @WebEndpoint(name = "ConstraintGeneratorPort")
    public ConstraintGenerator getConstraintGeneratorPort(WebServiceFeature... features) {
        return super.getPort(new QName("http://pcg.belsavel.edu/", "ConstraintGeneratorPort"), ConstraintGenerator.class, features);
    }

    /**
     * The stored exception is thrown on first use of the default location, not at class load, so
     * only callers that depend on it fail.
     */
    private static URL __getWsdlLocation() {
        if (CONSTRAINTGENERATORSERVICE_EXCEPTION!= null) {
            throw CONSTRAINTGENERATORSERVICE_EXCEPTION;
        }
        return CONSTRAINTGENERATORSERVICE_WSDL_LOCATION;
    }

}
