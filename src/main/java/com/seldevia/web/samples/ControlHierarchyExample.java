package com.seldevia.web.samples;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Button;

/**
 * Labels the three buttons button0 to button2 at init and logs which one is clicked.
 */
public class ControlHierarchyExample extends Form
{

    /**
     * Initialises the form by setting the button labels.
     */
    public void onInit(ArgumentList args)
    {
        System.out.println("ControlHierarchyExample: onInit()" + " called.");
        
        Button b;

        // Set the label of the first button
        b = (Button)this.getControl("button0", Button.class);
        b.setLabel("Button 0");

        // Set the label of the second button
        b = (Button)this.getControl("button1", Button.class);
        b.setLabel("Button 1");

        // Set the label of the third button
        b = (Button)this.getControl("button2", Button.class);
        b.setLabel("Button 2");
    }

    /**
     * Handles a click on any of the buttons.
     */
    public void onClickButton(Button sender, ArgumentList args)
    {
        // One handler serves all three buttons, and the sender's name tells them apart.
        System.out.println("ControlHierarchyExample: button clicked: "
                + sender.getName());
    }


}
