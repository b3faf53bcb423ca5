/*
 * Abstract base for content-transfer components that act on one repository object. onInit stores
 * the object id, the virtual-document root id and the node id. It then loads the object and caches
 * its traits: virtual, assembled, XML, category, type and content type. Subclasses read these
 * through the protected accessors and can add their own setup in the
 * initFromSysobject(IDfSysObject) hook. A flag records when rendering has finished.
 */
package com.seldevia.webcomponent.library.contenttransfer;

import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.operations.IDfXMLUtils;
import com.seldevia.operations.contentpackage.IDfContentPackageFactory;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.util.DfcUtils;

public abstract class SysobjectContentTransferComponent extends ContentTransferComponent
{
  private String m_objectContentType;
  private String m_objectACategory;
  private String m_objectType;
  private boolean m_objectVdmDoc = false;

  private boolean m_objectAssemblyDoc = false;

  private boolean m_objectXmlDoc = false;

  private String m_objectId;
  private boolean m_rendered = false;

  private String m_vdmRootObjectId = null;
  private String m_vdNodeId = null;

  public void onInit(ArgumentList args)
  {
    super.onInit(args);
    // The ids must be set before initFromSysobject, which loads the object by getObjectId.
    setObjectId(args.get("objectId"));
    setVirtualDocumentRootObjectId(args.get("vdmRootObjectId"));
    setVirtualDocumentNodeId(args.get("nodeId"));
    initFromSysobject();
  }

  /**
   * The object comes through ObjectCacheUtil. A DfException is rethrown wrapped in
   * WrapperRuntimeException, so onInit fails unchecked.
   */
  protected void initFromSysobject()
  {
    try
    {
      IDfSysObject sysObject = (IDfSysObject)ObjectCacheUtil.getObject(getDfSession(), getObjectId());
      setObjectVirtualDoc(sysObject.isVirtualDocument());
      // The object counts as an assembly document when its assembled-from id is not null.
      setObjectAssemblyDoc(!sysObject.getAssembledFromId().isNull());
      setObjectACategory(sysObject.getString("a_category"));
      IDfXMLUtils xmlUtils = DfcUtils.getClientX().getXMLUtils();
      // The session is set on the XML utilities before isXML is called with the format.
      xmlUtils.setSession(getDfSession());
      IDfFormat format = sysObject.getFormat();
      // An object with no format is treated as not XML.
      setObjectXmlDoc((format != null) && (xmlUtils.isXML(format)));
      IDfType type = sysObject.getType();
      setObjectContentType(sysObject.getContentType());
      setObjectType(type.getName());
      // The subclass hook runs last, so every cached field is already set when it runs.
      initFromSysobject(sysObject);
    }
    catch (DfException e)
    {
      throw new WrapperRuntimeException(e);
    }
  }

  public void onRenderEnd()
  {
    super.onRenderEnd();
    // hasRendered stays false until the first onRenderEnd completes.
    setRendered();
  }

  /**
   * Default no-op hook for subclasses.
   */
  protected void initFromSysobject(IDfSysObject sysObject)
  {
  }

  protected String getObjectContentType()
  {
    return this.m_objectContentType;
  }

  protected void setObjectContentType(String contentType)
  {
    this.m_objectContentType = contentType;
  }

  protected String getObjectId()
  {
    return this.m_objectId;
  }

  protected void setObjectId(String objectId)
  {
    this.m_objectId = objectId;
  }

  protected String getObjectType()
  {
    return this.m_objectType;
  }

  protected void setVirtualDocumentRootObjectId(String rootObjectId)
  {
    this.m_vdmRootObjectId = rootObjectId;
  }

  protected String getVirtualDocumentRootObjectId()
  {
    return this.m_vdmRootObjectId;
  }

  protected void setVirtualDocumentNodeId(String nodeId)
  {
    this.m_vdNodeId = nodeId;
  }

  protected String getVirtualDocumentNodeId()
  {
    return this.m_vdNodeId;
  }

  protected void setObjectType(String objectType)
  {
    this.m_objectType = objectType;
  }

  protected String getObjectACategory()
  {
    return this.m_objectACategory;
  }

  protected void setObjectACategory(String category)
  {
    this.m_objectACategory = category;
  }

  protected boolean isObjectVirtualDoc()
  {
    return this.m_objectVdmDoc;
  }

  protected void setObjectVirtualDoc(boolean virtualDoc)
  {
    this.m_objectVdmDoc = virtualDoc;
  }

  protected boolean isObjectAssemblyDoc()
  {
    return this.m_objectAssemblyDoc;
  }

  protected void setObjectAssemblyDoc(boolean assemblyDoc)
  {
    this.m_objectAssemblyDoc = assemblyDoc;
  }

  protected boolean isObjectXmlDoc()
  {
    return this.m_objectXmlDoc;
  }

  /**
   * True for an XML object that is either a virtual document or has a non-empty category other
   * than "Default XML Application". Examples: XML with an empty category gives false, XML with
   * that default category gives false, and any non-XML object gives false.
   */
  protected boolean isObjectComplexXmlDoc()
  {
    if (isObjectXmlDoc())
    {
      if (isObjectVirtualDoc())
        return true;
      String category = getObjectACategory();
      if ((category != null) && (category.length() > 0) && (!category.equals("Default XML Application")))
        return true;
    }
    return false;
  }

  protected void setObjectXmlDoc(boolean xmlDoc)
  {
    this.m_objectXmlDoc = xmlDoc;
  }

  private void setRendered()
  {
    this.m_rendered = true;
  }

  protected boolean hasRendered()
  {
    return this.m_rendered;
  }

  /**
   * A path is valid when it is non-empty and the package factory accepts it as a client file.
   * IllegalArgumentException means invalid, while any other exception propagates.
   */
  protected final boolean isClientPathValid(String path)
  {
    if ((path == null) || (path.length() == 0))
      return false;
    IDfContentPackageFactory packageFactory = DfcUtils.getClientX().getContentPackageFactory();
    try
    {
      packageFactory.newClientFile(path);
      return true;
    }
    catch (IllegalArgumentException e)
    {
    }
    return false;
  }
}
