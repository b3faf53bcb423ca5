package com.seldevia.web.util;

import com.seldevia.com.DfClientX;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.search.IDfQueryManager;
import com.seldevia.fc.client.search.IDfSearchService;
import com.seldevia.fc.client.search.IDfSearchSource;
import com.seldevia.fc.client.search.IDfSmartList;
import com.seldevia.fc.client.search.IDfSmartListDefinition;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class SearchUtil
{
    /**
     * The repository is taken from the object id, which may differ from the current docbase. The
     * session is always released, even when loading fails.
     */
    public static IDfSmartListDefinition loadSmartListDefinition(
        String strObjectId, IDfSearchService search)
        throws Exception
    {
        IDfSession session = null;
        IDfSmartListDefinition smartlist = null;
        try
        {
            IDfId idSavedSearchObject = new DfId(strObjectId);
            String strDocbase = DocbaseUtils.getDocbaseNameFromId(idSavedSearchObject);
            session = SessionManagerHttpBinding.getSessionManager().getSession(strDocbase);
            IDfSmartList  obj = (IDfSmartList)session.getObject(idSavedSearchObject);
            smartlist = obj.getSmartListDefinition(search);
        }
        finally
        {
            if(session != null)
            {
                SessionManagerHttpBinding.getSessionManager().release(session);
            }
        }
        return smartlist;
    }

    public static IDfSmartListDefinition getSmartListDefinition(String strContent) throws Exception
    {
        // The bytes are encoded as UTF-8 so they match the decoding used in
        // getSmartListDefinitionAsString.
        ByteArrayInputStream streamUTF8 = new ByteArrayInputStream(strContent.getBytes("UTF-8"));
        IDfSmartListDefinition smartListContent = getSmartListDefinition(streamUTF8);
        streamUTF8.close();
        return smartListContent;
    }

    public static String getSmartListDefinitionAsString(IDfSmartListDefinition dfSmartListDefinition) throws Exception
    {
        // 1024 is only the initial buffer size; the stream grows as needed.
        ByteArrayOutputStream streamUTF8 = new ByteArrayOutputStream (1024);
        IDfSearchService searchService = getSearchService();
        IDfQueryManager queryMgr = searchService.newQueryMgr();
        queryMgr.saveSmartListDefinition(dfSmartListDefinition,streamUTF8);
        return streamUTF8.toString ("UTF-8");
    }

    private static IDfSmartListDefinition getSmartListDefinition (ByteArrayInputStream inputstream) throws Exception
    {
        IDfSearchService searchService = getSearchService();
        IDfQueryManager queryMgr = searchService.newQueryMgr();
        IDfSmartListDefinition smartListContent = queryMgr.loadSmartListDefinition(inputstream);
        return smartListContent;
    }

    public static IDfSearchService getSearchService() throws DfException
    {
        DfClientX clientx = new DfClientX();
        IDfClient client = clientx.getLocalClient();
        // The search service is bound to the current docbase of the HTTP session.
        IDfSearchService idfSearchService = client.newSearchService(SessionManagerHttpBinding.getSessionManager(),
            SessionManagerHttpBinding.getCurrentDocbase());
        return idfSearchService;
    }

    public static String getDisplaySourceName(String sourceName) throws DfException
    {
        String displayName = sourceName;
        IDfSearchSource source = getSearchService().getSourceMap().getSource(sourceName);
        // 100: external source type
        if (source == null || source.getType() == 100)
        {
            int index = sourceName.lastIndexOf('/');
            if (index > -1)
            {
                // A trailing '/' leaves the name unchanged. For example, "a/b/" stays as it is,
                // while "a/b" gives "b".
                if (index+1 < sourceName.length())
                {
                    displayName = getDisplayExternalSource(sourceName);
                }
            }
        }
        return displayName;
    }

    public static String getDisplayExternalSource(String source)
    {
        String displayName = source;
        if (source != null)
        {
            int index = source.lastIndexOf('/');
            if (index > -1)
            {
                if (index+1 < source.length())
                {
                    displayName = source.substring(index+1, source.length());
                }
            }
        }
        return displayName;
    }
}
