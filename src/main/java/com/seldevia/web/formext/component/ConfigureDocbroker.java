/*
 * Lets the user edit a list of favorite docbrokers, held in the hiddenText control one per line in
 * the form produced by ConnectionBroker.asString. On init the favorites are read from
 * VisibleRepositoryService and written into the hidden field, and the session manager's default
 * docbrokers are shown in a label. On commit the hidden text is parsed back into ConnectionBroker
 * objects, and each one is checked by asking that docbroker for its docbase map. Only if all of
 * them respond is the list saved and the docbroker client told which brokers to add and remove.
 * m_arrData holds the edited list, m_favoriteDocbrokerList the list read at init and
 * m_defaultDocbrokerList the defaults, and the add and remove decisions compare all three.
 */
package com.seldevia.web.formext.component;

import com.seldevia.fc.client.IDfDocbaseMap;
import com.seldevia.fc.client.IDfDocbrokerClient;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.formext.repository.ConnectionBroker;
import com.seldevia.web.formext.repository.VisibleRepositoryService;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.HostUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;

public class ConfigureDocbroker extends Component
{

    public ConfigureDocbroker()
    {
        m_arrData = new ArrayList(10);
        m_defaultDocbrokerList = null;
        m_favoriteDocbrokerList = null;
    }

    /**
     * Order matters: preferences must be loaded before updateHiddenText serialises m_arrData. The
     * default list read by updateDefaultDocbrokerLabel is also the one updateDocbrokerList later
     * compares against.
     */
    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        readPreferences();
        updateHiddenText();
        updateDefaultDocbrokerLabel();
    }

    /**
     * m_favoriteDocbrokerList is the baseline that updateDocbrokerList compares the edited
     * m_arrData against on commit.
     */
    protected void readPreferences()
    {
        m_arrData.clear();
        VisibleRepositoryService repositoryService = VisibleRepositoryService.getInstance();
        m_arrData = repositoryService.getFavoriateDocbrokerList();
        m_favoriteDocbrokerList = repositoryService.getFavoriateDocbrokerList();
    }

    /**
     * Builds, for example, hostA:1489; hostB:1490 followed by a space and the
     * MSG_DOCBROKER_DEFAULT string. With a null default list the label is left unchanged, and an
     * empty list yields only a space and the message text.
     */
    private void updateDefaultDocbrokerLabel()
    {
        m_defaultDocbrokerList = SessionManagerHttpBinding.getDefaultDocbrokerList();
        String labelText = "";
        StringBuffer strBuf = new StringBuffer();
        if(m_defaultDocbrokerList != null)
        {
            for(int i = 0; i < m_defaultDocbrokerList.size(); i++)
            {
                if(i > 0)
                    strBuf.append("; ");
                ConnectionBroker docbroker = (ConnectionBroker)m_defaultDocbrokerList.get(i);
                String docbrokerName = docbroker.getDocbrokerName();
                String docbrokerPort = docbroker.getDocbrokerPort();
                strBuf.append(docbrokerName + ":" + docbrokerPort);
            }

            labelText = labelText + strBuf.toString();
            labelText = labelText + " " + getString("MSG_DOCBROKER_DEFAULT");
            Label defaultDocbrokerLabel = (Label)getControl("defaultdocbrokerlabel", com.seldevia.web.form.control.Label.class);
            defaultDocbrokerLabel.setLabel(labelText);
        }
    }

    private void updateHiddenText()
    {
        Hidden hiddenText = (Hidden)getControl("hiddenText", com.seldevia.web.form.control.Hidden.class);
        StringBuffer strValue = new StringBuffer("");
        int i = 0;
        // Joins entries with newlines and no trailing newline, the same separator that updateData
        // splits on.
        for(Iterator it = m_arrData.iterator(); it.hasNext();)
        {
            if(i > 0)
                strValue.append('\n');
            strValue.append(((ConnectionBroker)it.next()).asString());
            i++;
        }

        hiddenText.setValue(strValue.toString());
    }

    /**
     * Data is saved and the client updated only when validate finds every entry reachable;
     * otherwise false is returned and the error panel stays shown. validate has already reparsed
     * the hidden field, so the updateData call here parses it again into the same state.
     */
    public boolean onCommitChanges()
    {
        boolean fSuccess = false;
        validate();
        if(getIsValid())
        {
            updateData();
            writePreferences();
            updateDocbrokerList();
            fSuccess = true;
        }
        return fSuccess;
    }

    public void validate()
    {
        List invalidList = new ArrayList();
        Panel invalidPanel = (Panel)getControl("errorpanel", com.seldevia.web.form.control.Panel.class);
        invalidPanel.setVisible(false);
        invalidPanel.setEnabled(false);
        // Reparses the hidden field first, so validation checks what the user submitted and not
        // what was loaded at init.
        updateData();
        for(Iterator it = m_arrData.iterator(); it.hasNext();)
        {
            ConnectionBroker docbroker = (ConnectionBroker)it.next();
            String data = docbroker.asString();
            if(!validateDocbroker(data.trim()))
            {
                invalidList.add(data);
                setInvalid();
            }
        }

        if(!getIsValid())
        {
            String msg = getString("MSG_ERROR_MESSAGE_DOCBROKER");
            String or = getString("MSG_ERROR_MESSAGE_INVALID");
            ListIterator li = invalidList.listIterator();
            StringBuffer strBuf = new StringBuffer("");
            // Builds a quoted, comma-separated list such as 'hostA:1', 'hostB:2', which is placed
            // between the two message strings.
            for(int i = 0; li.hasNext(); i++)
            {
                if(i > 0)
                    strBuf.append(", ");
                strBuf.append("'").append((String)li.next()).append("'");
            }

            invalidPanel.setVisible(true);
            invalidPanel.setEnabled(true);
            Label errorLabel = (Label)getControl("errorlabel");
            errorLabel.setLabel(msg + strBuf.toString() + or);
        }
    }

    /**
     * Succeeds only if the docbroker answers a docbase map request. A string without a port is
     * tried on 1489, and a blank host or a DfException gives false.
     */
    private boolean validateDocbroker(String docbrokerString)
    {
        boolean fResult = false;
        if(docbrokerString != null && docbrokerString.length() > 0)
        {
            IDfDocbaseMap m_Collection = null;
            String docbrokerHostName = null;
            String docbrokerPortNumber = "1489";
            docbrokerHostName = HostUtil.getHostName(docbrokerString);
            if(HostUtil.getPortNumber(docbrokerString).length() > 0)
                docbrokerPortNumber = HostUtil.getPortNumber(docbrokerString);
            try
            {
                if(docbrokerHostName != null && docbrokerHostName.length() > 0)
                {
                    m_Collection = SessionManagerHttpBinding.getDocbrokerClient().getDocbaseMapFromSpecificDocbroker(null, docbrokerHostName, docbrokerPortNumber);
                    m_Collection.getDocbaseCount();
                    fResult = true;
                }
            }
            // an unreachable docbroker is reported as invalid
            catch(DfException e) { }
        }
        return fResult;
    }

    protected void writePreferences()
    {
        VisibleRepositoryService repositoryService = VisibleRepositoryService.getInstance();
        repositoryService.replaceDocbrokerList(m_arrData);
    }

    /**
     * Reconciles the docbroker client with the edit. A favorite dropped from the edit that is not
     * a default is removed, and an edited entry that was neither a favorite nor a default is
     * added. Blank ports become 1489, and a non-numeric port throws NumberFormatException from
     * parseInt. A DfException is wrapped in WrapperRuntimeException, and any add or remove done
     * before it stays in place.
     */
    private void updateDocbrokerList()
    {
        IDfDocbrokerClient m_docbroker = SessionManagerHttpBinding.getDocbrokerClient();
        VisibleRepositoryService repositoryService = VisibleRepositoryService.getInstance();
        ConnectionBroker docbroker = null;
        int i = 0;
        try
        {
            if(m_favoriteDocbrokerList != null)
            {
                for(i = 0; i < m_favoriteDocbrokerList.size(); i++)
                {
                    docbroker = (ConnectionBroker)m_favoriteDocbrokerList.get(i);
                    if(!repositoryService.containsDocbroker(m_arrData, docbroker) && !repositoryService.containsDocbroker(m_defaultDocbrokerList, docbroker))
                    {
                        String hostName = docbroker.getDocbrokerName();
                        String portNumber = docbroker.getDocbrokerPort();
                        if(portNumber == null || portNumber.trim().length() == 0)
                            portNumber = "1489";
                        m_docbroker.removeDocbroker(hostName.trim(), Integer.parseInt(portNumber.trim()));
                    }
                }

            }
            if(m_arrData != null)
            {
                for(i = 0; i < m_arrData.size(); i++)
                {
                    docbroker = (ConnectionBroker)m_arrData.get(i);
                    if(!repositoryService.containsDocbroker(m_favoriteDocbrokerList, docbroker) && !repositoryService.containsDocbroker(m_defaultDocbrokerList, docbroker))
                    {
                        String hostName = docbroker.getDocbrokerName();
                        String portNumber = docbroker.getDocbrokerPort();
                        if(portNumber == null || portNumber.trim().length() == 0)
                            portNumber = "1489";
                        m_docbroker.addDocbroker(hostName.trim(), Integer.parseInt(portNumber.trim()));
                    }
                }

            }
        }
        catch(DfException dfe)
        {
            throw new WrapperRuntimeException(dfe);
        }
    }

    /**
     * Splits the hidden value on any run of CR and LF characters, so blank lines are skipped, and
     * drops duplicates as judged by containsDocbroker. A null or empty value leaves the list
     * empty.
     */
    private void updateData()
    {
        m_arrData.clear();
        String docbrokerNames = ((Hidden)getControl("hiddenText")).getValue();
        if(docbrokerNames != null && docbrokerNames.length() > 0)
        {
            VisibleRepositoryService repositoryService = VisibleRepositoryService.getInstance();
            StringTokenizer tok = new StringTokenizer(docbrokerNames, "\r\n");
            while(tok.hasMoreTokens())
            {
                String docbroker = tok.nextToken();
                ConnectionBroker docbrokers = new ConnectionBroker(docbroker);
                if(!repositoryService.containsDocbroker(m_arrData, docbrokers))
                    m_arrData.add(docbrokers);
            }

        }
    }

    public static final String ERROR_PANEL = "errorpanel";
    public static final String ERROR_LABEL = "errorlabel";
    public static final String DEFAULT_DOCBROKER_LABEL = "defaultdocbrokerlabel";
    /**
     * Edited favorites, cleared and rebuilt from hiddenText by each updateData call.
     */
    private List m_arrData;
    private List m_defaultDocbrokerList;
    private List m_favoriteDocbrokerList;
}
