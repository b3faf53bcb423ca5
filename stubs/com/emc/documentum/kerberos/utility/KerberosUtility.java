// Stand-in for the Kerberos single-sign-on utility: reads the browser's Negotiate token and accepts it with the
// JDK's GSS-API (SPNEGO mechanism), using the server's Kerberos set-up (JAAS login configuration / keytab).
package com.emc.documentum.kerberos.utility;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class KerberosUtility
{
    private static final String SPNEGO_OID = "1.3.6.1.5.5.2";
    private static final String KRB5_PRINCIPAL_OID = "1.2.840.113554.1.2.2.1";
    private static final byte[] NTLM_SIGNATURE = "NTLMSSP\0".getBytes(StandardCharsets.US_ASCII);

    /** True when the (Base64) token of a Negotiate header is an NTLM message rather than SPNEGO/Kerberos. */
    public static boolean isNTLMToken(byte[] token)
    {
        byte[] raw;
        try
        {
            raw = Base64.getMimeDecoder().decode(token);
        }
        catch (IllegalArgumentException e)
        {
            raw = token;
        }
        if (raw.length < NTLM_SIGNATURE.length)
            return false;
        for (int i = 0; i < NTLM_SIGNATURE.length; i++)
        {
            if (raw[i] != NTLM_SIGNATURE[i])
                return false;
        }
        return true;
    }

    /**
     * Checks that a Negotiate token is a GSS initial-context token and returns it as the service token to accept.
     * The SPNEGO mechanism of the GSS-API unwraps the Kerberos ticket itself when the token is accepted.
     */
    public static String getSTFromSpenegoToken(String spnegoToken) throws Exception
    {
        if (spnegoToken == null)
            throw new IllegalArgumentException("No SPNEGO token");
        String token = spnegoToken.trim();
        byte[] raw = Base64.getMimeDecoder().decode(token);
        // an initial context token is an ASN.1 [APPLICATION 0] construct; a later one ([1]) is a NegTokenResp
        if (raw.length == 0 || (raw[0] != (byte) 0x60 && raw[0] != (byte) 0xa1))
            throw new Exception("Not a SPNEGO token");
        return token;
    }

    /** Accepts a service token for the given service principal (e.g. HTTP/host@REALM). */
    public static AcceptResult accept(String servicePrincipal, String serviceToken) throws GSSException
    {
        GSSManager manager = GSSManager.getInstance();
        Oid spnego = new Oid(SPNEGO_OID);
        GSSName serverName = manager.createName(servicePrincipal, new Oid(KRB5_PRINCIPAL_OID));
        GSSCredential serverCred = manager.createCredential(serverName, GSSCredential.INDEFINITE_LIFETIME, spnego,
            GSSCredential.ACCEPT_ONLY);
        GSSContext context = manager.createContext(serverCred);
        try
        {
            byte[] token = Base64.getMimeDecoder().decode(serviceToken);
            byte[] reply = context.acceptSecContext(token, 0, token.length);
            if (!context.isEstablished())
                throw new GSSException(GSSException.DEFECTIVE_TOKEN, 0, "The security context was not established by the token");
            GSSCredential delegated = context.getCredDelegState() ? context.getDelegCred() : null;
            return new AcceptResult(delegated, reply, context.getSrcName().toString());
        }
        finally
        {
            context.dispose();
        }
    }
}
