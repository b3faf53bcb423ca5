package com.seldevia.web.contentxfer_5_2_5.applet.registry;

import java.util.Properties;

////////////////////////////////////////////////////////////////////////////
//
// Interface IClientRegistryObject
//
// Interface providing attrubute based access to the resident client registry
// Reading and Writing of attributes is done explicitly through the updateRegistry
// and loadFromRegistry methods.   By contract, the attribute accessors do not
// access the Registry directly, so they do not throw related exceptions.
//
///////////////////////////////////////////////////////////////////////////

public interface IClientRegistryObject
{

    /*
    * @param objId - <code>String</code> 
    */
    void   setObjectId (String objId);


    /*
    * @return   <code>String</code> 
    */
    String   getObjectId ();


    /*
    * @param objName - <code>String</code> 
    */
    void   setObjectName (String objName);


    /*
    * @return   <code>String</code> 
    */
    String   getObjectName ();


    /*
    * @param title - <code>String</code> 
    */
    void   setTitle (String title);


    /*
    * @return   <code>String</code> 
    */
    String   getTitle ();


    /*
    * @param filePath - <code>String</code> 
    */
    void   setFilePath (String filePath);


    /*
    * @return   <code>String</code> 
    */
    String   getFilePath ();


    /*
    * @param type - <code>String</code> 
    */
    void   setType (String type);


    /*
    * @return   <code>String</code> 
    */
    String   getType ();


    /*
    * @param format - <code>String</code> 
    */
    void   setFormat (String format);


    /*
    * @return   <code>String</code> 
    */
    String   getFormat ();


    /*
    * @param formatDesc - <code>String</code> 
    */
    void   setFormatDescription (String formatDesc);


    /*
    * @return   <code>String</code> 
    */
    String   getFormatDescription ();



    /*
    * @param docbaseId - <code>String</code> 
    */
    void   setDocbaseId (String docbaseId);


    /*
    * @return   <code>String</code> 
    */
    String   getDocbaseId ();


    /*
    * @param docbaseName - <code>String</code> 
    */
    void   setDocbaseName (String docbaseName);


    /*
    * @return   <code>String</code> 
    */
    String   getDocbaseName ();


    /*
    * @param docbrokerName - <code>String</code> 
    */
    void   setDocbroker (String docbrokerName);


    /*
    * @return   <code>String</code> 
    */
    String   getDocbroker ();



    /*
    * @param folderPath - <code>String</code> 
    */
    void   setFolderPath (String folderPath);


    /*
    * @return   <code>String</code> 
    */
    String   getFolderPath ();



    /*
    * @param domainName - <code>String</code> 
    */
    void   setDomainName (String domainName);


    /*
    * @return   <code>String</code> 
    */
    String   getDomainName ();



    /*
    * @param user- <code>String</code> 
    */
    void   setUser (String user);


    /*
    * @return   <code>String</code> 
    */
    String   getUser ();


    /*
    * @return   <code>boolean</code> value of dirty flag
    */
    boolean    isDirty();

    /**
    * apply updates to the underlying registry location.
    */
    void    updateRegistry()
        throws RegKeyException;

    /**
    * load values from the underlying registry location.
    * @param strObjectId the object or rootid of the entry to load
    */
    void    loadFromRegistry(String strObjectId)
        throws RegKeyException;


    /**
    * @return Properties object representing the key/value pairs 
    */
    Properties  getAsProperties();
}
