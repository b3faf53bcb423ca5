package com.seldevia.web.test.validation.ui.inputassistance;

/**
 * InputAssistance is a base class for describing the expected input of a field.
 * <br><br>
 * A field handler returns an instance of a subclass, such as a Dropdown filled
 * with the choices available for the field, so that a client can present the
 * acceptable values to the user.
 */
public class InputAssistance
{

    /**
     * Constructor: InputAssistance See {@link InputAssistance}
     */
    public InputAssistance()
    {
        // Carries no data. A client tells input kinds apart by the subclass type.
        super();
    }
}
