package com.seldevia.web.test.controlevent.dmfx;

import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.richtext.RichTextEditor;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.ControlByName;
import com.seldevia.web.test.controlevent.IControlVar;
import com.seldevia.web.test.controlevent.dmf.ISetValueEventGenerator;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;
import com.seldevia.web.util.StringUtil;

/**
 * Sets a rich text editor's content by writing the HTML body of its editing frame.
 */
public class RichTextEditorSetValueEvent extends ClientEvent implements ISetValueEventGenerator
{
  public RichTextEditorSetValueEvent()
  {
  }

  /**
   * Generate test event for the specified rich text editor control.
   *
   * @param richTextEditor
   * @param value
   */
  public RichTextEditorSetValueEvent( RichTextEditor richTextEditor, String value )
  {
    m_richTextEditor = richTextEditor;
    m_value = value;
  }

  /**
   * Generate test event for the rich text editor control identify by control name.
   *
   * @param component The parent component that contains the rich text editor.
   * @param controlName The rich text editor control name.
   * @param value The value to be set.
   */
  public RichTextEditorSetValueEvent( Component component, String controlName, String value )
  {
    m_richTextEditor = (RichTextEditor)(ControlHelper.getControl( component, controlName ) );
    if( m_richTextEditor == null )
    {
      throw new TestCaseError( "Failed to retrieve rich text editor control " + controlName + " from " + ComponentHelper.getTraceIdentity( component ) );
    }
    m_value = value;
  }


  public boolean isApplicable( com.seldevia.web.form.Control control )
  {
    return (control instanceof RichTextEditor);
  }


  public com.seldevia.web.test.clientevent.ClientEvent generateEvent( com.seldevia.web.form.Control control, String value )
  {
    return new RichTextEditorSetValueEvent( (RichTextEditor)control, value );
  }


  /**
   * Get test JavaScript for this event.
   *
   * @return Test JavaScript.
   */
  public String getJavaScript()
  {
    // The editor's frame is found by the element name prefixed with "RTE_".
    IControlVar richTextEditorVar = new ControlByName( "RTE_" + m_richTextEditor.getElementName() );
    // A null value becomes an empty body; single quotes become "&quot;" because the value is
    // placed inside a single-quoted script string.
    String value = StringUtil.replace( (m_value != null) ? m_value : "", "'", "&quot;" );

    StringBuffer sbuf = new StringBuffer();
    sbuf.append( richTextEditorVar.getDeclareScript() );
    sbuf.append( richTextEditorVar.getName() + ".contentWindow.document.body.innerHTML" + " = " + "'" + value + "';\n" );
    return( sbuf.toString() );
  }


  private RichTextEditor m_richTextEditor = null;
  private String m_value = null;
}
