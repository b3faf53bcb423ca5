/*
 * Translates between a sysobject's id and an
 * IdIdentifier(path=...,type=...,name=...[,version=...]) description that locates it by folder,
 * type, name and version labels. getObjectId parses the pairs, accepts only dm_sysobject or its
 * subtypes, builds a DQL query and returns the first matching r_object_id. getFunctionDeclaration
 * reads an object and writes the same keys, adding version labels only when CURRENT is absent, so
 * its output can be fed back to getObjectId. Both methods release their session in finally and
 * turn DFC errors into TestCaseError.
 */
package com.seldevia.web.test;

import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.IDfVersionLabels;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.web.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IdIdentifierSysObjectProvider implements IIdIdentifierFunctionProvider
{

    private static final String FUNCTION_PREFIX = "IdIdentifier("; //$NON-NLS-1$

    /**
     * Regular expression to help parse the contents of the function
     */
    private static final String IDIDENTIFIER_FUNCTION_BODY_REGEX_PATTERN = "([a-zA-Z_]+)=((?:.*?(?=,[a-zA-Z_]+=))|(?:.*?$))";
    /**
     * Uses the same pair grammar as the queue item provider. For
     * path=/Temp,type=dm_document,name=a,version=1.0,old the version value is 1.0,old, because
     * ,old is not followed by an equals sign.
     */
    private static final Pattern s_ididentifierFunctionPattern = Pattern.compile(IDIDENTIFIER_FUNCTION_BODY_REGEX_PATTERN);

    /**
     * In regular expression language, the value in the first group. In this
     * group the name/value pair is stored.
     * e.g. name of (a=b,c=d,e=f) is a
     */
    private static int NAME_GROUP_NUMBER = 1;

    /**
     * In regular expression language, the value is in the second group. In this
     * group the name/value pair is stored.
     * e.g. value of (a=b,c=d,e=f) is b
     */
    private static int VALUE_GROUP_NUMBER = 2;

    private static final String SYSOBJECT_TYPE = "dm_sysobject";
    /**
     * Cabinets are matched and described without a parent folder.
     */
    private static final String CABINET_TYPE = "dm_cabinet";

    public String getObjectId(String identifierFullBlob)
    {
        // Stays null, and null is returned, when the text is not a function or lacks any of path,
        // type and name.
        String objectId = null;

        if (!IdIdentifierFunction.isFunction(identifierFullBlob))
        {
            return objectId;
        }

        // identifierBlob is whatever goes inside the "IdIdentifier(...)"
        String identifierBlob = identifierFullBlob.substring(FUNCTION_PREFIX.length(),
                                                             identifierFullBlob.length() - 1);
        Matcher paramMatcher = s_ididentifierFunctionPattern.matcher(identifierBlob);

        Map ididentifierFunctionParams = new HashMap();
        // Set once any pair is parsed, so an empty body leaves it false and skips the lookup.
        boolean needToContinue = false;

        while (paramMatcher.find())
        {
            needToContinue = true;
            ididentifierFunctionParams.put(paramMatcher.group(NAME_GROUP_NUMBER),
                                           paramMatcher.group(VALUE_GROUP_NUMBER));
        }

        if (needToContinue && ididentifierFunctionParams.containsKey("path")
                && ididentifierFunctionParams.containsKey("type") && ididentifierFunctionParams.containsKey("name"))
        {
            String path = (String) ididentifierFunctionParams.get("path");
            String type = (String) ididentifierFunctionParams.get("type");
            String name = (String) ididentifierFunctionParams.get("name");
            String version = (String) ididentifierFunctionParams.get("version");

            IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
            String currentDocbase = SessionManagerHttpBinding.getCurrentDocbase();

            IDfSession session = null;
        	try
        	{
            	// Without a current docbase no session can be chosen, so the lookup stops with
            	// TestCaseError.
            	if (currentDocbase == null)
            	{
            		throw new TestCaseError("The current docbase has not be defined.");
            	}
            	
                session = sMgr.getSession(currentDocbase);

                // Types other than dm_sysobject are looked up in the docbase and accepted when
                // they derive from it.
                boolean isSysobjectType = SYSOBJECT_TYPE.equals(type);
                if (!isSysobjectType)
                {
                    IDfType tt = session.getType(type);
                    // check to see if derived from dm_sysobject
                    if (tt.isSubTypeOf(SYSOBJECT_TYPE))
                    {
                        isSysobjectType = true;
                    }
                }

                if (isSysobjectType)
                {
                    // it's a sysobject (or derived)
                    StringBuffer selectR_object_id = new StringBuffer();
                    selectR_object_id.append("select r_object_id from ");
                    selectR_object_id.append(type);

                    // (ALL) widens the search to non-current versions, which a version label may
                    // name.
                    if (version != null && version.length() > 0)
                    {
                        // search all versions
                        selectR_object_id.append(" (ALL)");
                    }

                    selectR_object_id.append(" where object_name='");
                    // Single quotes are doubled for the DQL literal, so the name O'Brien becomes
                    // 'O''Brien'.
                    selectR_object_id.append(StringUtil.replace(name, "'", "''"));
                    selectR_object_id.append("'");

                    if (version != null && version.length() > 0)
                    {
                        // Each comma-separated label adds its own any r_version_label condition.
                        // These are all ANDed, so every listed label must be on the same version.
                        String[] versionLabels = version.split(",");
                        for (int j = 0; j < versionLabels.length; j++)
                        {
                            selectR_object_id.append("and any (r_version_label = '");
                            selectR_object_id.append(StringUtil.replace(versionLabels[j], "'", "''"));
                            selectR_object_id.append("')");
                        }
                    }

                    // Cabinets skip the FOLDER clause because getFunctionDeclaration writes a
                    // cabinet's own name as its path. For type=dm_document, name=a and path=/Temp,
                    // the query becomes select r_object_id from dm_document where object_name='a'
                    // and FOLDER('/Temp').
                    if (!TypeUtil.isSubtypeOf(type, CABINET_TYPE))
                    {
                        selectR_object_id.append(" and FOLDER('");
                        selectR_object_id.append(StringUtil.replace(path, "'", "''"));
                        selectR_object_id.append("')");
                    }

                    IDfQuery dfQuery = DfcUtils.getClientX().getQuery();
                    dfQuery.setDQL(selectR_object_id.toString());
                    IDfCollection dfColl = null;
                    try
                    {
                        dfColl = dfQuery.execute(session, 0);
                        // Only the first row is used, and the query has no ordering, so with
                        // several matches any one of them may be returned.
                        if (dfColl.next())
                        {
                            IDfTypedObject to = dfColl.getTypedObject();
                            objectId = to.getString("r_object_id");
                        }
                        else
                        {
                            throw new TestCaseError(
                                                    "No object could be found which corresponds to the information given: "
                                                            + identifierFullBlob);
                        }
                    }
                    finally
                    {
                        if (dfColl != null && dfColl.getState() != 2)
                        {
                            dfColl.close();
                        }
                    }
                }
                else
                {
                    // it's not a sysobject
                    throw new TestCaseError("Only dm_sysobject types are supported by IdIdentifier.  The following is invalid: "
                                                                + identifierFullBlob);
                }
            }
            catch (DfException e)
            {
                throw new TestCaseError("Error determining object id defined by IdIdentifier function: "
                                        + identifierFullBlob, e);
            }
            finally
            {
            	if (session != null)
            	{
            		sMgr.release(session);
            	}
            }
        }

        // Holds the found id, or null when the input was rejected before any lookup.
        return objectId;
    }

    public String getFunctionDeclaration(String objectId)
    {
        StringBuffer ididentifierFunctionBuf = new StringBuffer();

        IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();

        IDfSession session = null;
        try
        {
            IDfClientX clientX = DfcUtils.getClientX();
            IDfClient client = clientX.getLocalClient();
            
            IDfId id = clientX.getId(objectId);
            // Ids that are not object ids, and objects that are not sysobjects, leave the buffer
            // empty.
            if (id.isObjectId())
            {
                // The session opens on the docbase named by the id.
                String dbName = client.getDocbaseNameFromId(id);
                session = sMgr.getSession(dbName);
                IDfPersistentObject pObj = session.getObject(id);
                if (pObj instanceof IDfSysObject)
                {
                    IDfSysObject sysObj = (IDfSysObject) pObj;
                    String type = sysObj.getTypeName();
                    String name = sysObj.getObjectName();
                    String folderPath;
                    // A non-cabinet uses the path of its first folder. A cabinet uses its own
                    // name, which getObjectId does not use for cabinets.
                    if (!TypeUtil.isSubtypeOf(type, CABINET_TYPE))
                    {
                        IDfFolder folder = (IDfFolder) session.getObject(sysObj.getFolderId(0));
                        folderPath = folder.getFolderPath(0);
                    }
                    else
                    {
                        folderPath = name;
                    }
                    ididentifierFunctionBuf.append(FUNCTION_PREFIX);
                    ididentifierFunctionBuf.append("path=");
                    ididentifierFunctionBuf.append(folderPath);
                    ididentifierFunctionBuf.append(",type=");
                    ididentifierFunctionBuf.append(type);
                    ididentifierFunctionBuf.append(",name=");
                    ididentifierFunctionBuf.append(name);

                    // Labels are collected in order and joined with commas: labels 1.0 and old
                    // give the list 1.0,old, and its trailing comma is removed before
                    // version=1.0,old is written.
                    IDfVersionLabels versionLabels = sysObj.getVersionLabels();
                    boolean foundCURRENT = false;
                    String labelsList = "";
                    for (int i = 0; i < versionLabels.getVersionLabelCount(); i++)
                    {
                        String label = versionLabels.getVersionLabel(i);

                        if ("CURRENT".equals(label))
                        {
                        	/**
                        	 * Objects carrying the "CURRENT" label need no
                        	 * version parameter.
                        	 */
                            foundCURRENT = true;
                        }

                        labelsList += label + ",";
                        
                    }
                    // When CURRENT is present no version is written, so getObjectId searches only
                    // current versions.
                    if (!foundCURRENT)
                    {
                        ididentifierFunctionBuf.append(",version=");
                        // chop off the last comma though
                        ididentifierFunctionBuf.append(labelsList.substring(0, labelsList.length() - 1));
                    }

                    ididentifierFunctionBuf.append(")");
                }
            }

        }
        catch (DfException e)
        {
            throw new TestCaseError("Fail to construct an ididentifier function for " + objectId, e);
        }
        finally
        {
            if (session != null)
            {
                sMgr.release(session);
            }
        }
        // When nothing was built, the raw objectId is returned unchanged.
        if (ididentifierFunctionBuf.length() == 0)
        {
            ididentifierFunctionBuf.append(objectId);
        }
        return ididentifierFunctionBuf.toString();
    }

}
