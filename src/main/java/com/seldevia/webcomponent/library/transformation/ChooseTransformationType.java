/*
 * Component page for choosing how a transformation result is stored, using the rendition,
 * new-object and overwrite radio controls. onInit shows the selected profile's label. When several
 * objects are being transformed, onInit preselects rendition and disables the new-object choice.
 * onSelectRelationType then sets the enclosing container's next button and OK state from whichever
 * radio was clicked.
 */
package com.seldevia.webcomponent.library.transformation;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.dam.df.transform.IMediaProfile;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.formext.component.Component;

public class ChooseTransformationType extends Component {

	public static final String RENDITION_RADIO_CONTROL_NAME = "RENDITION_RADIO_CONTROL_NAME";
	public static final String NEW_OBJECT_RADIO_TYPE_CONTROL_NAME = "NEW_OBJECT_RADIO_TYPE_CONTROL_NAME";
	public static final String RENDITION_LABEL_CONTROL_NAME = "RENDITION_LABEL_CONTROL_NAME";
	public static final String NEW_OBJECT_LABEL_TYPE_CONTROL_NAME = "NEW_OBJECT_LABEL_TYPE_CONTROL_NAME";
	public static final String MSG_LABEL_RELATION_TYPE_NOTE = "MSG_LABEL_RELATION_TYPE_NOTE";
	public static final String OVERWRITE_OBJECT_SOURCE = "OVERWRITE_RADIO_CONTROL";
	public static final String OVERWRITE_OBJECT_LABEL_TYPE_CONTROL_NAME = "OVERWRITE_OBJECT_LABEL";

	/**
	 * Set only when a profile id is given; stays null otherwise, in which case the profilename
	 * label is left unchanged.
	 */
	private String profileName;

	public ChooseTransformationType() {
	}

	public void onInit(ArgumentList arglist) {
		super.onInit(arglist);
		TransformationContainer tcontainer = (TransformationContainer) getContainer();
		// Object ids and the profile id come from the enclosing TransformationContainer, which
		// this component must sit in for the cast to hold.
		String[] objIds = tcontainer.getObjectIds();
		String profileId = tcontainer.getProfileId();
		try {
			IMediaProfile profile = (IMediaProfile) getDfSession().getObject(
					new DfId(profileId));
			if (profileId != null) {
				profileName = profile.getProfileLabel();
			}
			if (profileName != null) {
				Label theControl = (Label) getControl("profilename",
						com.seldevia.web.form.control.Label.class);
				theControl.setLabel(profileName);
			}
		} catch (DfException e) {
			e.printStackTrace();
		}
		// With more than one object, rendition is preselected with OK enabled, the new-object
		// radio is disabled, the relation note is hidden and the next button is enabled.
		if (objIds.length > 1) {
			Radio control = (Radio) getControl(RENDITION_RADIO_CONTROL_NAME,
					com.seldevia.web.form.control.Radio.class);
			if (control != null) {
				control.setValue(true);
				tcontainer.setIsOKEnabled(true);
			}
			control = (Radio) getControl(NEW_OBJECT_RADIO_TYPE_CONTROL_NAME,
					com.seldevia.web.form.control.Radio.class);
			if (control != null) {
				control.setEnabled(false);
				Button btn = (Button) tcontainer
						.getControl("componentnext",
								com.seldevia.web.form.control.Button.class);
				if (btn != null)
					btn.setEnabled(true);
			}
			Label label = (com.seldevia.web.form.control.Label) getControl(MSG_LABEL_RELATION_TYPE_NOTE);
			if (label != null) {
				label.setVisible(false);
				Button btn = (Button) tcontainer
						.getControl("componentnext",
								com.seldevia.web.form.control.Button.class);
				if (btn != null)
					btn.setEnabled(true);
			}
		}
	}

	/**
	 * Each known radio sets a pair of states: rendition enables both next and OK, new object
	 * enables next but not OK, and overwrite disables both. Any other control name changes
	 * nothing.
	 */
	public void onSelectRelationType(Control theControl, ArgumentList arglist) {
		getContainer();
		String controlName = theControl.getName();
		TransformationContainer tcontainer = (TransformationContainer) getContainer();

		if (controlName.equals(RENDITION_RADIO_CONTROL_NAME)) {
			Button btn = (Button) tcontainer
					.getControl("componentnext",
							com.seldevia.web.form.control.Button.class);
			if (btn != null)
				btn.setEnabled(true);
			tcontainer.setIsOKEnabled(true);
		} else if (controlName.equals(NEW_OBJECT_RADIO_TYPE_CONTROL_NAME)) {
			Button btn = (Button) tcontainer
					.getControl("componentnext",
							com.seldevia.web.form.control.Button.class);
			if (btn != null)
				btn.setEnabled(true);
			tcontainer.setIsOKEnabled(false);
		} else if (controlName.equals(OVERWRITE_OBJECT_SOURCE)) {
			Button btn = (Button) tcontainer
					.getControl("componentnext",
							com.seldevia.web.form.control.Button.class);
			if (btn != null)
				btn.setEnabled(false);
			tcontainer.setIsOKEnabled(false);
		}

	}

}
