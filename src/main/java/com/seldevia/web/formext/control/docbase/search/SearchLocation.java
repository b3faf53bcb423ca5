package com.seldevia.web.formext.control.docbase.search;

import com.seldevia.fc.client.search.DfUnreachableLocationException;
import com.seldevia.fc.client.search.IDfExpression;
import com.seldevia.fc.client.search.IDfExpressionSet;
import com.seldevia.fc.client.search.IDfLocationQueryScope;
import com.seldevia.fc.client.search.IDfQueryBuilder;
import com.seldevia.fc.client.search.IDfQueryScope;
import com.seldevia.fc.client.search.IDfSearchSource;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * The SearchLocation control is a control within the RepositorySearch context which is used
 * to store what docbases and folders are currently being searched.
 */
public class SearchLocation extends Label implements ISearchControl
{
  /**
   * Listeners are compared with equals(), so adding the same listener twice registers it only
   * once; updateSearchCriteria iterates over a clone so a listener may remove itself while being
   * notified.
   */
  private ArrayList m_listCriteriaListener = new ArrayList();
  private RepositorySearch m_search;
  // initial value of the control, before it is modified by the bind steps
  private String m_strInitialValue;
  /**
   * Set once any bind step claims this control; bindScopeToAnyValue then declines, and
   * bindAllScopes appends to the label instead of replacing it.
   */
  private boolean m_fBound = false;

  public SearchLocation()
  {
  }

  public void onInit(ArgumentList arguments)
  {
    super.onInit(arguments);
    // Captured after super.onInit so the tag-supplied label is kept; clear() restores it and
    // bindScopeToFixedValue matches against it.
    m_strInitialValue = getLabel();
  }

  public void clear()
  {
    setLabel(m_strInitialValue);
  }

  /**
   * NOT USED
   */
  public void buildQuery(IDfQueryBuilder queryBuilder, IDfExpressionSet expressionSet) throws DfException
  {
  }

  /**
   * Pushes the label (or null when this control or its parent is disabled) into the
   * RepositorySearch as its locations; always returns false.
   */
  public boolean updateSearchScopes()
  {
    if (isEnabled() && SearchControl.isParentControlEnabled(this))
    {
      getRepositorySearch().setLocations(getLabel(), this);
    }
    else
    {
      getRepositorySearch().setLocations(null, this);
    }
    return false;
  }

  /**
   * Pulls the locations back from the RepositorySearch into the label, then notifies listeners;
   * always returns false.
   */
  public boolean updateSearchCriteria()
  {
    if (isEnabled() && SearchControl.isParentControlEnabled(this))
    {
      RepositorySearch search = getRepositorySearch();
      String strLocations = search.getLocations(this);

      // case similar to loading a saved search which only contains locations
      // that do not have a location control to display them - so we 'forceably
      // set them.
      if((strLocations == null || strLocations.length()==0) && !search.hasLocationControls())
      {
        // Falls back to the search's own locations when none are keyed to this control and no
        // location control exists to show them.
        strLocations = search.getLocations();
        // must set to null first to force the RespositorySearch to update the
        // docbases array
        search.setLocations(null);
        search.setLocations(strLocations, this);
      }
      // The label may be set to null here when the search has no locations.
      setLabel(strLocations);

      // Notify all listeners.
      for (Iterator iter = ((ArrayList) m_listCriteriaListener.clone()).iterator(); iter.hasNext();)
      {
        ((ISearchCriteriaListener) iter.next()).onSearchCriteriaUpdated(this);
      }
    }

    return false;
  }

  public void addSearchCriteriaListener(ISearchCriteriaListener listener)
  {
    if (!m_listCriteriaListener.contains(listener))
    {
      m_listCriteriaListener.add(listener);
    }
  }

  public void removeSearchCriteriaListener(ISearchCriteriaListener listener)
  {
    m_listCriteriaListener.remove(listener);
  }

  public void setRepositorySearch(RepositorySearch search)
  {
    m_search = search;
  }

  public RepositorySearch getRepositorySearch()
  {
    return m_search;
  }

  /**
   * Not used
   * @return always false
   */
  public boolean isLogicalOrOperation()
  {
    return false;
  }

  /**
   * Always return false as the SearchLocation is not part of an expression set
   *
   * @return false
   */
  public boolean isExpressionSetControl()
  {
    return false;
  }

  /**
   * Trims the label and maps blank to null, so callers only ever see null or a non-empty trimmed
   * string.
   */
  public String getLabel()
  {
    String str = super.getLabel();
    if (str != null)
    {
      str = str.trim();
      if (str.length() == 0)
      {
        // a blank label means no locations
        str = null;
      }
    }
    return str;
  }

  public String getLocations()
  {
    return getLabel();
  }

  public void setLocations(String strLocations)
  {
    setLabel(strLocations);
  }

  /**
   * @return true if we were able to bind the docbase
   */
  protected boolean bindScopeToFixedValue(IDfQueryBuilder queryBuilder, String strDocbase, String strFolder,
                                          int nBindingLevel, int nBindingDepth, Set setBoundScopes) throws Exception
  {
    // fixed choice to bind if docbase enumeration is in the available choices, otherwise
    // pick a choice

    String strLocations = toLocationString(new String[][]
      {{
       strDocbase,
       strFolder
     }});
    // toLocationString never returns null, so this test always passes; the real gate is the
    // binding level below.
    if (strLocations != null)
    {
      // Levels of 200 and up allow matching the scope against the initial value of the control.
      if (nBindingLevel >= 200)
      {
        // if the user set the location and we are able to bind to it
        String strInitialValue = m_strInitialValue;
        if (strInitialValue != null)
        {
          // Normalises the initial value, e.g. " A ;B:/x" becomes "A; B:/x", so it compares with
          // the "; "-joined form built above.
          String strInitLocations = toLocationString(parseLocations(strInitialValue));
          // Matches the location as a whole entry: equal, first, last, or in the middle of the ";
          // "-separated list, e.g. "B:/x" in "A; B:/x; C".
          if ((strInitLocations.equals(strLocations)) || (strInitLocations.startsWith(strLocations + ";")) ||
            (strInitLocations.endsWith("; " + strLocations)) || (strInitLocations.indexOf("; " + strLocations + ";") >= 0))
          {
            m_fBound = true;
            return true;
          }
          else if ((!isVisible()) && (nBindingDepth <= 500))
          {
            throw new WrapperRuntimeException(SearchControl.getString("MSG_BINDERR_HIDDEN_LOCATIONS", this));
          }
        }
      }
    }
    return false;
  }

  /**
   * @return true if we were able to bind the docbase
   */
  protected boolean bindScopeToAnyValue(IDfQueryBuilder queryBuilder, String strDocbase, String strFolder,
                                        int nBindingLevel, int nBindingDepth, Set setBoundScopes) throws Exception
  {
    String strLocations = toLocationString(new String[][]
      {{
       strDocbase,
       strFolder
     }});
    if (strLocations != null)
    {
      // Only the first scope may take over the label at this step, and only from level 400.
      if ((!m_fBound) && (nBindingLevel >= 400))
      {
        setLabel(strLocations);
        m_fBound = true;
        return true;
      }
    }
    return false;
  }

  /**
   * @return true if we were able to bind the docbase
   */
  protected boolean bindAllScopes(IDfQueryBuilder queryBuilder, String strDocbase, String strFolder,
                                  int nBindingLevel, int nBindingDepth, Set setBoundScopes) throws Exception
  {
    String locationString = toLocationString(new String[][]
      {{
       strDocbase,
       strFolder
     }});
    if (locationString != null)
    {
      // From level 500 every scope is bound, accumulating in the label.
      if (nBindingLevel >= 500)
      {
        if (!m_fBound)
        {
          setLabel(locationString);
          m_fBound = true;
        }
        else
        {
          String strLabel = getLabel();
          String strNewLocations;
          // A plain substring search, so a docbase name contained in another name, e.g. "Repo" in
          // "Repo2", also matches here.
          int nIndex = strLabel.indexOf(strDocbase);
          if (nIndex >= 0)
          {
            int nEnd = nIndex + strDocbase.length();
            // A following ':' means that entry already has a folder, so the new pair is appended
            // rather than merged.
            if ((nEnd < strLabel.length()) && (strLabel.charAt(nEnd) == ':'))
            {
              // already bound to specific docbase - bind to another folder
              // Repository:Folder1; Repository:[Folder2]
              strNewLocations = getLabel() + "; " + locationString;
            }
            else
            {
              // replace the docbase name [Repository]:Folder1; [Repository2]:Folder2
              StringBuffer buf = new StringBuffer(strLabel);
              // Swaps a bare docbase entry for the docbase:folder pair, e.g. "Repo; X" with
              // "Repo:/f" becomes "Repo:/f; X".
              buf.replace(nIndex, nEnd, locationString);
              strNewLocations = buf.toString();
            }
          }
          else
          {
            strNewLocations = getLabel() + "; " + locationString;
          }
          setLabel(strNewLocations);
        }
        return true;
      }
    }
    return false;
  }

  /**
   * @return true if we set up code to use the docbase
   */
  public boolean bindSearchSources(IDfQueryBuilder queryBuilder, IDfSearchSource searchSource, int nBindingOccurances,
                                   int nBindingLevel, Set setBoundScopes) throws Exception
  {
    if (isEnabled())
    {
      String strDocbase = searchSource.getName();
      // A source already claimed by another control is skipped so it is bound once.
      if (!setBoundScopes.contains(searchSource))
      {
        // Tried in order fixed, any, all; the first success wins and the rest are not called.
        if (bindScopeToFixedValue(queryBuilder, strDocbase, null, nBindingOccurances, nBindingLevel, setBoundScopes) ||
          bindScopeToAnyValue(queryBuilder, strDocbase, null, nBindingOccurances, nBindingLevel, setBoundScopes) ||
          bindAllScopes(queryBuilder, strDocbase, null, nBindingOccurances, nBindingLevel, setBoundScopes))
        {
          setBoundScopes.add(searchSource);
          return true;
        }
      }
    }
    return false;
  }

  /**
   * @return true if we set up code to use the docbase and folder
   */
  public boolean bindSearchScopes(IDfQueryBuilder queryBuilder, IDfQueryScope queryScope, int nBindingOccurances,
                                  int nBindingLevel, Set setBoundScopes) throws Exception
  {
    if (isEnabled() && queryScope != null)
    {
      if (queryScope instanceof IDfLocationQueryScope)
      {
        IDfLocationQueryScope locScope = (IDfLocationQueryScope) queryScope;
        String strDocbase = locScope.getSource();
        String strFolder = null;
        try
        {
          // An unreachable folder makes this scope unbindable here rather than aborting the whole
          // bind.
          strFolder = locScope.getLocationPath().getFullPath();
        }
        catch (DfUnreachableLocationException ure)
        {
          return false;
        }
        if (!setBoundScopes.contains(queryScope))
        {
          if (bindScopeToFixedValue(queryBuilder, strDocbase, strFolder, nBindingOccurances, nBindingLevel, setBoundScopes) ||
            bindScopeToAnyValue(queryBuilder, strDocbase, strFolder, nBindingOccurances, nBindingLevel, setBoundScopes) ||
            bindAllScopes(queryBuilder, strDocbase, strFolder, nBindingOccurances, nBindingLevel, setBoundScopes))
          {
            setBoundScopes.add(queryScope);
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * NOT USED.
   */
  public int bindExpression(IDfQueryBuilder queryBuilder, IDfExpressionSet expressionSet, ISearchControl parentControl, IDfExpression expression,
                            int nBindingOccurances, int bindingLevel, Set setBoundScopes, Map mapValues) throws Exception
  {
    // Always returns 400 regardless of the arguments.
    return 400;
  }

  /**
   * Parses the string for docbases and folders.
   *
   * @param strLocations a semicolon separated string of folder paths with Docbases before them.  For example
   *                     [Docbase]:Path/to/folder; [Docbase2]:Path2/to/folder2
   * @return a string array with the docbase and corresponding folder path. The first array
   *         is for each repository/folder pair listed in the strLocations string, the second
   *         array is the docbase and folder names. If docbase is omitted, the currently logged in
   *         docbase will be used.  A folder argument is not needed.  For example:
   *         <pre>
   *            Docbase1;Docbase2:/Temp;Docbase3:MyFolder/SomeOtherFolder1;Docbase4
   *         </pre>
   */
  public static String[][] parseLocations(String strLocations)
  {
    List list = new ArrayList(5);
    if (strLocations == null)
    {
      // Null is treated as empty, giving a zero-length array.
      strLocations = "";
    }
    StringTokenizer parser = new StringTokenizer(strLocations, ";");
    while (parser.hasMoreElements())
    {
      String str = ((String) parser.nextElement()).trim();
      if (str.length() > 0)
      {
        String strDocbase;
        String strFolder = null;
        // Despite its name this holds the slash position first; a leading '/' means a folder in
        // the current docbase.
        int nColon = str.indexOf('/');
        if (nColon == 0)
        {
          // a convenience: no docbase name, just a folder path
          // we want to allow the specification just of a folder location
          String strLoginDocbaseName = SessionManagerHttpBinding.getCurrentDocbase();
          strDocbase = strLoginDocbaseName;
          strFolder = str;
        }
        else
        {
          // Splits on the first ':' so folder paths may themselves contain colons.
          nColon = str.indexOf(':');
          if (nColon < 0)
          {
            // no folder was specified
            strDocbase = str;
          }
          else
          {
            strDocbase = str.substring(0, nColon);
            strFolder = str.substring(nColon + 1);
          }
          if (strFolder != null)
          {
            strFolder = strFolder.trim();
            // "Repo:" and "Repo: " both yield a null folder, the same as "Repo".
            if (strFolder.length() == 0)
            {
              // because the label is of the form Repository:Folder
              // where both Repository and Folder names are not required
              strFolder = null;
            }
          }
        }
        list.add(new String[]{
               strDocbase, strFolder
               });
      }
    }
    String[][] aStrDocbase = new String[list.size()][];
    list.toArray(aStrDocbase);
    return aStrDocbase;
  }

  /**
   * Converts the array to a string where it is of the form Repository:Folder
   *
   * @param aStrDocbase strings to convert to the string representation
   * @return the string which includes both a repository and a folder
   * @see #parseLocations
   */
  public static String toLocationString(String[][] aStrDocbase)
  {
    // must NOT be null if result is NULL as result == null has special meaning
    StringBuffer buf = new StringBuffer(256);
    // An empty array yields "", never null.
    for (int i = 0; i < aStrDocbase.length; i++)
    {
      if (buf.length() > 0)
      {
        buf.append("; ");
      }
      buf.append(aStrDocbase[i][0]);
      if (aStrDocbase[i][1] != null)
      {
        buf.append(":");
        buf.append(aStrDocbase[i][1]);
      }
    }
    return buf.toString();
  }
}
