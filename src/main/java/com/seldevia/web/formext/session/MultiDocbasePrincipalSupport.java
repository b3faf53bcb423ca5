package com.seldevia.web.formext.session;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfDefaultPrincipalSupport;
import com.seldevia.fc.client.DfDefaultTrustManager;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfTrustManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.Environment;
import com.seldevia.web.env.EnvironmentService;

import java.security.Principal;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * DFC principal support that installs a trust manager built from the
 * trusted authenticator credentials, so that the dfc can use the principal
 * of the user logged into the web tier.
 */
public class MultiDocbasePrincipalSupport extends DfDefaultPrincipalSupport
{
    /***************************** private fields *****************************/

    /**
     * true if the dfc wide principal support has been installed
     */
    private static boolean g_bInstallPrincipalSupport = false;

    /**
     * the constant in the session state used to trace if this principal support
     * is installed or not
     */
    public static final String MULTI_DOCBASE_PRINCIPAL_SUPPORT = "__dmfMultiDocbasePrincipalSupport";

    /**************************** public methods ******************************/

    /**
     * constructor
     * @param client
     * @param tm
     */
    public MultiDocbasePrincipalSupport( IDfClient client,
                                         IDfTrustManager tm)
    {
        super( client, tm);
    }

    /**
     * install the principal support for the dfc so that the dfc can carry out the delegation
     * of the credentials for the user who is currently logged into the web tier.
     * @param a_p the principal object
     */
    public static void install( Principal a_p)
    {
        try
        {
            if (a_p != null)
            {
                /* check that the principal support has not been installed for
                * this user already
                */
                Boolean bInstalled = (Boolean)SessionState.getAttribute( MULTI_DOCBASE_PRINCIPAL_SUPPORT);
                // The session flag skips all work for a user who already has the support
                // installed; the process-wide flag below keeps it to one install per DFC client.
                if (bInstalled == null || !bInstalled.booleanValue())
                {
                    /* check that the principal support has not been installed for
                     * this dfc already
                     */
                    synchronized (MultiDocbasePrincipalSupport.class)
                    {
                        if (!g_bInstallPrincipalSupport)
                        {
                            IDfClient client = DfClient.getLocalClient();
                            Properties trustedProps = getTrustedProperties();
                            IDfTrustManager tm = new DfDefaultTrustManager( trustedProps);
                            client.setPrincipalSupport( new MultiDocbasePrincipalSupport( client, tm));
                            g_bInstallPrincipalSupport = true;
                        }
                    }
                    SessionState.setAttribute( MULTI_DOCBASE_PRINCIPAL_SUPPORT, Boolean.TRUE);
                    // set the principal name for the current session manager as
                    // well
                    SessionManagerHttpBinding.getSessionManager().setPrincipalName( a_p.getName());
                }
            }
        }
        catch (DfException dfe)
        {
            throw new WrapperRuntimeException( "Failed to install multi docbase principal support", dfe);
        }
    }

    /****************************** private methods *******************************/

    /**
     * get the properties specifying the trusted docbases and
     * their credentials.
     * @return the properties as a Properties object
     */
    private static Properties getTrustedProperties()
    {
        Properties props = new Properties();
        Environment env = (Environment)EnvironmentService.getEnvironment();
        /* the credentials are read from a resource bundle and converted to a
         * Properties object that is passed to the dfc trust manager.
         */
        ResourceBundle rb = ResourceBundle.getBundle( "com.seldevia.web.formext.session.TrustedAuthenticatorCredentials", LocaleService.getLocale());
        Enumeration enumer = rb.getKeys();
        /* preprocess properties */
        while (enumer.hasMoreElements())
        {
            String key = (String)enumer.nextElement();
            // check to see if the property is a password, if so decode
            if (key.endsWith( ".password"))
            {
                props.setProperty( key, env.decode( rb.getString( key)));
            }
            else
            {
                props.setProperty( key, rb.getString( key));
            }
        }

        return props;
    }

}
