/*
 * Gathers the string keys for one configuration: dotted paths and bare element or attribute names
 * for reading an XML configuration, then the parameter names handed to a client-side viewer
 * through JavaScript. Fields declared in an interface are implicitly public, static and final, so
 * any class can read them as constants or implement the interface to use them unqualified. Each
 * dotted path is built by joining element names with ".", one level deeper per segment.
 */
package com.seldevia.web.formext.control.imaging;

/**
 * all the ivf/javascript parameter names to be collected in one place
 */
public interface ConfigConstants {
    // xml nodes and attribute names
    String IVFCONFIGURATION = "IvfConfiguration";
    /**
     * These concatenations are compile-time constants, so IVF_PROVIDER_PARAM evaluates to
     * "IvfConfiguration.ViewerProviders.ViewerProvider.param"; each longer path repeats the
     * shorter ones, so renaming an element means changing every path that contains it.
     */
    String IVF_PARAMETER = "IvfConfiguration." + "ivfparam";
    String IVF_PROVIDERS = "IvfConfiguration." + "ViewerProviders";
    String IVF_PROVIDER =
            "IvfConfiguration." + "ViewerProviders." + "ViewerProvider";
    String IVF_PROVIDER_PARAM =
            "IvfConfiguration." + "ViewerProviders." + "ViewerProvider." +
            "param";
    String IVF_PROVIDER_PARAM_MAPPING =
            "IvfConfiguration." + "ViewerProviders." + "ViewerProvider." +
            "param-mapping";

    /**
     * Each bare name here equals the last segment of one dotted path above, so the two sets must
     * be changed together.
     */
    String IVF_PARAM = "ivfparam";
    String VIEWER_PROVIDERS = "ViewerProviders";
    String VIEWER_PROVIDER = "ViewerProvider";
    /**
     * PROVIDER_NAME_ATTR and PARAM_NAME share the value "name", so either constant reads the same
     * attribute text.
     */
    String PROVIDER_NAME_ATTR = "name";
    String PROVIDER_PARAM = "param";
    String PARAM_NAME = "name";
    /**
     * The value and description attributes of a param element.
     */
    String PARAM_VALUE = "value";
    String PARAM_DESC = "description";
    String PROVIDER_PARAM_MAPPING = "param-mapping";

    // names of some important javascript params
    String IVF_VIEWMODE = "viewingmode";
    /**
     * Keys for values sent to the client script, distinct from the XML structure names above.
     */
    String IVF_CONTENT_SIZE = "contentsize";
    String IVF_VIEWERTYPE = "viewertype";
    String IVF_IMAGINGSERVICESERVLETURL = "ImagingServiceServletUrl";

    /**
     * Keys for the URLs the client uses to fetch and store documents and annotations, send audit
     * entries and report errors.
     */
    String IVF_GETDOCUMENT_URL = "GetDocumentURL";
    String IVF_SAVEDOCUMENT_URL = "SaveDocumentURL";
    String IVF_GETANNOTATION_URL = "GetAnnotationURL";
    String IVF_SAVEANNOTATION_URL = "SaveAnnotationURL";
    String IVF_AUDITTRAIL_URL = "AuditTrailURL";
    String IVF_ERROR_URL = "ErrURL";

    /**
     * Unlike its neighbours, this value is a path beginning with "/", not a parameter name.
     */
    String IVF_ANNOTATION_DIR = "/Resources/Annotations";
    String IVF_USECONTENTSERVER = "useContentServer";
    String IVF_ENABLE_CLIENTTRACE = "enableClientTrace";
    String IVF_ENABLE_AUDITTRAIL = "enableAuditTrail";

    /**
     * This key starts with an underscore, unlike the other parameter names.
     */
    String PARAM_OBJECTID = "_ObjectId";

    //the ivf parameter names
    String PARAM_FILENAME = "ImgFilename";

    /**
     * Most viewer parameter names from here on begin with "Img"; the client matches them by exact,
     * case-sensitive text.
     */
    String PARAM_ENABLE_ANNO = "ImgEnableAnnotation";
    String PARAM_ENABLE_ANNOEDIT = "ImgEnableAnnotationEdit";
    String PARAM_ENABLE_REDACT = "ImgEnableRedaction";

    String PARAM_ENABLE_DOCSAVE = "ImgEnableDocumentSave";
    String PARAM_SAVEBUTTON_TOSERVER = "ImgSaveButtonToServer";
    String PARAM_IMAGESAVE_HANDLER = "ImgImageSaveHandler";

    String PARAM_ANNO_FILENAME = "ImgAnnotationFile";
    String PARAM_ANNOSAVE_HANDLER = "ImgSaveAnnotationHandler";
    String PARAM_ANNO_USERID = "ImgUserId";
    /**
     * Code refers to this field by its name as spelled; only its value reaches the client.
     */
    String PARAM_ANNOTATAIONJAVASCRIPTEXTENSIONS = "ImgAnnotationJavascriptExtensions";
    String PARAM_ANNOTATION_SUPPRESS_EMPTYMESSAGE =
            "ImgAnnotationSuppressEmptyMessages";

    /**
     * Cache switch and the location it uses.
     */
    String PARAM_ENABLE_CACHE = "ImgEnableCache";
    String PARAM_CACHE_PATH = "ImgCachePath";

    /**
     * Printing switches: overall, header, and the button, key and menu routes to printing.
     */
    String PARAM_ENABLE_PRINTING = "ImgEnablePrinting";
    String PARAM_PRINT_HEADER = "ImgPrintHeader";
    String PARAM_ENABLE_PRINT_BUTTONS = "ImgEnablePrintButtons";
    String PARAM_ENABLE_PRINT_KEYS = "ImgEnablePrintKeys";
    String PARAM_ENABLE_PRINT_MENUS = "ImgEnablePrintMenus";

    String PARAM_PAGESERVING_CAPABLE = "ImgPageServingCapable";

    String PARAM_ANNOFORMAT = "ImgAnnotationFormat";

    String PARAM_BACKGROUNDCOLOR = "ImgBackgroundColor";
    String PARAM_SCALE = "ImgScale";
    String PARAM_ZOOM100 = "ImgZoom100";
    String PARAM_THUMBNAIL_DISPLAY_MODE = "ImgThumbnailDisplayMode";

    String PARAM_ANNOTATION_ENCODING = "ImgAnnotationEncoding";
    String PARAM_ANNOTATION_ALLOW_HIDEALL =
            "ImgAnnotationAllowHideAll";
    String PARAM_ANNOTATION_SECURITY_MODEL =
            "ImgAnnotationSecurityModel";
    String PARAM_ANNOTATION_SECURITY_DEFAULTS =
            "ImgAnnotationSecurityDefaults";
    /**
     * Trace switches, one per area: annotations, network, JavaScript and printing.
     */
    String PARAM_ENABLE_ANNOTATION_TRACE = "ImgEnableAnnotationTrace";
    String PARAM_ENABLE_TRACE_NET = "ImgEnableTraceNet";
    String PARAM_ENABLE_TRACE_JAVASCRIPT = "ImgEnableTraceJavascript";
    String PARAM_ENABLE_TRACE_PRINT = "ImgEnableTracePrint";
    String PARAM_RETRIEVAL_MODE = "ImgRetrievalMode";
    String PARAM_VIEWANNO_CURRENTUSER = "ImgViewCurrentUserAnnotations";
    String PARAM_VIEWANNO_ALLUSER = "ImgViewAllUserAnnotations";
    String PARAM_CUSTOMBUTTON = "ImgCustomButton";
    /**
     * This key does not follow the "Img" prefix used around it.
     */
    String DAEJA_PARAM_LANGUAGE = "daejaClientLanguage";
    String PARAM_READONLY = "ImgReadOnly";
    String PARAM_ENABLE_EVENTHANDLER = "ImgEnableEventHandler";
    String PARAM_EVENTHANDLER = "ImgEventHandler";
    String PARAM_EVENTFILTER = "ImgEventFilter";
    String PARAM_MAX_ALTERNATIVEURLS = "ImgMaxAlternativeURLs";

    /**
     * Paired button and key switches for opening, closing and saving files.
     */
    String PARAM_FILEOPEN = "ImgFileButtonOpen";
    String PARAM_FILECLOSE = "ImgFileButtonClose";
    String PARAM_FILESAVE = "ImgFileButtonSave";
    String PARAM_FILEKEYOPEN = "ImgFileKeyOpen";
    String PARAM_FILEKEYCLOSE = "ImgFileKeyClose";
    String PARAM_FILEKEYSAVE = "ImgFileKeySave";
    String PARAM_HELPURL = "ImgHelpURL";
    String PARAM_JAVASCRIPTEXTENSIONS = "ImgJavascriptExtensions";
    
    /**
     * A separate parameter set whose names all share one lowercase prefix.
     */
    String BRAVA_PARAM_DISPLAYNAME = "bravaDisplayName";
    String BRAVA_PARAM_MARKUPLIST = "bravaMarkupList";
    String BRAVA_PARAM_CREATEMARKUP = "bravaCreateMarkup";
    String BRAVA_PARAM_UPDATEMARKUP = "bravaUpdateMarkup";
    String BRAVA_PARAM_PRELOADMARKUPNAME = "bravaPreloadMarkupName";
    String BRAVA_PARAM_PRELOADREADONLYMARKUPNAMES = "bravaPreloadReadOnlyMarkupNames";
    String BRAVA_PARAM_ENABLEMARKUPCLOSEFORREVIEW = "bravaEnableMarkupCloseForReview";
    /**
     * This value does not repeat the field's name, so search by value when tracing where it is
     * used.
     */
    String BRAVA_PARAM_LICSENCESERVERURL = "bravaServerProperties";
    String BRAVA_PARAM_INTEGRATIONURL = "bravaIntegrationUrl";
    String BRAVA_PARAM_DOWNLOADURLMYRDRV = "bravaDownloadUrlMyrdrv";
    String BRAVA_PARAM_DOWNLOADURLDLCONVERTER = "bravaDownloadUrlDLConverter";
    String BRAVA_PARAM_DOWNLOADURLSTAMPIMAGES = "bravaDownloadUrlStampImages";
    String BRAVA_PARAM_DOWNLOADURLLT2DL = "bravaDownloadUrlLT2DL";
    String BRAVA_PARAM_DOWNLOADURLPDF2DL = "bravaDownloadUrlPdf2DL";
    String BRAVA_PARAM_DOWNLOADURLLEADTOOLS = "bravaDownloadUrlLeadTools";
    String BRAVA_PARAM_DOWNLOADURLPSFONTS = "bravaDownloadUrlPSFonts";
    String BRAVA_PARAM_DOWNLOADURLJPG2DL = "bravaDownloadUrlJPG2DL";
    /**
     * The field name is spelled differently from the other download-version fields, while its
     * value follows their common pattern.
     */
    String BRAVA_PARAM_DWNLOADVERSIONJPG2DL = "bravaDownloadVersionJPG2DL";
    String BRAVA_PARAM_ENABLEMARKUPSAVEAS = "bravaEnableMarkupSaveAs";
    String BRAVA_PARAM_ENABLEMARKUPSAVEASDXF = "bravaEnableMarkupSaveAsDXF";
    String BRAVA_PARAM_ENABLEMARKUPBURNIN = "bravaEnableMarkupBurnin";
    String BRAVA_PARAM_EXPORTPDF = "bravaExportPdf";
    String BRAVA_PARAM_EXPORTTIF = "bravaExportTif";
    String BRAVA_PARAM_EXPORTCSF = "bravaExportCsf";
    String BRAVA_PARAM_DOWNLOADVERSIONLT2DL = "bravaDownloadVersionLT2DL";
    String BRAVA_PARAM_DOWNLOADVERSIONLEADTOOLS = "bravaDownloadVersionLeadTools";
    String BRAVA_PARAM_DOWNLOADVERSIONPSFONTS = "bravaDownloadVersionPSFonts";
    String BRAVA_PARAM_DOWNLOADVERSIONPDF2DL = "bravaDownloadVersionPdf2DL";
    String BRAVA_PARAM_DOWNLOADURLCADLOADERS = "bravaDownloadUrlCADLoaders";
    String BRAVA_PARAM_DOWNLOADVERSIONCADLOADERS = "bravaDownloadVersionCADLoaders";
    String BRAVA_PARAM_DOWNLOADURLOFFICELOADERS = "bravaDownloadUrlOfficeLoaders";
    String BRAVA_PARAM_DOWNLOADVERSIONOFFICELOADERS = "bravaDownloadVersionOfficeLoaders";
    /**
     * The value is a single lowercase word with no prefix.
     */
    String OPENOFFICE_PARAM_DOWNLOAD = "download";
}
