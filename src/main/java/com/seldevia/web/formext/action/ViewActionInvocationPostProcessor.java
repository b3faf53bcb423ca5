package com.seldevia.web.formext.action;

import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.docbase.FolderUtil;

/**
 * The post processor for the view action. It'll decide whether the view action 
 * will be executed inside a modal popup or not. It never executes the view action
 * on a virtual document inside a modal popup window.
 * 
 *
 */
public class ViewActionInvocationPostProcessor
    implements IActionInvocationPostProcessor
{

 /*
  * (non-Javadoc)
  * @see com.seldevia.web.formext.action.IActionInvocationPostProcessor#getModalPopupProperties(com.seldevia.web.formext.action.IActionInvocationPostProcessor.ModalPopupProperties, com.seldevia.web.formext.action.ActionService.ActionDef, com.seldevia.web.common.ArgumentList)
  */
 public IActionInvocationPostProcessor.ModalPopupProperties getModalPopupProperties(
      IActionInvocationPostProcessor.ModalPopupProperties inputProperties,
      ActionService.ActionDef actionDef, ArgumentList argList)
  {
   // By default it should use the property preferences which came from the 
   // config.
   boolean useModalPopup = actionDef.getUseModalPopup();
   
   // The view action is executed on a virtual document. Now it should not be
   // executed inside a modalpopup.
   if (argList != null && "view".equals(actionDef.getActionId()) && isVirtualDoc(argList))
   {
     // Only the view action is overridden; every other action keeps its configured modal setting,
     // and window size and refresh are copied unchanged.
     useModalPopup = false;
   }
   return new IActionInvocationPostProcessor.ModalPopupProperties(useModalPopup,  inputProperties.getModalPopupWindowSize(), inputProperties.getRefreshParentWindow());
 }
 
 // This method checks whether the object passed in is a VD or not using some 
 // arguments, so that it works for both vd and non vd cases.
 private boolean isVirtualDoc(ArgumentList argumentList) 
 {
   boolean isvd                 = false;
   boolean isVirtualDocValue    = false;
   
   String  objectIdArg          = argumentList.get("objectId");
   String  isVirtualDocArg      = argumentList.get("isVirtualDoc");
   String  assembledFromArg     = argumentList.get("assembledFromId");
   String  linkCountArg         = argumentList.get("linkCount");
   
   // A node flagged as the current VDM node is never treated as a
   // virtual document here.
   String isCurrentVDMNodeArg   = argumentList.get("isCurrentVDMNode");
   // A node flagged with "isCurrentVDMNode" set to "true" is reported as not virtual before any
   // other argument is looked at.
   if (isCurrentVDMNodeArg != null && isCurrentVDMNodeArg.equals("true")) 
   {
     return isvd;
   }
   
   // Folders are never treated as virtual documents, and without an objectId the result is false.
   if (objectIdArg != null && !FolderUtil.isFolderType(objectIdArg))
   {
     //linkCount shall represent the link count for the object 0 means it is NOT
     //a virtual document
     if (linkCountArg != null && linkCountArg.length() > 0)
     {
       // Any link count above 0.6 counts as virtual, so "1" or "2" give true and "0" gives false;
       // a non-numeric count throws NumberFormatException.
       isvd = (Double.parseDouble(linkCountArg) > .6);
     }
     
     //isVirtual doc will still work in case from other locations all call
     //do not use the linkCount
     if (!isvd && isVirtualDocArg != null && isVirtualDocArg.length() > 0)
     {
       //If the attr isVirtualDoc passed then it could be of the form TRUE
       //or T or 1 depending on the CheckBox definition, which can be changed 
       //by the user through admin. Following code thus handles this very
       //gracefully by looking at the actual value also in place of hardcoding
       //the value true.
       //However this other assumption is that, it is T or F if it is a Boolean value.
       //for any other SingleValue it does not matter.
       try
       {
         // Numeric flags such as "1" count as true and "0" as false; non-numeric text falls
         // through to the text checks below.
         isVirtualDocValue = (Double.parseDouble(isVirtualDocArg) > .6);
       }
       catch(NumberFormatException ne)
       {
         // Accepted text values are "t" and "true" in any case; anything else, such as "F", means
         // false.
         isVirtualDocValue = isVirtualDocArg.equalsIgnoreCase("t")  
                             ||
                             isVirtualDocArg.equalsIgnoreCase("true");
       }
       isvd = "true".equals(isVirtualDocArg)  ||  isVirtualDocValue;
     }
     // Only a 16-character assembledFromId is looked at, and a null ID means the object is not
     // virtual.
     if (!isvd && assembledFromArg != null && assembledFromArg.length() == 16)
     {
       isvd = !((IDfId) new DfId(assembledFromArg)).isNull();
     }
   }
   return isvd;
 }
}
