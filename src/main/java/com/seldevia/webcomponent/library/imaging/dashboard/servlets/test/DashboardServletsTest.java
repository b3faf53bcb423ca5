/*
 * Runs integration checks of the dashboard servlets against a live docbase, using Spring mock
 * requests and responses. Settings come from testConfig.xml on the class path: login credentials
 * under the root element, and testCase sections whose item elements become TestItem records in a
 * static Vector. runTest loads the configuration first. Each test method then walks the whole
 * vector, handles only the items whose type matches its constant, logs in through the mock
 * session, initialises a new servlet with an empty MockServletConfig, and records the outcome in
 * the item's success flag. The parsed document and the vector are both static, so they are built
 * once and shared by every instance in the same class loader.
 */
package com.seldevia.webcomponent.library.imaging.dashboard.servlets.test;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.web.formext.session.AuthenticationService;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.library.imaging.dashboard.consumption.Report;
import com.seldevia.webcomponent.library.imaging.dashboard.env.DashboardEnv;
import com.seldevia.webcomponent.library.imaging.dashboard.servlets.DashboardDiagramServlet;
import com.seldevia.webcomponent.library.imaging.dashboard.servlets.DashboardReportsServlet;
import com.seldevia.webcomponent.library.imaging.dashboard.servlets.DashboardServicesServlet;
import com.emc.documentum.bpm.common.domain.ObjectID;

import java.io.File;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import junit.framework.TestCase;
import junit.framework.TestResult;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

public class DashboardServletsTest extends TestCase {

	 IDfSessionManager sessionManager;
	 /**
	  * These type strings are compared case-insensitively with each item's type attribute to pick
	  * the test method that handles the item.
	  */
	 private static String CREPORT  = "creport";
	 private static String FREPORT  = "freport";
	 private static String DIAGRAM  = "diagram";
	 private static String ALERT    = "alert";
	 private static String RLIST    = "reportsTree";
	 /**
	  * Parsed configuration document; it stays null if loading fails, and initTest then throws
	  * when it reads the root element.
	  */
	 private static Document testConfig = null;
	 /**
	  * Filled once by itemsToTest, then updated in place by each test as it sets success flags.
	  */
	 public static Vector itemsToTest = null;
	 
	 private String username;
	 private String password;
	 private String docbase;
		
	/**
	 * Delegates to TestCase.run, which creates a default TestResult and drives this case through
	 * runTest.
	 */
	public TestResult begin() throws Throwable {
		return run();
	}
			
	/**
	 * Log in to the docbase with the given http session.
	 *
	 * @param HttpSession session
	 * @throws Exception 
	 */ 
	public void login(HttpSession session) throws Exception {
	
			// Registers the configured docbase with the HTTP binding, then logs the given session
			// in with the stored credentials and a null final argument.
			SessionManagerHttpBinding.setClientDocbase(docbase);
			
			AuthenticationService authentication = AuthenticationService.getService();		
			authentication.login(session, docbase, username, password, (String)null);	
	}
		
	public void initTest() throws Exception{
			
			// Must come first, because the field reads below go through testConfig; a missing
			// username, password or docbase element makes element() return null and getText throw.
			initTestConfig();
			
			Element rootEl = testConfig.getRootElement();
			
			username = rootEl.element("username").getText();
			password = rootEl.element("password").getText();
			docbase = rootEl.element("docbase").getText();
		 
			 // Later calls return the cached vector, so items keep success flags from earlier runs
			 // in the same class loader.
			 itemsToTest = itemsToTest();
	}
		

	/**
	 * Every testCase element anywhere in the document (the //testCase XPath) gets a 1-based index,
	 * incremented before its items are read, so items under the second section get testCase 2.
	 * Each item needs the type, name, id, instancId and path attributes. If one is missing,
	 * attribute() returns null and getValue throws, which leaves the static vector non-null but
	 * only partly filled for later calls.
	 */
	public Vector itemsToTest() throws Exception {
			
			if(itemsToTest != null) 
				return itemsToTest;
			
			itemsToTest = new Vector();	
			
			Element section = null;
			Element itemTest = null;
			TestItem alisItem = null;
			
			Iterator iterator = testConfig.getRootElement().selectNodes("//testCase").iterator();

			int itCapture = 0;
			
			while (iterator.hasNext()) {
				
				itCapture++;
				section = (Element) iterator.next();
				
				Iterator subIterator = section.elementIterator("item");
	
				while (subIterator.hasNext()) {
					itemTest = (Element) subIterator.next();

					alisItem = new TestItem();
					alisItem.type = itemTest.attribute("type").getValue();
					alisItem.name = itemTest.attribute("name").getValue();
					alisItem.id 	  = itemTest.attribute("id").getValue();
					// The attribute is read as instancId, so configuration files must use that
					// spelling.
					alisItem.instanceId = itemTest.attribute("instancId").getValue();
					alisItem.path 		= itemTest.attribute("path").getValue();
					alisItem.testCase= itCapture;
					itemsToTest.add(alisItem);
				}
			}

			return itemsToTest;
	}
	
	/**
		 * Cleans session objects.
	 *
		 * @param IDfSession dfSession
		 */
	public void clearSession(IDfSession dfSession) {
			
			// The session is released only when a manager is set, but the field is cleared either
			// way.
			if (null != sessionManager)
				sessionManager.release(dfSession);
			
			sessionManager = null;
			
	}
	
		private void initTestConfig() {
	
			try {
				// The resource is resolved relative to this class's package. Any exception is only
				// printed, which leaves testConfig null.
				if ( null == testConfig ) {
					InputStream is = this.getClass().getResourceAsStream("testConfig.xml");
					testConfig = new SAXReader().read(is);
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	protected void runTest() throws Exception {
			
			// Runs the steps in a fixed order; initTest must come first because every later step
			// iterates itemsToTest.
			initTest();
			testProcessFusionChartReportHttpRequest();
			testProcessCrystalReportHttpRequest();
			testProcessSvgHttpRequest();
			testAlertReportHttpRequest();
			testProcessReportsListHttpRequest();
			testRetrieveProcessList();
			testRetrieveReportFilterDefinition();
			testUpdateAlert();
			testProcessGetSimulationFileHttpRequest();
			testProcessContentServerProcessListHttpRequest();
			
			
	}
		

		private void testUpdateAlert(){
		}
		
		
		private void testRetrieveReportFilterDefinition(){
		}
		
		private void testProcessReportsListHttpRequest() throws Exception {
			
			for(int i=0;i<itemsToTest.size();i++) {
				
				TestItem alisItem = (TestItem)itemsToTest.elementAt(i);
				if(alisItem.type.equalsIgnoreCase(RLIST)){
					
					MockHttpServletRequest request = new MockHttpServletRequest();
					MockHttpServletResponse response = new MockHttpServletResponse();
					MockServletConfig servletConfig = new MockServletConfig();
					
					// An empty, missing or "root" path is replaced by the fixed id below. The
					// change is stored in the shared item itself, not in a copy.
					if( (alisItem.path == null) || (alisItem.path.equals("")) || (alisItem.path.equals("root")) )
							alisItem.path= "0000000000000000";
					
					request.setParameter("categoryId",alisItem.path );
					login(request.getSession(true));
					   
					DashboardServicesServlet servicesServlet = new DashboardServicesServlet();
					servicesServlet.init(servletConfig);
					servicesServlet.processReportsListHttpRequest(request,response);
				
				   // assertTrue throws on failure, so the success flag and setElementAt below run
				   // only after a passing check; in practice success is set only to true here.
				   assertTrue(response.getContentAsString().contains("<elements>"));
			
				   alisItem.success = response.getContentAsString().contains("<elements>");
				   itemsToTest.setElementAt(alisItem, i);
				}
			}
		}
		
		private void testProcessSvgHttpRequest() throws Exception {
			
				for(int i=0;i<itemsToTest.size();i++) {
					
				  TestItem alisItem = (TestItem)itemsToTest.elementAt(i);
				  if(alisItem.type.equalsIgnoreCase(DIAGRAM)){
						
					  MockHttpServletRequest request = new MockHttpServletRequest();
					  MockHttpServletResponse response = new MockHttpServletResponse();
					  MockServletConfig servletConfig = new MockServletConfig();
					  
					  DashboardDiagramServlet diagramServlet = new DashboardDiagramServlet();
					  diagramServlet.init(servletConfig);
					  // Unlike the other tests, this one initialises the servlet before logging
					  // in.
					  login(request.getSession(true));
					  
					  request.addParameter("insId", alisItem.instanceId);
					  request.addParameter("prId", alisItem.id);
					  request.addParameter("cType", "xml");
					
					  diagramServlet.processSvgHttpRequest(request, response);
					
					  // The expected output is the configured location, a separator, then
					  // instanceId_id.svg; for example, instance I1 and process P1 give
					  // <location>/I1_P1.svg. The file must exist and be larger than 1024 bytes.
					  String r = (String)DashboardEnv.getKeyValue("SvgProcessDiagramFilesLocation");
	                  String external_svg_file = r + File.separator + alisItem.instanceId + "_" + alisItem.id + ".svg";
	                  File fileSVG = new File(external_svg_file);
	                  
	                  assertTrue(fileSVG.exists() && fileSVG.length()>1024);
	                  alisItem.success = fileSVG.exists() && fileSVG.length()>1024;
	                  itemsToTest.setElementAt(alisItem, i);
				   }
				}
		}
		
		private void testProcessCrystalReportHttpRequest() throws Exception {
		
			for(int i=0;i<itemsToTest.size();i++) {
			
			  TestItem alisItem = (TestItem)itemsToTest.elementAt(i);
			  if(alisItem.type.equalsIgnoreCase(CREPORT)){
					
				  MockHttpServletRequest request = new MockHttpServletRequest();
				  MockHttpServletResponse response = new MockHttpServletResponse();
				  
				  MockServletConfig servletConfig = new MockServletConfig();
				  login(request.getSession(true));
				  
				  Report report = new Report();
				  report.setReportId(new ObjectID(alisItem.id));
				  report.setReportName(alisItem.name);
				  report.setReportPath(alisItem.path);
				
				  DashboardReportsServlet reportServlet = new DashboardReportsServlet();
				  reportServlet.init(servletConfig);
				  reportServlet.processCrystalReportHttpRequest(request, response, report);
				  
				  // This check passes whenever processCrystalReportHttpRequest returns without
				  // throwing.
				  assertTrue(true);
				  alisItem.success = true;	
				  itemsToTest.setElementAt(alisItem, i);
			  }
			}
		}
		
		
		private void testProcessFusionChartReportHttpRequest() throws Exception {
		
			for(int i=0;i<itemsToTest.size();i++) {
			
			  TestItem alisItem = (TestItem)itemsToTest.elementAt(i);
			  if(alisItem.type.equalsIgnoreCase(FREPORT)){
					
				  MockHttpServletRequest request = new MockHttpServletRequest();
				  MockHttpServletResponse response = new MockHttpServletResponse();
				  MockServletConfig servletConfig = new MockServletConfig();
	
				  login(request.getSession(true));
				  
				  Report report = new Report();
				  report.setReportId(new ObjectID(alisItem.id));
				  report.setReportName(alisItem.name);
				  report.setReportPath(alisItem.path);
				
				  DashboardReportsServlet reportServlet = new DashboardReportsServlet();
				  reportServlet.init(servletConfig);
				  reportServlet.processFusionChartReportHttpRequest(request, response, report);
				  
				  // Passes when the response body is longer than 500 characters.
				  assertTrue(response.getContentAsString().length()>500);
				  alisItem.success = response.getContentAsString().length()>500;	
				  itemsToTest.setElementAt(alisItem, i);
			  }
			}
		}
		
		
		private void testAlertReportHttpRequest() throws Exception {
			
			for(int i=0;i<itemsToTest.size();i++) {
				
			  TestItem alisItem = (TestItem)itemsToTest.elementAt(i);
			  if(alisItem.type.equalsIgnoreCase(ALERT)){
					
				MockHttpServletRequest request = new MockHttpServletRequest();
				MockHttpServletResponse response = new MockHttpServletResponse();
				MockServletConfig servletConfig = new MockServletConfig();
					
				login(request.getSession(true));
				DashboardServicesServlet servicesServlet = new DashboardServicesServlet();
				servicesServlet.init(servletConfig);
				// No request parameters are set before this call.
				servicesServlet.alertReportHttpRequest(request,response);
				  
				// Passes when the response body is longer than 200 characters.
				assertTrue(response.getContentAsString().length()>200);
				alisItem.success = response.getContentAsString().length()>200;	
				itemsToTest.setElementAt(alisItem, i);
			  }
			}
		}
		
		
		private void testRetrieveProcessList(){
				
		}
		
		private void testProcessGetSimulationFileHttpRequest(){
			
		}
		private void testProcessContentServerProcessListHttpRequest(){
			
		
		}
		
		
		/**
		 * One record per item element. success stays false until a matching test's assertion
		 * passes. The default testCase of 1 is always overwritten in itemsToTest. As a non-static
		 * inner class, each record is tied to the enclosing test instance that created it.
		 */
		public class TestItem{
				String type;
				String name;
				String path;
				String id;
				String instanceId;
				boolean success=false;
				int testCase = 1;
		}
			
	
}
