/*
 * Prepares a Topic datagrid control before it renders. renderStart first clears the contained
 * controls of each CommentRow child so that old comments are dropped. It then asks the control's
 * data provider to initialise binding, turning a DataBoundException into the grid's runtime
 * InitDataBindingException. renderEnd writes nothing, and the control class is resolved once by
 * reflection and cached in a static field.
 */
package com.seldevia.web.formext.control.discussion;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.databound.DataBoundException;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.DatagridTag;
import com.seldevia.web.form.control.databound.IDataboundControl;
import com.seldevia.web.form.control.databound.IDataboundControlTag;

import java.util.Iterator;

import javax.servlet.jsp.JspWriter;

public class TopicTag extends DatagridTag implements IDataboundControlTag {

	public TopicTag() {
	}

	public DataProvider getDataProvider() {
		return ((IDataboundControl) getControl()).getDataProvider();
	}

	public Class getControlClass() {
		return (topicClass == null) ? (topicClass = classForName("com.seldevia.web.formext.control.discussion.Topic"))
				: topicClass;
	}

	public void renderStart(JspWriter out) {
		Topic topic = (Topic) getControl();
		Iterator itrCtrls = topic.getContainedControls();
		//first round removes all the old comments
		while (itrCtrls.hasNext() && topic.canRemoveContainedControls()) {
			Control ctrl = (Control) itrCtrls.next();
			if (ctrl instanceof CommentRow) 
				ctrl.removeContainedControls();
		}
		try {
			Topic commentThread = (Topic) getControl();
			// Binding has to be initialised after the old comment rows are cleared, so that the
			// grid is filled only from fresh provider data.
			commentThread.getDataProvider().initBind();
		} catch (DataBoundException initError) {
			throw new DatagridTag.InitDataBindingException(initError.getMessage());
		}

	}

	public void renderEnd(JspWriter out) {
	}
	static Class topicClass;

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e)  {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
