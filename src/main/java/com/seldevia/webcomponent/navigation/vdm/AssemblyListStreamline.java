package com.seldevia.webcomponent.navigation.vdm;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.formext.control.docbase.VDMTreeGrid;

/**
 * This component displays the virtual document and its assembly
 * relationship. It is extended from the "VDMListStreamline" component.
 * <p>
 * The onInit argument list can have the following arguments:<br>
 * <ul>
 * <li>objectId - the objectID of the document/assembly/VDM</li>
 * <li>assembledFromId - the objectID of the object from which the VDM is assembled</li>
 * </ul>
 */
public class AssemblyListStreamline extends VDMListStreamline {
	/*-----------------{member variables}-----------------*/
	private String m_assemblyObjectId = null;

	private String m_assemblyFromObjectId = null;

	private static final String ARG_ASSEMBLEDFROMID = "assembledFromId";

	private static final String ARG_ASSEMBLYOBJECTID = "assemblyObjectId";

	/*-----------------{public methods}-----------------*/

	/**
	 * Initializes the component.
	 */
	public void onInit(ArgumentList args) {
		((VDMTreeGrid) getControl("vdmgrid", VDMTreeGrid.class)).setUseAssembly(true);
		// Runs after the grid is flagged for assembly display, so the base initialization sees
		// that setting.
		initializeBaseFunctionality(args);
		// Read only after the base onInit; a null objectId leaves the assembled-from ID null as
		// well.
		m_assemblyObjectId = args.get("objectId");
		m_assemblyFromObjectId = args.get(ARG_ASSEMBLEDFROMID);
		// An explicit assembledFromId argument takes precedence; otherwise it is looked up from
		// the repository object.
		if (m_assemblyFromObjectId == null) {
			m_assemblyFromObjectId = getAssemblyFromObjectId(m_assemblyObjectId);
		}
	}

	/**
	 * Configures the component dynamically when it is about to be rendered.
	 */
	public void onRender() {
		// Only when showing the assembly or its source is the assembly ID published to the context
		// for the grid.
		if (isAssemblyView()) {
			getContext().set(ARG_ASSEMBLYOBJECTID, m_assemblyObjectId);
		}
		// The key has to be set before the base render uses it.
		super.onRender();
	}

	public void onRenderEnd() {
		super.onRenderEnd();
		// Cleared after the base render ends so a later render without assembly view does not pick
		// up an old value.
		getContext().remove(ARG_ASSEMBLYOBJECTID);
	}

	/*-----------------{protected methods}-----------------*/

	protected void initializeBaseFunctionality(ArgumentList args) {
		super.onInit(args);
	}

	/**
	 * The label drop-down filled by the base class is turned off, because labels are not offered
	 * here.
	 */
	protected void updateControls(String vdmId, String vdmLabel) {
		super.updateControls(vdmId, vdmLabel);
		DropDownList ddList = (DropDownList) getControl("vdmlist_labels", DropDownList.class);
		//the label drop down list is disabled and hidden.
		if (ddList != null) {
			ddList.setEnabled(false);
			ddList.setVisible(false);
		}
	}

	/**
	 * Fetches the ID of the object that the assembly object is assembled-from.
	 * 
	 * @param assemblyObjectId
	 *        the ID of the assembly object
	 * @return the ID of the object from which the assembly object is assembled;
	 *         null if the assembly object has no assembled-from ID.
	 */
	private String getAssemblyFromObjectId(String assemblyObjectId) {
		String assemblyFromIdString = null;
		try {
			if (assemblyObjectId != null) {
				IDfSysObject assemblyObject = (IDfSysObject) getDfSession().getObject(new DfId(assemblyObjectId));
				IDfId assemblyFromId = assemblyObject.getAssembledFromId();
				// Both a null ID and an ID reporting isNull() are treated as having no
				// assembled-from object.
				if (assemblyFromId != null && !assemblyFromId.isNull()) {
					assemblyFromIdString = assemblyFromId.getId();
				}
			}
		} catch (DfException e) {
			e.printStackTrace();
			// Repository errors come out as an unchecked exception, which ends initialization.
			throw new WrapperRuntimeException("Error fetching AssembledFromId for object: " + e.getMessage());
		}
		return assemblyFromIdString;
	}

	private boolean isAssemblyView() {
		boolean isAssemblyView = false;
		String currentVdmId = getCurrentVdmId();

		// A null current VDM ID never counts as an assembly view.
		if (currentVdmId != null) {
			if (currentVdmId.equals(m_assemblyObjectId) || currentVdmId.equals(m_assemblyFromObjectId)) {
				isAssemblyView = true;
			}
		}
		return isAssemblyView;
	}
}
