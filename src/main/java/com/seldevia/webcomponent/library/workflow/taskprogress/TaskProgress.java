/*
 * Declares an empty Component subclass that adds no fields or behavior of its own.
 */
package com.seldevia.webcomponent.library.workflow.taskprogress;

import com.seldevia.web.formext.component.Component;

public class TaskProgress extends Component
{
}
