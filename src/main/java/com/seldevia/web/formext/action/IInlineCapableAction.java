package com.seldevia.web.formext.action;

/**
 *    Marker interface for defining actions that are able to fire inline
 *
 */
public interface IInlineCapableAction
{}
