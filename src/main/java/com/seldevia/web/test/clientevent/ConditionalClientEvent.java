package com.seldevia.web.test.clientevent;

/**
 * Fires another client event if the condition supplied evaluates to true.
 *
 */
public class ConditionalClientEvent extends ClientEvent
{
    private String m_conditionFlag;
    private ClientEvent m_clientEvent;

    /**
     * Constructor for ConditionalClientEvent.
     *
     * @param conditionFlag  javascript condition to evaluate.
     * @param clientEvent    client event to execute if the condition evaluates to true.
     */
    public ConditionalClientEvent(String conditionFlag, ClientEvent clientEvent)
    {
        m_conditionFlag = conditionFlag;
        m_clientEvent = clientEvent;
    }

    /**
     * Returns JavaScript for the client event.
     * @return String, javascript
     */
    public String getJavaScript()
    {
        StringBuffer buffer = new StringBuffer();
        // The wrapped event also runs when the condition is undefined, not only when it is truthy.
        // The flag is inserted as raw JavaScript: flag "x" gives "if (typeof (x) == 'undefined' ||
        // x)".
        buffer.append("if (typeof (").append(m_conditionFlag).append(") == 'undefined' || ").append(m_conditionFlag).append(")\n");
        buffer.append("{\n");
        buffer.append(m_clientEvent.getJavaScript());
        buffer.append("}\n");

        return buffer.toString();
    }
}
