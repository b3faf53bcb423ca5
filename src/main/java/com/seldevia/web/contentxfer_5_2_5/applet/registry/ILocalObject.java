package com.seldevia.web.contentxfer_5_2_5.applet.registry;

////////////////////////////////////////////////////////////////////////////
//
// Interface ILocalObject
//
///////////////////////////////////////////////////////////////////////////

public interface ILocalObject extends IClientRegistryObject
{
    /*
    * @param chronicleId - <code>String</code>
    */
    void   setChronicleId(String chronicleId);


    /*
    * @return   <code>String</code>
    */
    String   getChronicleId();


    /*
    * @param docbaseObjectModified - <code>String</code>
    */
    void   setDocbaseObjectModified(String docbaseObjectModified);


    /*
    * @return   <code>String</code>
    */
    String   getDocbaseObjectModified();

    /*
    * @param userName - <code>String</code> 
    */
    void   setUserName (String userName);


    /*
    * @return   <code>String</code> 
    */
    String   getUserName ();


    /*
    * @param localFileCreated - <code>String</code> 
    */
    void    setLocalFileCreated (String localFileCreated);


    /*
    * @return   <code>String</code> 
    */
    String  getLocalFileCreated ();


    /*
    * @param version - <code>String</code> 
    */
    void   setVersion (String version);


    /*
    * @return   <code>String</code> 
    */
    String   getVersion ();


}
