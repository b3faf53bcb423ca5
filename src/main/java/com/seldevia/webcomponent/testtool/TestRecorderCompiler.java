/*
 * Compiles a Java source file, named by the "file" argument, by running an external javac process,
 * and writes the class files into the web application's WEB-INF/classes. The classpath is
 * WEB-INF/classes, every entry in WEB-INF/lib, a jar that holds javax/servlet/Servlet.class, and
 * the JVM's own class path. onInit looks for that jar by walking the class loader chain, then
 * either compiles at once or shows a prompt asking for the jar's location. onCompile runs compile
 * again after the user has edited the visible prompts. compile reads those prompts into m_javaHome
 * and m_servletImplJar, so the fields carry the user's last entries from one call to the next.
 */
package com.seldevia.webcomponent.testtool;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.TextArea;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.JarFile;

/**
 * Component to compile the testcase source file made through TestRecorder
 */
public class TestRecorderCompiler extends TestToolComponent
{
	/**
	 * Holds the path after onInit converts both slash kinds to the platform separator, e.g.
	 * "src/a\B.java" becomes "src\a\B.java" on Windows.
	 */
	private String m_srcFile 			 = null; 	//Fully qual name of java file
	private String m_webInfLib 			 = null;	//path to your WEB-INF/lib directory
	private String m_webInfClasses 		 = null;	//path to your WEB_INF/classes directory
	private String m_servletImplJar 	 = null;
	/**
	 * Starts as the running JVM's java.home; while the JAVA_HOME prompt is visible, compile
	 * replaces it with the prompt's value, or resets it when the prompt is blank.
	 */
	private String m_javaHome 			 = System.getProperty("java.home");
	
	public static final String ARG_FILE 		      = "file";
	/**
	 * Placeholder shown in the servlet prompt; compile treats a value equal to it (ignoring case)
	 * as no jar given and does not run javac.
	 */
	public static final String DEFAULT_SERVLET_IMPL   = "$PATH_TO_SERVLET_API_JAR";
	public static final String CONTROL_SERVLET_PROMPT_LABEL   = "Specify the location of your appserver's javax.Servlet implementation:";
	public static final String CONTROL_JAVAHOME_PROMPT_LABEL  = "Verify the location of your JDK (JAVA_HOME) and hit 'Compile' to try again:";
	public static final String CONTROL_STATUS         = "status";
	public static final String CONTROL_ERRORMSG       = "errorMSG";
	public static final String CONTROL_LABEL          = "label";
	public static final String CONTROL_COMPILE  	  = "compile";
	public static final String CONTROL_COMMAND        = "classPath";
	public static final String CONTROL_SERVLET_PROMPT = "servletImplPrompt"; 
	public static final String CONTROL_SERVLET  	  = "servletImpl";
	
	public static final String ARG_WEBINF_LIB     	  = "webinfLib";
	public static final String ARG_WEBINF_CLASSES 	  = "webinfClasses";
	public static final String ARG_VIRTUALDIR 		  = "webinfClasses";
	public static final String ARG_APPSERVER_INFO 	  = "appserverInfo";
	
	public static final String CONTROL_JAVA_HOME_PROMPT   = "javaHomePrompt";
	public static final String CONTROL_JAVA_HOME  	  = "javaHomeInput";
	
	public void onInit(ArgumentList args)
	{
		super.onInit(args);
		
		m_srcFile = args.get(ARG_FILE).replace('/', File.separatorChar).replace('\\', File.separatorChar);
		Label  lblLabel = (Label) getControl(CONTROL_LABEL, Label.class);
		lblLabel.setLabel(m_srcFile);
		lblLabel.setToolTip(m_srcFile);
		
		// The JAVA_HOME prompt stays hidden until a compile fails, and this also hides the Compile
		// button until the servlet branch below decides on it.
		hideJavaHomePrompt();

		m_webInfLib 	   = getPageContext().getServletContext().getRealPath("/WEB-INF/lib");
		m_webInfClasses    = getPageContext().getServletContext().getRealPath("/WEB-INF/classes");
		
		/*
		 * Search for javax.Servlet implementation
		 */
		ClassLoader cl = this.getClass().getClassLoader();
		String servletAPIjar = null;
		// Checks only URLClassLoader instances, moving up through the parent loaders and stopping
		// at the first jar found or when getParent returns null.
		while (servletAPIjar == null && cl != null)
		{
		    if (cl instanceof URLClassLoader)
		    {
		       servletAPIjar = findServletJar ((URLClassLoader)cl);
		    }
		    cl = cl.getParent();
		}
		m_servletImplJar   = servletAPIjar;

		TextArea compileLine = (TextArea) getControl(CONTROL_COMMAND, TextArea.class);
		TextArea errorArea   = (TextArea) getControl(CONTROL_ERRORMSG, TextArea.class);
		
		// Storing the placeholder makes a later compile treat the jar as missing until the user
		// types a real path and clicks Compile.
		if ( m_servletImplJar == null )
		{
			/*
			 * Let user specify Servlet API jar and compile
			 */
			m_servletImplJar = DEFAULT_SERVLET_IMPL;
			displayServletAPIPrompt (m_servletImplJar);
			compileLine.setVisible(false);
			errorArea.setVisible(false);
		}
		else
		{
			hideServletAPIPrompt();
			// Compiling during init means the first render already shows the success or error
			// state.
			compile();
		}
	}

	
	/**
	 * Called after <code>onInit</code>.
	 */
	public void onRender()
	{
	}
	
	/**
	 * Runs compile again with whatever the user typed into the visible prompts.
	 */
	public void onCompile(Button button, ArgumentList args)
	{
		compile();
	}
	
	/**
	 * Compile the Java source file.
	 */
	private void compile()
	{
		Label statusLabel    = (Label)getControl(CONTROL_STATUS, Label.class);
		Text servletImplInput = (Text)getControl(CONTROL_SERVLET, Text.class);
		Label servletImplPrompt = (Label)getControl(CONTROL_SERVLET_PROMPT, Label.class);
		Button compileButton = (Button)getControl(CONTROL_COMPILE, Button.class);
		Text javaHomeInput   = (Text)getControl(CONTROL_JAVA_HOME, Text.class);
		TextArea compileLine = (TextArea) getControl(CONTROL_COMMAND, TextArea.class);
		
		String path_separator = System.getProperty("file.separator");
		String sep = System.getProperty("path.separator");
		String javac;
		String javacPath;
		// The JDK location the user typed wins only while its prompt is shown; otherwise the value
		// kept from the last call is used.
		if (javaHomeInput.isVisible())
		{
			if (javaHomeInput.getValue() != null && javaHomeInput.getValue().length() > 0)
			{
				m_javaHome = javaHomeInput.getValue();
			}
			else
			{
				m_javaHome = System.getProperty("java.home");
			}

			javacPath = m_javaHome + path_separator + "bin" + path_separator +
					"javac";
			// The quoted form goes only into the displayed command, while exec receives the
			// unquoted javacPath as one array element.
			javac = "\"" + javacPath + "\"";
		}
		else
		{
			javacPath = m_javaHome + path_separator + "bin" + path_separator + "javac";
			javac = "\"" + javacPath + "\"";
		}
		
		// Order is WEB-INF/classes, each name in WEB-INF/lib (any extension), the servlet jar,
		// then java.class.path, e.g.
		// "/app/WEB-INF/classes:/app/WEB-INF/lib/a.jar:/opt/servlet.jar:...".
		StringBuffer classPath = new StringBuffer(m_webInfClasses);
		
		/*
		 * Get all jar files in /WEB-INF/lib
		 */
		File jarDirs = new File(m_webInfLib);
		String[] jarList = jarDirs.list();
		for (int i=0; i<jarList.length; i++)
		{
			classPath.append(sep + m_webInfLib + path_separator + jarList[i]);
		}
		
		/*
		 * Check to see if we've prompted the user for the Servlet API implementation.
		 * If so, grab it and add it to the classpath.
		 */
		if (servletImplPrompt.isVisible())
		{
			m_servletImplJar = ((Text)getControl("servletImpl")).getValue();
		}

		if (m_servletImplJar.length() > 0 && 
			!m_servletImplJar.equalsIgnoreCase(DEFAULT_SERVLET_IMPL))
		{
			classPath.append(sep + m_servletImplJar);
			classPath.append(sep +System.getProperty("java.class.path"));

			String compileCommand =  javac +
									" -classpath \"" +
									classPath.toString() + "\"" +
									" -d \"" + m_webInfClasses + "\" " +
									"\"" + m_srcFile + "\"";
			
			int compileExitValue = -1;
			
			// Display only; starting a new line after each ";" shows Windows-separated entries one
			// per line.
			compileLine.setValue(compileCommand.replaceAll(";", ";\n"));
			compileLine.setVisible(true);
			
			StringBuffer errorText = new StringBuffer();
			Runtime runtime = Runtime.getRuntime();
			StreamCatcher inputCatcher = null;
			StreamCatcher errorCatcher = null;
			try
			{
				// Passing each argument as a separate array element keeps paths that contain
				// spaces whole, with no quoting.
				String[] compileArgs = new String[] {
						javacPath,
						"-classpath", classPath.toString(),
						"-d", m_webInfClasses,
						m_srcFile };
				Process proc = runtime.exec(compileArgs);
				// Both output streams are drained on their own threads so javac cannot stall on a
				// full pipe, and the joins make the buffers complete before they are read.
				inputCatcher = new StreamCatcher(proc.getInputStream(), "INPUT");
				inputCatcher.start();
				
				errorCatcher = new StreamCatcher(proc.getErrorStream(), "ERROR");
				errorCatcher.start();				
				compileExitValue = proc.waitFor();
				errorCatcher.join();
				inputCatcher.join();
			}
			catch (IOException ioe)
			{
				statusLabel.setCssStyle("color:red;font-size:30px;font-family:arial");
				errorText.append(ioe.getMessage());
				displayErrorMessage (errorText.toString());
				displayJavaHomePrompt (m_javaHome);
				return;
			} 
			catch (InterruptedException ie)
			{
				errorText.append(ie.getMessage());
				displayErrorMessage(errorText.toString());
			} 
			finally
			{
				// The null checks cover the case where exec threw before a catcher was created.
				if (errorCatcher != null)
				{
					errorCatcher.interrupt();
				}
				if (inputCatcher != null)
				{
					inputCatcher.interrupt();
				}
			}
			
			/*
			 * Echo the error buffer if compile fails.
			 */
			if (compileExitValue == 0)
			{
				displaySuccessMessage();
				hideJavaHomePrompt();
				hideServletAPIPrompt();
			}
			else
			{
				displayErrorMessage(errorCatcher.getBuffer());
				displayJavaHomePrompt(m_javaHome);
			}
		}
		else
		{
			compileLine.setVisible(false);
			displayErrorMessage("Unable to find javax.Servlet!");
			if (m_servletImplJar != null)
			{
				displayServletAPIPrompt(m_servletImplJar);
			}
			else
			{
				displayServletAPIPrompt(DEFAULT_SERVLET_IMPL);
			}
		}
	}

	/**
	 * Handy method that toggles the page state to display red error
	 * message and display the javac or file access error message
	 * from Runtime.exec.
	 * 
	 * @param errorMessage
	 */
	private void displayErrorMessage(String errorMessage)
	{
		// Both the exec failure and the javac failure paths use this, so the status and error area
		// always change together.
		Label statusLabel 		= (Label)getControl(CONTROL_STATUS, Label.class);
		TextArea ta = (TextArea)getControl(CONTROL_ERRORMSG, TextArea.class);
		
		statusLabel.setCssStyle("color:red;font-size:30px;font-family:arial");
		statusLabel.setLabel("Error:");
		ta.setValue(errorMessage);
		ta.setVisible(true);
	}

	/**
	 * Handy method that toggles the page state to display green success
	 * message. 
	 */
	private void displaySuccessMessage()
	{
		Label statusLabel 		 = (Label)getControl(CONTROL_STATUS, Label.class);
		TextArea ta      = (TextArea)getControl(CONTROL_ERRORMSG, TextArea.class);
		
		statusLabel.setCssStyle("color:green;font-size:30px;font-family:arial");
		statusLabel.setLabel("Success!");
		ta.setVisible(false);
	}
	
	/**
	 * Handy method that displays javax.Servlet implementation prompt.
	 */
	private void displayServletAPIPrompt(String servletImplInput)
	{
		Text servletInput  = (Text)getControl(CONTROL_SERVLET, Text.class);
		Label servletPrompt  = (Label)getControl(CONTROL_SERVLET_PROMPT, Label.class);
		Button compileButton = (Button)getControl(CONTROL_COMPILE, Button.class); 
		
		// Pre-fills the input with the found path or the placeholder, so the user edits the value
		// instead of typing it from scratch.
		servletInput.setValue(servletImplInput);
		servletPrompt.setLabel(CONTROL_SERVLET_PROMPT_LABEL);
		servletInput.setVisible(true);
		servletPrompt.setVisible(true);
		compileButton.setVisible(true);
	}

	/**
	 * Handy method that hides the javax.Servlet implementation prompt.
	 */
	private void hideServletAPIPrompt()
	{
		Text servletInput  = (Text)getControl(CONTROL_SERVLET, Text.class);
		Label servletPrompt  = (Label)getControl(CONTROL_SERVLET_PROMPT, Label.class);
		Button compileButton = (Button)getControl(CONTROL_COMPILE, Button.class); 
		
		servletInput.setVisible(false);
		servletPrompt.setVisible(false);
		compileButton.setVisible(false);
	}

	/**
	 * Handy method that displays the JDK's JAVA_HOME prompt.
	 */
	private void displayJavaHomePrompt(String javaHomeValue)
	{
		Text javaHomeInput   = (Text)getControl(CONTROL_JAVA_HOME, Text.class);
		Label javaHomePrompt  = (Label)getControl(CONTROL_JAVA_HOME_PROMPT, Label.class);
		Button compileButton = (Button)getControl(CONTROL_COMPILE, Button.class); 
		
		javaHomePrompt.setLabel(CONTROL_JAVAHOME_PROMPT_LABEL);
		javaHomePrompt.setVisible(true);
		javaHomeInput.setValue(m_javaHome);
		javaHomeInput.setVisible(true);
		compileButton.setVisible(true);
	}

	/**
	 * Handy method that hides the JDK's JAVA_HOME prompt.
	 */
	private void hideJavaHomePrompt()
	{
		Text javaHomeInput   = (Text)getControl(CONTROL_JAVA_HOME, Text.class);
		Label javaHomePrompt  = (Label)getControl(CONTROL_JAVA_HOME_PROMPT, Label.class);
		Button compileButton = (Button)getControl(CONTROL_COMPILE, Button.class); 

		// The Compile button is shared with the servlet prompt, so hiding this prompt hides the
		// button too.
		javaHomeInput.setVisible(false);
		javaHomePrompt.setVisible(false);
		compileButton.setVisible(false);		
	}
	
	
	/**
	 * Search calling classloaders for location of Servlet.class.
	 */
	private String findServletJar (URLClassLoader urlCL) 
	{
		String servletImplJar = null;
		URL[] ary = urlCL.getURLs();
		
		for (int i=0;i<ary.length;i++)
		{
			URL url = ary[i];
			
			// Only URLs whose text ends in ".jar" are opened; directory entries are skipped.
			if (url.toString().endsWith(".jar"))
			{
				JarFile jar;
				
				try
				{
					jar = new JarFile(new File(url.toURI()));
					// The first jar in the loader's URL order that holds the entry wins, and it is
					// returned as a filesystem path. Jars that cannot be opened and URLs that
					// cannot become files are silently passed over.
					if (jar.getJarEntry("javax/servlet/Servlet.class") != null)
					{
						servletImplJar = new File(url.toURI()).getPath();
						break;
					}
				}
				catch (IOException e)
				{
				} catch (URISyntaxException e) 
				{ }
			}
		}

		return servletImplJar;
	}

	/**
	 * Reads a process stream into a buffer on its own thread.
	 */
	class StreamCatcher extends Thread 
	{
		BufferedReader br;
		String m_label;
		/**
		 * Starting at "" means getBuffer returns an empty string when the stream produced no
		 * lines.
		 */
		String m_buffer = "";
		
		public StreamCatcher(InputStream is,String label)
		{
			InputStreamReader isr = new InputStreamReader(is);
			this.br = new BufferedReader(isr);
			m_label=label;
		}

		public void run()
		{
			try 
			{ 
				String line = "";
				// readLine returns null only at end of stream, which ends the loop once the
				// process closes its output.
				while( line != null )
				{
					line = br.readLine();
					if (line != null)
					{
						// Every line gets "\n" whatever its original line terminator was.
						m_buffer += line + "\n";
					}
				}
			} 
			catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

		public String getBuffer()
		{
			// compile reads this only after join, so it sees all of the text the thread read.
			return m_buffer;
		}
	}

}
