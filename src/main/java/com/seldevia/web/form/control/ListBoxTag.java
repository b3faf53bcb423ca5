/*
 * Builds a ListBox control from JSP tag attributes and, while test steps are being recorded,
 * writes the browser script that records list selections. Tag attributes are copied onto the
 * control only when they were given. During recording, renderEnd writes a script that takes a
 * snapshot of each option's selected state into obj.lastSelectedItems on the select element, keyed
 * by option text. The event script built by renderClientEventTestRecordingCall compares the list
 * against that snapshot to find the option the user chose, records it, and then refreshes the
 * snapshot. The event script therefore depends on renderEnd's script having run for the same
 * element first.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.form.Control;
import com.seldevia.web.test.controlevent.ControlByName;
import com.seldevia.web.test.controlevent.IControlVar;
import com.seldevia.web.test.recorder.TestStepRecorder;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class ListBoxTag extends DropDownListTag
{
   /**
    * Null means the size attribute was not given, so setControlProperties leaves the control's own
    * size alone.
    */
   private String m_strSize = null;
   /**
    * Kept as text and turned into a boolean only in setControlProperties.
    */
   private String m_strMultiSelect = null;

   /**
    * Clears the per-tag attributes after the base reset, so a reused tag instance does not pass
    * old values to its next use.
    */
   public void release()
   {
      super.release();

      m_strSize = null;
      m_strMultiSelect = null;
   }

   /**
    * The list size generated size property.
    */
   public void setSize(String strSize)
   {
      m_strSize = strSize;
   }

   public void setMultiselect(String strMultiSelect)
   {
      m_strMultiSelect = strMultiSelect;
   }

   /**
    * The base tag creates a control of this class, which is why setControlProperties can cast to
    * ListBox.
    */
   protected Class getControlClass()
   {
      return ListBox.class;
   }

   protected void setControlProperties(Control control)
   {
      super.setControlProperties(control);

      // This cast holds only because getControlClass returns ListBox.
      ListBox listControl = (ListBox)control;

      if (m_strSize != null)
         listControl.setSize(m_strSize);
      // Boolean.valueOf gives true for "true" in any letter case, for example "TRUE", and false
      // for anything else, such as "yes" or "1".
      if (m_strMultiSelect != null)
         listControl.setMultiSelect(Boolean.valueOf(m_strMultiSelect));
   }

   protected void renderEnd(JspWriter out)
      throws IOException, JspTagException
   {
      // The base end output is written before the recording script is appended.
      super.renderEnd(out);

      // Outside recording mode the list gets no extra script.
      if (TestStepRecorder.isRecording())
      {
         Object objResult = null;
         // The script finds the element by name, so a control without an element name gets no
         // snapshot script.
         if (getControl().getElementName() != null){

            // create a control var for the object
            IControlVar objControlVar = new ControlByName(getControl().getElementName());
            out.println("<SCRIPT>");
            out.println(objControlVar.getDeclareScript());
            out.println("var obj = " + objControlVar.getName());
            
            // The snapshot is built only if none exists yet, so running this script again does not
            // wipe the state kept by earlier events. For example, options A (selected) and B give
            // {A:true, B:false}.
            out.println("if (!obj.lastSelectedItems)");
            out.println("{");
            out.println("   obj.lastSelectedItems = new Array();");
            out.println("   // loop through once to initialize starting states");
            out.println("   for (var i=0;i<obj.options.length;i++)");
            out.println("   {");
            out.println("      var thisOption = obj.options[i].text;");
            out.println("      if (obj.options[i].selected)");
            out.println("      {");
            out.println("         obj.lastSelectedItems[thisOption] = true;");
            out.println("      }");
            out.println("      else");
            out.println("      {");
            out.println("         obj.lastSelectedItems[thisOption] = false;");
            out.println("      }");
            out.println("   }");
            out.println("}");
            
           out.println("</SCRIPT>");
         }
      }
        
   }

   /**
    * The appended script points obj at this control's element and uses obj.lastSelectedItems, which
    * the script from renderEnd sets up.
    */
   protected void renderClientEventTestRecordingCall
   (
      StringBuffer buffer,
      String       strEventName
   )
   {
      //recordClientEvent() will only be generated if we are in recording mode
      if (TestStepRecorder.isRecording())
      {
         // The script is appended only in recording mode, so normal pages carry no recording code.
         Control objControl = getControl();

         if (objControl.getElementName() != null)
            buffer.append("var obj = " + new ControlByName(objControl.getElementName()).getName() + ";\n");

         // output script to add new value to the event
         buffer.append("var value = \"\";");
         // Both stay undefined if no option matches below, and then they join the value string as
         // "undefined".
         buffer.append("var newChosenItemLabel;\n");
         buffer.append("var newChosenItemValue;\n");
         
         // With Ctrl held, the chosen item is the first option whose selected state differs from
         // the snapshot. With snapshot {A:true, B:false}, Ctrl-clicking B gives B, and
         // Ctrl-clicking A to deselect it gives A.
         buffer.append("if (typeof(getTopLevelWnd().ctrlKeyPressed) != \"undefined\" && getTopLevelWnd().ctrlKeyPressed)");
         buffer.append("{");
         buffer.append("   value += \"ctrlDown~true|\";");
         buffer.append("   // find the new chosen item, which is the one that changed state\n");
         buffer.append("   for (var j=0;j<obj.options.length;j++)\n");
         buffer.append("   {\n");
         buffer.append("      if ((obj.options[j].selected && !obj.lastSelectedItems[obj.options[j].text]) || (!obj.options[j].selected && obj.lastSelectedItems[obj.options[j].text]))\n");
         buffer.append("      {\n");
         buffer.append("         newChosenItemLabel = obj.options[j].text;\n");
         buffer.append("         newChosenItemValue = obj.options[j].value;\n");
         buffer.append("         break;\n");
         buffer.append("      }\n");
         buffer.append("   }\n");
         buffer.append("   // at this point value is in newChosenItemValue, label is in newChosenItemLabel\n");
         buffer.append("}");
         buffer.append("else");
         buffer.append("{");
         // Without Ctrl, a click leaves one selection, so the first selected option in list order
         // is taken as the chosen item.
         buffer.append("   value += \"ctrlDown~false|\";");
         buffer.append("   for (var j=0;j<obj.options.length;j++)\n");
         buffer.append("   {\n");
         buffer.append("      if (obj.options[j].selected)\n");
         buffer.append("      {\n");
         buffer.append("         newChosenItemLabel = obj.options[j].text;\n");
         buffer.append("         newChosenItemValue = obj.options[j].value;\n");
         buffer.append("         break;\n");
         buffer.append("      }\n");
         buffer.append("   }\n");
         buffer.append("}");
            
            
         // Together with the prefix, this gives a value such as
         // "ctrlDown~true|itemLabel~B|itemValue~b", with pairs split by | and keys split from
         // values by ~.
         buffer.append("value += \"itemLabel~\" + newChosenItemLabel ;");
         buffer.append("value += \"|itemValue~\" + newChosenItemValue ;");

         // now reset the state array, so further multi-selections are
         // recorded correctly
         buffer.append("obj.lastSelectedItems = new Array();\n");
         buffer.append("for (var k=0;k<obj.options.length;k++)\n");
         buffer.append("{\n");
         buffer.append("   var thisOption = obj.options[k].text;\n");
         buffer.append("   if (obj.options[k].selected)\n");
         buffer.append("   {\n");
         buffer.append("      obj.lastSelectedItems[thisOption] = true;\n");
         buffer.append("   }\n");
         buffer.append("   else\n");
         buffer.append("   {\n");
         buffer.append("      obj.lastSelectedItems[thisOption] = false;\n");
         buffer.append("   }\n");
         buffer.append("}\n");

         // The control's test id and the event name go into double-quoted script literals, and the
         // assembled value string is passed as the third argument.
         buffer.append("recordClientEvent(\"")
               .append(objControl.getTestId())
               .append("\", \"")
               .append(strEventName)
               .append("\", value);");
      }
   }
}
