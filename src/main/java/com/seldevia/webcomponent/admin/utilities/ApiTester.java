package com.seldevia.webcomponent.admin.utilities;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.TextArea;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.StringTokenizer;

/**
 * Admin page that runs DFC API commands against one session, either a single command line or a
 * multi-line script. Each run adds its echoed commands and results above the earlier output.
 */
public class ApiTester extends Component
{
  private IDfSession m_conn	= null;		// connection to Server
  private boolean m_isSingleLineMode = false;		// single line api tester mode?
  private boolean m_isNewSession;		// flag if this is new session

  /** Text area for the multi line scripts **/
  private TextArea m_apiCommands = null;
  /** Text box for the single line commands **/
  private Text m_apiCommand = null;
  /** Text box for the single line data **/
  private Text m_apiDataCtl = null;

  // control ids
  public static final String SINGLE_LINE_RADIO		= "singlelineradio";
  public static final String SCRIPT_RADIO			= "scriptradio";
  public static final String SINGLE_LINE_PANEL		= "singlelinepanel";
  public static final String SCRIPT_PANEL			= "scriptpanel";
  public static final String SQL_PANEL				= "sqlpanel";
  public static final String SQL_CHECKBOX			= "sqlcheckbox";
  public static final String CONTROL_API			= "txtAPI";
  public static final String SINGLE_LINE_CONTROL_API= "singlelineTextAPI";
  public static final String SINGLE_LINE_DATA		= "singlelineData";
  public static final String CONTROL_RESULTS_TEXT	= "txtRESULTS";

  // api command types
  public static final int GET_CMD		    = 0;
  public static final int SET_CMD			= 1;
  public static final int EXEC_CMD			= 2;

  // id is set to last object created or imported via checkin
  public static final String LAST_ID		= "lastID"; 

  // enable/disable debug messages
  public final static boolean m_traceFlag = false;

  String cmdResult = null ;

  /**
   * Initializes page elements and opens an admin session
   */
  public void onInit(ArgumentList args)
  {
    super.onInit(args);
    IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();

    try
    {
      // A session from the manager is preferred so that onExit can release it. If that fails, the
      // component's own session is used and is never released here.
      m_conn = sMgr.newSession(getCurrentDocbase());
      m_isNewSession = true;
    } catch (DfException ign)
    {
      m_conn = getDfSession(1);
      m_isNewSession = false;
    }

    // set the initial state
    m_isSingleLineMode = true;
    ((Radio) getControl(SINGLE_LINE_RADIO, Radio.class)).setValue(true);
    hidePanel(SCRIPT_PANEL);
    showPanel(SINGLE_LINE_PANEL);
    hidePanel(SQL_PANEL);

    // if ver is 5.0 or greater, enable sql checkbox
    try
    {
      String ver = m_conn.getServerConfig().getString("r_server_version");
      // Only the first three characters are parsed, so "5.3..." gives 5.3. A shorter string throws
      // StringIndexOutOfBoundsException, and a non-numeric one throws NumberFormatException.
      Float fVer = new Float(ver.substring(0,3));

      if(fVer.floatValue() >= 5.0)
        showPanel(SQL_PANEL);

    } catch (DfException e)
    {
      throw new WrapperRuntimeException(e);
    }

    m_apiCommands = (TextArea) getControl(CONTROL_API, TextArea.class);
    m_apiCommand = (Text) getControl(SINGLE_LINE_CONTROL_API, Text.class);
    m_apiDataCtl = (Text) getControl(SINGLE_LINE_DATA, Text.class);
  }

  /**
   * Releases the session if one was opened in onInit
   */
  public void onExit()
  {
    super.onExit();

    try
    {
      if (m_isNewSession)
      {
        IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
        // Only a session opened in onInit is released. Any error is ignored so that exit always
        // completes.
        sMgr.release(m_conn);
      }
    } catch (Exception e) { }
  }

  /**
   * User has made a selection in select radio controls, determine which one.
   * First control of the set will indicate script vs. single line
   */
  public void onClickRadio(Radio radio, ArgumentList args)
  {
    // Both radios come here. Any other selected radio switches back to single-line mode, and the
    // input that becomes visible is cleared.
    if (radio.getName().equals(SCRIPT_RADIO) && radio.getValue())
    {
      m_isSingleLineMode = false;
      showPanel(SCRIPT_PANEL);
      hidePanel(SINGLE_LINE_PANEL);
      ((TextArea)getControl(CONTROL_API,TextArea.class)).setValue("");
    }
    else if (radio.getValue())
    {
      m_isSingleLineMode = true;
      hidePanel(SCRIPT_PANEL);
      showPanel(SINGLE_LINE_PANEL);
      ((Text)getControl(SINGLE_LINE_CONTROL_API,Text.class)).setValue("");
    }
  }

  /**
   *  Execute button pressed
   */
  public void onClickExecute(Button button, ArgumentList args)
  {
    executeCommands();
  }

  /**
   * Handle execute of API commands
   */
  private void executeCommands()
  {
    // Controls are looked up again on every run instead of relying on the fields set in onInit.
    m_apiCommands = (TextArea)getControl(CONTROL_API,TextArea.class);
    m_apiCommand = (Text)getControl(SINGLE_LINE_CONTROL_API,Text.class);
    m_apiDataCtl = (Text)getControl(SINGLE_LINE_DATA,Text.class);

    StringTokenizer st = null;
    String api = null;
    String argsLine =null;
    boolean abort = false;
    String cmds = null;
    if(!m_isSingleLineMode)
      cmds = m_apiCommands.getValue();
    else
      cmds = m_apiCommand.getValue();

    Text lastIDCtl = (Text) getControl (LAST_ID, Text.class);
    IDfList list = null;
    String data = null;
    String apiResult = null;
    String token = null;
    int argCount = 0;
    int creates = 0;
    int imports = 0;
    int sets = 0;
    String savedId = null;
    StringBuffer htmlOutput = new StringBuffer(1024);

    try
    {
      // re-fetch the last object id, if any
      String tmpId = lastIDCtl.getValue();

      // An empty or missing id skips the fetch. A failed fetch is ignored and the run goes on.
      if(tmpId != null && tmpId.length() > 0)
        m_conn.apiExec("fetch", tmpId);

    } catch (DfException e2)
    {
    }

    // only attempt if there is some data to work with
    if (cmds == null || cmds.length() == 0)
      return;

    // Splitting on both CR and LF produces no empty tokens, so each token is one command line or
    // data line.
    StringTokenizer st1 = new StringTokenizer(cmds,"\n\r");
    //reset creates
    creates = 0;

    while(st1.hasMoreTokens() && !abort)
    {
      String line = st1.nextToken();
      if(line == null)
      {
        if(st1.hasMoreTokens())
          line = st1.nextToken();	// try again
      }

      // The first comma token is the command and the second is dropped. The rest are rejoined as
      // the arguments, e.g. "get,c,X,object_name" gives api "get" and argsLine "X,object_name".
      st = new StringTokenizer(line,",");
      api = st.nextToken();

      // do not allow connect cmd in first token so we won't step on our toes!
      if(api.equals("connect") || api.indexOf(" ") > -1) // invalid command!!!
      {
        // A rejected line adds no result text and does not abort. The loop moves straight to the
        // next line.
        htmlOutput.append(getString("MSG_API") + api);
        if(api.equals("connect"))
          htmlOutput.append("\n...\n"+getString("MSG_NO_CONNECT")+"\n");
        else
          htmlOutput.append("\n...\n"+getString("MSG_API_NOT_VALID")+"\n");

        continue;
      }

      // skip the second token
      if(st.hasMoreTokens())
        token = st.nextToken();

      // rebuild attribute list
      StringBuffer sbuff = new StringBuffer(512);

      while (st.hasMoreTokens())
      {
        token = st.nextToken();
        if(sbuff.length() > 0)
          sbuff.append(",");

        sbuff.append(token);
      }

      // create args line for reuse
      argsLine = sbuff.toString();

      // echo the API line
      htmlOutput.append(getString("MSG_API") + line);
      try {
        // The type at index 2 chooses the branch below, and -1 means the command is unknown.
        // argCount is reset on that path.
        list = m_conn.apiDesc(api + ",c,");

        String apiDesc	= list.getString(0);
        argCount		= list.getInt(1);
        int apiType		= list.getInt(2);
        list.getInt(3);

        switch(apiType)
        {
          case -1:	// unknown command
            argCount = 0;
            abort = true;
            apiResult = getString("MSG_UNKNOWN_COMMAND", new String[] {line});
            break;

          case GET_CMD:
            apiResult = m_conn.apiGet(api, argsLine);

            if(	api.equals("create")		||
                api.equals("checkin")		||
                api.equals("retrieve")		||
                api.equals("id")			||
                api.equals("getdocbasemap")		||
                api.equals("getservermap")		||
                api.equals("getdocbrokermap"))
            {
              // does our create fail (return value of 16 byte hex object id expected)
              if(apiResult.length() != 16) // hex chars
              {
                // Clearing the last-id control means the next run skips the re-fetch at the top.
                abort = true;
                if(!m_isSingleLineMode)
                  htmlOutput.append("\n\n" + getString("MSG_SCRIPT_ABORTED")+"\n\n");

                savedId = "";
                lastIDCtl.setValue("");
              }
              else
              {
                if(sets + imports > 0 && !api.equals("checkin"))
                {
                  // previous create not saved
                }
                savedId = apiResult;
                // set object id
                lastIDCtl.setValue(apiResult);
              }

              // For these commands the pending counters are reset whether the result was accepted
              // or not.
              imports = 0;
              sets = 0;
            }

            // Every get-type command is counted, not only create.
            creates++;
            break;

          case SET_CMD:	// SETTING, next line holds the data
            // In script mode the data is the next script line, consumed here so it is not run as a
            // command. If the script has ended, data keeps its previous value, which is null on a
            // first set.
            if(!m_isSingleLineMode)
            {
              if(st1.hasMoreTokens())
              {
                data = null;
                data = st1.nextToken();
              }
            }
            else
            {
              // data line was set in single line command tb
              data = m_apiDataCtl.getValue();
            }

            // The data is echoed whether the set succeeded or not.
            boolean setOk = m_conn.apiSet(api, argsLine, data);
            htmlOutput.append("\n"+ getString("MSG_SET") +data);

            if(setOk)
            {
              apiResult = getString("MSG_OK");
              sets++;
            }
            else
            {
              abort = true;
              if(!m_isSingleLineMode)
                htmlOutput.append("\n\n"+ getString("MSG_SCRIPT_ABORTED")+"\n\n");

              sets = 0;
            }
            break;

          case EXEC_CMD:

            // A failed exec leaves the switch before counting. A successful save resets the
            // counters, and any other successful exec increments imports.
            if(m_conn.apiExec(api, argsLine))
              apiResult = getString("MSG_OK");
            else
            {
              abort = true;
              if(!m_isSingleLineMode)
                htmlOutput.append("\n\n" + getString("MSG_SCRIPT_ABORTED")+"\n\n");

              imports = 0;
              sets = 0;
              break;
            }

            // a save resets the pending counters
            if(api.equals("save"))
            {
              imports = 0;
              sets = 0;
              break;
            }

            imports++;

            break;
        }	// end switch


      } catch (Exception e1)
      {
        // Any exception, checked or not, is reported as this line's result and stops the remaining
        // script lines.
        apiResult = getString("MSG_ERROR_PROCESSING") + e1.toString();
        abort = true;
        if(!m_isSingleLineMode)
          apiResult += "\n\n" + getString("MSG_SCRIPT_ABORTED")+"\n\n";
      }
      finally
      {
        // This runs for every line that reached the try, so each echoed command is followed by a
        // result even after an exception.
        htmlOutput.append("\n...\n"+apiResult+"\n");
      }
    }	// end while


    TextArea rctl = (TextArea) getControl (CONTROL_RESULTS_TEXT,TextArea.class);
    String sRtl = rctl.getValue();

    // sql query results
    if(((Checkbox)getControl(SQL_CHECKBOX,Checkbox.class)).getValue())
    {
      htmlOutput.append("\n" + getString("MSG_SQL_QUERY") + "\n" + getSqlQuery() + "\n\n");
    }

    // The previous results text is appended after the new output, so the latest run reads first.
    htmlOutput.append(sRtl);
    rctl.setValue(htmlOutput.toString());

  }

  private String getSqlQuery()
  {
    String result = null;

    // Raw API sequence: apply returns a collection id, next moves to its row, get reads the result
    // attribute, and close releases it. An empty id returns null.
    try
    {
      // first attempt get last query id
      String qid = m_conn.apiGet("apply", "NULL,GET_LAST_SQL");
      if(!qid.equals(""))
      {
        m_conn.apiExec("next", qid);
        result = m_conn.apiGet("get", qid + ",result");
        m_conn.apiExec("close", qid);
      }
    } catch (DfException e)
    {
      throw new WrapperRuntimeException(e);
    }

    return result;

  }

  /**
   * Visibility and enabled state change together, and only when the visibility actually differs.
   */
  private void hidePanel(String panelName)
  {
    Panel panel = (Panel) getControl(panelName, Panel.class);
    if (panel.isVisible())
    {
      panel.setVisible(false);
      panel.setEnabled(false);
    }
  }

  private void showPanel(String panelName)
  {
    Panel panel = (Panel) getControl(panelName, Panel.class);
    if (!panel.isVisible())
    {
      panel.setVisible(true);
      panel.setEnabled(true);
    }
  }

}
