package com.seldevia.webcomponent.xforms;

import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferScreens;

import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * A form document made from the starting data's form template in a folder of the user's cabinet (a name of forbidden characters
 * only is refused), edited in the form and saved with its Save trigger, and opened again from its row in the folder's
 * list (the view action opens a form document in its form: XFormsLaunchComponentEvaluator) with the data kept.
 */
public class XFormsDocumentOverHttpTest
{
    @Test
    public void formDocumentIsMadeEditedAndViewed() throws Exception
    {
        WebAppTestServer.Client user = new WebAppTestServer.Client();
        user.login("tuser1", "password");
        String folder = ContentTransferScreens.query("create dm_folder object set object_name = 'forms-" + System.nanoTime()
            + "', set owner_name = 'tuser1', link '/tuser1'");
        HttpResponse<String> wizard = user.follow(user.get("/component/newxformscontainer?component=newxformsdocument&objectId=" + folder));
        Matcher template = Pattern.compile("<option  value='([0-9a-f]{16})'[^>]*>Request</option>").matcher(wizard.body());
        assertTrue(wizard.body(), template.find());

        HttpResponse<String> refused = user.submitIncluded(wizard, "NewXFormsContainer_next_0", "NewXFormsContainer_0", "onNext",
            "body_xformList_0", template.group(1), "body_attribute_object_name_0", "///");
        assertTrue(refused.body().contains("needs characters"));
        String name = "form" + System.nanoTime();
        HttpResponse<String> editor = user.submitIncluded(refused, "NewXFormsContainer_next_0", "NewXFormsContainer_0", "onNext",
            "body_xformList_0", template.group(1), "body_attribute_object_name_0", name);
        Matcher subject = Pattern.compile("<input type='text' name='([^']*_C1_0_value_0_0)'").matcher(editor.body());
        Matcher details = Pattern.compile("<textarea name='([^']*_C2_0_value_0_0)'").matcher(editor.body());
        Matcher save = Pattern.compile("<button type=\"button\" name='([^']*)'[^>]*>Save</button>").matcher(editor.body());
        assertTrue(editor.body(), subject.find() && details.find() && save.find());
        user.clickElement(editor, save.group(1), subject.group(1), "Printer", details.group(1), "A new printer");
        HttpResponse<String> list = user.follow(user.get("/component/doclist?folderId=" + folder));
        HttpResponse<String> view = user.follow(user.clickElement(list, WebAppTestServer.Client.link(list, name)));
        assertTrue(view.body(), view.body().contains("class='xformspropertiescomponent'")
            && view.body().contains("value='Printer'") && view.body().contains(">A new printer</textarea>"));
    }
}
