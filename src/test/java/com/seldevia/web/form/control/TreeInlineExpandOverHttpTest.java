package com.seldevia.web.form.control;

import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * A tree node expanded in place, as the tree's script does (onExpandTreeNode): the form's fields
 * posted as an inline request to the tree's expand page answer with the node and its children, not
 * with the page that sends the browser on.
 */
public class TreeInlineExpandOverHttpTest
{
    @Test
    public void inlineExpandAnswersWithTheNodeAndItsChildren() throws Exception
    {
        WebAppTestServer.Client client = new WebAppTestServer.Client();
        // The tree page is the src of the "browser" iframe on the page the login returns.
        Matcher frame = Pattern.compile("<iframe name=\"browser\" src=\"([^\"]*)\"")
            .matcher(client.login("tuser1", "password").body());
        assertTrue(frame.find());
        HttpResponse<String> tree = client.follow(client.get(frame.group(1)));
        // Groups: 1 the tree's id, 2 the fourth quoted argument (the field that carries the
        // focused node), 3 the expand page's link after eight more arguments; the pattern rests on
        // that argument order.
        Matcher config = Pattern.compile("wdkTreeConfig\\['(\\w+)'\\] = new TreeConfig\\((?:'[^']*',){3}'(\\w+)',(?:[^,]*,){8}'([^']*)'")
            .matcher(tree.body());
        assertTrue(tree.body(), config.find());
        // the repository node, with the tree's focus on it, as the script posts it
        String node = "_ROOT.main./main";
        List<String> fields = new ArrayList<String>();
        for (Matcher hidden = Pattern.compile("<input type='hidden' name='([^']*)'(?: value='([^']*)')?>").matcher(tree.body()); hidden.find();)
        {
            fields.add(hidden.group(1));
            // The focus field carries the node; a hidden field with no value is posted as an empty
            // string.
            fields.add(hidden.group(1).equals(config.group(2)) ? node : hidden.group(2) == null ? "" : hidden.group(2));
        }
        // The node is encoded into the link, and __dmfInlineRequest asks for the node's markup
        // instead of a whole page.
        HttpResponse<String> expanded = client.post(config.group(3) + WebAppTestServer.enc(node) + "&__dmfInlineRequest=true",
            fields.toArray(new String[0]));
        // the node and its children (the cabinets), each a DIV of the tree's nodes
        assertTrue(expanded.body(), expanded.body().contains(" id=" + config.group(1) + "." + node + "><")
            && expanded.body().contains(" id=" + config.group(1) + "." + node + "." + WebAppTestServer.objectId("/tuser1") + "><"));
    }
}
