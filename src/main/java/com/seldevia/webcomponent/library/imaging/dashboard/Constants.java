/*
 * Holds shared keys, paths and integer codes for the dashboard code, with no behaviour beyond the
 * few fields that read DashboardEnv. Most fields are compile-time constants, which Java inlines
 * into the classes that use them, so reading those does not initialize this class. The
 * DashboardEnv-derived fields are computed once, in declaration order, when the class is first
 * initialized. Several integer groups reuse the same small numbers, so a code only has meaning
 * together with the group it was taken from.
 */
package com.seldevia.webcomponent.library.imaging.dashboard;

import com.seldevia.webcomponent.library.imaging.dashboard.env.DashboardEnv;

public class Constants
{
  public static final String EMPTY_STRING = "";

  /**
   * The CRYSTAL_ values are exact literal property names, so their spelling and case must be kept
   * when they are matched.
   */
  public static final String CRYSTAL_DISPLAYGROUPTREE = "DisplayGroupTree";
  public static final String CRYSTAL_ENABLEDRILLDOWN = "EnableDrillDown";
  public static final String CRYSTAL_HASHELPBUTTON = "HasHelpButton";
  public static final String CRYSTAL_HASEXPORTBUTTON = "HasExportButton";
  public static final String CRYSTAL_HASPRINTBUTTON = "HasPrintButton";
  public static final String CRYSTAL_SHOWADVSEARCHFIELDSTAB = "ShowAdvSearchFieldsTab";

  public static final String CRYSTAL_HASREFRESHBUTTON = "HasRefreshButton";
  public static final String CRYSTAL_HASPAGENAVIGATIONBUTTONS = "HasPageNavigationButtons";
  public static final String CRYSTAL_DISPLAYTOOLBAR = "DisplayToolbar";
  public static final String CRYSTAL_HASGOTOPAGEBUTTON = "HasGotoPageButton";
  public static final String CRYSTAL_HASPAGEBOTTOMTOOLBAR = "HasPageBottomToolbar";
  public static final String CRYSTAL_HASZOOMFACTORLIST = "HasZoomFactorList";
  /**
   * These three are not compile-time constants. Each joins a fixed MIME type with the
   * servletOutputTypeCharset value, read once from DashboardEnv at class initialization. If that
   * lookup returns null, string concatenation yields text such as "text/html; null". Later changes
   * to the environment value are not picked up.
   */
  public static final String DEFAULT_OUTPUT_TYPE = "text/html; "
      + DashboardEnv.getKeyValueAsString("servletOutputTypeCharset");
  public static final String SVG_OUTPUT_TYPE = "image/svg-xml; "
      + DashboardEnv.getKeyValueAsString("servletOutputTypeCharset");
  public static final String XML_BROWSER_OUTPUT = "text/xml; "
      + DashboardEnv.getKeyValueAsString("servletOutputTypeCharset");

  /**
   * The content-type keys have no leading dot. XML_SIMULATION_EXTENSION and SVG_EXTENSION include
   * the dot, so they can be appended to a base name directly.
   */
  public static final String SVG_CONTENT_TYPE = "svg";
  public static final String XML_SIMULATION_EXTENSION = ".xs8";
  public static final String XML_CONTENT_TYPE = "xml";
  public static final String HTML_CONTENT_TYPE = "html";

  /*XML Form Attributes*/
  public static final String REPORT_NAME = "reportName";
  public static final String REPORT_PATH = "reportPath";
  public static final String REPORT_ID = "reportId";
  public static final String REPORT_CACHE = "reportCache";
  public static final String REPORT_CACHE_MAP = "reportCacheMap";
  public static final String REPORT_EXPRESSION = "filterExpression";
  public static final String REPORT_ENTITY_TYPE = "entityType";
  public static final String REPORT_FILTER_ID = "filterId";
  public static final String REPORT_FILTER_DEFINITION_NAME = "definitionName";
  public static final String FILTER_COUNT = "filtersCount";

  /**
   * SIMULATION_FILTER_ID holds the same string as REPORT_FILTER_ID, "filterId", so a map keyed by
   * both names can hold only one value.
   */
  public static final String SIMULATION_FILTER_ID = "filterId";
  public static final String CATEGORY_ID = "categoryId";
  public static final String CATEGORY = "category";
  public static final String ELEMENTS = "elements";
  public static final String ID = "id";
  public static final String NAME = "name";
  public static final String ELEMENT = "element";
  public static final String REPORT = "report";
  public static final String SEPERATOR = "/";
  public static final String PROCESS_VERSION_LABLE = "process_version_label";
  public static final String TYPE = "type";
  public static final String PARENTID = "parentid";
  public static final String OBJECT_ID = "ObjectID";
  public static final String REPORT_TYPE = "reportType";
  public static final String REPORT_DR_TYPE = "drType";
  public static final String REPORT_DRILLDOWN_TYPE = "drilldown_type";
  public static final String ACTION = "action";
  public static final String INSTANCE_ID = "insId";
  public static final String PROCESS_ID = "prId";
  public static final String PARENT_INSTANCE_ID = "parentInsId";
  public static final String PARENT_PROCESS_ID = "parentPrId";
  public static final String PROCESS_NAME = "prName";
  public static final String PARENT_PROCESS_NAME = "parentPrName";
  public static final String NAV_TREE = "navigationTree";
  public static final String REFRESH_PROCESS_DIAGRAM = "refresh";
  public static final String SUB_PROCESS = "subProcess";
  public static final String SIMULATE_FILTER_ENUM = "simuFilterEnum";
  /*Actions Values*/
  public static final int REPORT_ACTION = 0;
  /**
   * The action codes are not in declaration order. REPORT_ACTION is 0 and the rest fall between 1
   * and 14, but DRILLDOWN_REPORT_FILTER is 14 although it sits between 8 and 9. No action uses 6,
   * and 13 belongs to GET_REPORT_FILTER_ERROR below. Any new value must be checked against the
   * whole list.
   */
  public static final int _INETSOFT_REPORT_TYPE = 1;
  public static final int _CRYSTAL_REPORT_TYPE = 2;
  public static final int _FUSION_CHART_REPORT_TYPE = 3;
  public static final int _REPORTS_LIST = 4;
  public static final int SERVER_LOCALE = 5;
  public static final int PROCESS_LIST_XML = 7;
  public static final int REPORT_FILTER_DEFINITION = 8;
  public static final int DRILLDOWN_REPORT_FILTER = 14;
  public static final int ALERT_REPORT_TYPE = 9;
  public static final int UPDATE_ALERT = 10;
  public static final int GET_SIMULATION_FILE = 11;
  public static final int GET_PROCESS_LIST_FROM_CS = 12;

  /**
   * The config operations reuse 0 to 4, the same numbers as REPORT_ACTION through _REPORTS_LIST.
   * For example, 2 is both _DASHBOARD_CONFIG_SAVE and _CRYSTAL_REPORT_TYPE, so an int alone does
   * not say which group it is from.
   */
  public static final int _DASHBOARD_CONFIG_CREATE = 0;
  public static final int _DASHBOARD_CONFIG_LOAD = 1;
  public static final int _DASHBOARD_CONFIG_SAVE = 2;
  public static final int _DASHBOARD_CONFIG_DELETE = 3;
  public static final int _DASHBOARD_CONFIG_CACHE = 4;

  /**
   * The cache flag is 1 for on and 0 for off. These numbers also appear in other groups but
   * describe a separate setting.
   */
  public static final int DASHBOARD_CONFIG_CACHE_ON = 1;
  public static final int DASHBOARD_CONFIG_CACHE_OFF = 0;

  /*Error codes definition*/
  public static final int GET_REPORT_FILTER_ERROR = 13;
  /*Parameters*/
  public static final String REPORTS_CACHING_DURATION_MINUTES = "ReportsCachingDurationMinutes";
  public static final String DASHLET_NAME = "dashletName";
  public static final String DASHLET_ID = "dashletId";
  /**
   * The prefix ends in an underscore, so appending a value gives a key such as
   * "dashboardCache_42".
   */
  public static final String DASHBOARD_CACHE_PREFIX = "dashboardCache_";
  public static final String DASHBOARD_ID = "dashboardId";
  public static final String KEY_SREE_HOME = "sreeHome";

  public static final String CRYSTAL_PROPERTIES = "crystalProps";
  public static final String XSL_TO_SVG = "XslToSvgTemp";
  public static final String THIN_CLIENT_CONTEXT_XML = "thinClientContext";
  public static final String THIN_CLIENT_CONTEXT_XML_FILE_LOCATION = "configFileLocation";
  public static final String BAM_SERVER_CONTEXT = "bamServerContext";
  public static final String APPLICATION_CONTEXT = "AppCtx";
  public static final String BAM_USER_CONTEXT = "UserAppCtx";
  public static final String BAM_USER_ADAPTER = "BamUserAdapter";
  public static final String USER_AUTHENTICATION = "AUTHENTICATED";
  public static final String SERVLET_NAME = "servletName";
  /**
   * These three are key names under which the login settings are looked up, not the setting values
   * themselves.
   */
  public static final String BAM_SERVER_USERNAME = "username";
  public static final String BAM_SERVER_PASSWORD = "password";
  public static final String BAM_SERVER_DOCBASE = "docbaseName";
  public static final String TRUE = "true";
  public static final String FALSE = "false";
  /**
   * UTF_ENCODING is read from DashboardEnv at class initialization. DEFAULT_BROWSER_IE7_ENCODING
   * copies it and must stay declared below it, because a simple-name forward reference in a static
   * initializer does not compile.
   */
  public static final String UTF_ENCODING = DashboardEnv.getKeyValueAsString("UTFencoding");
  public static final String DEFAULT_BROWSER_ENCODING = "ISO-8859-1";
  public static final String DEFAULT_BROWSER_IE7_ENCODING = UTF_ENCODING;

  public static final String SVG_EXTENSION = ".svg";
  public static final String SVG_PROCESS_DIAGRAM_FILES_LOCATION = "SvgProcessDiagramFilesLocation";
  public static final String SIMULATE_FILE_LOCATION = "SimulateFilesLocation";
  public static final String SVG_PROCESS_DIAGRAM_VIRTUAL_LOCATION = "virtualLocation";
  /**
   * The JSP paths are absolute, starting with "/". SIMULATION_FILES_FOLDER also ends with "/", so
   * a file name can be appended to it directly.
   */
  public static final String PROCESS_DIAGRAM_JSP = "/taskspace/library/dashboard/processDiagram.jsp";
  public static final String CUSTOME_ERROR_JSP = "/taskspace/library/dashboard/customeError.jsp";
  public static final String TIMEOUT_JSP = "/taskspace/library/dashboard/dashboardTimeout.jsp";
  public static final String JSP_ERROR_MSG = "errorMsg";
  public static final String JSP_ERROR_CODE = "errorCode";
  public static final String JSP_USER_APP = "userApp";
  public static final String SIMULATION_JSP = "/taskspace/library/dashboard/simulation_file_link.jsp";
  public static final String SIMULATION_FILES_FOLDER = "/taskspace/library/dashboard/simulate/";
  public static final String SIMULATION_ERROR_JSP = "/taskspace/library/dashboard/simulation_file_error_page.jsp";
  public static final String SVG_IMAGE_ICON_LOCATION = "svgImageIconLocation";
  public static final String SVG_IMAGE_ICON_LOCATION_REAL_PATH = "svgImageIconLocationRealPath";

  /*Fusion Charts Attributes*/
  public static final String CHART_FIT_TO_SIZE = "fitToSize";
  public static final String CHART_EXACT_FIT = "exactFit";
  /**
   * CHART_WIDTH and CHART_HEIGHT equal SVG_WIDTH and SVG_HEIGHT, so the chart and inline SVG
   * settings share the parameter names "width" and "height".
   */
  public static final String CHART_WIDTH = "width";
  public static final String CHART_TYPE = "chartType";
  public static final String CHART_HEIGHT = "height";

  /*Inline SVG Attributes*/
  public static final String SVG_WIDTH = "width";
  public static final String SVG_HEIGHT = "height";
  public static final String SVG_VIEW_TYPE = "viewType";

  public static final String CONTENT_TYPE = "cType";
  public static final String EXEC_DATA_TYPE = "eType";
  public static final String FC_SWF_PATH = "FusionChartsPath";

  /*Bam Services Names*/
  public static final String BAM_SERVER_LOGIN = "loginDocbaseService";
  /**
   * Service names are matched as exact strings. EXECUTION_DATA_SERVICE is the only one that starts
   * with a capital letter.
   */
  public static final String BAM_SERVER_REPORT_GENERATOR = "reportGeneratorService";
  public static final String BAM_SERVER_REPORT_ENGINE_SERVICE = "reportEngineService";
  public static final String FILTER_ENGINE_SERVICE = "filterEngineService";
  public static final String FUSION_CHART_REPORT_BAM_SERVER_SERVICE = "fusionChartReportService";
  public static final String CRYSTAL_REPORT_BAM_SERVER_SERVICE = "crystalReportService";
  public static final String REPORTS_CATEGORIES_BAM_SERVER_SERVICE = "reportCategoryService";
  public static final String EXECUTION_DATA_SERVICE = "ExecutionDataService";
  public static final String BAM_DATA_SYNCHRONIZATION_SERVICE = "bamDataSynchronizationService";
  public static final String BAM_SIMULATION_SERVICE = "bamSimulationService";

  public static final String BAM_HOST = "host_name";
  public static final String BAM_CONTEXT = "app_context";
  public static final String BAM_PORT = "host_port";

  /*Cached reports Attributes*/
  public static final String CACHED_REPORTS_DIR = "_CrystalTempCahcedReports";
  public static final String CRYSTAL_REPORTS_FILE_EXTENTION = ".rpt";

  /*Common Values*/
  public static final String KEY_SREE_IMAGE_URI = "sreeImageUri";

  /*Page attrubute*/
  public static final String REQUIRED_PAGE = "page";

  /*XML Config Tags*/
  public static final String TAG_CONFIG_ROOT = "dashboardconfig";
  public static final String ROOT_CAT_ID = "0000000000000000";
  public static final String TAG_STATUS = "status";
  public static final String TAG_DATA = "data";

  public static final String STATUS_FAILED = "FAILED";
  public static final String STATUS_OK = "OK";

  public static final String ALERT_INSTANCE_ID = "instanceID";
  /**
   * ALERT_STATUSE and TAG_STATUS are both "status", so the two names refer to the same literal
   * key.
   */
  public static final String ALERT_STATUSE = "status";
  public static final String ALERT_DESCRIPTION = "logNote";

  public static final String DASHBOARD_PROPS = "DashboardProperties";
  /**
   * USER_AGENT is the standard HTTP request header name.
   */
  public static final String USER_AGENT = "User-Agent";

  /**
   * The severity codes are distinct values from 0 to 4. They overlap with the action and config
   * codes, so they are meaningful only where a severity is expected.
   */
  public static final int TIMEOUT_ERROR_CODE = 4;
  public static final int FATAL_ERROR_CODE = 3;
  public static final int ERROR_CODE = 2;
  public static final int WARNING_CODE = 1;
  public static final int INFO_CODE = 0;

}
