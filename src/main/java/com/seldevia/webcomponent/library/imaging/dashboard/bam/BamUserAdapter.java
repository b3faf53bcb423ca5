package com.seldevia.webcomponent.library.imaging.dashboard.bam;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.library.imaging.dashboard.consumption.Report;
import com.seldevia.webcomponent.library.imaging.dashboard.diagram.InvalidDocbaseException;
import com.seldevia.webcomponent.library.imaging.dashboard.diagram.Process;
import com.seldevia.webcomponent.library.imaging.dashboard.env.DashboardEnv;
import com.seldevia.webcomponent.library.imaging.dashboard.nls.DashboardResourceBundle;
import com.emc.documentum.bpm.common.clientapp.BamClientApplicationContext;
import com.emc.documentum.bpm.common.clientapp.impl.ExpiredTicketLoginPerformer;
import com.emc.documentum.bpm.common.domain.ObjectID;
import com.emc.documentum.bpm.common.domain.bam.AlarmDO;
import com.emc.documentum.bpm.common.domain.bam.ServerContextDO;
import com.emc.documentum.bpm.common.domain.bam.UserSettingsDO;
import com.emc.documentum.bpm.common.domain.filter.EntityFiltersItemsKeysDO;
import com.emc.documentum.bpm.common.domain.report.ReportDO;
import com.emc.documentum.bpm.common.domain.report.ReportUserOptionsDO;
import com.emc.documentum.bpm.common.domain.report.format.CrystalReportFormatDO;
import com.emc.documentum.bpm.common.enums.reports.ReportGeneratorProductEnum;
import com.emc.documentum.bpm.common.services.bam.BamDataSynchronizationService;
import com.emc.documentum.bpm.common.services.bam.BamSimulationService;
import com.emc.documentum.bpm.common.services.bam.ExecutionDataService;
import com.emc.documentum.bpm.common.services.filter.FilterEngineService;
import com.emc.documentum.bpm.common.services.report.FusionChartReportService;
import com.emc.documentum.bpm.common.services.report.ReportCategoryService;
import com.emc.documentum.bpm.common.services.report.ReportEngineService;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.Validate;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * This class allow Using BAM Services .
 * 
 * 
 */
public class BamUserAdapter
{
	/** The client locale. */
	public Locale clientLocale = LocaleService.getLocale();

	/** The client time zone. */
	public TimeZone clientTimeZone = TimeZone.getTimeZone("GMT");

	/** The user app ctx. */
	public BamClientApplicationContext userAppCtx = null;

	/** The BAM server host, port and context. */
	private String bamHost, bamPort, bamContext;

	/** Stored Report object List. */
	private HashMap reportList = null;

	/** Stored Report object List. */
	private HashMap reportListByPath = null;

	/** Stored Report list Last refresh date. */
	private long lastRefresh = 0;

	/** Stored Report list Time out. */
	private static int cacheTimeOut = Integer.parseInt((String) DashboardEnv.getKeyValue("ReportsCachingDurationMinutes"));

	/** The app ctx. */
	ApplicationContext appCtx = new ClassPathXmlApplicationContext(DashboardEnv.getKeyValueAsString("thinClientContext"));

	/** The request. */
	HttpServletRequest request;

	/** The m_session manager. */
	IDfSessionManager m_sessionManager;

	/**
	 * Instantiates a new bam user adapter.
	 *
	 * @throws Exception the exception
	 * @throws InvalidDocbaseException the invalid docbase exception
	 */
	public BamUserAdapter() throws Exception, InvalidDocbaseException
	{
		// Without a request the time zone keeps its GMT default, because only the other
		// constructor resolves the client zone.
		userAppCtx = getUserAppCtx();
	}

	/**
	 * Instantiates a new BAM user adapter.
	 *
	 * @param req the req
	 * @throws Exception the exception
	 * @throws InvalidDocbaseException the invalid docbase exception
	 */
	public BamUserAdapter(HttpServletRequest req) throws Exception, InvalidDocbaseException
	{
		this.request = req;
		// The time zone must be resolved before the login context is built, since
		// generateUserAdapter copies it into the user settings.
		clientTimeZone = getClientTimeZone();
		userAppCtx = getUserAppCtx();
	}

	/**
	 * Gets the client time zone.
	 *
	 * @return the client time zone
	 */
	private TimeZone getClientTimeZone()
	{
		// The zone comes from a date formatter for the current locale, which reflects the JVM
		// default zone rather than anything read from the request.
		return DateFormat.getDateInstance(DateFormat.FULL, LocaleService.getLocale()).getTimeZone();
	}

	/**
	 * Gets the df session.
	 *
	 * @return the df session
	 * @throws Exception the exception
	 * @throws InvalidDocbaseException the invalid docbase exception
	 */
	public IDfSession getDfSession() throws Exception, InvalidDocbaseException
	{
		m_sessionManager = SessionManagerHttpBinding.getSessionManager();
		String strDocbase = SessionManagerHttpBinding.getCurrentDocbase();
		// A null current docbase is reported as a session time-out so callers can tell it apart
		// from other failures.
		if (strDocbase == null)
		{
			throw new InvalidDocbaseException(
					DashboardResourceBundle.getResourceBundle().getString("BAM_ERROR_SESSION_TIME_OUT", LocaleService.getLocale()));
		}
		else
		{
			return m_sessionManager.getSession(strDocbase);
		}
	}

	/**
	 * Gets the user app ctx.
	 *
	 * @return the user app ctx
	 * @throws Exception the exception
	 * @throws InvalidDocbaseException the invalid docbase exception
	 */
	private BamClientApplicationContext getUserAppCtx() throws Exception, InvalidDocbaseException
	{
		// The context is rebuilt and logged in on every construction; nothing is shared between
		// instances.
		generateUserAdapter();
		return userAppCtx;
	}

	/**
	 * This method execute Crystal Reports and return the Report Object.
	 *
	 * @param report the report
	 * @return Object CrystalReportService data necessary to render the Report
	 * @throws Exception the exception
	 */
	public Report getCrystalReportService(Report report) throws Exception
	{
		try
		{
			ReportUserOptionsDO ruodo = new ReportUserOptionsDO();
			ruodo.setFilterExpression(report.getExpression());
			ReportDO rdo = ((ReportEngineService) userAppCtx.getBean("reportEngineService")).populateReportResultSets(report.getReportName(),
					report.getReportPath(), ruodo);
			CrystalReportFormatDO reportFormat = (CrystalReportFormatDO) rdo.getReportFormat();
			report.setDataSources(rdo.getDataSources());
			report.setReportObject(reportFormat);
			return report;
		}
		catch (Exception e)
		{
			// The error is logged here and then rethrown unchanged, so callers also see it.
			DfLogger.error(null, " CrystalReportService error : " + e.getMessage(), null, e);
			throw e;
		}
	}

	/**
	 * Get Process Instance Execution Data from Bam Server.
	 *
	 * @param process the process
	 * @return Object ProcessInstanceExecutionData
	 */
	public Object getProcessInstanceExecutionData(Process process)
	{
		try
		{
			ExecutionDataService executionDataService = getExecutionDataService();
			List instList = new LinkedList();
			// Execution data is requested for a one-element list holding only this process
			// instance.
			instList.add(process.instanceId);
			return executionDataService.getActivityExecutionDataByProcessInstancesList(instList);
		}
		catch (Exception e)
		{
			DfLogger.error(null, " getProcessInstanceExecutionData error : " + e.getMessage(), null, e);
		}
		// Null means the lookup failed and was already logged.
		return null;
	}

	/**
	 * Update alert.
	 *
	 * @param alarmDO the alarm do
	 */
	public void updateAlert(AlarmDO alarmDO)
	{
		getExecutionDataService().updateAlarmInstance(alarmDO);
	}

	/**
	 * Gets the execution data service.
	 *
	 * @return the execution data service
	 */
	public ExecutionDataService getExecutionDataService()
	{
		return (ExecutionDataService) userAppCtx.getBean("ExecutionDataService");
	}

	/**
	 * Gets the process list.
	 *
	 * @return List List of Process Data
	 * @throws Exception the exception
	 */
	public List getProcessList() throws Exception
	{
		try
		{
			return ((ExecutionDataService) userAppCtx.getBean("ExecutionDataService")).getAllProcessExecutionData();
		}
		catch (Exception e)
		{
			DfLogger.error(null, " ExecutionDataService > getProcessList error : " + e.getMessage(), null, e);
			throw e;
		}
	}

	/**
	 * This method execute FusionChart Reports and return the Report Object.
	 *
	 * @param report the report
	 * @return Object the FusionChartGenerator data necessary to render the Report
	 * @throws Exception the exception
	 */
	public Object getFusionChartReportService(Report report) throws Exception
	{
		try
		{
			FusionChartReportService fusionChartReportService = (FusionChartReportService) userAppCtx.getBean("fusionChartReportService");
			ReportUserOptionsDO userFilterDO = new ReportUserOptionsDO();
			userFilterDO.setFilterExpression(report.getExpression());
			Object fcgdo = fusionChartReportService.getFusionChartFormattedReport(report.getReportPath(),
					report.getReportName(), userFilterDO);
			return fcgdo;
		}
		catch (Exception e)
		{
			DfLogger.error(null, " FusionChartReportService error : " + e.getMessage(), null, e);
			throw e;
		}
	}

	/**
	 * Gets the alert report service.
	 *
	 * @param report the report
	 * @return the alert report service
	 */
	public Object getAlertReportService(Report report)
	{
		Object alReport = null;
		// Fails fast with IllegalArgumentException when the report has no ID, before any server
		// call.
		Validate.notNull(report.getReportId(), "report ID mustn't be null");
		ReportUserOptionsDO userFilterDO = new ReportUserOptionsDO();
		userFilterDO.setFilterExpression(report.getExpression());
		return ((ReportEngineService) userAppCtx.getBean("reportEngineService")).populateReportResultSets(report.getReportId(), userFilterDO);
	}

	/**
	 * Gets the report list from bam server service.
	 *
	 * @return the bam report list in HashMap .
	 */
	private HashMap initReportList()
	{
		// The refresh time is stamped before loading, so a failed load still counts as fresh; only
		// an empty or null map forces an immediate retry.
		lastRefresh = new Date().getTime();
		// Both maps belong to this adapter instance and are rebuilt together, so each user's
		// cache holds only the reports that user may access.
		reportList = new HashMap(2);
		reportListByPath = new HashMap(2);
		List<?> reportDOs = (List<?>) getReportsListFromBamServerService();

		for (int i = 0; i < reportDOs.size(); i++)
		{
			ReportDO rdo = (ReportDO) reportDOs.get(i);
			Report report = new Report();
			report.setReportId(rdo.getId());
			// Reports without a format are left out of both maps entirely.
			if (rdo.getReportFormat() != null)
			{
				ReportGeneratorProductEnum pte = rdo.getReportFormat().getReportGeneratorProduct();
				// Type codes: fusion chart is 3, crystal 2, inetsoft 1.
				if (pte == ReportGeneratorProductEnum.FUSION_CHART)
					report.setReportType(3);
				if (pte == ReportGeneratorProductEnum.CRYSTAL)
					report.setReportType(2);
				if (pte == ReportGeneratorProductEnum.INETSOFT)
					report.setReportType(1);
				report.setCategoryId(rdo.getLinkedFolder());
				report.setReportName(rdo.getName());
				report.setReportPath(rdo.getDmFolder().getFolderPath());
				reportList.put(rdo.getId(), report);
				// Key is folder path plus "/" plus name, for example "/Reports/Sales" and "Q1"
				// give "/Reports/Sales/Q1"; a duplicate key keeps the last report.
				reportListByPath.put(rdo.getDmFolder().getFolderPath() + "/" + report.getReportName(), report);
			}
		}
		return reportList;
	}

	/**
	 * Gets the report list.
	 *
	 * @return the report list full access
	 */
	public HashMap getReportList()
	{
		// The cache is rebuilt when it is missing, empty, or older than the configured minutes.
		if (reportList == null || reportList.isEmpty() || cacheTimeOut())
			return initReportList();
		else
			return reportList;
	}

	/**
	 * Gets the report list by path.
	 *
	 * @return the report list by path
	 */
	public HashMap getReportListByPath()
	{
		if (reportListByPath == null || reportListByPath.isEmpty() || cacheTimeOut())
		{
			initReportList();
		}
		return reportListByPath;
	}

	/**
	 * Clear report list.
	 */
	public void clearReportList()
	{
		// Only the by-id map is cleared; the by-path map stays until it expires or the next
		// rebuild replaces it.
		reportList = null;
	}

	/**
	 * Gets the category members.
	 *
	 * @param categoryId the category id
	 * @return the category members
	 */
	public List getCategoryMembers(ObjectID categoryId)
	{
		return ((ReportCategoryService) userAppCtx.getBean("reportCategoryService")).getSubCategoriesAndReportsForDashboard(categoryId, 0);
	}

	/**
	 * Gets the reports list by access control from bam server service.
	 *
	 * @return the reports full access List
	 */
	public Object getReportsListFromBamServerService()
	{
		ReportEngineService rps = (ReportEngineService) userAppCtx.getBean("reportEngineService");
		ReportDO reportDO = new ReportDO();
		reportDO.setPopulateFolder(true);
		return rps.retrieveAccessibleReports(reportDO);
	}

	/**
	 * Gets the report web filter.
	 *
	 * @param ReportDO the report do
	 * @return the Report web filter
	 */
	public Object getReportWebFilter(Report ReportDO)
	{
		return ((ReportEngineService) userAppCtx.getBean("reportEngineService")).getReportWebFilters(ReportDO.getReportName(), ReportDO
				.getReportPath());
	}

	/**
	 * Gets the report web filter list.
	 *
	 * @param reportIdList the report id list
	 * @return the report web filter list
	 * @throws Exception the exception
	 */
	public Object getReportWebFilterList(List reportIdList) throws Exception
	{
		return ((ReportEngineService) userAppCtx.getBean("reportEngineService")).retrieveReportEntitiesByIds(reportIdList);
	}

	/**
	 * Generate Json Filter Data List.
	 *
	 * @param itemsKeys the items keys
	 * @param entityType the entity type
	 * @return the filter data
	 * @throws Exception the exception
	 */
	@SuppressWarnings("unchecked")
	public Object getFilterData(List itemsKeys, String entityType) throws Exception
	{
		FilterEngineService fs = (FilterEngineService) userAppCtx.getBean("filterEngineService");
		EntityFiltersItemsKeysDO efikdo = new EntityFiltersItemsKeysDO();
		efikdo.setEntityType(entityType);
		efikdo.setFilterItemKeysDO(itemsKeys);
		return fs.getFiltersData(efikdo);
	}

	/**
	 * Cache time out.
	 *
	 * @return true, if successful
	 */
	private boolean cacheTimeOut()
	{
		long nowDate = new Date().getTime();
		// Divisor from milliseconds to seconds.
		long TimeOutInMilSec = 1000;
		long dateDiff = nowDate - lastRefresh;
		long sec = dateDiff / TimeOutInMilSec;
		long min = sec / 60;
		// Integer division truncates, so with a 5-minute setting the cache expires only at 6 whole
		// minutes elapsed; lastRefresh of 0 always counts as expired.
		return min > cacheTimeOut;
	}

	/**
	 * Generate user adapter.
	 *
	 * @throws InvalidDocbaseException the invalid docbase exception
	 * @throws Exception the exception
	 */
	public void generateUserAdapter() throws InvalidDocbaseException, Exception
	{
		IDfSession idfSession = null;
		try
		{
			String docbaseUser = "";
			String docbase = "";
			idfSession = getDfSession();
			// The server host, port and context must be loaded before the service URL is set
			// below.
			initBamserverConfig(idfSession);
			docbaseUser = idfSession.getLoginInfo().getUser();
			docbase = idfSession.getDocbaseName();

			userAppCtx = new BamClientApplicationContext(appCtx);
			// If the configuration query failed, bamPort is null and parseInt throws, which is
			// reported as a server failure.
			userAppCtx.changeServiceUrl(new ServerContextDO(bamHost, Integer.parseInt(bamPort), bamContext));
			UserSettingsDO settings = new UserSettingsDO();
			settings.setLocale(LocaleService.getLocale());
			settings.setTimeZone(clientTimeZone);
			ExpiredTicketLoginPerformer loginPerformer = new ExpiredTicketLoginPerformer();
			loginPerformer.setUsername(docbaseUser);
			loginPerformer.setUserSettings(settings);
			loginPerformer.setDocbase(docbase);
			// The ticket holder fetches a fresh login ticket from the current session whenever the
			// login performer asks for one.
			loginPerformer.setTicketHolder(new DashboardTicketHolder());
			userAppCtx.login(loginPerformer);
		}
		catch (InvalidDocbaseException invd)
		{
			// Rethrown as is so the time-out error is not wrapped with the generic ones.
			throw invd;
		}
		catch (Exception e)
		{
			DfLogger.error(null, "Bam Server faild  : " + e.getMessage(), null, e);
			throw new Exception(e);
		}
		finally
		{
			try
			{
				// The session is always released; release errors, including a null session
				// manager, are ignored.
				m_sessionManager.release(idfSession);
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Inits the bamserver config.
	 *
	 * @param idfSession the idf session
	 * @throws Exception the exception
	 */
	private void initBamserverConfig(IDfSession idfSession) throws Exception
	{
		String query = "select host_name , host_port , app_context from bam_connect_props";
		IDfQuery dfQuery = new DfQuery();
		IDfCollection collection = null;
		try
		{
			dfQuery.setDQL(query);
			collection = dfQuery.execute(idfSession, IDfQuery.DF_READ_QUERY);
			// Only the first row is read; an empty result makes the getString calls fail, and that
			// failure is only logged, leaving the fields unset.
			collection.next();
			bamHost = collection.getString("host_name");
			bamPort = collection.getString("host_port");
			bamContext = collection.getString("app_context");
			collection.close();
		}
		catch (Exception e)
		{
			// Errors are logged, not thrown, so the caller continues with whatever values were
			// set.
			DfLogger.error(null, "Error retrieving bam_connect_props : " + e.getMessage(), null, e);
		}
		finally
		{
			try
			{
				// The collection may already be closed or still null; either error is ignored.
				collection.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Gets the bam data synchronization service.
	 *
	 * @return the bam data synchronization service
	 */
	public com.emc.documentum.bpm.common.services.bam.BamDataSynchronizationService getBamDataSynchronizationService()
	{
		com.emc.documentum.bpm.common.services.bam.BamDataSynchronizationService bamDataSynchronizationService = null;
		try
		{
			bamDataSynchronizationService = (com.emc.documentum.bpm.common.services.bam.BamDataSynchronizationService) userAppCtx
					.getBean("bamDataSynchronizationService");
		}
		catch (Exception e)
		{
			DfLogger.error(null, " BamDataSynchronizationService error : " + e.getMessage(), null, e);
		}
		return bamDataSynchronizationService;
	}

	/**
	 * Gets the bam simulation service.
	 *
	 * @return the bam simulation service
	 */
	public BamSimulationService getBamSimulationService()
	{
		BamSimulationService bamSimulationService = null;
		try
		{
			bamSimulationService = (BamSimulationService) userAppCtx.getBean("bamSimulationService");
		}
		catch (Exception e)
		{
			DfLogger.error(null, " BamSimulationService error : " + e.getMessage(), null, e);
		}
		return bamSimulationService;
	}

}
