package com.seldevia.web.test;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfPreferences;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.web.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is used by the IdIdentifierFunction to deal with objects of type extends dm_client_registration.
 *
 * The format supported is:
 *  IdIdentifier(type=dm_client_registration,name=object_name)
 *
 */
public class IdIdentifierClientRegistrationProvider implements IIdIdentifierFunctionProvider
{
  /**
   * The name group is greedy and the pattern must match the whole identifier, so a name may itself
   * contain commas or parentheses; only the final ")" closes the function.
   */
  private final static String FUNCTION_REGEX_PATTERN = "IdIdentifier\\(type=dm_client_registration,name=(.*)\\)";
  private final static Pattern s_functionPattern = Pattern.compile(FUNCTION_REGEX_PATTERN);
  private final static int NAME_GROUP_NUMBER = 1;

  /**
   * Get the object identifier defined by the IdIdentifier function.
   * @param identifier the IdIdentifier function
   * @return the object idetifier corresponding to that identifier
   */
  public String getObjectId(String identifier)
  {
    String objectId = null;
    IDfSession session = null;

    // Non-functions yield null rather than an error, so a caller can pass plain object ids through
    // unchanged.
    if (!IdIdentifierFunction.isFunction(identifier))
      return objectId;

    IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
    // The lookup always runs against the global registry repository, not the current docbase,
    // because that is where this type is queried.
    String docbase = DfPreferences.getInstance().getGlobalRegistryRepository();

    // see if the function identifier matches the pattern
    Matcher matcher = s_functionPattern.matcher(identifier);
    if (matcher.matches())
    {
      // get the current object's name and use is to build a query string
      String objectName = matcher.group(NAME_GROUP_NUMBER);
      StringBuffer queryString = new StringBuffer("select r_object_id from dm_client_registration ");
      queryString.append(" where object_name='");
      // Single quotes are doubled so a name such as O'Brien stays inside the DQL string literal:
      // name='O''Brien'.
      queryString.append(StringUtil.replace(objectName, "'", "''"));
      queryString.append("'");
      try
      {
        // execute the query to get the object id
        if (docbase == null)
          throw new TestCaseError("Error getting global registry repository session for identifier: " + identifier);

        session = sessionManager.getSession(docbase);
        IDfQuery query = DfcUtils.getClientX().getQuery();
        query.setDQL(queryString.toString());
        IDfCollection resultCol = null;
        try
        {
          resultCol = query.execute(session, 0);
          // Only the first row is used; if several registrations share the name, which one is
          // returned is not defined here.
          if (resultCol.next())
          {
            IDfTypedObject obj = resultCol.getTypedObject();
            objectId = obj.getString("r_object_id");
          }
          else
            throw new TestCaseError("No object could be found for query: " + queryString);
        }
        finally
        {
          if (resultCol != null)
          {
            // The collection is closed only if still open, so an error thrown after a completed
            // read does not close it twice.
            if (resultCol.getState() != IDfCollection.DF_CLOSED_STATE)
              resultCol.close();
          }
        }
      }
      catch (DfException e)
      {
        throw new TestCaseError("Error executing query: " + queryString, e);
      }
      finally
      {
        // Every session obtained from the manager must be released here, on success and on every
        // thrown error alike.
        if (session != null)
          sessionManager.release(session);
      }
    }
    else
      throw new TestCaseError("Error getting object Id for specified identifier: " + identifier);

    return objectId;
  }


  /**
   * Get the IdIdentifier function declaration used to represent the given object id.
   * @param objectId the object id that is represented by the IdIdentifier function
   * @return the IdIdentifier function declaration
   */
  public String getFunctionDeclaration(String objectId)
  {
    StringBuffer function = new StringBuffer();
    IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
    IDfSession session = null;
    // A null docbase means the id could not be mapped to a repository, which is reported as an
    // error rather than returned as null.
    String docbase = DocbaseUtils.getDocbaseNameFromId(objectId);
    if (docbase != null)
    {
      try
      {
        // find the related repository session and get the object name
        session = sessionManager.getSession(docbase);
  
        IDfPersistentObject obj = session.getObject(new DfId(objectId));
        String name = obj.getString("object_name");
        function.append("IdIdentifier(type=dm_client_registration,name=");
        // The name is written unescaped; getObjectId's greedy pattern reads it back whole even if
        // it contains commas.
        function.append(name);
        function.append(")");
      }
      catch (DfException e)
      { 
          throw new TestCaseError("Error getting session for object docbase:" + docbase + " ", e);
      }
      finally
      {
        if (session != null)
          sessionManager.release(session);
      }
  }
  else
    {
        throw new TestCaseError(" Error getting repository session for object Id:" + objectId);
    }
    return function.toString();
  }
}
