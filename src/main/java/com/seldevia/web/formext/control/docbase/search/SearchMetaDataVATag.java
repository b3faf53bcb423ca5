package com.seldevia.web.formext.control.docbase.search;

import com.seldevia.fc.client.IDfValueAssistance;
import com.seldevia.fc.client.search.IDfAttrExpression;
import com.seldevia.fc.client.search.IDfExpressionSet;
import com.seldevia.fc.client.search.IDfSearchMetadataManager;
import com.seldevia.fc.client.search.IDfSearchTypeAssistant;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Option;

/**
 * The SearchMetaDataVATag populates a drop down list with the value assistance
 * of the current search attribute.
 */
public class SearchMetaDataVATag extends SearchVADropDownListTag
{
  protected void populateValueDropDownList(SearchDropDownList dropVA)
  {
    try
    {
      SearchAttribute searchAttProp = getSearchAttribute();
      RepositorySearch repositorySearch = getSearchAttribute().getRepositorySearch();
      IDfSearchMetadataManager metadataMgr = repositorySearch.getSearchMetadataMgr();
      // Value assistance is looked up on the type currently selected in the search.
      IDfSearchTypeAssistant typeAssistant = metadataMgr.getTypeAssistant(repositorySearch.getObjectType());
      IDfValueAssistance valueAssist = getValueAssistance(repositorySearch, typeAssistant, searchAttProp);
      if (valueAssist != null)
      {
        // Options take the actual value as their value and its display value as their label.
        IDfList actualList = valueAssist.getActualValues();

        int nSize = actualList.getCount();
        for (int i = 0; i < nSize; i++)
        {
          String strValue = actualList.getString(i);
          String strDisplayValue = valueAssist.getDisplayValue(strValue);
          if (strDisplayValue == null)
          {
            // a null dispaly value isn't legal... so we substitute an empty string.
            strDisplayValue = "";
          }

          Option option = new Option();
          option.setValue(strValue);
          option.setLabel(strDisplayValue);

          dropVA.addOption(option);
        }
        // editable when the value assistance list is incomplete or empty
        dropVA.setEditable(!valueAssist.isListComplete() || (dropVA.getOptions().size()==0));
      }
      else
      {
        dropVA.setEditable(true);
      }
    }
    catch (DfException e)
    {
      // DfException is checked, so it is wrapped to leave this tag-rendering method free of a
      // throws clause.
      throw new WrapperRuntimeException(e);
    }
  }

  /**
   * @param repositorySearch  repositorySearch object
   * @param typeAssistant type assistant for the current object type
   * @param searchAttProp search attribute properties to get the value assistance for
   * @return the value assistance for repositorySearch
   * @throws DfException
   */
  private IDfValueAssistance getValueAssistance(RepositorySearch repositorySearch,
                                                IDfSearchTypeAssistant typeAssistant,
                                                SearchAttribute searchAttProp) throws DfException
  {
    String strAttName = searchAttProp.getAttribute();
    IDfValueAssistance valueAssistance = null;
    // Attributes with value assistance dependencies are resolved against the
    // root dependency expression set with a target expression added to it.
    if (strAttName != null && typeAssistant.hasValueAssistanceDependencies(strAttName))
    {
      // The root expression set is used, so the target expression is added there rather than to a
      // nested set.
      IDfExpressionSet exprSetToUse = repositorySearch.getDependencyExpressionSet(searchAttProp).getRootExpressionSet();
      IDfAttrExpression targetAttExp = addTargetChild(exprSetToUse, searchAttProp, typeAssistant);
      valueAssistance = typeAssistant.getValueAssistance(exprSetToUse, targetAttExp);
    }
    else
    {
      valueAssistance = typeAssistant.getValueAssistance(strAttName);
    }
    return valueAssistance;
  }

  private IDfAttrExpression addTargetChild(IDfExpressionSet exprSetToUse, SearchAttribute attProps,
                                           IDfSearchTypeAssistant typeAssistant) throws DfException
  {
    int nDataType = attProps.getAttributeType();
    String strAttName = attProps.getAttribute();
    // Builds an expression for the target attribute using its type and repeating flag; the
    // operator is passed as the literal 2.
    return exprSetToUse.addSimpleAttrExpression(strAttName, nDataType, 2,
                                                // fake value to satisfy inferencer
                                                false, typeAssistant.isAttributeRepeated(strAttName), "fake");
  }

}
