package com.seldevia.web.form.control.databound;

import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.env.EnvironmentPreferenceException;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.IPreference;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IControlListener;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Provides support for persisting user updatable column widths into the user preference state. Instances of this class
 * need to be constructed during form initialization; they register a control listener on the form that hands the
 * stored widths to the matching data grid.
 */
public class DatagridColumnWidthPreferenceHelper implements Serializable {

	
	/**
	 * @param form a form that is hosting the data grid, the preferences should be stored for
	 * @param prefId form working set web preference unique identifier
	 * @param gridName name of the particular data grid control which preferences are stored
	 *        <em>NULL</em> or empty means that this data grid listener accepts any data
	 *        grid control it is hosted in the given <em>form</em>
	 */
	public DatagridColumnWidthPreferenceHelper(Form form, String prefId, String gridName) {
		// Registering here hooks the helper into every control initialized on this form. The
		// listener reads the preference id and grid name only when a control initializes.
		form.addControlListener(new ControlListener());
		m_columnsPreferenceId = prefId;
		// An empty name is folded to null, so both mean "accept any Datagrid on the form".
		m_datagridName = "".equals(gridName) ? null : gridName;
	}

	/**
	 * Readjusts the data grid fixed column widths into the state store if different from one currently stored.
	 */
	protected void updateStateFromRequest(Datagrid datagrid) {
		if (datagrid != null) {
			Map m = datagrid.getFixedColumnWidths();
			String oldW = getColumnWidths();
			// Nothing is written when the grid has no fixed widths and nothing is stored yet. If
			// widths were stored and the map is now empty, the empty string is written and
			// replaces them. The map returned by the grid must not be null.
			if (!(m.isEmpty() && (oldW == null || oldW.length() <= 0))) {
				String cwpId = getColumnWidthsPrefId();
				if (cwpId != null) { // storing is supported
					String widths = columnWidthsToString(m);
					// Compares whole strings, so the same widths in a different map iteration
					// order still cause a write.
					if (!widths.equals(oldW)) {
						IPreference p = EnvironmentService.getEnvironment().getPreferenceContract();
						try {
							p.writeString(cwpId, widths, EnvironmentConfigScope.USER);
						} catch (EnvironmentPreferenceException e) {
							throw new WrapperRuntimeException(e);
						}
					}
				}
			}
		}
	}

	/**
	 * Serializes as name|width pairs joined by ':', e.g. {a=120, b=80} gives "a|120:b|80" in map
	 * iteration order. Keys and values are cast to String.
	 */
	private String columnWidthsToString(Map m) {
		if (m != null) {
			StringBuilder sb = new StringBuilder();
			for (Iterator iter = m.entrySet().iterator(); iter.hasNext();) {
				Map.Entry e = (Map.Entry) iter.next();
				sb
					.append((String) e.getKey())
					.append(WIDTH_VALUE_DELIM)
					.append((String) e.getValue())
					.append(WIDTH_VALUE_PAIR_DELIM);
			}
			if (sb.length() > 0) {
				// Drops the trailing pair delimiter: "a|120:" becomes "a|120".
				sb.setLength(sb.length() - 1);
			}
			return sb.toString();
		} else {
			return "";
		}
	}

	/**
	 * Parses the stored preference string into a map of column name to width; returns null for null or empty input.
	 */
	private Map<String, String> stringToColumnWidths(String arg) {
		// Example: "a|120:b|80" gives {a=120, b=80}, with widths kept as strings. StringTokenizer
		// skips empty tokens, and a repeated column name keeps its last width.
		if (arg != null && arg.length() > 0) {
			Map<String, String> m = new HashMap<String, String>();
			StringTokenizer ts = new StringTokenizer(arg, WIDTH_VALUE_PAIR_DELIM);
			for (; ts.hasMoreTokens();) {
				StringTokenizer pts = new StringTokenizer(ts.nextToken(), WIDTH_VALUE_DELIM);
				try {
					m.put(pts.nextToken(), pts.nextToken());
				} catch (NumberFormatException e) {
					throw new IllegalStateException("Column width must be of integer value.", e);
				}
			}
			return m;
		} else {
			return null;
		}
	}

	/**
	 * Returns the stored string for the user scope, or "" when no preference id was given.
	 */
	private String getColumnWidths() {
		String cwpId = getColumnWidthsPrefId();
		if (cwpId != null) { // storing is supported
			IPreference p = EnvironmentService.getEnvironment().getPreferenceContract();
			try {
				return p.lookupString(cwpId, EnvironmentConfigScope.USER);
			} catch (EnvironmentPreferenceException e) {
				throw new WrapperRuntimeException(e);
			}
		} else {
			return "";
		}
	}

	private String getColumnWidthsPrefId() {
		return m_columnsPreferenceId;
	}

	/**
	 * Serializable like the enclosing helper, whose instance it holds.
	 */
	private class ControlListener implements IControlListener, Serializable {

		public void onControlInitialized(Form form, Control control) {
			// A null grid name matches every Datagrid on the form.
			if (control instanceof Datagrid
				&& (m_datagridName == null || m_datagridName.equals(control.getName()))) {
				Datagrid g = (Datagrid) control;
				// The grid gets the helper even when nothing is stored, so later resizes can be
				// saved.
				g.setColumnWidthPreferenceHelper(DatagridColumnWidthPreferenceHelper.this);
				String csv = getColumnWidths();
				// A stored "" parses to null, and the grid's fixed widths are then set to null.
				if (csv != null) {
					g.setFixedColumnWidths(stringToColumnWidths(csv));
				}
			}
		}
	}

	private String m_columnsPreferenceId;

	private String m_datagridName;

	/**
	 * Separates one column's entry from the next.
	 */
	private static final String WIDTH_VALUE_PAIR_DELIM = ":";

	/**
	 * Separates a column name from its width.
	 */
	private static final String WIDTH_VALUE_DELIM = "|";
}
