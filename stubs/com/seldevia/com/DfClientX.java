// Stand-in for the repository client library: the factory front of the client; operations and content packages
// are the stand-in operations library's.
package com.seldevia.com;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfPermit;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfClientRegistry;
import com.seldevia.fc.client.IDfDocbaseMap;
import com.seldevia.fc.client.IDfPermit;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.acs.DfAcsTransferPreferences;
import com.seldevia.fc.client.acs.IDfAcsClient;
import com.seldevia.fc.client.acs.IDfAcsTransferPreferences;
import com.seldevia.fc.client.impl.DfClientRegistry;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.fc.common.DfProperties;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfLoginInfo;
import com.seldevia.fc.common.IDfProperties;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.operations.DfXMLUtils;
import com.seldevia.operations.IDfCancelCheckoutOperation;
import com.seldevia.operations.IDfCheckinOperation;
import com.seldevia.operations.IDfCheckoutOperation;
import com.seldevia.operations.IDfCopyOperation;
import com.seldevia.operations.IDfDeleteOperation;
import com.seldevia.operations.IDfExportOperation;
import com.seldevia.operations.IDfFile;
import com.seldevia.operations.IDfImportOperation;
import com.seldevia.operations.IDfValidationOperation;
import com.seldevia.operations.IDfXMLUtils;
import com.seldevia.operations.contentpackage.IDfContentPackageFactory;
import com.seldevia.operations.contentpackage.impl.DfContentPackageFactory;
import com.seldevia.operations.contentpackage.impl.DfFile;
import com.seldevia.operations.impl.DfCancelCheckoutOperation;
import com.seldevia.operations.impl.DfCheckinOperation;
import com.seldevia.operations.impl.DfCheckoutOperation;
import com.seldevia.operations.impl.DfCopyOperation;
import com.seldevia.operations.impl.DfDeleteOperation;
import com.seldevia.operations.impl.DfExportOperation;
import com.seldevia.operations.impl.DfImportOperation;
import com.seldevia.operations.impl.DfValidationOperation;
import com.seldevia.xml.xdql.DfXmlQuery;
import com.seldevia.xml.xdql.IDfXmlQuery;

public class DfClientX implements IDfClientX
{
    private static final Map s_serialized = new HashMap();
    private static final SecureRandom s_random = new SecureRandom();

    public DfClientX()
    {
    }

    public IDfClient getLocalClient() throws DfException
    {
        return DfClient.getLocalClientEx();
    }

    public IDfTypedObject getClientConfig() throws DfException
    {
        return DfClient.getLocalClientEx().getClientConfig();
    }

    public IDfDocbaseMap getDocbaseMapEx(String protocol, String docbrokerHost, String docbrokerPort) throws DfException
    {
        return DfClient.getLocalClient().getDocbaseMapEx(protocol, docbrokerHost, docbrokerPort);
    }

    public IDfQuery getQuery()
    {
        return new DfQuery();
    }

    public IDfXmlQuery getXmlQuery()
    {
        return new DfXmlQuery();
    }

    public IDfId getId(String id)
    {
        return new DfId(id);
    }

    public IDfList getList()
    {
        return new DfList();
    }

    public IDfTime getTime(String text, String pattern)
    {
        return new DfTime(text, pattern);
    }

    public IDfLoginInfo getLoginInfo()
    {
        return new DfLoginInfo();
    }

    public IDfProperties getProperties()
    {
        return new DfProperties();
    }

    public IDfPermit getPermit()
    {
        return new DfPermit();
    }

    public IDfFile getFile(String path)
    {
        return new DfFile(path);
    }

    public IDfClientRegistry getClientRegistry() throws DfException
    {
        return new DfClientRegistry();
    }

    /** content servers cannot be had: the client transfers content itself */
    public IDfAcsClient getAcsClient() throws DfException
    {
        return new IDfAcsClient() {
            public boolean isContentTransferCapabilityEnabled(com.seldevia.fc.client.IDfSession session,
                                                             String networkLocationId, int capability)
            {
                return false;
            }
        };
    }

    public IDfAcsTransferPreferences getAcsTransferPreferences()
    {
        return new DfAcsTransferPreferences();
    }

    public IDfXMLUtils getXMLUtils()
    {
        return new DfXMLUtils();
    }

    public IDfContentPackageFactory getContentPackageFactory()
    {
        return new DfContentPackageFactory();
    }

    public IDfCopyOperation getCopyOperation()
    {
        return new DfCopyOperation();
    }

    public IDfDeleteOperation getDeleteOperation()
    {
        return new DfDeleteOperation();
    }

    public IDfExportOperation getExportOperation()
    {
        return new DfExportOperation();
    }

    public IDfImportOperation getImportOperation()
    {
        return new DfImportOperation();
    }

    public IDfCheckoutOperation getCheckoutOperation()
    {
        return new DfCheckoutOperation();
    }

    public IDfCheckinOperation getCheckinOperation()
    {
        return new DfCheckinOperation();
    }

    public IDfCancelCheckoutOperation getCancelCheckoutOperation()
    {
        return new DfCancelCheckoutOperation();
    }

    public IDfValidationOperation getValidationOperation()
    {
        return new DfValidationOperation();
    }

    /** a token that stands for the object in this process */
    public String serializeObject(Object object) throws DfException
    {
        if (object == null)
            throw new DfException("DM_API_E_BADARG", "Nothing to serialize");
        byte[] b = new byte[12];
        s_random.nextBytes(b);
        String token = "OBJ:" + java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        synchronized (s_serialized)
        {
            s_serialized.put(token, object);
        }
        return token;
    }

    /** the object a token of serializeObject stands for, or null */
    public Object deserializeObject(String token)
    {
        synchronized (s_serialized)
        {
            return s_serialized.get(token);
        }
    }
}
