/*
 * Edits a task note without storing it. The text, persistence flag, new flag and package name come
 * from the init arguments. The superclass hooks read and overwrite these fields, and on commit the
 * text, persistence as "true" or "false", and the package name are returned to the caller.
 */
package com.seldevia.webcomponent.xforms.workflow;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.webcomponent.library.workflow.editnote.EditNote;

public class XFormsEditTaskNote extends EditNote {
	private String noteText;
	private boolean persistence;
	private boolean isNew;
	private String packageName;
	
	public static final String NOTE_TEXT = "NOTE_TEXT";
	public static final String NOTE_PERSISTENCE = "NOTE_PERSISTENCE";
	public static final String PACKAGE_NAME = "PACKAGE_NAME";
	
	/**
	 * Fields are filled before super.onInit, so the hooks already answer with the argument values
	 * if the superclass calls them there. Boolean.parseBoolean gives false for a missing value or
	 * anything but "true", in any case.
	 */
	public void onInit(ArgumentList args) {
		noteText = args.get("text");
		persistence = Boolean.parseBoolean(args.get("persistence"));
		isNew = Boolean.parseBoolean(args.get("isNew"));
		packageName = args.get("packageName");
		super.onInit(args);
	}
	
	@Override
	protected String getNoteText() {
		return noteText;
	}
	
	@Override
	protected boolean getNotePersistence() {
		return persistence;
	}
	
	@Override
	protected boolean hasAppendedNote() {
		return isNew;
	}
	
	/**
	 * The note exists only in these fields, so there is nothing to delete.
	 */
	@Override
	protected void removeNote() {
		// do nothing here
	}
	
	@Override
	protected void appendNote(String text, boolean persist) {
		noteText = text;
		persistence = persist;
	}

	/**
	 * Same effect as appendNote.
	 */
	protected void setNodePersistence(String text, boolean persist) {
		persistence = persist;
		this.noteText = text;
	}
	
	@Override
	public boolean onCommitChanges() {
		boolean committed = super.onCommitChanges();
		
		// Return values are set whether or not the commit succeeded.
		setReturnValue(NOTE_TEXT, noteText);
		setReturnValue(NOTE_PERSISTENCE, String.valueOf(persistence));
		setReturnValue(PACKAGE_NAME, packageName);
		
		return committed;
	}
}
