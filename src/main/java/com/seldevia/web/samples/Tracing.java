/*
 * Form that shows trace flags and lets the user switch them at runtime. Each key in the TraceProp
 * resource bundle is read as a class name and a public static boolean field name, split at the
 * last dot. onRender reads every such field by reflection into a sorted datagrid, and onClickFlag
 * writes a row's checkbox value back into the same field. A separate checkbox turns Trace's
 * overall tracing on or off.
 */
package com.seldevia.web.samples;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.Trace;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;

import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.ResourceBundle;

public class Tracing extends Form {
    private static final String[] FIELDS = {"name", "flag", "class", "field"};

    public void onInit(ArgumentList argument) {
        super.onInit(argument);
        setAutoFocus(false);
    }

    /**
     * The table is rebuilt on every render, so the grid always reflects the fields' current
     * values.
     */
    public void onRender() {
        super.onRender();
        TableResultSet tableresultset = new TableResultSet(FIELDS);
        ResourceBundle resourcebundle = ResourceBundle.getBundle("com.seldevia.debug.TraceProp", LocaleService.getLocale());
        Enumeration keys = resourcebundle.getKeys();
        while(keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            // Splitting at the last dot turns key a.b.C.FLAG into class a.b.C and field FLAG. A
            // key without any dot gets no row.
            int dot = key.lastIndexOf(".");
            if(dot != -1) {
                String className = key.substring(0, dot);
                String fieldName = key.substring(dot + 1);
                boolean flagValue = false;
                // A missing class or field, a non-boolean field or an access failure leaves the
                // flag shown as false, but the row is still added.
                try {
                    Field field = Class.forName(className).getField(fieldName);
                    flagValue = field.getBoolean(null);
                }
                catch(ClassNotFoundException ignored) { }
                catch(NoSuchFieldException ignored) { }
                catch(IllegalArgumentException ignored) { }
                catch(IllegalAccessException ignored) { }
                catch(SecurityException ignored) { }
                tableresultset.add(new Object[] {
                    key, Boolean.valueOf(flagValue).toString(), className, fieldName
                });
            }
        }

        tableresultset.sort("name", 0, 1);
        ((Datagrid)getControl("flags", Datagrid.class)).getDataProvider().setScrollableResultSet(tableresultset);
        ((Checkbox)getControl("sessionFlag", Checkbox.class)).setValue(Trace.isTracingEnabled());
    }

    public void onClickFlag(Checkbox checkbox, ArgumentList argument) {
        // The row's key is read from the hidden name control at the clicked checkbox's row index.
        // It is then checked against the bundle, so only keys listed there can have their field
        // written.
        String key = ((Hidden)getControl("name", checkbox.getIndex())).getValue();
        int dot = key.lastIndexOf(".");
        if(dot != -1 && isTraceKey(key)) {
            boolean flagValue = checkbox.getValue();
            String className = key.substring(0, dot);
            String fieldName = key.substring(dot + 1);
            try {
                Field field = Class.forName(className).getField(fieldName);
                // setBoolean with a null target writes a static field. A failure is ignored, so
                // the next render simply shows the unchanged value.
                field.setBoolean(null, flagValue);
            }
            catch(ClassNotFoundException ignored) { }
            catch(NoSuchFieldException ignored) { }
            catch(IllegalArgumentException ignored) { }
            catch(IllegalAccessException ignored) { }
            catch(SecurityException ignored) { }
        }
    }

    public void onClickSessionFlag(Checkbox checkbox, ArgumentList argument) {
        Trace.setTracingEnabled(checkbox.getValue());
    }

    /**
     * Reloads the bundle for the current locale and scans its keys for an exact match.
     */
    private boolean isTraceKey(String key) {
        ResourceBundle resourcebundle = ResourceBundle.getBundle("com.seldevia.debug.TraceProp", LocaleService.getLocale());
        Enumeration keys = resourcebundle.getKeys();
        while(keys.hasMoreElements()) {
            if(keys.nextElement().equals(key)) {
                return true;
            }
        }
        return false;
    }
}
