package com.seldevia.web.test;

import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfDocbaseMap;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.test.util.ClassInstantiator;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.web.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class replaces IdIdentifier functions with the object ids they identify.
 * <pre>
 * Example:
 *   globalworkqueue role_name
 *         ReviewOrModified
 *
 * To replace the workqueue id with
 *   globalworkqueue role_name=ReviewOrModified
 *
 * the following alias value can be used
 *   IdIdentifier(type=dm_workqueue,role_name=ReviewOrModified)
 *
 * </pre>
 */
public class IdIdentifierFunction
{
  /**
   * Both caches are built lazily from configuration on first use and only read or extended inside
   * synchronized methods.
   */
  private static Map g_providers = null;
  private static HashMap g_paramAttribute = null;

  /**
   * Marks a type known to have no provider, so the map can tell "looked up, none found" apart from
   * "not looked up yet" (a missing key).
   */
  private static class DummyProvider implements IIdIdentifierFunctionProvider
  {
    public String getObjectId(String function)
    {
      return null;
    }

    public String getFunctionDeclaration(String objectId)
    {
      return null;
    }
  }

  private static final String FUNCTION_PREFIX                 = "IdIdentifier(";
  private static final IIdIdentifierFunctionProvider NULL_PROVIDER = new DummyProvider();
  /**
   * Sentinel for types configured without parameters; compared by identity, so it must never be
   * returned to callers or filled.
   */
  private static final HashMap NULL_PARAM_ATTR                = new HashMap();

  /*
    Regular expression for nested functions, e.g. IdIdentifier(xxx=IdIdentifier(yyyy=kkkk),zzz=vvvv)

    For the function body  type=a,xyz=IdIdentifier(type=aa),pp=b  the match is  ,xyz=IdIdentifier(type=aa),
      group(0) -> the whole match           - ,xyz=IdIdentifier(type=aa),
      group(1) -> optional leading comma    - ,
      group(2) -> parameter name            - xyz
      group(3) -> nested IdIdentifier value - IdIdentifier(type=aa)
      group(4) -> trailing ',' or empty at the end of the body - ,
  */

  private static final String NESTED_IDIDENTIFIER_FUNCTION_REGEX_PATTERN = "(,?)([a-zA-Z_]+)=(IdIdentifier\\x28[a-zA-Z_]+=.*\\x29)(,|$)";
  /**
   * Group 0 is the whole match, including the separating commas, so replacing it keeps the
   * surrounding body well formed.
   */
  private static final int    NESTED_IDIDIENTIFIER_MATCH_GROUP_NUMBER    = 0;
  private static final int    NESTED_IDIDENTIFIER_PREFIX_GROUP_NUMBER    = 1;
  private static final int    NESTED_IDIDENTIFIER_NAME_GROUP_NUMBER      = 2;
  private static final int    NESTED_IDIDENTIFIER_VALUE_GROUP_NUMBER     = 3;
  private static final int    NESTED_IDIDENTIFIER_POSTFIX_GROUP_NUMBER   = 4;
  private static final String EQUALS = "=";
  private final static Pattern s_nestedIdIdentifierFunctionPattern = Pattern.compile(NESTED_IDIDENTIFIER_FUNCTION_REGEX_PATTERN);

  /*
    Regular expression for the name=value pairs of a function body, e.g. type=dm_workqueue,role_name=ReviewOrModified

      group(1) -> parameter name
      group(2) -> parameter value, up to the next ",name=" (look-ahead) or to the end of the body
  */

  private static final String IDIDENTIFIER_FUNCTION_BODY_REGEX_PATTERN = "([a-zA-Z_]+)=((?:.*?(?=,[a-zA-Z_]+=))|(?:.*?$))";
  private final static Pattern s_ididentifierFunctionPattern = Pattern.compile(IDIDENTIFIER_FUNCTION_BODY_REGEX_PATTERN);
  /**
   * Values stop at the next ",name=" look-ahead, so a value may contain commas as long as none is
   * followed by an identifier and "=".
   */
  private static int NAME_GROUP_NUMBER = 1;
  private static int VALUE_GROUP_NUMBER = 2;

  /**
   * Indicates if the specified string is an IdIdentifier function.
   *
   * @param identifier
   *          The possible IdIdentifier function.
   * @return true if the string is an IdIdentifier function.
   */
  public static boolean isFunction(String identifier)
  {
    boolean ret = false;
    // Only the prefix is checked; a string that starts with "IdIdentifier(" but is malformed still
    // counts and fails later in getObjectId.
    if ((identifier != null) && identifier.startsWith(FUNCTION_PREFIX))
    {
      ret = true;
    }

    return ret;
  }

  /**
   * Get the object identifier defined by the IdIdentifier function. The object
   * identifier is retrieved by combining the values provided in the function.
   * The function must be in the following form (name=value pairs separated by commas, no spaces, order does not matter):
   *
   *      IdIdentifier([name=value]+)
   *
   * One name=value pair must have a name of "type", and the value of the object type (i.e. dm_workqueue).
   *
   * This function must also provide enough information to be able to uniquely determine an object
   * identifier. For example the following function could be used to represent a named object
   * in a repository.
   *
   *      IdIdentifier(type=test_suite,name=suite_name)
   *
   *
   * @param function
   *          The IdIdentifier function
   * @return The object identifier defined by the IdIdentifier function
   */
  public static String getObjectId(String function)
  {
    String nestedLessFunction, currentNestedFunction, nestedFunctionPrefix, nestedFunctionName, nestedFunctionPostfix;
    ArrayList temporaryNestedList, prefixNestedList, nameNestedList, valueNestedList, postfixNestedList;
    int nestedFunctionMatchSize, i;
    Map attrMap = new HashMap();
    // Strips the prefix and the final character, assumed to be ")". Example:
    // "IdIdentifier(type=a,x=b)" gives "type=a,x=b". A shorter string throws.
    String funcContents = function.substring(FUNCTION_PREFIX.length(), function.length() - 1);

    Matcher nestedMatcher = s_nestedIdIdentifierFunctionPattern.matcher(funcContents);
    temporaryNestedList = new ArrayList();
    prefixNestedList = new ArrayList();
    nameNestedList = new ArrayList();
    valueNestedList = new ArrayList();
    postfixNestedList = new ArrayList();

    // Each nested function is recorded with its prefix, name and postfix so it can be rebuilt as
    // name=objectId after being resolved.
    while(nestedMatcher.find()) {
      temporaryNestedList.add(nestedMatcher.group(NESTED_IDIDIENTIFIER_MATCH_GROUP_NUMBER));
      prefixNestedList.add(nestedMatcher.group(NESTED_IDIDENTIFIER_PREFIX_GROUP_NUMBER));
      nameNestedList.add(nestedMatcher.group(NESTED_IDIDENTIFIER_NAME_GROUP_NUMBER));
      valueNestedList.add(nestedMatcher.group(NESTED_IDIDENTIFIER_VALUE_GROUP_NUMBER));
      postfixNestedList.add(nestedMatcher.group(NESTED_IDIDENTIFIER_POSTFIX_GROUP_NUMBER));
    }

    nestedFunctionMatchSize = temporaryNestedList.size();
    String objectId;

    for(i=0;i<nestedFunctionMatchSize;i++) {
        currentNestedFunction = (String) valueNestedList.get(i);
        // Recursive resolution; the inner function is resolved first so the outer query sees a
        // plain object id.
        objectId = getObjectId(currentNestedFunction);
        // An unchanged result means nothing was resolved, so the body keeps the nested text as is.
        if(!currentNestedFunction.equals(objectId)){
          StringBuffer newbufferString = new StringBuffer();

          // build the replacement for the nested function: prefix, name=objectId, postfix

          nestedFunctionPrefix = (String) prefixNestedList.get(i);
          if(nestedFunctionPrefix!=null)
            newbufferString.append(nestedFunctionPrefix);
          nestedFunctionName = (String) nameNestedList.get(i);
          newbufferString.append(nestedFunctionName);

          newbufferString.append(EQUALS);

          newbufferString.append(objectId);

          nestedFunctionPostfix = (String) postfixNestedList.get(i);
          if(nestedFunctionPostfix!=null)
            newbufferString.append(nestedFunctionPostfix);

          // Both the body and the full function are rewritten, because a provider receives the
          // full function string, not the parsed map.
          funcContents = funcContents.replace((CharSequence)temporaryNestedList.get(i), newbufferString.toString());

          function = function.replace((CharSequence)temporaryNestedList.get(i), newbufferString.toString());
        }

    }

    Matcher m = s_ididentifierFunctionPattern.matcher(funcContents);
    boolean found = false;
    while (m.find())
    {
      found = true;                    // at least one name=value pair exists
      String name = m.group(NAME_GROUP_NUMBER);
      String value = m.group(VALUE_GROUP_NUMBER);
      // A repeated name keeps its last value.
      attrMap.put(name, value);
    }

    String type = (String) attrMap.get("type");
    if ((found) && (type != null) && (type.length() != 0))
    {
      IIdIdentifierFunctionProvider provider = getProvider(type);

      // if there is a special provider for this type, call the provider to
      // do the work, else use the default algorithm
      if (provider != null)
      {
        // A provider receives the function text with nested functions already replaced by object
        // ids.
        return provider.getObjectId(function);
      }
      else
      {
        // get the list of configuration parameters for the specified type
        Map paramMap = getConfigParams(type);
        // Types with no configured parameters cannot be looked up, so null is returned instead of
        // an error.
        if (paramMap == null || paramMap.size() == 0)
          return null;

        // build a query string using the provided function and configuration
        // parameter information
        StringBuffer queryString = new StringBuffer("select r_object_id from ");
        queryString.append(type);
        queryString.append(" where ");
        // Only configured parameters go into the query; a parameter missing from the function
        // yields a null value, and any extra function parameters are ignored.
        Iterator params = paramMap.keySet().iterator();
        while (params.hasNext())
        {
          String param = (String) params.next();
          String attr = (String) paramMap.get(param);
          String val = (String) attrMap.get(param);
          queryString.append(attr);
          queryString.append("='");
          queryString.append(StringUtil.replace(val, "'", "''"));
          queryString.append("' and ");
        }
        // Removes the trailing " and " (5 characters) left by the loop; the map is known to be
        // non-empty here.
        queryString.setLength(queryString.length() - 5);

        // execute the query to get the object id
        return getId(queryString.toString());
      }
    }
    else
    {
      // found is false when the body has no name=value pair at all; otherwise the type is missing
      // or empty.
      if(!found) {
        throw new TestCaseError("Incorrect IdIdentifier : " + function + " . Does not match format");
      }
      else {
        throw new TestCaseError("Incorrect IdIdentifier. Missing type name in: " + function);
      }
    }
  }

    /**
     * Get the IdIdentifier function declaration used to represent the given object id.
     * @param objectId the object id that is represented by the IdIdentifier function
     * @return the IdIdentifier function declaration
     */
    public static String getFunctionDeclaration(String objectId)
    {
        String function = null;
        String type = getTypeName(objectId);
        // Ids that are not object ids, or do not resolve to a type, are returned unchanged instead
        // of converted.
        if(type == null)
            function = objectId;
        else
        {
            IIdIdentifierFunctionProvider provider = getProvider(type);

            // if there is a special provider for this type, call the provider to
            // do the work, else use the default algorithm
            if (provider != null)
        function = provider.getFunctionDeclaration(objectId);
            else
            {
                Map paramMap = getConfigParams(type);
                if (paramMap == null || paramMap.size() == 0)
                    function = objectId;
                else
                    function = buildIdentifier(objectId, type, (HashMap)paramMap);
            }
        }
        return function;
    }

  /**
   * Get the type name for the object id.
   * @param objectId the object id
   */
  private static String getTypeName(String objectId)
  {
    IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
    IDfSession session = null;
    String typename = null;

    try
    {
      // find the related repository session and get the type name
      IDfClientX clientx = DfcUtils.getClientX();
      IDfClient client = clientx.getLocalClient();
      IDfId id = clientx.getId(objectId);
      // Non-object ids skip the lookup and return null, which getFunctionDeclaration treats as
      // "keep the id as is".
      if(id.isObjectId()) {

        String docbase = client.getDocbaseNameFromId(id);
              // get a list of all available repository names
        IDfDocbaseMap docbaseMap = DfcUtils.getClientX().getLocalClient().getDocbaseMap();
        int docbaseCount = docbaseMap.getDocbaseCount();
        for (int i = 0; i < docbaseCount; i++)
        {
          String docbaseName = docbaseMap.getDocbaseName(i);
          // The session is only opened if the id's docbase is in the local docbase map, matched
          // without regard to case.
          if(docbaseName.equalsIgnoreCase(docbase)) {
            session = sessionManager.getSession(docbase);
            IDfPersistentObject obj = session.getObject(id);
            typename = obj.getType().getName();
          }
        }
        // Reaching this with a null type name means the id's repository is unknown to this client.
        if(typename == null) {
          throw new TestCaseError("Failed to find a valid session to determine the type for the object with id " + objectId);
        }
      }
    }
    catch (DfException e)
    {
        throw new TestCaseError("Failed to get type name for object " + objectId, e);
    }
    finally
    {
      if (session != null)
      {
        sessionManager.release(session);
      }
    }

    return typename;
  }

    /**
     * Build the IdIdentifier function.
     * @param objectId the object id that is represented by the IdIdentifier function
     * @param type the type name written into the function
     * @param paramMap the function parameter names mapped to their attribute names
     * @return the IdIdentifier function, or the object id if it is not a valid object id
     */
    private static String buildIdentifier(String objectId, String type, HashMap paramMap)
    {
        StringBuffer function = new StringBuffer();
        IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;
        StringBuffer queryString = new StringBuffer("select ");

        try
        {
          IDfClientX clientx = DfcUtils.getClientX();
          IDfClient client = clientx.getLocalClient();
          IDfId id = clientx.getId(objectId);
          if(id.isObjectId()) {
            String docbase = client.getDocbaseNameFromId(id);
            session = sessionManager.getSession(docbase);
            // Attribute order in the select follows the map's iteration order; the values are
            // later read by name, so order does not matter.
            Iterator attributes = paramMap.values().iterator();
              while(attributes.hasNext())
              {
                  String attrName = (String)attributes.next();
              queryString.append(attrName).append(",");
                    }
            // Drops the trailing comma after the last attribute name.
            queryString.setLength(queryString.length() - 1);
           queryString.append(" from  ");
           queryString.append(getTypeName(objectId));
           queryString.append(" where r_object_id ='");
           queryString.append(objectId);
           queryString.append("'");
            // execute the query to get the attribute values
            IDfQuery query = DfcUtils.getClientX().getQuery();
            query.setDQL(queryString.toString());
            IDfCollection resultCol = null;
            try
            {
              resultCol = query.execute(session, 0);
              if (resultCol.next())
              {
                  function.append("IdIdentifier(type=").append(type);
                    IDfTypedObject obj = resultCol.getTypedObject();
                    // A second row means the id matched more than one object, so no single
                    // declaration can be built.
                    if(resultCol.next())
                    {
                        // there has to be a unique object for the set of attributes
                        throw new TestCaseError("Provided attributes does not yield a unique object: " + query.getDQL());
                    }
                    else
                    {
                      // The order of the pairs follows HashMap iteration; getObjectId accepts the
                      // pairs in any order.
                      Iterator paramNames = paramMap.keySet().iterator();
                      while(paramNames.hasNext())
                      {
                            String paramName = (String)paramNames.next();
                            function.append(",");
                                String attrName = (String)paramMap.get(paramName);
                                function.append(paramName).append("=").append(obj.getString(attrName));
                      }
                      function.append(")");
                    }
                }
              else
                throw new TestCaseError("No object returned for query: " + query.getDQL());
            }
            finally
            {
                if (resultCol != null)
                {
                  if (resultCol.getState() != IDfCollection.DF_CLOSED_STATE)
                    resultCol.close();
                }
            }
          }
        }
        catch (DfException e)
        {
        throw new TestCaseError("Failed to build id identifier for query: " + queryString.toString(), e);
        }
        finally
        {
          if (session != null)
            sessionManager.release(session);
        }

        // Stays empty only when the id is not an object id, so the caller gets the id back
        // unchanged.
        if(function.length() == 0)
            return objectId; // not a valid object id
        else
            return function.toString();
    }

  /**
   * Get the list of configuration parameters for determining an object id
   * for the specified type.
   *
   * @param type
   *          The object type
   * @return the list of configuration parameters for the specified type
   */
  private static synchronized HashMap getConfigParams(String type)
  {
    // Built once from the same provider configuration that getProvider reads; later changes to the
    // configuration are not picked up.
    if (g_paramAttribute == null)
    {
      g_paramAttribute = new HashMap();
      IConfigElement element = TestFrameworkBootstrapService.getService().getConfigChildElement(
          "ididentifierfunctionproviders");
      if (element != null)
      {
        Iterator providers = element.getChildElements("provider");
        while (providers.hasNext())
        {
          element = (IConfigElement) providers.next();
          String providerType = element.getChildValue("type");
          boolean added = false;
          Iterator parameters = element.getChildElements("parameters");
          while (parameters.hasNext())
          {
            IConfigElement paramElement = (IConfigElement) parameters.next();
            HashMap paramMap = new HashMap();
            Iterator params = paramElement.getChildElements("param");
            while (params.hasNext())
            {
              paramElement = (IConfigElement) params.next();
              String name = paramElement.getChildValue("name");
              String attr = paramElement.getChildValue("attribute");
              paramMap.put(name, attr);
            }
            // A provider with several parameters blocks keeps the last non-empty one, because each
            // put replaces the previous map.
            if (paramMap.size() != 0)
            {
              added = true;
              g_paramAttribute.put(providerType, paramMap);
            }
          }
          // Recorded as the sentinel so the lookup does not climb past a type that is configured
          // with no parameters.
          if (!added)
            g_paramAttribute.put(providerType, NULL_PARAM_ATTR);
        }
      }
    }
    
    HashMap paramMap = (HashMap) g_paramAttribute.get(type);
    if (paramMap == null)
    {
      String currentType = type;
      // Climbs the type hierarchy until an entry or the root (empty super name) is found. Unlike
      // getProvider, the result is not cached per type.
      do
      {
        String superType = getParentTypeName(currentType);
        if ((superType == null) || (superType.length() == 0))
          paramMap = NULL_PARAM_ATTR;
        else
          paramMap = (HashMap) g_paramAttribute.get(superType);
        currentType = superType;
      }
      while (paramMap == null);
    }

    // The sentinel is turned into null so callers see a single "no parameters" value.
    return (paramMap != NULL_PARAM_ATTR) ? paramMap : null;
  }

  /**
   * Get the provider for the specified object type.
   *
   * @param type
   *          The object type
   * @return the IdIdentifierProvider for the specified type or null if none is defined.
   */
  private static synchronized IIdIdentifierFunctionProvider getProvider(String type)
  {
    if (g_providers == null)
    {
      g_providers = new HashMap();
      IConfigElement element = TestFrameworkBootstrapService.getService().getConfigChildElement(
          "ididentifierfunctionproviders");
      if (element != null)
      {
        Iterator providers = element.getChildElements("provider");
        while (providers.hasNext())
        {
          element = (IConfigElement) providers.next();
          String providerType = element.getChildValue("type");
          String className = element.getChildValue("class");
          // A configured type without a class gets the sentinel, which stops the super-type search
          // at that type.
          if ((className == null) || (className.length() == 0))
            g_providers.put(providerType, NULL_PROVIDER);
          else
          {
            ClassInstantiator instantiator = new ClassInstantiator(className,
                IIdIdentifierFunctionProvider.class);
            g_providers.put(providerType, (IIdIdentifierFunctionProvider) instantiator.instantiate());
          }
        }
      }
    }

    // get the provider for the specified type
    IIdIdentifierFunctionProvider provider = (IIdIdentifierFunctionProvider) g_providers.get(type);
    if (provider == null)
    {
      // see if there is a provider defined for any base type
      String currentType = type;
      do
      {
        String superType = getParentTypeName(currentType);
        if ((superType == null) || (superType.length() == 0))
          provider = NULL_PROVIDER;
        else
          provider = (IIdIdentifierFunctionProvider) g_providers.get(superType);
        currentType = superType;
      }
      while (provider == null);

      // store the retrieved provider for this specific type
      g_providers.put(type, provider);
    }

    return (provider != NULL_PROVIDER) ? provider : null;
  }

  /**
   * Execute the provided DQL query to retrieve an object id.
   *
   * @param dql
   *          DQL query
   * @return the object id
   */
  private static String getId(String dql)
  {
    String objectId = null;
    IDfSession session = null;
    IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
    // Both the type hierarchy and default lookups use the current docbase, not the id's or the
    // global registry repository.
    String docbase = SessionManagerHttpBinding.getCurrentDocbase();
    try
    {
      if (docbase == null)
        throw new TestCaseError("The current docbase has not be defined for quesry: " + dql);

      // execute the query to get the object id
      session = sessionManager.getSession(docbase);
      IDfQuery query = DfcUtils.getClientX().getQuery();
      query.setDQL(dql);
      IDfCollection resultCol = null;
      try
      {
        resultCol = query.execute(session, 0);
        if (resultCol.next())
        {
          IDfTypedObject obj = resultCol.getTypedObject();
          objectId = obj.getString("r_object_id");
        }
        else
          throw new TestCaseError("No object could be found for query: " + dql);
      }
      finally
      {
        if (resultCol != null)
        {
          if (resultCol.getState() != IDfCollection.DF_CLOSED_STATE)
            resultCol.close();
        }
      }
    }
    catch (DfException e)
    {
      throw new TestCaseError("Error executing query: " + dql, e);
    }
    finally
    {
      if (session != null)
        sessionManager.release(session);
    }

    return objectId;
  }

  /**
   * Get the direct parent object type for the specified object type.
   *
   * @param type
   *          The Documentum object type
   * @return the direct parent object type for the specified object type
   */
  private static String getParentTypeName(String type)
  {
    String superType = null;
    IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
    String docbase = SessionManagerHttpBinding.getCurrentDocbase();
    IDfSession session = null;
    try
    {
      session = sessionManager.getSession(docbase);
      IDfType objType = session.getType(type);
      if (objType != null)
        superType = objType.getSuperName();
    }
    catch (DfException e)
    {
      throw new TestCaseError("Failed to find parent for type " + type, e);
    }
    finally
    {
      if (session != null)
        sessionManager.release(session);
    }

    return superType;
  }
}
