package com.seldevia.web.formext.control.action;

/**
 * An ActionList is essentially a bunch of ActionButtons clumped together.
 * 
 * 
 */
public class ActionButtonList extends ActionList {
}
