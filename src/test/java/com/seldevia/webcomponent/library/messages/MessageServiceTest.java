/*
 * Adds a message in tuser1's session and expects the display flag to be set, then expects a fresh
 * tuser2 session to see no flag. The check relies on login and logout switching which session
 * MessageService reads.
 */
package com.seldevia.webcomponent.library.messages;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.webcomponent.ScreenTestSupport;

import org.junit.Test;

/**
 * The new-message display flag belongs to the session whose message arrived.
 */
public class MessageServiceTest
{
   @Test
   public void aMessageIsPendingForItsOwnSessionOnly() throws Exception
   {
      ScreenTestSupport.login("tuser1", "password");
      MessageService.addNewMessageHelper("Saved", null, null, false);
      assertTrue(MessageService.isDisplayMessage());
      ScreenTestSupport.logout();

      ScreenTestSupport.login("tuser2", "password");
      assertFalse(MessageService.isDisplayMessage());
      ScreenTestSupport.logout();
   }
}
