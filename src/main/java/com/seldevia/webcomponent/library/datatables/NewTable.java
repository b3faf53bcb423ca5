/*
 * Validates the name step of a new table by reusing the parent folder-creation checks and adding a
 * duplicate-name check. The container calls setTableCreated(true) once the table exists, and from
 * then on getIsValid returns true and validate keeps the duplicate-name label hidden. It then
 * calls handleSubscription with the new table's id.
 */
package com.seldevia.webcomponent.library.datatables;

import com.seldevia.services.subscriptions.ISubscriptions;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.create.NewFolder;
import com.seldevia.webcomponent.library.subscription.SubscriptionsHttpBinding;

public class NewTable extends NewFolder
{
  /**
   * Starts false. The container sets it to true after a successful create. It must not be null,
   * because validate and getIsValid unbox it.
   */
  Boolean b_tableCreated = Boolean.valueOf(false);

  public boolean onCommitChanges()
  {
    // validate runs first, so the duplicate-name label is shown or hidden before getIsValid is
    // read.
    validate();
    if (getIsValid())
    {
      return true;
    }
    return false;
  }

  public void validate()
  {
    super.validate();

    Label duplicateNameLabel = (Label)getControl("duplicate_name", Label.class);

    // The label shows only while no table exists yet. Once the table is created, the name clashes
    // with the table itself, so the label stays hidden.
    if ((!this.b_tableCreated) && (duplicateName()))
    {
      duplicateNameLabel.setVisible(true);
    }
    else
    {
      duplicateNameLabel.setVisible(false);
    }
  }

  public boolean getIsValid()
  {
    boolean isValid = true;

    // Once the table exists, both the parent checks and the duplicate check are skipped, so the
    // result stays true.
    if (!this.b_tableCreated)
    {
      isValid = super.getIsValid();

      if (getDuplicateName())
      {
        isValid = false;
      }
    }

    return isValid;
  }

  public void setTableCreated(Boolean b_tableCreated)
  {
    this.b_tableCreated = b_tableCreated;
  }

  void handleSubscription(String tableId) {
    Checkbox checkbox = (Checkbox)getControl("subscribe", Checkbox.class);
    // Boolean.valueOf turns only "true", in any case, into true. A null or any other text means no
    // subscription.
    Boolean bSubscribe = Boolean.valueOf(checkbox.getValue());

    if (bSubscribe.booleanValue())
    {
      ISubscriptions subscriptionsService = new SubscriptionsHttpBinding().getSubscriptionsService();
      String docbase = SessionManagerHttpBinding.getCurrentDocbase();

      // If the service is missing or not installed for the current docbase, the same message is
      // set as the return error and as a non-fatal error. The table that was already created is
      // left in place.
      if ((subscriptionsService != null) && (subscriptionsService.isInstalled(docbase)))
      {
        subscriptionsService.subscribe(docbase, tableId);
      }
      else
      {
        setReturnError("MSG_SUBSCRIPTIONS_NOT_INSTALLED_ERROR", null, null);
        WebComponentErrorService.getService().setNonFatalError(this, "MSG_SUBSCRIPTIONS_NOT_INSTALLED_ERROR", null);
      }
    }
  }
}
