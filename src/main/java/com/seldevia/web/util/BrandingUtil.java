package com.seldevia.web.util;

import com.seldevia.web.common.BrandingService;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Convenience methods for getting the URIs of small and large format/type
 * icons.
 */
public class BrandingUtil
{
   /** 32 pixel size string */
   private static final String LARGE_ICON = "32";

   /** 16 pixel size string */
   private static final String SMALL_ICON = "16";

   /** folder within the themed folder that holds the type icons */
   private static final String TYPE_ICON_PATH = "icons/type";

   /** folder within the themed folder that holds the format icons */
   private static final String FORMAT_ICON_PATH = "icons/format";

   /**
    * Gets the small format icon for the given format name.
    * @param format Name of the format of which to obtain the icon
    * @param context The ServletContext associated with this icon
    * @param req The HTTP servlet request, used for theme resolution
    * @return URI path of the icon
    */
   public static String getSmallFormatIconURI(final String format,
                                              final ServletContext context,
                                              final HttpServletRequest req)
   {
      // Small icons use the "16" size suffix and large ones use "32". The format name goes into
      // the file name unchanged.
      return getFormatIconURI(format, SMALL_ICON, context, req);
   }

   /**
    * Gets the large format icon for the given format name.
    * @param format Name of the format of which to obtain the icon
    * @param context The ServletContext associated with this icon
    * @param req The HTTP servlet request, used for theme resolution
    * @return URI path of the icon
    */
   public static String getLargeFormatIconURI(final String format,
                                              final ServletContext context,
                                              final HttpServletRequest req)
   {
      return getFormatIconURI(format, LARGE_ICON, context, req);
   }

   /**
    * Gets the format icon for the given format name.
    * @param format Name of the format of which to obtain the icon
    * @param strSize Large or small icon
    * @param context The ServletContext associated with this icon
    * @param req The HTTP servlet request, used for theme resolution
    * @return URI path of the icon
    */
   private static String getFormatIconURI(final String format,
                                          final String strSize,
                                          final ServletContext context,
                                          final HttpServletRequest req)
   {
      // Example: format "pdf" at small size gives "icons/format/f_pdf_16.gif". The name is neither
      // escaped nor lower-cased, so it must match the icon file name exactly.
      final String   relativePath = new StringBuffer(FORMAT_ICON_PATH).
                                                  append("/f_").
                                                  append(format).
                                                  append('_'). 
                                                  append(strSize).
                                                  append(".gif").
                                                  toString();

      // The path is relative to the theme folder. The theme resolver uses the request and context
      // to decide which theme it is resolved against.
      final String strUri = BrandingService.getThemeResolver().getResourcePath(relativePath, context, req, false);

      return strUri;
   }

   /**
    * Gets the small type icon for the given object type.
    * @param type Name of the type
    * @param context The ServletContext associated with this icon
    * @param req The HTTP servlet request, used for theme resolution
    * @return URI path of the icon
    */
   public static String getSmallTypeIconURI(final String type,
                                            final ServletContext context,
                                            final HttpServletRequest req)
   {
      return getTypeIconURI(type, SMALL_ICON, context, req);
   }

   /**
    * Gets the large type icon for the given object type.
    * @param type Name of the type
    * @param context The ServletContext associated with this icon
    * @param req The HTTP servlet request, used for theme resolution
    * @return URI path of the icon
    */
   public static String getLargeTypeIconURI(final String type,
                                            final ServletContext context,
                                            final HttpServletRequest req)
   {
      return getTypeIconURI(type, LARGE_ICON, context, req);
   }

   /**
    * Gets the type icon for the given object type.
    * @param type Name of the type
    * @param strSize Large or small icon
    * @param context The ServletContext associated with this icon
    * @param req The HTTP servlet request, used for theme resolution
    * @return URI path of the icon
    */
   private static String getTypeIconURI(final String type,
                                        final String strSize,
                                        final ServletContext context,
                                        final HttpServletRequest req)
   {
      // Example: type "dm_document" at large size gives "icons/type/t_dm_document_32.gif". Type
      // icons use the "t_" prefix and format icons use "f_", and they sit in different folders, so
      // a type and a format with the same name never share a file.
      final String   relativePath = new StringBuffer(TYPE_ICON_PATH).
                                                  append("/t_").
                                                  append(type).
                                                  append('_'). 
                                                  append(strSize).
                                                  append(".gif").
                                                  toString();

      final String strUri = BrandingService.getThemeResolver().getResourcePath(relativePath, context, req, false);

      return strUri;
   }
}
