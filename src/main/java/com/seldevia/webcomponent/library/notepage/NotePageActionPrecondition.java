/*
 * Action precondition for the note page action: it always requires an objectId argument, and it
 * lets the action run only when the collaboration service reports the note page as enabled,
 * whatever action name, config, arguments or context are passed.
 */
package com.seldevia.webcomponent.library.notepage;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.CollaborationService;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

public class NotePageActionPrecondition implements IActionPrecondition
{
   public String[] getRequiredParams()
   {
      return new String[] {"objectId"};
   }

   public boolean queryExecute(
      String strActionName,
      IConfigElement objConfigElement,
      ArgumentList objAction,
      Context objContext,
      Component objPreviousComponent)
   {
      return CollaborationService.getInstance().isNotePageEnabled();
   }
}
