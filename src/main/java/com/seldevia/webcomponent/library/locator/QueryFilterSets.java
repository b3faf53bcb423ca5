/*
 * Parses the "queryfiltersets" configuration element into an array of filter sets, each holding
 * its filter items and a two-column drop-down table of their display names. For each item,
 * includetypes, excludetypes, attributefilters and containertypes are turned into a base type, an
 * ExpressionSet and a list of container type names. All parsing happens in the constructor, and
 * the public accessors then only read the result by group index and item index. An index at or
 * past the end gives null or zero instead of an exception.
 */
package com.seldevia.webcomponent.library.locator;

import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.form.query.ExpressionSet;
import com.seldevia.web.form.query.LogicalOperator;
import com.seldevia.web.form.query.Predicate;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.StringExpression;
import com.seldevia.web.formext.docbase.TypeExpression;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 *  This class maintains all of the sets of queries that can be used by queries.
 *
 */

public class QueryFilterSets  implements Serializable  
{
    /**
     * Stays null when the configuration has no queryfiltersets element or no set yields an item;
     * every accessor treats null as zero sets.
     */
    private FilterSet [] m_filterSets = null;
    
	/**
	 * <pre>
	 * Configuration example:
	 * 
	 * <queryfiltersets>
	 *    <queryfilterset>
	 *       <queryfilter>
	 *          <displayname>Everything</displayname>              
	 *       </queryfilter>  
	 *       <queryfilter>
	 *          <displayname>Images</displayname>
	 *          <includetypes>dm_document</includetypes>
	 *          <attributefilters>
     *             <attributefilter>
     *                <and>true</and>
     *                <attribute>a_content_type</attribute>
     *                <predicate></predicate>
     *                <value></value>
     *             </attributefilter>
	 *          </attributefilters>
	 *       </queryfilter>  
	 *          
	 *     </queryfilterset>
	 *     <queryfilterset>
	 *     </queryfilterset>
	 *   </queryfiltersets>
	 * </pre>
	 */
	public QueryFilterSets( IConfigElement configElement )
	{
		// Everything is read here once, so the instance holds fixed data afterwards.
		processSets( configElement);
	}    
    
	/***********************************************************************************/
	/*************           Filter Set Accessors                       ****************/
	/***********************************************************************************/ 
	public int getNumberOfFilterSets()
	{
		 int iFilters = 0;
		 
		 if (m_filterSets != null)
		 {
			 iFilters = m_filterSets.length;
		 }
		 
		 return iFilters;
	}
	
	/**
	 * Returns the number of filter items in the filter set referenced by the ndx given.
	 */
	public int getNumberOfFilterItems( int iFilterSet)
	{
	     int iFilters = 0;
	     
	     if (m_filterSets != null)
	     {
	    	 // An index equal to or larger than the set count gives 0 rather than throwing.
	    	 if (m_filterSets.length > iFilterSet )
	    	 {
	    		 // A stored set always has at least one item, because processSet returns null for
	    		 // a set without items.
	    		 FilterSetItem [] fsi = m_filterSets[iFilterSet].m_itemDefs;
	    		 if (fsi != null)
	    		 {
	    			 iFilters = fsi.length;
	    		 }
	    	 }
	     }
	     return iFilters;
	}		
	
	
	
    /**
     * Returns the drop down list DataSet for the given filter group number
     */
    public TableResultSet getDropDownDataSet(int iFilterGroupNdx) 
    {
        TableResultSet dataSet = null;
        
        if (m_filterSets != null)
        {
        	if (m_filterSets.length > iFilterGroupNdx)
        	{
        		// Row i of this table has filterid "i" and the display name of item i, so the
        		// selected filterid is also the item index for the item accessors.
        		dataSet = m_filterSets[iFilterGroupNdx].m_resultSet;
        	}
        }
        
        return dataSet;
    }

	/**
	 * Returns the filter query type of the filter group and item number
	 */
	public String getFilterItemQueryType(int iFilterItemNdx, int iFilterGroupNdx)
	{
		String strQueryType = null;
		
		if (m_filterSets != null)
		{
			if (m_filterSets.length > iFilterGroupNdx)
			{
				FilterSetItem [] fsi = m_filterSets[iFilterGroupNdx].m_itemDefs;
				if (fsi != null)
				{
					if (fsi.length > iFilterItemNdx)
					{
						// Set only when includetypes lists exactly one type; "dm_document" gives
						// "dm_document", while "dm_document,dm_folder" gives null because both
						// types move into the expression instead.
						strQueryType = fsi[iFilterItemNdx].m_strBaseType;
					}
				}
			}
		}
		return strQueryType;
	}
	
	
	/**
	 * Returns the filter expression of the filter group and item number
	 */
	public ExpressionSet getFilterItemQueryExpression(int iFilterItemNdx, int iFilterGroupNdx)
	{
		ExpressionSet queryExpression = null;
		
		if (m_filterSets != null)
		{
			if (m_filterSets.length > iFilterGroupNdx)
			{
				FilterSetItem [] fsi = m_filterSets[iFilterGroupNdx].m_itemDefs;
				if (fsi != null)
				{
					if (fsi.length > iFilterItemNdx)
					{
						// Null when the item produced neither a complete attribute filter nor a
						// type expression.
						queryExpression = fsi[iFilterItemNdx].m_expressionSet;
					}
				}
			}
		}
		return queryExpression;
	}	
	
	
	
	/**
	 * Returns the container types of the filter group and item number
	 */
	public List getFilterItemContainerTypes(int iFilterItemNdx, int iFilterGroupNdx)
	{
		ArrayList arryContainerTypes = null;
		
		if (m_filterSets != null)
		{
			if (m_filterSets.length > iFilterGroupNdx)
			{
				FilterSetItem [] fsi = m_filterSets[iFilterGroupNdx].m_itemDefs;
				if (fsi != null)
				{
					if (fsi.length > iFilterItemNdx)
					{
						// Never null for a built item, because the list is created with the item
						// and is only added to; it is empty when containertypes is absent.
						arryContainerTypes = fsi[iFilterItemNdx].m_arryContainerTypes;
					}
				}
			}
		}
		return arryContainerTypes;
	}		
	
	
	
	
	/***********************************************************************************/
	/*************           Configuration reading                      ****************/
	/***********************************************************************************/
	/**
	 * Reads all filter sets from the given configuration element.
	 */
	private void processSets( IConfigElement configElementFilters)
	{
		// Without this child element m_filterSets stays null.
		IConfigElement ice = configElementFilters.getChildElement( "queryfiltersets"); 
		if (ice != null)
		{
			Iterator iterFilterSets = ice.getChildElements( "queryfilterset");
			ArrayList arryFilterSets = new ArrayList();
			while ( (iterFilterSets != null) && iterFilterSets.hasNext() )
			{
				IConfigElement iceFilterSet = (IConfigElement)iterFilterSets.next();
				FilterSet filterSet = processSet( iceFilterSet);
				// Sets without queryfilter children are dropped, which shifts later indexes: if
				// the second of three configured sets is empty, the third becomes index 1.
				if (filterSet != null)
				{
					arryFilterSets.add(filterSet);
				}
			}
			
			int iLen = arryFilterSets.size();
			if (iLen > 0)
			{
				// The array is created only when at least one set survived, keeping the
				// null-means-none rule.
				m_filterSets = new FilterSet[iLen];
				arryFilterSets.toArray( m_filterSets);
			}				
		}
	}		


	


	/**
	 * Builds the filter items and the drop down table for the given set in the configuration.
	 */
	private FilterSet processSet( IConfigElement configSet)
	{
		FilterSet filterSet = null;
		
		ArrayList arryFilterDefs = new ArrayList( 10); // default size
		ArrayList arryData = new ArrayList(10);    // default size
		Iterator iterFilters = configSet.getChildElements( "queryfilter");
		while (iterFilters.hasNext())
		{
			IConfigElement iceFilterDef = (IConfigElement)iterFilters.next();
			IConfigElement iceValue = null;
			// A filter without displayname still gets a row, labelled with the empty string.
			String strValue = "";
			
			iceValue = iceFilterDef.getChildElement( "displayname");
			if (iceValue != null)
			{
				strValue = iceValue.getValue();
			}
			
			// The id is taken before the add, so the first row gets "0" and the second "1"; both
			// lists grow once per loop, so row ids match positions in arryFilterDefs.
			arryData.add( new String [] { ("" + arryData.size()), strValue});
			
			FilterSetItem fsi = new FilterSetItem();
			arryFilterDefs.add(fsi);						
			
			IConfigElement iceFilterQuery = iceFilterDef.getChildElement( "includetypes"); 
			// Include and exclude types must be read before attributefilters, because
			// processAttributeFilters folds the item's m_typeExpression into the final expression.
			processTypeFilter( iceFilterQuery, fsi);

			iceFilterQuery = iceFilterDef.getChildElement( "excludetypes"); 
			processExcludedTypeFilter( iceFilterQuery, fsi);
			
			iceFilterQuery = iceFilterDef.getChildElement( "attributefilters"); 
			
			// Build Query expression...
			processAttributeFilters( iceFilterQuery, fsi);
			
			iceFilterQuery = iceFilterDef.getChildElement( "containertypes"); 
			processContainer( iceFilterQuery, fsi);
		}		
																														
		int iLen = arryFilterDefs.size();
		// A set with no queryfilter elements returns null, which processSets skips.
		if (iLen > 0)
		{
			filterSet = new FilterSet();
			filterSet.m_itemDefs = new FilterSetItem[iLen];
			arryFilterDefs.toArray( filterSet.m_itemDefs);
			// The column names are the keys a drop-down uses for value and label.
			filterSet.m_resultSet = new TableResultSet( arryData, new String [] {"filterid", "name"});
		}				
		
		return filterSet;
	}	



	/**
	 * Looks for container types for the given filter item.
	 *
	 */
	private void processContainer(IConfigElement iceQuery, FilterSetItem fsi)
	{
		if (iceQuery != null)
		{
			String strContainerTypes = iceQuery.getValue();
			if (strContainerTypes != null)
			{
				// Commas and semicolons both separate types; tokens are trimmed and empty ones
				// skipped, so "dm_folder; ,dm_cabinet" gives two entries.
				StringTokenizer typeTokenizer = new StringTokenizer(strContainerTypes, ",;");
				while (typeTokenizer.hasMoreTokens())
				{
					String strToken = typeTokenizer.nextToken().trim();
					if (strToken.length() > 0)
					{
						fsi.m_arryContainerTypes.add( strToken);
					}
				}
			}
		}
	}		
	
		
	/**
	 * looks for include types of the type filter and place fsi.
	 *
	 */
	private void processTypeFilter(IConfigElement iceQuery, FilterSetItem fsi)
	{
		if (iceQuery!=null)
		{
			String strValue = iceQuery.getValue();
			if (strValue != null)
			{
				ExpressionSet expressionSet = new ExpressionSet();
				TypeExpression typeExpression = null;
				StringTokenizer typeTokenizer = new StringTokenizer(strValue, ",;");
				// Counts non-empty tokens; a single type is kept only as the base type and creates
				// no expression.
				int iTypeCount = 0;
				while (typeTokenizer.hasMoreTokens())
				{
					String strToken = typeTokenizer.nextToken().trim();
					if (strToken.length() > 0)
					{
						if (iTypeCount == 0)
						{
							fsi.m_strBaseType = strToken;
						}
						else 
						{
							// On the second type the first one, held so far in m_strBaseType, is
							// moved into the OR set and the base type is cleared; for "a,b,c" the
							// result is a OR b OR c with a null base type.
							if (iTypeCount == 1)
							{
								typeExpression = new TypeExpression( fsi.m_strBaseType, true);
								expressionSet.addExpression( "OR", typeExpression);									
								fsi.m_strBaseType = null;
							}
							typeExpression = new TypeExpression( strToken, true);
							expressionSet.addExpression( "OR", typeExpression);
						}
						iTypeCount++;
					}
				}
				
				
				// Added only when two or more types were listed, since a single type lives in
				// m_strBaseType.
				if (iTypeCount > 1)
				{
					if (fsi.m_typeExpression == null)
					{
						fsi.m_typeExpression = new ExpressionSet();
					}						
					fsi.m_typeExpression.addExpression("AND", expressionSet);
				}								 
			}
		}	
	}	
    
	/**
	 * Looks for excluded types for the given filter item.
	 *
	 */
	private void processExcludedTypeFilter(IConfigElement iceQuery, FilterSetItem fsi)
	{
		if (iceQuery!=null)
		{
			String strValue = iceQuery.getValue();
			if (strValue != null)
			{
				ExpressionSet expressionSet = new ExpressionSet();
				TypeExpression typeExpression = null;
				StringTokenizer typeTokenizer = new StringTokenizer(strValue, ",;");
				int iTypeCount = 0;
				while (typeTokenizer.hasMoreTokens())
				{
					String strToken = typeTokenizer.nextToken().trim();
					if (strToken.length() > 0)
					{
						// Each excluded type becomes a TypeExpression with false and is joined by
						// AND, so "x,y" excludes both.
						typeExpression = new TypeExpression( strToken, false);
						expressionSet.addExpression( "AND", typeExpression);
						iTypeCount++;
					}
				}
				
				// A value made only of separators or spaces adds nothing.
				if (iTypeCount > 0)
				{
					if (fsi.m_typeExpression == null)
					{
						fsi.m_typeExpression = new ExpressionSet();
					}		
					
					// Include and exclude sets share this one ExpressionSet, both joined by AND,
					// with the include set first because processSet calls processTypeFilter first.
					fsi.m_typeExpression.addExpression( "AND", expressionSet);
				}								 
			}
		}
	}		
	
	
	
	/**
	 * Looks for attribute filters for the given filter item.
	 */
	private void processAttributeFilters(IConfigElement iceQuery, FilterSetItem fsi)
	{
		// A fresh set per item, filled with the attribute filters and then the type expression.
		ExpressionSet expressionSet = new ExpressionSet();
		if (iceQuery!=null)
		{
			 Iterator iterAttributeFilters = iceQuery.getChildElements( "attributefilter"); 
			 while ((iterAttributeFilters != null) && iterAttributeFilters.hasNext())
			 {
				 processAttributeFilter((IConfigElement)iterAttributeFilters.next(), expressionSet);
			 }
		}
		
		if (fsi.m_typeExpression != null)
		{
			// The type expression goes after the attribute filters and is joined with AND.
			expressionSet.addExpression("AND", fsi.m_typeExpression);
		}
		
		// Left null when empty; an item with one include type and nothing else thus has a base
		// type but no expression.
		if (expressionSet.getExpressionSet().size() > 0)
		{
			fsi.m_expressionSet = expressionSet;
		}
	}
	
	
	/**
	 * Looks for attribute filter for the given filter and adds it to the given expression set
	 *
	 */
	private void processAttributeFilter(IConfigElement iceQuery, ExpressionSet expressionSet)
	{
		// Attribute filters are joined with OR unless their "and" child holds exactly "true".
		String strLogOperator = "OR";
		IConfigElement iceValue = null;
		String strValue = null;
		boolean fDQLFormatting = false;
		boolean fCaseSensitive = false;
		
				
		// And
		iceValue = iceQuery.getChildElement( "and");
		if (iceValue != null)
		{
			strValue = iceValue.getValue();
			// A present but empty "and" element may give a null value here, which is treated as OR.
			if ("true".equals( strValue))
			{
				strLogOperator = "AND";
			}
		}
		// Built from the same string that is later passed to addExpression, so the expression and
		// its place in the set agree.
		LogicalOperator logicalOperator = new LogicalOperator( strLogOperator);
		
		
		// Attribute
		String strAttributeName = null;
		iceValue = iceQuery.getChildElement( "attribute");
		if (iceValue != null)
		{
			strAttributeName = iceValue.getValue();
		}
		Predicate predicate = null;
		// Predicate
		iceValue = iceQuery.getChildElement( "predicate");
		if (iceValue != null)
		{
			predicate = new Predicate( iceValue.getValue());
		}		
	
		String strAttributeValue = null;
		// Value
		iceValue = iceQuery.getChildElement( "value");
		if (iceValue != null)
		{
			strAttributeValue = iceValue.getValue();
			// Both flags are compared case-insensitively; a missing attribute or any value other
			// than "true" leaves them false.
			String strDQLAttribute = iceValue.getAttributeValue( "dqlformatted");
			if (strDQLAttribute != null && strDQLAttribute.equalsIgnoreCase("true"))
			{
				fDQLFormatting = true;
			}
			String strCaseAttribute = iceValue.getAttributeValue( "casesensitive");
			if (strCaseAttribute!=null && strCaseAttribute.equalsIgnoreCase("true"))
			{
				fCaseSensitive = true;
			}
		}		
		
		
		// Note: we don't add filters if any of the parts are missing. 
		if ((strAttributeName != null) && (predicate != null) && (strAttributeValue != null))
		{
		   // When dqlformatted is "true", value formatting is turned off and the configured value
		   // is used as written.
		   StringExpression stringExpression = new StringExpression( logicalOperator, strAttributeName, predicate, strAttributeValue);
		   stringExpression.setValueFormatingEnabled( !fDQLFormatting);
		   stringExpression.setCaseSensitive( fCaseSensitive);
		   expressionSet.addExpression( strLogOperator, stringExpression);
		}						
	}						
	
	                   
	/***********************************************************************************/
	/*************        Helper classes                                *****************/
	/***********************************************************************************/
    /**
     * Defines the query specifics for each drop down item of Filter.
     */
    protected static class FilterSetItem implements Serializable
	{
        /**
         * The complete query expression, made of the attribute filters plus m_typeExpression; null
         * when there is neither.
         */
        protected ExpressionSet m_expressionSet = null;    
        /**
         * Intermediate AND set of include and exclude type expressions, read later by
         * processAttributeFilters.
         */
        protected ExpressionSet m_typeExpression = null;
        /**
         * Single include type, or null when none or several were listed.
         */
        protected String m_strBaseType = null;
        /**
         * Container type names from containertypes, in configuration order.
         */
        protected ArrayList m_arryContainerTypes = new ArrayList(2);
    }                                                                       		
    /**
     * Holds the filter items and the drop down data of one filter set.
     */
    protected static class FilterSet implements Serializable
	{
        /**
         * Items in configuration order; the index matches the filterid of the drop-down row.
         */
        protected FilterSetItem [] m_itemDefs = null;
        /**
         * Drop-down data with columns filterid and name.
         */
        protected TableResultSet  m_resultSet = null;
    }


}
