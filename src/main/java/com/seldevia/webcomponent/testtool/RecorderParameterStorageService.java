/*
 * Keeps the recorder's settings in one shared instance and turns them into two outputs.
 * getRecordingURL builds a testcasedriver URL that starts recording. generateAssembledXML copies
 * the config file line by line and splices in generated XML: a desc block and the setup list after
 * the testcase start tag, extra variables after the variables start tag, and the teardown list
 * after the variables end tag. The setup, class and teardown lists come from
 * TestPlanStorageService plans looked up by the stored tickets. The paths, names and tickets must
 * be set through the package-private setters before either output is built.
 */
package com.seldevia.webcomponent.testtool;

import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.test.Input;
import com.seldevia.web.test.Output;
import com.seldevia.web.test.ParameterizedTestItem;
import com.seldevia.web.test.TestItem;
import com.seldevia.web.test.TestPlanStorageService;
import com.seldevia.web.test.Variable;
import com.seldevia.web.util.SafeHTMLString;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletRequest;

/**
 * The class stores global data for recording test cases / actions / components service.
 */
public class RecorderParameterStorageService implements Serializable
{
    /**
     * Shared instance handed out by getService(); it is created on first use and can be replaced
     * through setService().
     */
    private static RecorderParameterStorageService s_recorderParameterStorageService;
    /** Whether the user has chosen an action or component to start recording. */
	private String m_actionOrComponentMode    = "";    
	/** Class name. */
	private String m_className                = "";    
	/** Test case name. */
	private String m_caseName                 = "";    
	/**
	 * Package name of the generated test case class, sent as the classPackage driver parameter.
	 */
	private String m_packageName              = "";    
	/** Data path of test case. */
	private String m_path                     = "";    
	/** Config path of test case. */
	private String m_configPath               = "";    
	/** The URL used to start recording.*/
	private String m_url                      = "";    
	
	/** Module of setup ticket with variable. */
	private String m_setupTicket;                      
	/** Module of TearDown ticket with variable. */
	private String m_teardownTicket;                   
	/** Module of test case ticket with variable. */
	private String m_classTicket;                      

	/** Starting values of variables. */
	private Hashtable m_variablesStartingValues  = new Hashtable();  
	/** Descriptions of variables. */
	private Hashtable m_variablesDescription = new Hashtable();
	/** URl parameters used to start recording componennt or action. */
	private RecordingComponentOrActionURLParameters m_recordingComponentOrActionURLParameters 
	                                          = new RecordingComponentOrActionURLParameters();

	/**
	 * Value that TestItem.getType() returns for a single test case item; such items are written
	 * with their inputs and outputs.
	 */
	private static final String TESTCASE       = "testcase";
	/**
	 * Value that TestItem.getType() returns for a test case class item; such items are written
	 * with their variable map.
	 */
	private static final String TESTCASECLASS  = "testcaseclass";

	/**
	 * Creates the instance lazily on the first call, so every later caller reads and writes the
	 * same fields until setService() swaps it.
	 */
	public static RecorderParameterStorageService getService()
    {
        if(s_recorderParameterStorageService == null)
            s_recorderParameterStorageService = new RecorderParameterStorageService();
        return s_recorderParameterStorageService;
    }

	/**
	 * Set the service instance returned by getService().
	 */
    public static void setService(RecorderParameterStorageService recorderParameterStorageService)
    {
        s_recorderParameterStorageService = recorderParameterStorageService;
    }
	
    /**
     * Gets recording URL.
     * @param request the current request
     * @param setupTicket ticket of the setup test plan holding the variables
     * @return the test case driver URL that starts recording
     */
    public String getRecordingURL(ServletRequest request,String setupTicket)
	{
		// All six driver parameters come from the stored fields, so the setters must have run
		// before this method.
		String testCaseID = getCaseName();
		String className = getClassName();
		String classDir = getPath();
		String configPath = getConfigPath();
		String URL = ""; 
		// An empty mode means recording starts from the plain stored URL. Otherwise the URL is
		// assembled from the chosen component or action and its parameters, and variable-backed
		// values are resolved through the setup plan.
		if(!getActionOrComponentMode().equals(""))
		{
			URL = getRecordingComponentURLParameters().getComponentOrActionRecordingURL(setupTicket,
			                                                                                      getActionOrComponentMode());
		}
		else
			URL = getURL();
		
		// Decoding before encoding keeps an already-encoded URL from being encoded twice. The
		// whole URL becomes one value that can sit inside the testURL parameter without its own ?
		// and & splitting the driver URL.
		URL = java.net.URLEncoder.encode(java.net.URLDecoder.decode(URL));
		String classPkg = getPackageName();
		
		// The remaining parameters are appended without encoding, so their values are sent to the
		// driver exactly as stored.
		String driverUrl = "testcasedriver" + "?action=startRecording" + "&className=" + className;  
		driverUrl +=  "&classDir=" + classDir;
		driverUrl +=  "&testURL=" + URL;
		driverUrl +=  "&classPackage=" + classPkg;
		driverUrl +=  "&configPath=" + configPath;
		driverUrl +=  "&testCaseId=" + testCaseID;
		
		// Only parameters whose value names a variable go into testURLAliases; parameters with
		// fixed values are left out of it.
		boolean has_aliases = false;
		String aliases = "&testURLAliases=";
		
		// Hashtable iteration order is unspecified, so the alias order in the URL can differ from
		// the order in which parameters were added.
		Set parameters = getRecordingComponentURLParameters().getParameters().entrySet();
		Iterator iterator = parameters.iterator();
		while(iterator.hasNext())
		{
			Map.Entry entry = (Map.Entry) iterator.next();
			RecordingComponentOrActionURLParameter testURLParameter = (RecordingComponentOrActionURLParameter)entry.getValue();
			if(testURLParameter.isFromVariable())
			{
				has_aliases = true;
				// Each alias is paramName:variableName followed by a comma. For example,
				// parameters id->objId and q->term give "&testURLAliases=id:objId,q:term," before
				// trimming.
				aliases += entry.getKey() + ":" + testURLParameter.getValue() + ",";
			}
		}
		// Drops the trailing comma when at least one alias was written; with no aliases the prefix
		// is dropped as well, so no empty testURLAliases parameter is sent.
		if(has_aliases)
			aliases = aliases.substring(0,aliases.length() - 1);
		else
			aliases = "";
		driverUrl += aliases;
		return driverUrl;
	}
    /**
     * Returns the indentation text for a nesting level by delegating to
     * TestPlanXMLGeneratingUtils, so all generated elements share its indentation unit.
     */
    private String indent(int level)
    {
    	return TestPlanXMLGeneratingUtils.indent(level);
    }	
    /**
     * Reads the config file named by getConfigPath() as UTF-8 and ends every line with "\n",
     * whatever line ending the file used. An IOException comes back wrapped in a
     * WrapperRuntimeException.
     */
    public  StringBuffer readXMLFile()
    {
        StringBuffer xml      = new StringBuffer();
        try
        {
            BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(getConfigPath()),"UTF-8"));
            String line;
            while((line = r.readLine()) != null)
                xml.append(line).append("\n");
            return xml;
        }
        catch(IOException ioException)
        {
            throw new WrapperRuntimeException(ioException);
        }
    }
	/**
	 * Output keeps every config line in order and inserts generated blocks after certain tags.
	 * Each check tests the trimmed line, so leading whitespace in the file does not matter.
	 */
	public StringBuffer generateAssembledXML()
	{
		StringBuffer xml      = new StringBuffer();
		String setupTicket = getSetupTicket();
		String teardownTicket = getTeardownTicket();
		String classTicket = getClassTicket();
		TestPlanStorageService service = TestPlanStorageService.getService();
		// All three tickets must resolve to plans, because each plan is used further down without
		// a null check.
		TestPlanStorageService.TestPlan setupPlan = service.getTestPlan(setupTicket);
		TestPlanStorageService.TestPlan classPlan = service.getTestPlan(classTicket);
		TestPlanStorageService.TestPlan teardownPlan = service.getTestPlan(teardownTicket);
		// Level 3 holds the desc, setup and teardown elements; their list sits at level 4, each
		// item at 5, item fields at 6, and input, output or variable entries at 7.
		int base_indent = 3;
		try
		{
			String line;
			BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(getConfigPath()),"UTF-8"));
			while ((line = r.readLine()) != null) 
			{
				// Adds a stored description to variable tags already in the file; tags with no
				// stored description are copied unchanged.
				if(line.trim().startsWith("<variable name"))
				{
					// The name is read between the first quote and the next quote found from index
					// 16. This works because the text before the name, <variable name=", is 16
					// characters long: for <variable name="user" value="a"/> the quotes sit at 15
					// and 20, giving "user".
					String variableName = line.trim().substring(line.trim().indexOf('\"',0)+1,line.trim().indexOf('\"',16));
					
					String description = (String)m_variablesDescription.get(variableName);
					if(description!=null)
					{
						// Cutting the last two characters expects the tag to end in "/>". For
						// example, <variable name="user"/> with description "Login" becomes
						// <variable name="user" description="Login" />.
						line = line.substring(0,line.length()-2)+" description=\"" + SafeHTMLString.escapeAttribute(description) + "\"" + " />";						
					}
				}
				xml.append(line);
				xml.append("\n");
				// The desc skeleton always follows the testcase start tag with empty abstract,
				// limitation, prerequisite and one empty ui-step for later editing.
				if(line.trim().startsWith("<testcase"))
				{ 
					xml.append(indent(base_indent));
					xml.append("<desc>\n");
					xml.append(indent(base_indent+1));
					xml.append("<abstract></abstract>\n");
					xml.append(indent(base_indent+1));
					xml.append("<limitation></limitation>\n");
					xml.append(indent(base_indent+1));
					xml.append("<prerequisite></prerequisite>\n");
					xml.append(indent(base_indent+1));
					xml.append("<ui-steps>\n");
					xml.append(indent(base_indent+2));
					xml.append("<ui-step>\n");
					xml.append(indent(base_indent+2));
					xml.append("</ui-step>\n");
					xml.append(indent(base_indent+1));
					xml.append("</ui-steps>\n");
					xml.append(indent(base_indent));
					xml.append("</desc>\n");
					
					// The setup element is written only when the setup plan has at least one item,
					// so an empty setup plan leaves no setup tag in the output.
					if(setupPlan.getAllTestItems().size()>0)
					{
						xml.append(indent(base_indent));
						xml.append("<setup>\n");
						xml.append(indent(base_indent+1));
						xml.append("<list>\n");
						
						for(int i=0;i<setupPlan.getAllTestItems().size();i++)
						{
							// Each item is written as type and value, followed by extra content
							// that depends on its type.
							TestItem testItem = (TestItem) setupPlan.getAllTestItems().get(i);
							String type = testItem.getType();
							String value = testItem.getValue();
							xml.append(indent(base_indent+2));
							xml.append("<item>\n");
							xml.append(indent(base_indent+3));
							xml.append("<type>");
							xml.append(type);
							xml.append("</type>\n");
							xml.append(indent(base_indent+3));
							xml.append("<value>");
							xml.append(value);
							xml.append("</value>\n");
								// testcase items must be ParameterizedTestItem instances. An input
								// bound to a variable is written with a variable attribute;
								// otherwise its value is escaped into a value attribute.
								if(type.equals(TESTCASE))
								{
									ParameterizedTestItem ptItem = (ParameterizedTestItem)testItem;
									if(ptItem.getInputs()!=null && ptItem.getInputs().size()>0)
									{
										xml.append(indent(base_indent+3));
										xml.append("<inputs>\n");
										for(Iterator it=ptItem.getInputs().iterator();
										it.hasNext();)
										{
											Input input = (Input)it.next();
											if(input.getVariable()!=null)
											{
												xml.append(indent(base_indent+4));
												xml.append("<input name=\"");
												xml.append(input.getName());
												xml.append("\" variable=\"");
												xml.append(input.getVariable().getName());
												xml.append("\"/>\n");	
											}
											else
											{
												xml.append(indent(base_indent+4));
												xml.append("<input name=\"");
												xml.append(input.getName());
												xml.append("\" value=\"");
												xml.append(SafeHTMLString.escapeAttribute(input.getValue()));
												xml.append("\"/>\n");
											}
										}
										xml.append(indent(base_indent+3));
										xml.append("</inputs>\n");
										
									}
									// Outputs are always written as variable bindings, so every
									// output here must carry a variable.
									if(ptItem.getOutputs()!=null && ptItem.getOutputs().size()>0)
									{
										xml.append(indent(base_indent+3));
										xml.append("<outputs>\n");											
										for(Iterator it=ptItem.getOutputs().iterator();
										it.hasNext();)
										{
											Output output = (Output)it.next();
											xml.append(indent(base_indent+4));
											xml.append("<output name=\"");
											xml.append(output.getName());
											xml.append("\" variable=\"");
											xml.append(output.getVariable().getName());
											xml.append("\"/>\n");
										}
										xml.append(indent(base_indent+3));
										xml.append("</outputs>\n");									
									}									
								}
								// testcaseclass items write their whole variable map, one
								// name/value pair per entry, in the map's iteration order.
								if(type.equals(TESTCASECLASS))
								{
									ParameterizedTestItem ptItem = (ParameterizedTestItem)testItem;
									if(ptItem.getVariables()!=null && ptItem.getVariables().size()>0)
									{
										xml.append(indent(base_indent+3));
										xml.append("<variables>\n");
										for(Iterator it=ptItem.getVariables().keySet().iterator();
										it.hasNext();)
										{
											String n = (String)it.next();
											Variable v = (Variable)ptItem.getVariables().get(n);
											xml.append(indent(base_indent+4));
											xml.append("<variable name=\"");
											xml.append(n);
											xml.append("\" value=\"");
											xml.append(SafeHTMLString.escapeAttribute(v.getValue()));
											xml.append("\"/>\n");
										}
										xml.append(indent(base_indent+3));
										xml.append("</variables>\n");
									}
								}
							xml.append(indent(base_indent+2));
							xml.append("</item>\n");
						}
						xml.append(indent(base_indent+1));
						xml.append("</list>\n");
						xml.append(indent(base_indent));
						xml.append("</setup>\n");					
					}
				}
				// Appends class-plan variables just after the variables start tag. It uses only
				// the first item of the class plan, so that plan needs at least one item here or
				// get(0) throws.
				if(line.trim().startsWith("<variables"))
				{
					ParameterizedTestItem ptItem = (ParameterizedTestItem)classPlan.getAllTestItems().get(0);
					if(ptItem.getVariables()!=null)
					{
						for(Iterator it=ptItem.getVariables().keySet().iterator();
										it.hasNext();)
						{
							String n = (String)it.next();
							// A variable is skipped when a variable-backed URL parameter already
							// refers to it by name. Only variables not used as URL aliases get a
							// generated tag.
							boolean isHere = false;
							Set parameters = getRecordingComponentURLParameters().getParameters().entrySet();
							Iterator iterator = parameters.iterator();
							while(iterator.hasNext())
							{
								Map.Entry entry = (Map.Entry) iterator.next();
								RecordingComponentOrActionURLParameter testURLParameter = (RecordingComponentOrActionURLParameter)entry.getValue();
								if(!testURLParameter.isFromVariable())
									continue;
								// For variable-backed parameters the stored value is a variable
								// name, so an equal string means this variable is already bound to
								// the URL.
								isHere = testURLParameter.getValue().equals(n);
								if(isHere)
									break;
							}
							if(!isHere)
							{
								xml.append(indent(base_indent+1));
								xml.append("<variable name=\"");
								xml.append(n);
								xml.append("\" value=\"");
								// The starting value comes from setVariableStartingValue, not from
								// the plan, so values entered in the recorder override the plan's
								// values.
								xml.append(SafeHTMLString.escapeAttribute((String)this.m_variablesStartingValues.get(n)));
								xml.append("\" ");
								String description = (String)this.m_variablesDescription.get(n);
								if(description!=null)
								{
									xml.append(" description=\"");
									xml.append(SafeHTMLString.escapeAttribute(description));
									xml.append("\" ");
								}									
								xml.append("/>\n");
							}						
						}					
					}
				}
				// The teardown block goes right after the variables end tag, so it follows any
				// variables added above. Like setup, it is written only when the teardown plan has
				// items.
				if(line.trim().startsWith("</variables"))
				{	
					if(teardownPlan.getAllTestItems().size()>0)
					{
						xml.append(indent(base_indent));
						xml.append("<teardown>\n");
						xml.append(indent(base_indent+1));
						xml.append("<list>\n");
													
						for(int i=0;i<teardownPlan.getAllTestItems().size();i++)
						{
							TestItem testItem = (TestItem) teardownPlan.getAllTestItems().get(i);
							String type = testItem.getType();
							String value = testItem.getValue();
							xml.append(indent(base_indent+2));
							xml.append("<item>\n");
							xml.append(indent(base_indent+3));
							xml.append("<type>");
							xml.append(type);
							xml.append("</type>\n");
							xml.append(indent(base_indent+3));
							xml.append("<value>");
							xml.append(value);
							xml.append("</value>\n");
							// Same per-type handling as in setup: testcase items write inputs and
							// outputs, and testcaseclass items write their variables.
							if(type.equals(TESTCASE))
							{ 
								ParameterizedTestItem ptItem = (ParameterizedTestItem)testItem;
								if(ptItem.getInputs()!=null && ptItem.getInputs().size()>0)
								{
									xml.append(indent(base_indent+3));
									xml.append("<inputs>\n");
									for(Iterator it=ptItem.getInputs().iterator();
									it.hasNext();)
									{
										Input input = (Input)it.next();
										if(input.getVariable()!=null)
										{
											xml.append(indent(base_indent+4));
											xml.append("<input name=\"");
											xml.append(input.getName());
											xml.append("\" variable=\"");
											xml.append(input.getVariable().getName());
											xml.append("\"/>\n");	
										}
										else
										{
											xml.append(indent(base_indent+4));
											xml.append("<input name=\"");
											xml.append(input.getName());
											xml.append("\" value=\"");
											xml.append(SafeHTMLString.escapeAttribute(input.getValue()));
											xml.append("\"/>\n");
										}
									}
									xml.append(indent(base_indent+3));
									xml.append("</inputs>\n");
									
								}
								if(ptItem.getOutputs()!=null && ptItem.getOutputs().size()>0)
								{
									xml.append(indent(base_indent+3));
									xml.append("<outputs>\n");											
									for(Iterator it=ptItem.getOutputs().iterator();
									it.hasNext();)
									{
										Output output = (Output)it.next();
										xml.append(indent(base_indent+4));
										xml.append("<output name=\"");
										xml.append(output.getName());
										xml.append("\" variable=\"");
										xml.append(output.getVariable().getName());
										xml.append("\"/>\n");
									}
									xml.append(indent(base_indent+3));
									xml.append("</outputs>\n");									
								}									
							}
							if(type.equals(TESTCASECLASS))
							{
								ParameterizedTestItem ptItem = (ParameterizedTestItem)testItem;
								if(ptItem.getVariables()!=null && ptItem.getVariables().size()>0)
								{
									xml.append(indent(base_indent+3));
									xml.append("<variables>\n");
									for(Iterator it=ptItem.getVariables().keySet().iterator();
									it.hasNext();)
									{
										String n = (String)it.next();
										Variable v = (Variable)ptItem.getVariables().get(n);
										xml.append(indent(base_indent+4));
										xml.append("<variable name=\"");
										xml.append(n);
										xml.append("\" value=\"");
										xml.append(SafeHTMLString.escapeAttribute(v.getValue()));
										xml.append("\"/>\n");
									}
									xml.append(indent(base_indent+3));
									xml.append("</variables>\n");
								}
							}
							xml.append(indent(base_indent+2));
							xml.append("</item>\n");
						}
						xml.append(indent(base_indent+1));
						xml.append("</list>\n");
						xml.append(indent(base_indent));
						xml.append("</teardown>\n");					
					}
				}
			}
			// The reader is closed only on this path; an IOException in the loop skips this close
			// and reaches the catch block below.
			r.close();
			return xml;
		}
		catch(IOException ioException)
        {
            // Wraps the IOException so callers of this method need not declare checked exceptions.
            throw new WrapperRuntimeException(ioException);
        }
	}
	/**
	 * Gets case name.
	 */
	public String getCaseName()
	{
		return m_caseName;
	}
	
	/**
	 * Gets class name.
	 */
	public String getClassName()
	{
		return m_className;
	}
	
	/**
	 * Gets package name.
	 */
	public String getPackageName()
	{
		return m_packageName;
	}
	
	/**
	 * Gets case data path (get data store path).
	 */
	public String getPath()
	{
		return m_path;
	}

	/**
	 * Gets case configuration path.
	 */
	public String getConfigPath()
	{
		return m_configPath;
	}
	
	/**
	 * Gets URL used to start recording.
	 */
	public String getURL()
	{
		return m_url;
	}
	
	/**
	 * Gets Setup ticket with variable.
	 */
	public String getSetupTicket()
	{
		return m_setupTicket;
	}
	
	/**
	 * Gets Teardown ticket with variable.
	 */
	public String getTeardownTicket()
	{
		return m_teardownTicket;
	}
	
	/**
	 * Gets tests case ticket with variable.
	 */
	public String getClassTicket()
	{
		return m_classTicket;
	}
	
	/**
	 * Sets case name.
	 */
	void setCaseName(String caseName)
	{
		this.m_caseName = caseName;
	}
	
	/**
	 * Sets class name.
	 */
	void setClassName(String classname)
	{
		this.m_className = classname;
	}
	
	/**
	 * Sets package name.
	 */
	void setPackageName(String packagename)
	{
		this.m_packageName = packagename;
	}
	
	/**
	 * Sets case data path.
	 */
	void setPath(String path)
	{
		// Always stores the path with a trailing slash, so "data" becomes "data/" and "data/"
		// stays as it is. A null path throws NullPointerException at endsWith.
		this.m_path = path;
		
		if(!this.m_path.endsWith("/"))
		{
			this.m_path +="/";
		}
	}
	
	/**
	 * Sets case configuration path.
	 */
	void setConfigPath(String configpath)
	{
		this.m_configPath = configpath;
	}
	
	/**
	 * Sets URL.
	 */
	void setURL(String URL)
	{
		this.m_url = URL;
	}
	
	/**
	 * Sets Setup ticket.
	 */
	void setSetupTicket(String ticket)
	{
		this.m_setupTicket = ticket;
	}
	
	/**
	 * Sets Teardown ticket.
	 */
	void setTeardownTicket(String ticket)
	{
		this.m_teardownTicket = ticket;
	}
	
	/**
	 * Sets tests case ticket.
	 */
	void setClassTicket(String ticket)
	{
		this.m_classTicket = ticket;
	}

	/**
	 * Gets the action or component recording mode; empty when none is chosen.
	 */
	public String getActionOrComponentMode()
	{
		return m_actionOrComponentMode;
	}
	
	/**
	 * Sets the action or component recording mode.
	 */
	public void setActionOrComponentMode(String mode)
	{
		m_actionOrComponentMode = mode;
	}
	
	/**
	 * Sets variables starting values.
	 */
	public void setVariableStartingValue(String name, String value)
	{
		// A null or empty value is ignored, so it never removes an earlier value; use
		// removeVariableStartingValue for that.
		if(value!=null && !value.equals(""))
		m_variablesStartingValues.put(name,value);
	}
  
    /**
     * Removes the starting value for a name; an absent name leaves the map unchanged.
     */
    public void removeVariableStartingValue(String name)
    {
        if (m_variablesStartingValues.containsKey(name)) 
            m_variablesStartingValues.remove(name);
    }
    
	/**
	 * <code>getVariableDescription</code> gets variable description.
	 */
	public String getVariableDescription(String name)
	{
		return (String)m_variablesDescription.get(name);
	}
	
	/**
	 * <code>setVariableDescription</code> sets variable description.
	 */
	public void setVariableDescription(String name, String desc)
	{
		// Like starting values, a null or empty description is ignored instead of clearing an
		// earlier one.
		if(desc!=null && !desc.equals(""))
		m_variablesDescription.put(name, desc);
	}
	
    /**
     * Removes the description for a name; an absent name leaves the map unchanged.
     */
    public void removeVariableDescription(String name)
    {
        if (m_variablesDescription.containsKey(name)) 
            m_variablesDescription.remove(name);
    }
    
    /**
     * Returns the live parameter holder, not a copy, so changes made through it show up in later
     * URL and XML generation.
     */
    RecordingComponentOrActionURLParameters getRecordingComponentURLParameters()
	{
		return m_recordingComponentOrActionURLParameters;
	}
    
    /**
     * One URL parameter of the chosen component or action. When the fromVariable flag is set, the
     * value holds a variable name rather than a literal value.
     */
    static final class RecordingComponentOrActionURLParameter implements Serializable
	{
		private String m_parameter;
		private String m_value;
		private boolean m_isFromVariable;

		void setParameter(String parameter)
		{
			this.m_parameter = parameter;
		}
		void setFromVariable(boolean is)
		{
			this.m_isFromVariable = is;
		}
		void setValue(String value)
		{
			this.m_value = value;
		}
		public String getParameter()
		{
			return m_parameter;
		}
		public boolean isFromVariable()
		{
			return m_isFromVariable;
		}
		public String getValue()
		{
			return m_value;
		}
	}
    /**
     * Holds the chosen component or action, its scope and its parameters keyed by parameter name.
     */
    static final class RecordingComponentOrActionURLParameters implements Serializable
	{        
		private String m_chosen;
		private String m_chosenScope;
		private Hashtable m_parameters;
		RecordingComponentOrActionURLParameters()
		{
			m_chosen = "";
			m_chosenScope = "";
			m_parameters = new Hashtable();
		}
        /**
         * Builds mode/chosen?name=value&..., then trims the last character. With mode "component",
         * chosen "search" and a fixed q=abc, this gives "component/search?q=abc&" and then
         * "component/search?q=abc". With no parameters, only the "?" is trimmed.
         */
        private String getComponentOrActionRecordingURL(String setupTicket,String actionOrComponentMode)
        {
            String recordingURL = actionOrComponentMode + "/" + m_chosen + "?";
            Set parameters = getParameters().entrySet();
            Iterator iterator = parameters.iterator();
            while(iterator.hasNext())
            {
                Map.Entry entry = (Map.Entry) iterator.next();
                String parameterName = (String)entry.getKey();
                RecordingComponentOrActionURLParameter testURLParameter = (RecordingComponentOrActionURLParameter)entry.getValue();
                if(testURLParameter.isFromVariable())
                {
                    // A variable-backed parameter takes its value from the first setup-plan item's
                    // variable with the stored name. That plan, item and variable must exist, or a
                    // cast or null dereference fails.
                    TestPlanStorageService service = TestPlanStorageService.getService();
                    TestPlanStorageService.TestPlan setupPlan = service.getTestPlan(setupTicket);
                    ParameterizedTestItem ptItem = (ParameterizedTestItem)setupPlan.getAllTestItems().get(0);
                    Variable variable = (Variable)ptItem.getVariables().get(testURLParameter.getValue());
                    String variableValue = variable.getValue();
                    recordingURL += parameterName + "=" + variableValue + "&";
                }
                else
                {
                    // Values are added without encoding; getRecordingURL encodes the finished URL
                    // as a whole.
                    recordingURL += parameterName + "=" + testURLParameter.getValue() + "&";
                }
            } 
            String URL = recordingURL.substring(0, recordingURL.length()-1);
            return URL;
        }
		/**
		 * Keys by parameter name, so setting a parameter with an existing name replaces the
		 * earlier one.
		 */
		void setParameter(RecordingComponentOrActionURLParameter parameter)
		{
			m_parameters.put(parameter.getParameter(),parameter);
		}
        
		void setChosen(String chosen)
		{
			this.m_chosen = chosen;
		}

		void setChosenScope(String chosenScope)
		{
			this.m_chosenScope = chosenScope;
		}
        
		RecordingComponentOrActionURLParameter getParameter(String key)
		{
			return (RecordingComponentOrActionURLParameter)m_parameters.get(key);
		}

		String getChosen()
		{
			return m_chosen;
		}
		String getChosenScope()
		{
			return m_chosenScope;
		}
		Map getParameters()
		{
			return m_parameters;
		}

		/**
		 * Assigns a new Hashtable instead of emptying the old one, so a Map obtained from
		 * getParameters() before the call still holds the earlier entries.
		 */
		void clear()
		{
			m_parameters = new Hashtable();
			m_chosen = "";
			m_chosenScope = "";
		}
	}
}
