/*
 * A formlet that edits three string properties, name, type and template, and announces each change
 * with its own event. The properties are set from outside before onInit copies them into the
 * matching text fields. Each change handler writes the new text back into its property before
 * firing the event, so a listener reading the property sees the new value.
 */
package com.seldevia.web.samples;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.Util;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Text;

public class FireEventFormlet extends Form
{
	private String m_strName   = null;
	private String m_strType   = null;
    private String m_strTemplate   = null;
    
	public FireEventFormlet() {
	 //Default constructor.
	}

   public void setNameProp(String name)
   {
       m_strName = name;
   }

   public String getNameProp()
   {
       return m_strName;
   }

   public void setTypeProp(String type)
   {
       m_strType = type;
   }

   public String getTypeProp()
   {
       return m_strType;
   }
   
   public void setTemplateProp(String template)
   {
       m_strTemplate = template;
   }

   public String getTemplateProp()
   {
       return m_strTemplate;
   }

   public String[]  getEventNames()
   {
           // Declares the three custom events on top of the inherited ones, so fireEvent can raise
           // them.
           return (String[])Util.concatarray(super.getEventNames(), new String[] { "nameChanged", "typeChanged", "templateChanged" });
   }	

	public void onInit(ArgumentList args)
	{
		System.out.println("...called FireEventFormlet.onInit");
		((Text)this.getControl("name", Text.class)).setValue(this.getNameProp());
		((Text)this.getControl("type", Text.class)).setValue(this.getTypeProp());
		((Text)this.getControl("template", Text.class)).setValue(this.getTemplateProp());
	}


	public void onChangeName(Text txt)
	{
		System.out.println("...called FireEventFormlet.onChangeName: " + txt.getOldValue() + " => " + txt.getValue());
        this.setNameProp(txt.getValue());
        fireEvent( "nameChanged");
	}


	public void onChangeType(Text txt)
	{
		System.out.println("...called FireEventFormlet.onChangeType: " + txt.getOldValue() + " => " + txt.getValue());
        this.setTypeProp(txt.getValue());
        fireEvent("typeChanged");
	}

	public void onChangeTemplate(Text txt)
	{
		System.out.println("...called FireEventFormlet.onChangeTemplate: " + txt.getOldValue() + " => " + txt.getValue());
        this.setTemplateProp(txt.getValue());
        fireEvent("templateChanged");
	}

	public void onClickClear(Button btn, ArgumentList args)
	{
		System.out.println("...called FireEventFormlet.onClickClear");
		((Text)this.getControl("name")).setValue("");
		this.setNameProp("");
		fireEvent( "nameChanged");
		((Text)this.getControl("type")).setValue("");
		this.setTypeProp("");
		fireEvent("typeChanged");		
		((Text)this.getControl("template")).setValue("");
		this.setTemplateProp("");
		fireEvent("templateChanged");		
	}

}
