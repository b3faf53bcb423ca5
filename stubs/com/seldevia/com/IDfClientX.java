// Stand-in for the repository client library: the factory front of the client (client, queries, ids, lists,
// operations, content packages).
package com.seldevia.com;

import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfClientRegistry;
import com.seldevia.fc.client.IDfDocbaseMap;
import com.seldevia.fc.client.IDfPermit;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.acs.IDfAcsClient;
import com.seldevia.fc.client.acs.IDfAcsTransferPreferences;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfLoginInfo;
import com.seldevia.fc.common.IDfProperties;
import com.seldevia.fc.common.IDfTime;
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
import com.seldevia.xml.xdql.IDfXmlQuery;

public interface IDfClientX
{
    public IDfClient getLocalClient() throws DfException;

    public IDfTypedObject getClientConfig() throws DfException;

    public IDfDocbaseMap getDocbaseMapEx(String protocol, String docbrokerHost, String docbrokerPort) throws DfException;

    public IDfQuery getQuery();

    public IDfXmlQuery getXmlQuery();

    public IDfId getId(String id);

    public IDfList getList();

    public IDfTime getTime(String text, String pattern);

    public IDfLoginInfo getLoginInfo();

    public IDfProperties getProperties();

    public IDfPermit getPermit();

    public IDfFile getFile(String path);

    public IDfClientRegistry getClientRegistry() throws DfException;

    public IDfAcsClient getAcsClient() throws DfException;

    public IDfAcsTransferPreferences getAcsTransferPreferences();

    public IDfXMLUtils getXMLUtils() throws DfException;

    public IDfContentPackageFactory getContentPackageFactory();

    public IDfCopyOperation getCopyOperation() throws DfException;

    public IDfDeleteOperation getDeleteOperation() throws DfException;

    public IDfExportOperation getExportOperation() throws DfException;

    public IDfImportOperation getImportOperation() throws DfException;

    public IDfCheckoutOperation getCheckoutOperation() throws DfException;

    public IDfCheckinOperation getCheckinOperation() throws DfException;

    public IDfCancelCheckoutOperation getCancelCheckoutOperation() throws DfException;

    public IDfValidationOperation getValidationOperation() throws DfException;

    /** a token that stands for the object in this process (see DfClientX.deserializeObject) */
    public String serializeObject(Object object) throws DfException;
}
