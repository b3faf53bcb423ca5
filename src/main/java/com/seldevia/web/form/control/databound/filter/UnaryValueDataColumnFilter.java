/*
 * Filters rows on one column by a single string value, using a begins-with or contains test that
 * is case-sensitive or not. A lowercase copy of the value is kept so that case-insensitive
 * matching only has to lowercase the row data. The filter counts as enabled only when the base
 * flag is set and the value is non-null, and a disabled filter matches every row. Equality adds
 * the operation and the value to the base comparison.
 */
package com.seldevia.web.form.control.databound.filter;

import com.seldevia.web.form.control.format.IValueFormatter;

import java.util.HashMap;

public class UnaryValueDataColumnFilter extends DataColumnFilter{

     private DataFilterOperation m_operation        = null;
     private String              m_strValue               = null;
     /**
      * The constructor and setValue keep this copy in step with the value, so per-row matching
      * never lowercases the filter value.
      */
     private String              m_strValueLowercase   = null;

     /**
      * Formatted cell text that is treated as empty: a row whose formatted value equals it never
      * matches an enabled filter.
      */
     private static final String m_strFormattedEmptyValue = "&nbsp;";

     UnaryValueDataColumnFilter( String columnName, DataFilterOperation operation, String value, String id ){
          super( columnName, id );
          m_operation = operation;
          m_strValue = value;
          m_strValueLowercase = (value != null) ? value.toLowerCase() : null;
     }

     public boolean isEnabled(){
          // A null value disables the filter whatever the base flag says, so matches then accepts
          // every row.
          return ( super.isEnabled() && getValue() != null );
     }

     protected DataFilterOperation getDataFilterOperation()
     {
          return m_operation;
     }

     protected void setDataFilterOperation( DataFilterOperation operation )
     {
          m_operation = operation;
     }

     public String getValue()
     {
          return m_strValue;
     }

     public void setValue( String value )
     {
          m_strValue = value;
          m_strValueLowercase = (m_strValue != null) ? m_strValue.toLowerCase() : null;
     }

     protected String getValueLowercase()
     {
          return m_strValueLowercase;
     }

     protected void setValueLowercase( String strValue )
     {
          // Only the lowercase copy changes here and getValue stays as it was, so case-sensitive
          // and case-insensitive matching can end up using different texts.
          m_strValueLowercase = (strValue != null) ? strValue.toLowerCase() : null;
     }

     public Object clone()
     {
          // No field of this class is copied separately, so the copy gets whatever the superclass
          // clone produces.
          UnaryValueDataColumnFilter obj = (UnaryValueDataColumnFilter)super.clone();
          return obj;
     }

     public int hashCode()
     {
          // The hash comes from the base fields only; equal filters still share a hash because
          // equals only adds conditions.
          return super.hashCode();
     }

     public boolean equals( Object obj )
     {
          boolean fEqual = super.equals( obj );
          if( fEqual ){
               UnaryValueDataColumnFilter otherFilter = (UnaryValueDataColumnFilter)obj;
               // The operation is compared by reference; the lowercase copy is not compared.
               fEqual = getDataFilterOperation() == otherFilter.getDataFilterOperation()
                    && isEqual( getValue(), otherFilter.getValue() );
          }
          return fEqual;
     }

    /** Filters row content which is passed as HashMap; that HashMap might have more values
    *   than just the ones checked by the existing filters,
    *   hence filters might ignore some of these columns as long as their conditions are met
    *
    */
     public boolean matches( HashMap<String, String> mapRowValues ){
          // a disabled filter matches every row
          boolean fMatch = true;
          if( isEnabled() ){
               // Once the filter is enabled a row starts as a non-match: null data, the empty
               // marker or any other operation leave it false. E.g. value "ab", case-insensitive
               // CONTAINS, data "xAbz" becomes "xabz", where indexOf gives 1, so the row matches.
               fMatch = false;
               String strData = mapRowValues.get( getColumnName() );
               IValueFormatter valueFormatter = getValueFormatter();
               // The formatter runs on the raw column value first, so the filter value is compared
               // with the formatted text.
               if( valueFormatter != null )
                    strData = valueFormatter.format(strData);
               if( (strData != null) && (!strData.equals( m_strFormattedEmptyValue )) ){
                    if( m_operation == DataFilterOperation.BEGINS_WITH ){
                         if( isCaseSensitive() )
                               fMatch = strData.startsWith( getValue() );
                         else
                               fMatch = strData.toLowerCase().startsWith(getValueLowercase() );
                    }else if( m_operation == DataFilterOperation.CONTAINS){
                         if( isCaseSensitive() )
                              fMatch = (strData.indexOf( getValue() ) != -1);
                         else
                              fMatch = (strData.toLowerCase().indexOf( getValueLowercase() ) != -1);
                    }
               }
          }
          return fMatch;
     }
}
