package com.seldevia.webcomponent.library.imaging.dashboard.servlets;

import com.seldevia.fc.common.DfLogger;
import com.seldevia.webcomponent.library.imaging.dashboard.env.DashboardEnv;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class InitServlet extends HttpServlet {

	/**
	 * This is shared by every instance and filled once per class loader. A second init reuses it
	 * and does not read the file again.
	 */
	private static Document _xmlPropsDoc = null;

	
	/**
	 * Init function reads the Dashboard Properties and stores them in memory for later retrieval.
	 */
	public void init(ServletConfig servletconfig) throws ServletException{
		super.init(servletconfig);
		// The steps run in this order because the later ones read keys that the properties file
		// stores. If loading fails, every later lookup finds no value.
		loadXmlProperties(servletconfig);
		setProps(servletconfig);
		loadThinClientContext(servletconfig);
		loadXslToSvg(servletconfig);

	}
	
	/**
	 * Resolves the real paths of the xslt temp files and of the svg diagram files.
	 * The configured diagram location is kept as the virtual location.
	 * @param servletconfig
	 */
	private void loadXslToSvg(ServletConfig servletconfig){
		String vLocation = DashboardEnv.getKeyValueAsString("XslToSvgTemp");
		// The key is overwritten in place with the resolved path. After this, its value is a
		// filesystem path, not a web path.
		DashboardEnv.setKeyValue("XslToSvgTemp", servletconfig.getServletContext().getRealPath(vLocation));
		
		vLocation = DashboardEnv.getKeyValueAsString("SvgProcessDiagramFilesLocation");
		// The web-relative path is saved under "virtualLocation" before the next line replaces the
		// key with the real path.
		DashboardEnv.setKeyValue("virtualLocation", vLocation);
		DashboardEnv.setKeyValue("SvgProcessDiagramFilesLocation", servletconfig.getServletContext().getRealPath(vLocation));
		
		String iconsLocation = DashboardEnv.getKeyValueAsString("svgImageIconLocation");
		DashboardEnv.setKeyValue("svgImageIconLocationRealPath", servletconfig.getServletContext().getRealPath(iconsLocation));
	}
	
	
	/**
	 * Spring Configuration. Loads the application context named by the thinClientContext property.
	 * @param servletconfig
	 */
	private void loadThinClientContext(ServletConfig servletconfig){
		try {
			// The same property is resolved two ways: as a file path under the web app for
			// "configFileLocation", and as a classpath resource for the Spring context.
			DashboardEnv.setKeyValue("configFileLocation",servletconfig.getServletContext().getRealPath(DashboardEnv.getKeyValueAsString("thinClientContext")));
			DashboardEnv.setKeyValue("AppCtx", new ClassPathXmlApplicationContext(DashboardEnv.getKeyValueAsString("thinClientContext")));
		
		} catch (Exception e) {
			// A failed context load is only logged, so "AppCtx" stays unset afterwards.
			DfLogger.error(null, "Could not load thinClientContext : " + e.getMessage(), null, e);
		}
	}
	
	
	/**
	 * Calls to servletContext to real path of files that are used in the simulation 
	 * @param servletconfig
	 */
	private void setProps(ServletConfig servletconfig){
		
		// The configured relative location is replaced by its absolute path under the web app
		// root.
		String simulateDir = servletconfig.getServletContext().getRealPath(DashboardEnv.getKeyValueAsString("SimulateFilesLocation"));
		DashboardEnv.setKeyValue("SimulateFilesLocation",simulateDir);

	}
	
	/**
	 * Reads the dashboard properties xml once and stores each param-name/param-value pair.
	 * @param servletconfig
	 */
	private static void loadXmlProperties(ServletConfig servletconfig) {
		try {
			// This guard makes the read and the key copy happen only on the first successful load.
			if ( null == _xmlPropsDoc ) {
				String dfXmlPath = servletconfig.getServletContext().getRealPath(servletconfig.getInitParameter("DashboardProperties"));
				InputStream is = new FileInputStream(dfXmlPath);
				if (null != is) {
					_xmlPropsDoc = new SAXReader().read(is);					      
					is.close();	
				}
				Iterator iterator = _xmlPropsDoc.getRootElement().elementIterator();
				while (iterator.hasNext()) {
					Element element = (Element) iterator.next();
					String param_name = element.elementText("param-name");
					String param_value = element.elementText("param-value");
					// Each child element gives one key. A later element with the same param-name
					// overwrites the earlier value.
					DashboardEnv.setKeyValue(param_name, param_value);
					
				}
			}
		} catch (Exception e) {
			// The exception is logged and swallowed, so init still finishes and the servlet starts
			// without these properties.
			DfLogger.error(null, "Could not find dashboard properties xml : " + e.getMessage(), null, e);
		}
			 
	}


}
