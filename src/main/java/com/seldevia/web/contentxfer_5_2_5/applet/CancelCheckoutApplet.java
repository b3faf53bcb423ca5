/*
 * Runs the inherited download step, then processes registry instructions and asks the
 * content-transfer receiver to clean up, with a cancel-checkout failure message set as the error
 * text.
 */
package com.seldevia.web.contentxfer_5_2_5.applet;

import com.seldevia.web.contentxfer_5_2_5.common.IContentXferReceiver;
import com.seldevia.web.contentxfer_5_2_5.common.NLSContentXfer;

public class CancelCheckoutApplet extends DownloadContentApplet
{
  public CancelCheckoutApplet()
  {
    super();
  }

  protected void initContentXfer()
  {
    super.initContentXfer();
    setErrorMessage(s_lookup.getString("MSG_CANCEL_CHECKOUT_FAILED"));
  }

  protected String executeImpl() throws Exception
  {
    super.executeImpl();

    // Runs after the parent's executeImpl has finished, and cleanup follows only once these
    // instructions are processed.
    processRegistryInstructionsXml();

    IContentXferReceiver iReceiver = getContentXferReceiver();
    // cleanup code for a cancelled checkout
    iReceiver.cleanup(2);

    return null;
  }

  private static NLSContentXfer s_lookup = new NLSContentXfer();
}
