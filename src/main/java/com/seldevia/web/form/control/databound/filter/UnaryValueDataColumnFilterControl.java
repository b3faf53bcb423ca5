package com.seldevia.web.form.control.databound.filter;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.IVisitor;
import com.seldevia.web.form.control.PromptedText;
import com.seldevia.web.form.control.databound.DFCQueryDataHandler;
import com.seldevia.web.form.control.databound.DataHandler;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.FindEnclosingDataProvider;
import com.seldevia.web.form.control.databound.InMemoryDataFilterHandler;
import com.seldevia.web.form.control.format.IValueFormatter;

/**
 * The class represents an intrinsict filter control that is used
 * for generating table headers. e.g. filter control for
 * filtering columns using "starts with" or "contains" operations.
 */
public abstract class UnaryValueDataColumnFilterControl extends PromptedText
{

     /**
      * The column and case flag are copied onto the filter item on every request update.
      */
     private String      m_strColumn = null;
     private boolean     m_fCaseSensitive = false;

     private DataProvider      m_dataProvider;

     public UnaryValueDataColumnFilterControl() { }

     /**
      * Subclasses supply the filter item this control edits. A null item turns init, request
      * update and removal into no-ops.
      */
     public abstract UnaryValueDataColumnFilter getUnaryValueDataColumnFilter();

     public void onInit(ArgumentList args) {
        super.onInit(args);
        UnaryValueDataColumnFilter filter = getUnaryValueDataColumnFilter();
        if( filter != null ){
             String filterValue = filter.getValue();
             setValue(filterValue);
             String prompt = getPrompt();
             // An empty value, or one equal to the prompt, shows the prompt instead. The prompt is
             // stored in the filter but disabled, so it is never matched as data.
             if(prompt != null && prompt.length() > 0 && (filterValue == null  || filterValue.length() == 0 || filterValue.equals(prompt)) ){
                  setValue(prompt);
                  filter.setValue(prompt);
                  filter.setEnabled(false);
             }
        }
     }

     public String getColumn(){
          return m_strColumn;
     }

     public void setColumn( String column ){
          m_strColumn = column;
     }

     public void setCaseSensitive( boolean fCaseSensitive ){
          m_fCaseSensitive = fCaseSensitive;
     }

     public boolean isCaseSensitive(){
          return m_fCaseSensitive;
     }

     public DataProvider getDataProvider(){
          // The enclosing provider is looked up once and cached. If none is found, the lookup runs
          // again on the next call.
          if( m_dataProvider == null ){
               FindEnclosingDataProvider findProvider = new FindEnclosingDataProvider();
               visitContainer( findProvider );
               m_dataProvider = findProvider.getDataProvider();
          }
          return m_dataProvider;
     }

     /** Sets the specific Data Provider for this control
      */
     public void setDataProvider(DataProvider dataProvider)
     {
         m_dataProvider = dataProvider;
     }

     /**
      *
      * pulls the information entered into the Filter control (in the UI) and updates
      * the appropriate IDataFilterItem in the current DataFilterSpec store in the DataProvider
      * Note must be called before onRender, so that its initialized before the Datafield Controls 
      * in the DataProvider use the DataFilterSpec to get the filter items
      */
     public void updateStateFromRequest(){
          super.updateStateFromRequest();
          
          UnaryValueDataColumnFilter oldFilterItem = null;
          UnaryValueDataColumnFilter filterItem = getUnaryValueDataColumnFilter();
          if( filterItem == null )
               return;

          // This snapshot is taken before any change, so the comparison below can tell whether the
          // criteria really moved.
          oldFilterItem = (UnaryValueDataColumnFilter)filterItem.clone();

          String strValue = getValue();

          filterItem.setValue( strValue );
          filterItem.setCaseSensitive( isCaseSensitive() );
          filterItem.setColumnName( getColumn() );
          
          String strPromp = getPrompt();
          // only marks the filter as enabled when value is non null and the control is enabled
          if (isEnabled() && strValue != null && strValue.length() != 0 && (strPromp ==null  || !strValue.equals(strPromp)))
          {
               filterItem.setEnabled( true );
          }
          else
          {
             filterItem.setEnabled( false );
             // an emptied control falls back to showing the prompt
             if(strValue == null || strValue.length() == 0){
                  filterItem.setValue(strPromp);
                  setValue(strPromp);
                  // The old value is brought in line only when it was already empty or the prompt,
                  // that is, when the visible text has not really changed.
                  if(getOldValue() == null ||  getOldValue().equals("") || getOldValue().equals(strPromp)){
                       updateOldValue();
                  }
             }
          }
             
           filterItem.setValueFormatter( getValueFormatter() );

          // NOTE:
          // if the new filter criterias are the same as the old ones
          // no need to refresh data to reduce the round trip.
          DataProvider dataProvider = getDataProvider();
          // Data is refreshed only when the filter differs from the snapshot. Without a provider,
          // no refresh is requested.
          if( dataProvider != null && !filterItem.equals( oldFilterItem ) )
          {
               // data is refreshed unless the handler is a plain DFC query handler
               DataHandler dataHandler = dataProvider.getDataHandler();
              // An in-memory filter handler refreshes even if it is also a DFC query handler.
              if( dataHandler instanceof InMemoryDataFilterHandler || 
                       !(dataHandler instanceof DFCQueryDataHandler))
              {
                 getForm().setRefreshDataRequired( true, false );
           }
          }
     }

     public void remove(Control child){
          // The name is read before removal, because the control is looked up by that name in the
          // form afterwards.
          String strControlName = getName();
          super.remove( child );
          // the filter is removed only when this control itself is disposed and no longer part of the form
          if( child == this && getForm().getControl( strControlName ) == null ){
               UnaryValueDataColumnFilter filterItem = getUnaryValueDataColumnFilter();
               if( filterItem != null ){
                    DataProvider dataProvider = getDataProvider();
                    if( dataProvider != null )
                         dataProvider.getDataFilterSpec().removeDataFilterItem( filterItem );
               }
          }
     }
     
     
     /**
      * Search for IValueFormatter in children, 
      * and use its value as correctly formatted value for default column value 
      */
     protected IValueFormatter getValueFormatter(){
          
          // The formatter is searched on every call, not cached. The first IValueFormatter found
          // among the children is used.
          FindValueFormatter visitor = new FindValueFormatter();
          visitContainer( visitor );

          return visitor.getValueFormatter();
     }

     protected static class FindValueFormatter implements IVisitor
     {
          private IValueFormatter m_valueFormatter = null;

          public boolean visit(Control control)
          {
               boolean fContinue = true;
               if(control instanceof IValueFormatter){
                    m_valueFormatter = (IValueFormatter)control;
                    // Returning false ends the visit at the first formatter.
                    fContinue = false;
               }
               return fContinue;
          }

          protected IValueFormatter getValueFormatter()
          {
               return m_valueFormatter;
          }
     }
}
