// Stand-in for the forms engine: reads expression sets of a form definition:
//   <expressionset operator="and|or"> <expression name=".." operator="EQUALS" type="string" value=".." tovalue=".."
//   unit=".."/> ... nested <expressionset> ... </expressionset>
package com.seldevia.xforms.engine.chiba;

import com.seldevia.tools.expression.EXPRESSIONTYPE;
import com.seldevia.tools.expression.ExpressionSet;
import com.seldevia.tools.expression.OPERATOR;
import com.seldevia.tools.expression.SingleExpression;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class FormExpressions
{
    private FormExpressions()
    {
    }

    static String localName(Node node)
    {
        String name = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
        int colon = name.indexOf(':');
        return colon >= 0 ? name.substring(colon + 1) : name;
    }

    /** The first child element of the local name, or null. */
    public static Element child(Element parent, String name)
    {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element && name.equals(localName(n)))
                return (Element) n;
        }
        return null;
    }

    /** The expression set of the first expressionset child of the element (an empty AND set when there is none). */
    public static ExpressionSet expressionSetOf(Element parent)
    {
        Element set = child(parent, "expressionset");
        return set == null ? new ExpressionSet(ExpressionSet.AND) : parse(set);
    }

    public static ExpressionSet parse(Element setElement)
    {
        ExpressionSet set = new ExpressionSet("or".equalsIgnoreCase(setElement.getAttribute("operator")) ? ExpressionSet.OR : ExpressionSet.AND);
        for (Node n = setElement.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (!(n instanceof Element))
                continue;
            Element e = (Element) n;
            String name = localName(e);
            if ("expressionset".equals(name))
            {
                set.addExpressionSet(parse(e));
            }
            else if ("expression".equals(name))
            {
                SingleExpression expression = new SingleExpression();
                expression.setName(e.getAttribute("name"));
                expression.setType(EXPRESSIONTYPE.forName(e.getAttribute("type")));
                String operator = e.getAttribute("operator");
                expression.setOperator(operator.length() == 0 ? OPERATOR.EQUALS : OPERATOR.valueOf(operator.toUpperCase()));
                expression.setValue(e.hasAttribute("value") ? e.getAttribute("value") : e.getTextContent().trim());
                if (e.hasAttribute("tovalue"))
                    expression.setToValue(e.getAttribute("tovalue"));
                if (e.hasAttribute("unit"))
                    expression.setUnit(e.getAttribute("unit"));
                set.addExpressionSet(expression);
            }
        }
        return set;
    }
}
