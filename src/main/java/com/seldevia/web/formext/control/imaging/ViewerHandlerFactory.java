/*
 * Gives out one shared parameter handler per supported viewer, chosen by a case-insensitive match
 * of the viewer name against the VIEWER_HANDLER_ strings. Each handler is created on its first
 * request and the same instance is returned afterward.
 */
package com.seldevia.web.formext.control.imaging;

public class ViewerHandlerFactory
{
  public static final String VIEWER_HANDLER_GENERIC = "Generic";
  public static final String VIEWER_HANDLER_ADOBEREADER = "AcrobatReader";
  public static final String VIEWER_HANDLER_BRAVA = "Brava";
  public static final String VIEWER_HANDLER_DAEJA = "Daeja";
  public static final String VIEWER_HANDLER_PAS = "PAS";
  public static final String VIEWER_HANDLER_OPENOFFICE = "OpenOffice";
  public static final String VIEWER_HANDLER_EDRAWOFFICE = "EDrawOffice";
  /**
   * One cached instance per viewer kind, null until that kind is first requested.
   */
  private static GenericParameterHandler m_genericHandler = null;
  private static DaejaParameterHandler m_daejaHandler = null;
  private static BravaParameterHandler m_brabaHandler = null;
  private static AcrobatReaderParameterHandler m_acrobatHandler = null;
  private static PASParameterHandler m_pasHanlder = null;
  private static OpenOfficeParameterHandler m_openOfficeHanlder = null;
  private static EDrawOfficeParameterHandler m_edOfficeHandler = null;

  /**
   * Synchronized on the class, so concurrent first calls for the same viewer create a single
   * handler. For example, "daeja" and "DAEJA" both return the same DaejaParameterHandler.
   */
  public static synchronized ViewerParameterHandler getViewerParameterHandler(String viewerName)
  {
    ViewerParameterHandler handler = null;
    // No branch matches a null, empty or unknown name, so the caller then gets null and must check
    // for it.
    if ((viewerName != null) && (viewerName.length() > 0))
    {
      if ("Daeja".equalsIgnoreCase(viewerName))
      {
        if (m_daejaHandler == null)
          m_daejaHandler = new DaejaParameterHandler();
        handler = m_daejaHandler;
      }
      else if ("Brava".equalsIgnoreCase(viewerName))
      {
        if (m_brabaHandler == null)
          m_brabaHandler = new BravaParameterHandler();
        handler = m_brabaHandler;
      }
      else if ("AcrobatReader".equalsIgnoreCase(viewerName))
      {
        if (m_acrobatHandler == null)
          m_acrobatHandler = new AcrobatReaderParameterHandler();
        handler = m_acrobatHandler;
      }
      else if ("PAS".equalsIgnoreCase(viewerName))
      {
        if (m_pasHanlder == null)
          m_pasHanlder = new PASParameterHandler();
        handler = m_pasHanlder;
      }
      else if ("OpenOffice".equalsIgnoreCase(viewerName))
      {
        if (m_openOfficeHanlder == null)
          m_openOfficeHanlder = new OpenOfficeParameterHandler();
        handler = m_openOfficeHanlder;
      }
      else if ("Generic".equalsIgnoreCase(viewerName))
      {
        if (m_genericHandler == null)
          m_genericHandler = new GenericParameterHandler();
        handler = m_genericHandler;
      }
      else if ("EDrawOffice".equalsIgnoreCase(viewerName))
      {
        if (m_edOfficeHandler == null)
          m_edOfficeHandler = new EDrawOfficeParameterHandler();
        handler = m_edOfficeHandler;
      }
    }
    return handler;
  }
}
