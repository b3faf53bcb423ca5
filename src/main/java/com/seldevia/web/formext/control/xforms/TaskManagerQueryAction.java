/*
 * Decides which task actions are offered, using string flags held in an ArgumentList. Each
 * instance method forwards the stored arguments to a public static check of the same name, and
 * isActionAvailable routes an event handler name to the matching instance method. The static
 * checks parse flags with Boolean.valueOf, so only a case-insensitive "true" counts as true. They
 * return false when a required flag is missing or empty. The suspend, unsuspend, reassign and
 * unassign instance methods add one gate of their own: a non-empty queueName.
 */
package com.seldevia.web.formext.control.xforms;

import com.seldevia.web.common.ArgumentList;

public class TaskManagerQueryAction implements ITaskManagerQueryAction
{
  /**
   * Read on every instance check; get is called on it without a null check, so it must not be
   * null.
   */
  protected ArgumentList arguments = null;


  public TaskManagerQueryAction(ArgumentList arguments)
  {
    this.arguments = arguments;
  }

  /**
   * The wrappers keep a reference to the ArgumentList given at construction, so changes made to
   * that list later are seen on the next call.
   */
  public boolean isFinishActionAvailable()
  {
    return isFinishActionAvailable(this.arguments);
  }

  public boolean isForwardActionAvailable()
  {
    return isForwardActionAvailable(this.arguments);
  }

  public boolean isRejectActionAvailable()
  {
    return isRejectActionAvailable(this.arguments);
  }

  public boolean isAcceptActionAvailable()
  {
    return isAcceptActionAvailable(this.arguments);
  }

  public boolean isDelegateActionAvailable()
  {
    return isDelegateActionAvailable(this.arguments);
  }

  public boolean isRepeatAvailable()
  {
    return isRepeatAvailable(this.arguments);
  }

  public boolean isSuspendActionAvailable()
  {
    // Suspend is offered only when queueName is present and non-empty; only then is runtimeState
    // examined.
    return((arguments.get("queueName") != null && arguments.get("queueName").length()>0)
                && isSuspendActionAvailable(this.arguments));
  }

  public boolean isUnsuspendActionAvailable()
  {
    return((arguments.get("queueName") != null && arguments.get("queueName").length()>0)
                && isUnsuspendActionAvailable(this.arguments));
  }
  
  public boolean isReassignActionAvailable()
  {
    // With queueName already required here, reassign reduces to performer differing from
    // queueName.
    return((arguments.get("queueName") != null && arguments.get("queueName").length()>0)
                && isReassignActionAvailable(this.arguments));
  }

  public boolean isUnassignActionAvailable()
  {
    // The static check already requires a non-empty queueName, so this gate repeats it without
    // changing the result.
    return((arguments.get("queueName") != null && arguments.get("queueName").length()>0)
                && isUnassignActionAvailable(this.arguments));
  }
  
  public boolean isActionAvailable(String a_strActionName)
  {
    // Names not listed below, including null, fall through and report the action as available.
    boolean bReturn = true;

    if ("onClickFinish".equals(a_strActionName)) //$NON-NLS-1$
    {
      bReturn = isFinishActionAvailable();
    } // END IF
    else if ("onClickForward".equals(a_strActionName)) //$NON-NLS-1$
    {
      bReturn = isForwardActionAvailable();
    } // END ELSE IF
    else if ("onClickReject".equals(a_strActionName)) //$NON-NLS-1$
    {
      bReturn = isRejectActionAvailable();
    } // END ELSE IF
    else if ("onClickAccept".equals(a_strActionName)) //$NON-NLS-1$
    {
      bReturn = isAcceptActionAvailable();
    } // END ELSE IF
    else if ("onClickDelegate".equals(a_strActionName)) //$NON-NLS-1$
    {
      bReturn = isDelegateActionAvailable();
    } // END ELSE IF	
    else if ("onClickRepeat".equals(a_strActionName)) //$NON-NLS-1$
    {
      bReturn = isRepeatAvailable();
    } // END ELSE IF		
    else if ("onClickSuspend".equals(a_strActionName)) //$NON-NLS-1$
    {
      bReturn = isSuspendActionAvailable();
    } // END ELSE IF
    else if ("onClickUnsuspend".equals(a_strActionName)) //$NON-NLS-1$
    {
      bReturn = isUnsuspendActionAvailable();
    } // END ELSE IF
    else if ("onClickReassign".equals(a_strActionName)) //$NON-NLS-1$
    {
      bReturn = isReassignActionAvailable();
    } // END ELSE IF
    else if ("onClickUnassign".equals(a_strActionName)) //$NON-NLS-1$
    {
      bReturn = isUnassignActionAvailable();
    } // END ELSE IF	

    return bReturn;
  }

  /*****
  canCompleteTask
  isManual
  isFailedAutoTask
  hasEmptyMandatoryPkg
  *****/
  public static boolean isFinishActionAvailable(ArgumentList a_arguments)
  {
    // All four flags must be present and non-empty before any is parsed. This matters for the
    // negated flags: without the check, an absent isManual would parse as false and count as not
    // manual.
    boolean bReturn = false;
    String strOutcome = a_arguments.get("canCompleteTask"); //$NON-NLS-1$
    if (strOutcome != null && strOutcome.length() > 0)
    {
      strOutcome = a_arguments.get("isManual"); //$NON-NLS-1$
      if (strOutcome != null && strOutcome.length() > 0)
      {
        strOutcome = a_arguments.get("isFailedAutoTask"); //$NON-NLS-1$
        if (strOutcome != null && strOutcome.length() > 0)
        {
          strOutcome = a_arguments.get("hasEmptyMandatoryPkg"); //$NON-NLS-1$
          if (strOutcome != null && strOutcome.length() > 0)
          {
            // Example: canCompleteTask="true", isManual="false", isFailedAutoTask="false",
            // hasEmptyMandatoryPkg="false" gives true; isManual="TRUE" gives false.
            bReturn    = Boolean.valueOf(a_arguments.get("canCompleteTask")).booleanValue() //$NON-NLS-1$
                         && !Boolean.valueOf(a_arguments.get("isManual")).booleanValue() //$NON-NLS-1$
                         && !Boolean.valueOf(a_arguments.get("isFailedAutoTask")).booleanValue() //$NON-NLS-1$
                         && !Boolean.valueOf(a_arguments.get("hasEmptyMandatoryPkg")).booleanValue(); //$NON-NLS-1$
          }
        }
      }
    }

    return bReturn;
  }

  /*****
  canCompleteTask
  isManual
  hasForwardPaths
  hasEmptyMandatoryPkg
  *****/
  public static boolean isForwardActionAvailable(ArgumentList a_arguments)
  {
    boolean bReturn = false;
    String strOutcome = a_arguments.get("canCompleteTask"); //$NON-NLS-1$
    if (strOutcome != null && strOutcome.length() > 0)
    {
      strOutcome = a_arguments.get("isManual"); //$NON-NLS-1$
      if (strOutcome != null && strOutcome.length() > 0)
      {
        strOutcome = a_arguments.get("hasForwardPaths"); //$NON-NLS-1$
        if (strOutcome != null && strOutcome.length() > 0)
        {
          strOutcome = a_arguments.get("hasEmptyMandatoryPkg"); //$NON-NLS-1$
          if (strOutcome != null && strOutcome.length() > 0)
          {
            // Forward needs completion rights, a manual task and forward paths. The
            // mandatory-package flag is checked for presence here but applied in the return below.
            bReturn    = Boolean.valueOf(a_arguments.get("canCompleteTask")).booleanValue() //$NON-NLS-1$
                         && Boolean.valueOf(a_arguments.get("isManual")).booleanValue() //$NON-NLS-1$
                         && Boolean.valueOf(a_arguments.get("hasForwardPaths")).booleanValue(); //$NON-NLS-1$
          }
        }
      }
    }

    // Short-circuits when bReturn is false; otherwise a hasEmptyMandatoryPkg of "true" withdraws
    // the action.
    return bReturn && !Boolean.valueOf(a_arguments.get("hasEmptyMandatoryPkg")).booleanValue(); //$NON-NLS-1$
  }

  /*****

  canCompleteTask
  isManual
  hasRejectPaths
  hasEmptyMandatoryPkg

  *****/
  public static boolean isRejectActionAvailable(ArgumentList a_arguments)
  {
    boolean bReturn = false;
    String strOutcome = a_arguments.get("canCompleteTask"); //$NON-NLS-1$
    if (strOutcome != null && strOutcome.length() > 0)
    {
      strOutcome = a_arguments.get("isManual"); //$NON-NLS-1$
      if (strOutcome != null && strOutcome.length() > 0)
      {
        strOutcome = a_arguments.get("hasRejectPaths"); //$NON-NLS-1$
        if (strOutcome != null && strOutcome.length() > 0)
        {
          strOutcome = a_arguments.get("hasEmptyMandatoryPkg"); //$NON-NLS-1$
          if (strOutcome != null && strOutcome.length() > 0)
          {
            // Same shape as forward, with hasRejectPaths in place of hasForwardPaths.
            bReturn    = Boolean.valueOf(a_arguments.get("canCompleteTask")).booleanValue() //$NON-NLS-1$
                         && Boolean.valueOf(a_arguments.get("isManual")).booleanValue() //$NON-NLS-1$
                         && Boolean.valueOf(a_arguments.get("hasRejectPaths")).booleanValue(); //$NON-NLS-1$
          }
        }
      }
    }

    return bReturn && !Boolean.valueOf(a_arguments.get("hasEmptyMandatoryPkg")).booleanValue(); //$NON-NLS-1$
  }

  /*****

  canAcquireTask
  isGroupOwned

  *****/
  public static boolean isAcceptActionAvailable(ArgumentList a_arguments)
  {
    boolean bReturn = false;
    String strOutcome = a_arguments.get("canAcquireTask"); //$NON-NLS-1$
    if (strOutcome != null && strOutcome.length() > 0)
    {
      strOutcome = a_arguments.get("isGroupOwned"); //$NON-NLS-1$
      if (strOutcome != null && strOutcome.length() > 0)
      {
        // Both canAcquireTask and isGroupOwned must be "true"; either one absent or empty gives
        // false.
        bReturn   = Boolean.valueOf(a_arguments.get("canAcquireTask")).booleanValue() //$NON-NLS-1$
                    && Boolean.valueOf(a_arguments.get("isGroupOwned")).booleanValue(); //$NON-NLS-1$
      }
    }

    return bReturn;
  }

  /*****

  canCompleteTask
  isDelegable
  isFailedAutoTask

  *****/
  public static boolean isDelegateActionAvailable(ArgumentList a_arguments)
  {
    boolean bReturn = false;
    String strOutcome = a_arguments.get("canCompleteTask"); //$NON-NLS-1$
    if (strOutcome != null && strOutcome.length() > 0)
    {
      strOutcome = a_arguments.get("isDelegable"); //$NON-NLS-1$
      if (strOutcome != null && strOutcome.length() > 0)
      {
        strOutcome = a_arguments.get("isFailedAutoTask"); //$NON-NLS-1$
        if (strOutcome != null && strOutcome.length() > 0)
        {
          // Requires canCompleteTask and isDelegable to be true and isFailedAutoTask not to be
          // true. isFailedAutoTask must still be present, so leaving it out withholds the action.
          bReturn   = Boolean.valueOf(a_arguments.get("canCompleteTask")).booleanValue() //$NON-NLS-1$
                      && Boolean.valueOf(a_arguments.get("isDelegable")).booleanValue() //$NON-NLS-1$
                      && !Boolean.valueOf(a_arguments.get("isFailedAutoTask")).booleanValue(); //$NON-NLS-1$
        }
      }
    }

    return bReturn;
  }

  /*****

  canCompleteTask
  isRepeatable
  isFailedAutoTask

  *****/
  public static boolean isRepeatAvailable(ArgumentList a_arguments)
  {
    boolean bReturn = false;
    String strOutcome = a_arguments.get("canCompleteTask"); //$NON-NLS-1$
    if (strOutcome != null && strOutcome.length() > 0)
    {
      strOutcome = a_arguments.get("isRepeatable"); //$NON-NLS-1$
      if (strOutcome != null && strOutcome.length() > 0)
      {
        strOutcome = a_arguments.get("isFailedAutoTask"); //$NON-NLS-1$
        if (strOutcome != null && strOutcome.length() > 0)
        {
          // Same rule as delegate, with isRepeatable in place of isDelegable.
          bReturn   = Boolean.valueOf(a_arguments.get("canCompleteTask")).booleanValue() //$NON-NLS-1$
                      && Boolean.valueOf(a_arguments.get("isRepeatable")).booleanValue() //$NON-NLS-1$
                      && !Boolean.valueOf(a_arguments.get("isFailedAutoTask")).booleanValue(); //$NON-NLS-1$
        }
      }
    }

    return bReturn;
  }

  /*****
   runtimeState
   **/
  public static boolean isSuspendActionAvailable(ArgumentList a_arguments)
  {
    boolean bReturn = false;
    String strOutcome = a_arguments.get("runtimeState"); //$NON-NLS-1$
    // Matches only the exact strings "0" or "1"; values such as " 1" or "01" do not match, and a
    // missing runtimeState gives false.
    if(strOutcome != null
      && (strOutcome.equals("0") || strOutcome.equals("1")) )
      bReturn = true;

    return bReturn;
  }

  /*****
   runtimeState
   **/
  public static boolean isUnsuspendActionAvailable(ArgumentList a_arguments)
  {
        boolean bReturn = false;
        String strOutcome = a_arguments.get("runtimeState"); //$NON-NLS-1$
        // Exact string match against "4", "5" or "6"; any other or missing runtimeState gives
        // false.
        if(strOutcome != null
             && (strOutcome.equals("4") || strOutcome.equals("5") || strOutcome.equals("6")) )
             bReturn = true;

        return bReturn;
  }

  /*****
   performer -- performer is either user or queue
   queueName -- is a queueName only if the task is a queue task.
   if performer = queueName -> this task is queueTask and currently assigned to queue,
    hence it cannot be reassigned
   **/
  public static boolean isReassignActionAvailable(ArgumentList a_arguments)
  {
        boolean bReturn = false;

        String sPerformer = a_arguments.get("performer");
        String sQueueName = a_arguments.get("queueName");

        // Refused only when queueName is non-empty and equals performer, so an empty or absent
        // queueName always allows reassign. performer must be present whenever queueName is
        // non-empty, because equals is called on it.
        if( null != sQueueName && 0 < sQueueName.length() && sPerformer.equals(sQueueName) )
        {
            bReturn = false;
        }
        else
        {
            // queueTasks and userTasks are both covered by this condition
            bReturn = true;
        }

        return bReturn;
  }

  /*****
   performer 
   queueName 
   **/
  public static boolean isUnassignActionAvailable(ArgumentList a_arguments)
  {
        boolean bReturn = false;

        String sPerformer = a_arguments.get("performer");
        String sQueueName = a_arguments.get("queueName");

        // True only when queueName is non-empty and performer differs from it, which is the
        // opposite of the reassign test for that case; performer must then be present.
        if( null != sQueueName && 0 < sQueueName.length() && !(sPerformer.equals(sQueueName)) )
        {
            bReturn = true;
        }
        else
        {
          bReturn = false;
        }

        return bReturn;
  }
}
