package de.cysalix.bioinformatik.its2;

import de.cysalix.bioinformatik.foursale.FourSale;
import de.melvodex.techfak.bibiserv.biodom.RNAStructML;
import de.melvodex.techfak.bibiserv.biodom.TaxonomyML;
import de.melvodex.techfak.bibiserv.biodom.exception.BioDOMException;

import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.w3c.dom.Document;

/**
 * Thin SOAP client for the ITS2 web service, built on Apache Axis. Each query builds its own Call
 * to the one fixed endpoint and wraps the returned DOM in a biodom document.
 */
public class ITS2Client {
    private static String soapencNS    = "http://schemas.xmlsoap.org/soap/encoding/";
    private static String taxonomyNS   = "http://hobit.sourceforge.net/xsds/20060201/taxonomyML";
    private String endpoint            = FourSale.getProperties().getProperty("its2", "http://services.example/its2/axis/its2-20060215");
    private static String rnastructNS  = "http://hobit.sourceforge.net/xsds/20060201/rnastructML";
    /**
     * One Axis Service shared by all queries. Every method creates a new Call from it, so
     * operation, parameter and return-type settings are never carried from one query to the next.
     */
    private Service service;
    
    /**
     * Constructor.
     */
    public ITS2Client(){
        super();
        service = new Service();
    }
    
    /**
     * @param taxonName
     * @return a RNAStructML document
     * @throws BioDOMException 
     */
    public RNAStructML getSequencesByTaxonName(String taxonName) throws BioDOMException{
        RNAStructML ret = null;
        // Set when a transport or setup exception was caught. The method then returns null after
        // the user has seen the error, and callers read null as "request failed".
        boolean kill = false;
        try{
            //create new Call object
            Call call = (Call) service.createCall();
            //set the target endpoint address
            call.setTargetEndpointAddress( new java.net.URL(endpoint) );
            //set the method to invoke
            call.setOperation("getSequencesByTaxonName");
            //the returned document is a rnastruct document
            call.setReturnType(new QName(rnastructNS,"rnastructML"),Document.class);
            //add the parameter to call
            call.addParameter("accessionNumber", new QName(soapencNS, "string"), String.class, javax.xml.rpc.ParameterMode.IN);
            //invoke the service
            Document doc = (Document)call.invoke(new Object[] { taxonName });
            
            // Building the RNAStructML can throw BioDOMException. That exception is not caught
            // here and reaches the caller, while transport failures end in null instead.
            ret = new RNAStructML(doc);
        }catch(javax.xml.rpc.ServiceException ce){
            kill = true;
            showErrorPanel(ce);
            ce.printStackTrace();
            FourSale.showException(ce);
        }catch (java.rmi.RemoteException re){
            kill = true;
            showErrorPanel(re);
            re.printStackTrace();
            FourSale.showException(re);
        }catch(java.net.MalformedURLException me){
            kill = true;
            showErrorPanel(me);
            me.printStackTrace();
            FourSale.showException(me);
        }
        // Returns null on any caught failure, even if ret had been assigned.
        if(!kill)
            return ret;
        else
            return null;
    }
    
    /**
     * @param acc
     * @return a RNAStructML document
     * @throws BioDOMException 
     */
    public RNAStructML getSequenceByACC(String acc) throws BioDOMException{
        RNAStructML ret = null;
        boolean kill = false;
        try{
            //create new Call object
            Call call = (Call) service.createCall();
            //set the target endpoint address
            call.setTargetEndpointAddress( new java.net.URL(endpoint) );
            //set the method to invoke
            call.setOperation("getSequenceByACC");
            //the returned document is a rnastruct document
            call.setReturnType(new QName(rnastructNS,"rnastructML"),Document.class);
            //add the parameter to call
            call.addParameter("taxonName", new QName(soapencNS, "string"), String.class, javax.xml.rpc.ParameterMode.IN);
            //invoke the service
            Document doc = (Document)call.invoke(new Object[] { acc });
            // Any BioDOMException from wrapping the response propagates to the caller.
            ret = new RNAStructML(doc);
        }catch(javax.xml.rpc.ServiceException ce){
            kill = true;
            showErrorPanel(ce);
            ce.printStackTrace();
            FourSale.showException(ce);
        }catch (java.rmi.RemoteException re){
            kill = true;
            showErrorPanel(re);
            re.printStackTrace();
        }catch(java.net.MalformedURLException me){
            kill = true;
            showErrorPanel(me);
            me.printStackTrace();
        }
        if(!kill)
            return ret;
        else
            return null;
    }
    
    /**
     * @param acc
     * @return a RNAStructML document
     * @throws BioDOMException 
     */
    public RNAStructML getSequenceByGI(String acc) throws BioDOMException{
        RNAStructML ret = null;
        boolean kill = false;
        try{
            //create new Call object
            Call call = (Call) service.createCall();
            //set the target endpoint address
            call.setTargetEndpointAddress( new java.net.URL(endpoint) );
            //set the method to invoke
            call.setOperation("getSequenceByGI");
            //the returned document is a rnastruct document
            call.setReturnType(new QName(rnastructNS,"rnastructML"),Document.class);
            //add the parameter to call
            call.addParameter("taxonName", new QName(soapencNS, "string"), String.class, javax.xml.rpc.ParameterMode.IN);
            //invoke the service
            Document doc = (Document)call.invoke(new Object[] { acc });
            // Any BioDOMException from wrapping the response propagates to the caller.
            ret = new RNAStructML(doc);
        }catch(javax.xml.rpc.ServiceException ce){
            kill = true;
            showErrorPanel(ce);
            ce.printStackTrace();
            FourSale.showException(ce);
        }catch (java.rmi.RemoteException re){
            kill = true;
            showErrorPanel(re);
            re.printStackTrace();
            FourSale.showException(re);
        }catch(java.net.MalformedURLException me){
            kill = true;
            showErrorPanel(me);
            me.printStackTrace();
            FourSale.showException(me);
        }
        if(!kill)
            return ret;
        else
            return null;
    }
    
    /**
     * @param name
     * @return a TaxonomyML document
     * @throws BioDOMException 
     */
    public TaxonomyML getTaxonByName(String name) throws BioDOMException{
        // Shows no error dialog. Failures go only to FourSale.showException, and ret stays null.
        TaxonomyML ret = null;
        try{
            //create new Call object
            Call call = (Call) service.createCall();
            //set the target endpoint address
            call.setTargetEndpointAddress( new java.net.URL(endpoint) );
            //set the method to invoke
            call.setOperation("getTaxonByName");
            //the returned document is a taxonomy document
            call.setReturnType(new QName(taxonomyNS,"taxonomyML"),Document.class);
            //add the parameter to call
            call.addParameter("taxonName", new QName(soapencNS, "string"), String.class, javax.xml.rpc.ParameterMode.IN);
            //invoke the service
            Document doc = (Document)call.invoke(new Object[] { name });
            // Any BioDOMException from wrapping the response propagates to the caller.
            ret = new TaxonomyML(doc);
        }catch(javax.xml.rpc.ServiceException ce){
            ce.printStackTrace();
            FourSale.showException(ce);
        }catch (java.rmi.RemoteException re){
            re.printStackTrace();
            FourSale.showException(re);
        }catch(java.net.MalformedURLException me){
            me.printStackTrace();
            FourSale.showException(me);
        }
        return ret;
    }
    
    /**
     * Opens a modal dialog over the main window with the exception's message as text, unless
     * the search calling it was cancelled.
     */
    private void showErrorPanel(Exception e){
        FourSale.showErrorMessage(e.getMessage());
    }
}
