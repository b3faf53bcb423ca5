package com.seldevia.web.imaging;

import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.IDfModule;
import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.acs.IDfAcsRequest;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.imaging.annotationservice.AnnotationServiceException;
import com.seldevia.services.imaging.annotationservice.AnnotationServiceRuntimeException;
import com.seldevia.services.imaging.annotationservice.IAnnotationService;
import com.seldevia.services.imaging.pageaccess.IPageAccess;
import com.seldevia.services.imaging.pageaccess.PageAccessException;
import com.seldevia.services.imaging.pagemodification.CheckinDirections;
import com.seldevia.services.imaging.pagemodification.IPageModification;
import com.seldevia.services.imaging.pagemodification.PageModificationException;
import com.seldevia.web.common.ClientNetworkLocationService;
import com.seldevia.web.common.Trace;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This class provides access to the imaging page access, annotation and
 * page modification services, created locally on the application server
 * with the current session manager.
 *
 */
public final class SBOWrapper {
  /** This singleton's instance. */
  private static SBOWrapper instance;
  /**
   * Module name passed to the local client for every page modification call.
   */
  private static String PAGE_MODIFICATION_MODULE = "PageModificationModule";

  /**
   * Since there is never any need for more than one instance, this object is
   * a singleton, so get the instance.
   *
   * @return the singleton SBO Wrapper
   */
  public static synchronized SBOWrapper getInstance() {

    // Lazy creation is guarded by the synchronized method, so only one instance is built.
    if(instance == null)
      instance = new SBOWrapper();

    return instance;
  }

  /**
   * The is the method to call to retrieve a document's ACS URL.
   *
   * @param objectId ID of the document to retrieve
   * @param format rendition desired
   * @param pageModifier specifies a particular version of the content
   * @param usePageServing if specified, indicates use of Page Serving if possible
   * @return the requested document's ACS URL
   * @throws ImagingException
   */
  public String[] getDocumentAlternativeUrls(String objectId, String format,
    String pageModifier, boolean usePageServing) throws ImagingException
  {
    IPageAccess pageAccess = null;
    List urlsList = null;
    String[] urls = null;
    String repositoryName;
    String networkLocation;

    // The repository is derived from the object id, not from the current session docbase.
    repositoryName = DocbaseUtils.getDocbaseNameFromId(objectId);
    networkLocation = ClientNetworkLocationService.getInstance().getClientNetworkLocationId();

    if (Trace.IMAGINGSERVICE) {
      Trace.println(this, "getDocumentAlternativeUrls: Retrieving URLs from repository: " + repositoryName
          + ", with ObjectId: " + objectId);
    }

    try
    {
      pageAccess = (IPageAccess)createService(IPageAccess.class.getName());
      // If init returns false, urlsList stays null and the method returns null, just as it does
      // when no URLs are found.
      if (pageAccess.init(repositoryName, networkLocation))
      {
        if (usePageServing)
        {
          // Page serving is used only when the caller asks for it and the document has it enabled.
          usePageServing = usePageServing & pageAccess.isPageServingEnabled(objectId);
        }
        IDfEnumeration urlsEnum = pageAccess.getImageFileUrlsEx(objectId, format, pageModifier, usePageServing);
        // Null and an empty enumeration both give a null result, never an empty array.
        if (urlsEnum == null)
        {
          return null;
        }
        if (!urlsEnum.hasMoreElements())
        {
          if (Trace.IMAGINGSERVICE)
          {
            Trace.println(this, "getDocument: NO ACS URL AVAILABLE");
          }
          return null;
        }
        urlsList = new java.util.ArrayList();

        String url = "";
        // The buffer is cleared after each request is traced, so one builder serves the whole
        // loop.
        StringBuffer sb = new StringBuffer();

        while (urlsEnum.hasMoreElements())
        {
          IDfAcsRequest request = (IDfAcsRequest)urlsEnum.nextElement();
          url = request.makeURL();
          urlsList.add(url);
          if (Trace.IMAGINGSERVICE)
          {
            sb.append("getDocument: ACS Request Info: ");
            sb.append("Content Length: " + request.getContentLength());
            sb.append(", Mime Type:" + request.getMimeType());
            sb.append(", Protocol: " + request.getProtocol());
            sb.append(", Object Id: " + request.getObjectId());
            Trace.println(this, sb.toString());
            Trace.println(this, "getDocument: ACS URL: " + url);
            sb.delete(0, sb.length());
          }
        }

        if (Trace.IMAGINGSERVICE)
        {
          Trace.println(this, "getDocumentAlternativeUrls: Finished getURLs");
        }
      }
    }
    catch (DfException dfe)
    {
      Trace.error("getDocumentAlternativeUrls: " + dfe.getMessage(), dfe);
      throw new ImagingException(dfe);
    }
    catch (PageAccessException pae)
    {
      Trace.error("getDocumentAlternativeUrls: " + pae.getMessage(), pae);
      throw new ImagingException(pae);
    }
    if (urlsList != null)
    {
      // The list keeps the enumeration order, so the URLs stay in the order the service gave them.
      urls = (String[])urlsList.toArray(new String[]{});
    }
    return urls;
  }

  /**
   * Obtain Aggregated Annotations
   *
   * @param objectId the document's object id
   * @param format the annotation format
   * @return the aggregated annotations file, or null if the service could not be initialized
   * @throws ImagingException
   */
  public File getAggregatedAnnotations(String objectId, String format) throws ImagingException
  {
    File retVal = null;

    try
    {
      IAnnotationService annotationService = (IAnnotationService)createService(IAnnotationService.class.getName());
      // A failed init gives null, not an exception.
      if (annotationService.init(DocbaseUtils.getDocbaseNameFromId(objectId), ClientNetworkLocationService.getInstance().getClientNetworkLocationId(), null))
      {
        retVal = annotationService.getAggregatedAnnotationsEx(objectId, format);
      }
    }
    catch (DfException dfe)
    {
      Trace.error("getAggregatedAnnotations: " + dfe.getMessage(), dfe);
      throw new ImagingException(dfe);
    }
    catch (AnnotationServiceException ase)
    {
      Trace.error("getAggregatedAnnotations: " + ase.getMessage(), ase);
      throw new ImagingException(ase);
    }
    catch (AnnotationServiceRuntimeException asre)
    {
      Trace.error("getAggregatedAnnotations: " + asre.getMessage(), asre);
      // The runtime exception is logged and rethrown as it is, not wrapped.
      throw asre;
    }
    return retVal;
  }

  /**
   * Save the specified annotation for the specified document.
   *
   * @param annotationFile the annotation as a File
   * @param objectId the document's objectId
   * @param userName the current user's user name
   * @param annotationFormat the format of annotations
   * @param annotationName the annotation layer name.
   * @param saveAsAggregatedAnnotation True if we want to use Aggregated Annotation Service on the backend, else false.
   * @throws ImagingException
   */
  public void saveAnnotation(File annotationFile, String objectId, String userName, String annotationFormat, String annotationName, boolean saveAsAggregatedAnnotation)
  	throws ImagingException {
    String repositoryName;
    String networkLocation;

    // Unlike the read methods, saving uses the current session docbase rather than one derived
    // from the object id.
    repositoryName = SessionManagerHttpBinding.getCurrentDocbase();
    networkLocation = ClientNetworkLocationService.getInstance().getClientNetworkLocationId();

    if (Trace.IMAGINGSERVICE) {
      Trace.println(this, "saveAnnotation: Saving annotation to repository: "
          + repositoryName + ", with parent ID: " + objectId);
    }

    try {
      IAnnotationService annotationService = (IAnnotationService)createService(IAnnotationService.class.getName());
      // If init fails, nothing is saved and no error is reported.
      if (annotationService.init(repositoryName, networkLocation, null)) {
        annotationService.saveAnnotation(annotationFile, objectId, userName, annotationFormat, annotationName, saveAsAggregatedAnnotation);

        if (Trace.IMAGINGSERVICE) {
          Trace.println(this, "saveAnnotation: Annotation saved.");
        }
      }
    } catch (DfException dfe) {
      Trace.error("saveAnnotation: " + dfe.getMessage(), dfe);
      throw new ImagingException(dfe);
    } catch (AnnotationServiceException ase) {
      Trace.error("saveAnnotation: " + ase.getMessage(), ase);
      throw new ImagingException(ase);
    } catch (AnnotationServiceRuntimeException asre) {
      Trace.error("saveAnnotation: " + asre.getMessage(), asre);
      throw asre;
    }
  }

  /**
   * Get the annotation URLs from ACS for a user.
   *
   * @param objectId the document's obejct id
   * @param userName the current user's user name
   * @param annotationFormat the format of annotation that is saved
   * @return String[] of ACS URLs to the annotation or <code>null</code> if
   * there are no matching annotations
   * @throws ImagingException
   */
  public String[] getAnnotationUrls(String objectId, String userName, String annotationFormat) throws ImagingException
  {
    String[] retVal = null;
    String repositoryName;
    String networkLocation;

    // A null or empty id returns null before any service is created.
    if(objectId == null || objectId.length() == 0)
      return null;

    repositoryName = DocbaseUtils.getDocbaseNameFromId(objectId);
    networkLocation = ClientNetworkLocationService.getInstance().getClientNetworkLocationId();

    if (Trace.IMAGINGSERVICE) {
      Trace.println(this, "getAnnotationUrls: Loading annotation from repository: "
          + repositoryName + ", with ObjectId: " + objectId);
    }

    try {
      IAnnotationService annotationService = (IAnnotationService)createService(IAnnotationService.class.getName());
      if (annotationService.init(repositoryName, networkLocation, null)) {
        retVal = annotationService.getAnnotationUrlsForUser(objectId, userName, annotationFormat);
        // Null or an empty array is still returned to the caller, so it can fall back to DFC
        // retrieval through getAnnotation.
        if (retVal != null && retVal.length != 0) {
          if (Trace.IMAGINGSERVICE) {
            Trace.println(this, "getAnnotationUrls: Annotation(s) loaded.");
          }
        } else {
          if (Trace.IMAGINGSERVICE) {
            Trace.println(this, "No ACS URLs found for document : "
                + objectId + ", attempting DFC fall-back retrieval.");
          }
        }
      }
    } catch (DfException dfe) {
      Trace.error("getAnnotationUrls: " + dfe.getMessage(), dfe);
      throw new ImagingException(dfe);
    } catch (AnnotationServiceException ase) {
      Trace.error("getAnnotationUrls: " + ase.getMessage(), ase);
      throw new ImagingException(ase);
    }

    return retVal;
  }

  /**
   * The is the method to call to retrieve annotations content for a user
   * via DFC.
   *
   * @param objectId the document's obejct id
   * @param userName the current user's user name
   * @param annotationFormat the annotation format
   * @return the annotation content or <code>null</code> if
   * there is no matching annotation
   * @throws ImagingException
   */
  public String getAnnotation(String objectId, String userName, String annotationFormat)
  		throws ImagingException {
    String retVal = null;

    // A null or empty id returns null before any service is created.
    if(objectId == null || objectId.length() == 0)
      return null;

    try {
      String repositoryName = DocbaseUtils.getDocbaseNameFromId(objectId);
      String networkLocation = ClientNetworkLocationService.getInstance().getClientNetworkLocationId();
      IAnnotationService annotationService = (IAnnotationService)createService(IAnnotationService.class.getName());
      if (annotationService.init(repositoryName, networkLocation, null)) {
        retVal = annotationService.getAnnotationForUser(objectId, userName, annotationFormat);
      }
    } catch (DfException dfe) {
      Trace.error("getAnnotation: " + dfe.getMessage(), dfe);
      throw new ImagingException(dfe);
    } catch (AnnotationServiceException ase) {
      Trace.error("getAnnotation: " + ase.getMessage(), ase);
      throw new ImagingException(ase);
    }

    return retVal;
  }

  /**
   * The is the method to call to retrieve all annotations content for a user.
   *
   * @param objectId the document's object id
   * @param userName the current user's user name
   * @return String[] of annotation documents
   * @throws ImagingException
   */
  public String[] getAnnotations(String objectId, String userName)
  		throws ImagingException {
    String[] retVal = null;

    // A null or empty id returns null before any service is created.
    if(objectId == null || objectId.length() == 0)
      return null;

    try {
      String repositoryName = DocbaseUtils.getDocbaseNameFromId(objectId);
      String networkLocation = ClientNetworkLocationService.getInstance().getClientNetworkLocationId();
      IAnnotationService annotationService = (IAnnotationService)createService(IAnnotationService.class.getName());
      if (annotationService.init(repositoryName, networkLocation, null)) {
        retVal = annotationService.getAllAnnotations(objectId, userName);
      }
    } catch (DfException dfe) {
      Trace.error("getAnnotations: " + dfe.getMessage(), dfe);
      throw new ImagingException(dfe);
    } catch (AnnotationServiceException ase) {
      Trace.error("getAnnotations: " + ase.getMessage(), ase);
      throw new ImagingException(ase);
    }

    return retVal;
  }

  /**
   * The is the method to call to retrieve the page count of the document.
   *
   * @param objectId ID of the document to retrieve
   * @return the page count of document
   * @throws ImagingException
   */
  public int getPageCount(String objectId) throws ImagingException
  {
    IPageAccess pageAccess = null;
    // Stays 0 if init fails, so callers cannot tell a failed init from an empty document.
    int pageCount = 0;
    String repositoryName;
    String networkLocation;

    repositoryName = DocbaseUtils.getDocbaseNameFromId(objectId);
    networkLocation = ClientNetworkLocationService.getInstance().getClientNetworkLocationId();

    try
    {
      pageAccess = (IPageAccess)createService(IPageAccess.class.getName());
      if (pageAccess.init(repositoryName, networkLocation))
      {
        pageCount = pageAccess.getPageCount(objectId);
      }
    }
    catch (DfException dfe)
    {
      Trace.error("getPageCount: " + dfe.getMessage(), dfe);
      throw new ImagingException(dfe);
    }
    catch (PageAccessException pae)
    {
      Trace.error("getPageCount: " + pae.getMessage(), pae);
      throw new ImagingException(pae);
    }
    return pageCount;
  }

  /**
   * Merge documents into one.
   *
   * @param documentIds Array of Ids of the documents to merge.
   * @param objectName The object name or title for the new document
   * @param folderPath The path where the new document should be placed
   * @param versionLabel The version label for the new document
   * @param moveMergedDocs True if source documents should be moved to the new,
   *      merged document, false if renditions should be copied
   * @param includeAnnotations True if annotations should be included in the
   *      target document, otherwise set to false.
   * @param rendition the rendition of the source documents to include in the
   *      target.
   * @return Id of the new document
   * @throws ImagingException
   */
  public String mergeDocuments(String[] documentIds, String objectName,
       String folderPath, String versionLabel, boolean moveMergedDocs,
       boolean includeAnnotations, String rendition) throws ImagingException
  {
     String newDocId = null;
     // Null or empty input returns null; the repository comes from the first id only.
     if (documentIds == null || documentIds.length <=0)
        return newDocId;
     String repositoryName = DocbaseUtils.getDocbaseNameFromId(documentIds[0]);
     String networkLocation = ClientNetworkLocationService.getInstance().getClientNetworkLocationId();

     try
     {
        IPageModification pages = (IPageModification)createModule(repositoryName,
            PAGE_MODIFICATION_MODULE);

        // A failed init gives null instead of a new document id.
        newDocId = pages.init(repositoryName, networkLocation,
            com.seldevia.web.formext.session.SessionManagerHttpBinding.getSessionManager())?
            pages.mergeDocuments(documentIds, objectName, folderPath, versionLabel,
            moveMergedDocs, includeAnnotations, rendition): null;
     }
     catch (DfException e) {

        if (Trace.IMAGINGSERVICE) Trace.error("mergeDocuments: "+e.toString(), e);
        throw new ImagingException(e);
     }
     catch (PageModificationException pme){

        if (Trace.IMAGINGSERVICE) Trace.error("mergeDocuments: "+pme.toString(), pme);
        throw new ImagingException(pme);
     }

     return newDocId;
  }

  /**
   * Method deletePages
   */
   public String deletePages(String docId, int[] pageNumbers, int versionLabel,
       String strRendition)
        throws ImagingException
   {
      String newDocId = null;

      String repositoryName = DocbaseUtils.getDocbaseNameFromId(docId);
      String networkLocation = ClientNetworkLocationService.getInstance().getClientNetworkLocationId();
      try
      {
         IPageModification pages = (IPageModification)createModule(repositoryName,
            PAGE_MODIFICATION_MODULE);

         if (pages.init(repositoryName, networkLocation,
            com.seldevia.web.formext.session.SessionManagerHttpBinding.getSessionManager()))
         {
            // Maps versionLabel to a checkin mode: 0 saves as the current version, 2 makes a major
            // version, 1 and any other value make a minor version.
            CheckinDirections versionAs = CheckinDirections.CreateMinorVersion;

            switch (versionLabel)
            {
               case 0:
                  versionAs = CheckinDirections.SaveAsCurrentVersion;
                  break;

               default:
               case 1:
                  versionAs = CheckinDirections.CreateMinorVersion;
                  break;

               case 2:
                  versionAs = CheckinDirections.CreateMajorVersion;
                  break;
            }
            // Returns null when init fails.
            newDocId = pages.deletePages(docId, pageNumbers, versionAs, strRendition);
        }
      }
      catch (DfException e) {

         if (Trace.IMAGINGSERVICE) Trace.error("deletePages: "+e.toString(), e);
         throw new ImagingException(e);
      }
      catch (PageModificationException pme){

         if (Trace.IMAGINGSERVICE) Trace.error("deletePages: "+pme.toString(), pme);
         throw new ImagingException(pme);
      }

      return newDocId;

  }

  /**
   * Method extractPages
   *
   */
    public String extractPages(String docId, int[] pageNumbers, boolean removePages,
     int versionLabel, String strRendition, boolean keepAnnotations,
      String newName, String folder, String newVersionLabel)
        throws ImagingException
   {
      String newDocId = null;

      String repositoryName = DocbaseUtils.getDocbaseNameFromId(docId);
      String networkLocation = ClientNetworkLocationService.getInstance().getClientNetworkLocationId();
      try
      {
         IPageModification pages = (IPageModification)createModule(repositoryName,
            PAGE_MODIFICATION_MODULE);

         if (pages.init(repositoryName, networkLocation,
            com.seldevia.web.formext.session.SessionManagerHttpBinding.getSessionManager()))
         {
            // Same mapping as in deletePages: 0 saves as the current version, 2 makes a major
            // version, any other value makes a minor version.
            CheckinDirections versionAs = CheckinDirections.CreateMinorVersion;

            switch (versionLabel)
            {
               case 0:
                  versionAs = CheckinDirections.SaveAsCurrentVersion;
                  break;

               default:
               case 1:
                  versionAs = CheckinDirections.CreateMinorVersion;
                  break;

               case 2:
                  versionAs = CheckinDirections.CreateMajorVersion;
                  break;
            }
            newDocId = pages.extractPages(docId, pageNumbers, removePages,versionAs,
              strRendition, keepAnnotations, newName, folder, newVersionLabel);
        }
      }
      catch (DfException e) {

         // Log text names deletePages although this is extractPages.
         if (Trace.IMAGINGSERVICE) Trace.error("deletePages: "+e.toString(), e);
         throw new ImagingException(e);
      }
      catch (PageModificationException pme){

         if (Trace.IMAGINGSERVICE) Trace.error("deletePages: "+pme.toString(), pme);
         throw new ImagingException(pme);
      }

      return newDocId;

  }


  public String insertPages(String srcDocId, String docId, int fromPageNumber, int versionLabel, String strRendition)
        throws ImagingException
   {
      String newDocId = null;

      // The repository comes from the target docId, not from srcDocId.
      String repositoryName = DocbaseUtils.getDocbaseNameFromId(docId);
      String networkLocation = ClientNetworkLocationService.getInstance().getClientNetworkLocationId();
      try
      {
         IPageModification pages = (IPageModification)createModule(repositoryName,
            PAGE_MODIFICATION_MODULE);

         if (pages.init(repositoryName, networkLocation,
            com.seldevia.web.formext.session.SessionManagerHttpBinding.getSessionManager()))
         {
            // Same versionLabel mapping as in deletePages.
            CheckinDirections versionAs = CheckinDirections.CreateMinorVersion;

            switch (versionLabel)
            {
               case 0:
                  versionAs = CheckinDirections.SaveAsCurrentVersion;
                  break;

               default:
               case 1:
                  versionAs = CheckinDirections.CreateMinorVersion;
                  break;

               case 2:
                  versionAs = CheckinDirections.CreateMajorVersion;
                  break;
            }
            newDocId = pages.insertPages(srcDocId, docId, fromPageNumber, versionAs, strRendition);
        }
      }
      catch (DfException e) {

         if (Trace.IMAGINGSERVICE) Trace.error("insertPage: "+e.toString(), e);
         throw new ImagingException(e);
      }
      catch (PageModificationException pme){

         if (Trace.IMAGINGSERVICE) Trace.error("insertPage: "+pme.toString(), pme);
         throw new ImagingException(pme);
      }

      return newDocId;

  }

  /**
   * Method reorderPages
   */
   public String reorderPages(String docId, String pageString, int versionLabel,
       String strRendition)
        throws ImagingException
   {
      String newDocId = null;

      String repositoryName = DocbaseUtils.getDocbaseNameFromId(docId);
      String networkLocation = ClientNetworkLocationService.getInstance().getClientNetworkLocationId();
      try
      {
         IPageModification pages = (IPageModification)createModule(repositoryName,
            PAGE_MODIFICATION_MODULE);

         if (pages.init(repositoryName, networkLocation,
            com.seldevia.web.formext.session.SessionManagerHttpBinding.getSessionManager()))
         {
            // Same versionLabel mapping; pageString is passed to the module unchanged.
            CheckinDirections versionAs = CheckinDirections.CreateMinorVersion;

            switch (versionLabel)
            {
               case 0:
                  versionAs = CheckinDirections.SaveAsCurrentVersion;
                  break;

               default:
               case 1:
                  versionAs = CheckinDirections.CreateMinorVersion;
                  break;

               case 2:
                  versionAs = CheckinDirections.CreateMajorVersion;
                  break;
            }
            newDocId = pages.reorderPages(docId, pageString, versionAs, strRendition);
        }
      }
      catch (DfException e) {

         if (Trace.IMAGINGSERVICE) Trace.error("mergeDocuments: "+e.toString(), e);
         throw new ImagingException(e);
      }
      catch (PageModificationException pme){

         if (Trace.IMAGINGSERVICE) Trace.error("mergeDocuments: "+pme.toString(), pme);
         throw new ImagingException(pme);
      }

      return newDocId;

  }

  /**
   * Returns true if page serving is enabled for this document, false otherwise
   * @param objectId the document's object id
   * @return whether page serving is enabled
   * @throws ImagingException
   */
   public boolean isPageServingEnabled(String objectId)
      throws ImagingException
   {
      boolean pageServing = false;
      // Stays false if init fails.
      String repositoryName = DocbaseUtils.getDocbaseNameFromId(objectId);
      String networkLocation = ClientNetworkLocationService.getInstance().getClientNetworkLocationId();
      try
      {
         IPageAccess pageAccess = (IPageAccess)createService(IPageAccess.class.getName());
         if (pageAccess.init(repositoryName, networkLocation))
        {
            pageServing = pageAccess.isPageServingEnabled(objectId);
        }
      }
      catch (DfException e) {

         if (Trace.IMAGINGSERVICE) Trace.error("mergeDocuments: "+e.toString(), e);
         throw new ImagingException(e);
      }
      catch (PageAccessException pme){

         if (Trace.IMAGINGSERVICE) Trace.error("mergeDocuments: "+pme.toString(), pme);
         throw new ImagingException(pme);
      }
      return pageServing;
   }

  /**
   * Create IDfModule co-located on the application server.
   * @param docbaseName the repository name
   * @param moduleName the module name
   * @return the new module
   * @throws DfException
   */
  public IDfModule createModule(String docbaseName, String moduleName) throws DfException
  {
     // Both factories bind the new object to the HTTP session's manager and create it on the local
     // client, in this JVM.
     IDfSessionManager sessionManager = com.seldevia.web.formext.session.SessionManagerHttpBinding.getSessionManager();

     IDfClientX dfclientx = new DfClientX();
     IDfClient client = dfclientx.getLocalClient();

     return client.newModule(docbaseName, moduleName, sessionManager);
  }

   /**
    * Create Service co-located on the application server.
    * @param serviceName the service interface name
    * @return the new service
    * @throws DfException
    */
   public IDfService createService(String serviceName) throws DfException
   {
      IDfSessionManager sessionManager = com.seldevia.web.formext.session.SessionManagerHttpBinding.getSessionManager();

      IDfClientX dfclientx = new DfClientX();
      IDfClient client = dfclientx.getLocalClient();

      // A new service object is built on every call; no instance is cached or reused.
      return client.newService(serviceName, sessionManager);
   }
}
