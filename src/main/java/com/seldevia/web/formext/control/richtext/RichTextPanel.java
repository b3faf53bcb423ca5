package com.seldevia.web.formext.control.richtext;

import com.seldevia.web.form.Control;

/**
 * RichTextPanel is a panel control used for grouping rich text related content.
 */
public class RichTextPanel extends Control
{
}
