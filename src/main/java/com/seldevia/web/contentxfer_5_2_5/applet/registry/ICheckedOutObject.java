package com.seldevia.web.contentxfer_5_2_5.applet.registry;

import java.util.Enumeration;

////////////////////////////////////////////////////////////////////////////
//
// Interface ICheckedOutObject
// 
// Extends IClientRegistryObject with attributes which track the status of 
// checked out or downloaded objects.   All setters set the dirty flag.
//
///////////////////////////////////////////////////////////////////////////

public interface ICheckedOutObject extends IClientRegistryObject 
{
    /*
    * @param keepLocalFile - <code>boolean</code> 
    */
    void   setKeepLocalFile (boolean keepLocalFile);


    /*
    * @return   <code>boolean</code> 
    */
    boolean   getKeepLocalFile ();


    /*
    * @param createdAsLocalCopy - <code>boolean</code> 
    */
    void   setCreatedAsLocalCopy (boolean createdAsLocalCopy);


    /*
    * @return   <code>boolean</code> 
    */
    boolean   getCreatedAsLocalCopy ();


    /*
    * @param userName - <code>String</code> 
    */
    void   setUserName (String userName);


    /*
    * @return   <code>String</code> 
    */
    String   getUserName ();


    /*
    * @param modified - <code>String</code> 
    */
    void   setModified (String modified);


    /*
    * @return   <code>String</code> 
    */
    String   getModified ();


    /*
    * @param version - <code>String</code> 
    */
    void   setVersion (String version);


    /*
    * @return   <code>String</code> 
    */
    String   getVersion ();


    /**
     * This lists the names of attributes changed locally since checkout; it may need a registry
     * read, so it can throw.
     */
    Enumeration  getModifiedAttrs()
        throws  RegKeyException;

    /*
    * @param attrName - <code>String</code> 
    * @param attrValue - <code>String</code> 
    */
    void   setModifiedAttr (String attrName, String attrValue) throws RegKeyException;


    /*
    * @param attrName - <code>String</code> 
    * @return   <code>String</code>
    */
    String   getModifiedAttr (String attrName) throws RegKeyException;

    /**
    * removes all attributes from the modified attrs list
    */
    void clearModifiedAttrs();

    /**
     * fillCheckedOutObject fills this from the "MasterObjectId" property and leaves null when that
     * property is absent.
     */
    String getMasterObjectId();

    void setMasterObjectId(String masterObjectId);

}
