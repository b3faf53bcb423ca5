package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.formext.config.Context;
import com.seldevia.webcomponent.common.WebComponentErrorService;

import java.util.List;

/**
 * Owns the shared ProcessorProfileModel in the session: it creates it on init and removes it on
 * commit or cancel.
 */
public class ProcessorProfileContainer extends QueueMgmtPropertyContainer
{
  public final static String PROCESSORSKILL = "processorskill";

  public final static String PARAM_OBJECT_NAME = "objectname";
  public final static String PARAM_OBJECT_ID = "objectId";
  public final static String PARAM_PROCESSOR_PROFILE_MODEL = "processorProfileModel";

  protected String m_userName = null;

  public void onInit(ArgumentList arglist)
  {
    super.onInit(arglist);

    // Resolve arguments
    m_userName = arglist.get(PARAM_OBJECT_NAME);

    // Create a model
    ProcessorProfileModel model = null;
    try
    {
      // If this fails the model stays null and null is stored in the session, so the contained page
      // builds its own model and stores it in the session for the commit.
      model = new ProcessorProfileModel(this, m_userName);
    }
    catch (DfException de)
    {
      ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_SHOWING_USERPROFILE_ATTRIBUTES", de);
    }

    // Set parameters for pages
    Context context = getContext();
    context.set(PARAM_OBJECT_NAME, m_userName);
    context.set(PARAM_OBJECT_ID, arglist.get(PARAM_OBJECT_ID));

    // Put model in session for later use
    SessionState.setAttribute(PARAM_PROCESSOR_PROFILE_MODEL, model);
  }

  /**
   * Delete any state objects.
   */
  private void cleanUp()
  {
    SessionState.removeAttribute(PARAM_PROCESSOR_PROFILE_MODEL);
  }

  public boolean onCancelChanges()
  {
    // Cleanup state
    cleanUp();

    // Perform default cancel processing
    boolean canExit = super.onCancelChanges();

    return canExit;
  }

  public boolean canCommitChanges()
  {
    return true;
  }

  public boolean onCommitChanges()
  {
    // The base container must commit its pages first; if it refuses, the model is not saved.
    if (!super.onCommitChanges())
      return false;

    try
    {
      // Make sure all skills needed are present
      ProcessorProfileModel model = (ProcessorProfileModel)SessionState.getAttribute(PARAM_PROCESSOR_PROFILE_MODEL);
      // Any non-null list, even an empty one, stops the commit, and nothing is saved.
      List missingSkills = model.validateRequiredSkillSet();
      if (missingSkills != null)
      {
        String missingSkillString = QueueManagementUtil.buildCommaSeparatedList(missingSkills);

        Object[] args = {missingSkillString};
        WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_MISSING_REQUIRED_SKILL", args, null);
        // The model stays in the session so the user can add the listed skills and try again.
        return false;
      }

      // Commit model
      model.saveChanges();

      // Cleanup state
      cleanUp();
    }
    catch (DfException de)
    {
      ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_UPDATING_USERPROFILE_ATTRIBUTES", de);
      return false;
    }

    return true;
  }

  public String getString(String name)
  {
    // The title comes from the default locale, while header and object text show the user name.
    if ("MSG_TITLE".equals(name))
      return getNlsClass().getString("MSG_TITLE", LocaleService.getDefaultLocale());
    else if ("MSG_HEADER".equals(name) || "MSG_OBJECT".equals(name))
      return m_userName;
    else
      return super.getString(name);
  }
}
