// Stand-in for the forms engine: makes the objects of the elements of a form document: XForms controls by their
// element names, the application's own controls (tasklist, folderview, ...) by theirs. Controls without an id get
// one.
package com.seldevia.xforms.engine.chiba;

import com.seldevia.xforms.ui.ContextAwareCase;
import com.seldevia.xforms.ui.ContextAwareFilterset;
import com.seldevia.xforms.ui.ContextAwareGroup;
import com.seldevia.xforms.ui.ContextAwareInvocator;
import com.seldevia.xforms.ui.ContextAwareOutput;
import com.seldevia.xforms.ui.ContextAwareReadOnlyTable;
import com.seldevia.xforms.ui.ContextAwareSwitch;
import com.seldevia.xforms.ui.ContextAwareTrigger;

import org.chiba.xml.xforms.Container;
import org.chiba.xml.xforms.XFormsElement;
import org.chiba.xml.xforms.ui.AbstractFormControl;
import org.chiba.xml.xforms.ui.Repeat;
import org.chiba.xml.xforms.ui.Selector;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class FormElements
{
    private FormElements()
    {
    }

    /** Makes the objects of all elements of the container's document and registers them. */
    public static void build(Container container)
    {
        int[] counter = {0};
        Element root = container.getDocument().getDocumentElement();
        if (root != null)
            visit(root, container, counter);
    }

    private static void visit(Element element, Container container, int[] counter)
    {
        String name = FormExpressions.localName(element);
        if (isControlName(name))
        {
            if (element.getAttribute("id").length() == 0)
                element.setAttribute("id", "C" + (++counter[0]));
            XFormsElement object = create(name, element, container);
            if (object != null)
                container.register(object);
        }
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element)
                visit((Element) n, container, counter);
        }
    }

    private static final String[] CONTROL_NAMES = {"input", "textarea", "secret", "upload", "range", "output", "trigger", "submit",
        "select", "select1", "group", "switch", "case", "repeat", "tasklist", "processlist", "processinstancelist", "folderview",
        "foldercontent", "searchresult", "listview", "expressionsetlist", "imageviewer", "attachment", "innerform", "package",
        "slider", "commenthistory", "taskattachmentlist", "taskcomments", "filterset", "invocator", "readonlytable"};

    public static boolean isControlName(String name)
    {
        for (String n : CONTROL_NAMES)
        {
            if (n.equals(name))
                return true;
        }
        return false;
    }

    private static XFormsElement create(String name, Element e, Container c)
    {
        if ("output".equals(name))
            return new ContextAwareOutput(e, c);
        if ("trigger".equals(name) || "submit".equals(name))
            return new ContextAwareTrigger(e, c);
        if ("select".equals(name) || "select1".equals(name))
            return "full".equals(e.getAttribute("appearance")) ? new ExpandedSelect(e, c) : new Selector(e, c);
        if ("group".equals(name))
            return new ContextAwareGroup(e, c);
        if ("switch".equals(name))
            return new ContextAwareSwitch(e, c);
        if ("case".equals(name))
            return new ContextAwareCase(e, c);
        if ("repeat".equals(name))
            return new Repeat(e, c);
        if ("range".equals(name) || "slider".equals(name))
            return new SliderControl(e, c);
        if ("tasklist".equals(name))
            return new TaskListControl(e, c);
        if ("processlist".equals(name))
            return new ProcessListControl(e, c);
        if ("processinstancelist".equals(name))
            return new ProcessInstanceListControl(e, c);
        if ("folderview".equals(name))
            return new FolderViewControl(e, c);
        if ("foldercontent".equals(name))
            return new FolderContentControl(e, c);
        if ("searchresult".equals(name) || "listview".equals(name))
            return new SearchResultControl(e, c);
        if ("expressionsetlist".equals(name))
            return new ExpressionSetListControl(e, c);
        if ("imageviewer".equals(name))
            return new ImageViewerControl(e, c);
        if ("attachment".equals(name))
            return new AttachmentControl(e, c);
        if ("innerform".equals(name))
            return new InnerFormControl(e, c);
        if ("package".equals(name))
            return new PackageControl(e, c);
        if ("commenthistory".equals(name))
            return new CommentHistoryControl(e, c);
        if ("taskattachmentlist".equals(name))
            return new TaskAttachmentList(e, c);
        if ("taskcomments".equals(name))
            return new TaskCommentsControl(e, c);
        if ("filterset".equals(name))
            return new ContextAwareFilterset(e, c);
        if ("invocator".equals(name))
            return new ContextAwareInvocator(e, c);
        if ("readonlytable".equals(name))
            return new ContextAwareReadOnlyTable(e, c);
        return new AbstractFormControl(e, c);
    }
}
