/*
 * Base JSP tag for filter controls; subclasses supply the control class. It copies the column and
 * case-sensitivity attributes onto the control, and can take the column from the current field of
 * the nearest enclosing cell template tag. Before rendering a visible control it requires an
 * enabled control to have a column. When the data provider has results it also requires that the
 * column exists as a field there. release resets the attributes so that a reused tag instance
 * starts clean.
 */
package com.seldevia.web.form.control.databound.filter;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.PromptedTextTag;
import com.seldevia.web.form.control.databound.CellTemplateTag;
import com.seldevia.web.form.control.databound.DataProvider;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public abstract class UnaryValueDataColumnFilterControlTag extends PromptedTextTag
{
     private String m_strColumn = null;
     /**
      * Kept as raw text: only "true", in any letter case, turns case sensitivity on, any other
      * non-null text turns it off, and null leaves the control's default.
      */
     private String m_strCaseSensitive = null;

     public UnaryValueDataColumnFilterControlTag()
     {
     }

     protected abstract Class getControlClass();

     public void release()
     {
          super.release();
          m_strColumn = null;
          m_strCaseSensitive = null;
     }

     public String getColumn()
     {
          return m_strColumn;
     }
     /* used if the filter control was instaniated in a data column with no datafield property 
      * and this filter control is mapped to that datafield of this column 
      * this work when the filter control is inside a datacolumn with no datafield property and 
      * has an ancestor datatable with one datafield
      */
     public void setColumn( String column )
     {
          m_strColumn = column;
     }

     public void setCasesensitive( String caseSensitive )
     {
          m_strCaseSensitive = caseSensitive;
     }

     public String getCasesensitive()
     {
          return m_strCaseSensitive;
     }

     protected boolean isDatafieldHandlerClass( Class clazz )
     {
          // In the base implementation the check is made with this class itself, where it holds,
          // so a datafield attribute always wins over the column attribute.
          return UnaryValueDataColumnFilterControlTag.class.isAssignableFrom( clazz );
     }

     /**
      * initialize the column property of the filter control if it's falling
      * within the scope of data column template tag
      */
     protected void preStartTag()
     {
         CellTemplateTag parentCellTemplateTag = (CellTemplateTag)findAncestorWithClass( this, CellTemplateTag.class );
         // Only the nearest enclosing cell template counts; outside one the column comes from the
         // tag attributes alone.
         if( parentCellTemplateTag != null )
         {
             UnaryValueDataColumnFilterControl control = (UnaryValueDataColumnFilterControl)getControl();
             control.setColumn( parentCellTemplateTag.getCurrentField() );
         }
     }

     protected void setControlProperties( Control control )
     {
          // The id falls back to the name before the base properties are applied, so the control
          // gets an id even when none was given.
          if ( getId() == null ) setId(getName());
          super.setControlProperties( control );
          UnaryValueDataColumnFilterControl filterControl = (UnaryValueDataColumnFilterControl)control;
          // Order of precedence: the datafield first, then the column attribute; with neither one
          // the control's column is left as it was.
          if( (getDatafield() != null) && isDatafieldHandlerClass( UnaryValueDataColumnFilterControlTag.class ) )
              filterControl.setColumn( getDatafield() );
          else if( m_strColumn != null )
              filterControl.setColumn( m_strColumn );

          if( m_strCaseSensitive != null )
              filterControl.setCaseSensitive( m_strCaseSensitive.equalsIgnoreCase( "true" ) );
     }

    protected void renderStart( JspWriter out ) throws IOException, JspTagException
     {
          UnaryValueDataColumnFilterControl dataColumnFilterControl = (UnaryValueDataColumnFilterControl)getControl();
          if( dataColumnFilterControl.isVisible() )
          {
               dataColumnFilterControl.getUnaryValueDataColumnFilter();

               // validate the filter column
               if(dataColumnFilterControl.isEnabled() && ((dataColumnFilterControl.getColumn() == null) || (dataColumnFilterControl.getColumn().length() == 0) ))
                        throw new JspTagException("the filter control has no mapped data column");
               // The field check runs only when the provider reports more than zero results, so an
               // empty result set never fails on the column name.
               DataProvider dataProvider = dataColumnFilterControl.getDataProvider();
               if( dataProvider != null && dataProvider.getResultsCount() > 0){
                    if (! dataColumnFilterControl.getDataProvider().hasDataField(dataColumnFilterControl.getColumn())){
                         throw new JspTagException("the filter control is mapped to an data column that doesn't exist");  
                    }
               }
          }
          // Hidden controls skip every check above but still reach the base rendering.
          super.renderStart( out );
     }
}
