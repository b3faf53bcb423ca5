package com.seldevia.webcomponent.library.search;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.common.WebComponentErrorService;

import java.util.List;
import java.util.Map;

/**
 * Class responsible for checking the authentication status with a given
 * list of docbases and optionally with external sources, and to
 * authenticate as needed.
 */
abstract class AbstractAuthenticateLauncher implements IActionCompleteListener{
    public AbstractAuthenticateLauncher(Component component, IAuthenticationListener author){
        m_component = component;
        m_authListener = author;
    }

    /**
     * Implementation must provide handling logic upon the completion of the
     * authentication action.
     * @param parms
     * @return boolean
     */
    abstract boolean handleAuthenticationCancelling(Map parms);

    /**
     * Entry method for authenticating against docbases or external sources
     * that have not yet been connected.
     * This method is called once to begin the authentication process.
     */
    final void authenticate(){
        // Cleared first so getStrDocbase and getStrExternalSource only report the source launched
        // by this step, or null once nothing is left.
        m_strExternalSource = null;
        m_strDocbase = null;
        // Docbases are drained before any external source; each call consumes one list head, so
        // onComplete re-entering here walks the lists one entry at a time.
        if (m_listAuthenticateDocbases != null && m_listAuthenticateDocbases.size() > 0)
        {
            m_strDocbase = m_listAuthenticateDocbases.get(0);
            // Removing the head is what advances the loop; without it the same docbase would be
            // prompted forever.
            m_listAuthenticateDocbases.remove(0);
            ArgumentList argumentlist = new ArgumentList();
            argumentlist.add("docbase", m_strDocbase);
            // The login event is suppressed for these docbase logins.
            argumentlist.add("suppressLoginEvent", "1");
            ActionService.execute("launchauthenticate", argumentlist, new Context(Context.getSessionContext()), m_component, this);
        } else if (m_listAuthenticateExternal != null && m_listAuthenticateExternal.size() > 0)        {
            m_strExternalSource = m_listAuthenticateExternal.get(0);
            m_listAuthenticateExternal.remove(0);
            ArgumentList argumentlist = new ArgumentList();
            argumentlist.add("externalSource", m_strExternalSource);
            ActionService.execute("launchauthenticateexternalsource", argumentlist, new Context(Context.getSessionContext()), m_component, this);
        } else        {
            // Reached when both lists are null or empty, including on the very first call.
            onAuthenticationCompleted();
        }
    }

    /**
     * IActionCompleteListener interface
     * @param componentid
     * @param success
     * @param map
     */
    public void onComplete(String componentid, boolean success, Map map){
        // A false return stops the chain, so the remaining sources are never prompted and no
        // completion is reported to the listener.
        if( handleAuthenticationCancelling(map)){
            authenticate();
        }
    }

    /**
     * Called after the authentication process completes for a given doc base.
     * One may override this method. This method notifies the listener
     * of the results.
     */
    protected void onAuthenticationCompleted(){
        m_authListener.onAuthenticationCompleted(true);
    }

    /**
     * Returns true when the id's docbase is not connected, and also when no docbase name can be
     * derived, in which case the unknown-docbase flag is set and a non-fatal error is recorded.
     */
    protected final boolean isAuthenticateMissing(String strObjectId){
        boolean isMissing = true;
        String strDocbaseName = DocbaseUtils.getDocbaseNameFromId(strObjectId);
        if(strDocbaseName != null)
            isMissing = !SessionManagerHttpBinding.isConnectedToDocbase(strDocbaseName);
        else
        {
            m_hasUnknownDocbase = true;
            WebComponentErrorService.getService().setNonFatalError(getComponent(), "NO_VALID_DOCBASE_NO_ACTION", null);
        }
        return isMissing;
    }

    public final String getStrExternalSource()
    {
        return m_strExternalSource;
    }

    public final IAuthenticationListener getAuthListener()
    {
        return  m_authListener;
    }

    public final boolean isUnknownDocbase()
    {
        return m_hasUnknownDocbase;
    }

    public final Component getComponent()
    {
        return m_component;
    }

    public final String getStrDocbase()
    {
        return m_strDocbase;
    }

    public final List<String> getListAuthenticateDocbases(){
        return m_listAuthenticateDocbases;
    }

    public final void setListAuthenticateDocbases(List<String> val){
        m_listAuthenticateDocbases = val;
    }

    public final List<String> getListAuthenticateExternal(){
        return m_listAuthenticateExternal;
    }

    public final void setListAuthenticateExternal(List<String> val){
        m_listAuthenticateExternal = val;
    }

    private Component m_component = null;
    /**
     * Transient, so the listener is not kept if this object is serialized.
     */
    private transient IAuthenticationListener m_authListener = null;

    /**
     * The launcher holds these lists and removes from them while authenticating, so a caller's
     * list passed to a setter is emptied.
     */
    private List<String> m_listAuthenticateDocbases = null;
    private List<String> m_listAuthenticateExternal = null;

    private String m_strExternalSource = null;
    private String m_strDocbase = null;
    private boolean m_hasUnknownDocbase = false;
}
