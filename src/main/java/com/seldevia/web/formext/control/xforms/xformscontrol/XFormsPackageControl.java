/*
 * Sets the package control's initial value from the comma-separated attachment ids in the XForms
 * control's external context. If the asattachment flag is missing or "true", the value is cleared.
 * Otherwise the first id becomes the value, and any remaining ids are written back to the context.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.control.xforms.XForms;

import java.util.StringTokenizer;

public class XFormsPackageControl extends XFormsAttachmentControl
{

	@Override
	public void onInit(ArgumentList arglist)
	{
		super.onInit(arglist);
		XForms xformsControl = (XForms)(((XFormsAttachmentControl) this).getForm().getControl(getXFormsId()));
		String attachmentIds = (String)(xformsControl.getExternalContext().get("attachmentIds"));
		if (attachmentIds != null && attachmentIds.length() > 0)
		{
			String xasAttachment = (String)(xformsControl.getExternalContext().get("asattachment"));
			if (xasAttachment == null || Boolean.valueOf(xasAttachment))
			{
				setValue("");
			
			}
			else
			{
				setValue(this.getPkgAttachmentId(attachmentIds));
			}
		}
		
	}
	
	
	/**
	 * With "a,b,c" this returns "a" and stores "b,c" back in the context. A lone id is returned
	 * but stays in the context.
	 */
	private String getPkgAttachmentId( String attachmentIds )
	{
		String pkgAttachmentId = "";
		if (attachmentIds.length() > 0)
		{
			StringTokenizer tokenizer = new StringTokenizer(attachmentIds, ",");
			if (tokenizer.countTokens() == 1)
			{
				pkgAttachmentId = tokenizer.nextToken();
			}
			else
			{
				pkgAttachmentId = tokenizer.nextToken();
				// Store only the remaining attachment ids back in the external context
				StringBuffer strBuf = new StringBuffer();
				while (tokenizer.hasMoreElements())
				{
					strBuf.append(tokenizer.nextToken());
					// countTokens counts only unread tokens, so a comma goes between ids but never
					// after the last one.
					if (tokenizer.countTokens() != 0)
						strBuf.append(",");
				}
				((XForms) getForm().getControl(getXFormsId())).getExternalContext().set("attachmentIds", 
								strBuf.toString());
			}


		}
		return pkgAttachmentId;
		
	}

}
