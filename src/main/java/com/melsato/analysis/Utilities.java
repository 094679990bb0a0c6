/*
 * Builds 30 by 30 icon buttons and lists the run and analysis directories. The createButton
 * overloads funnel into one another: an image name is first resolved to an Icon through RESOURCES,
 * and a call without signature and args gets empty arrays. The plain icon button is built, then
 * given a listener that calls the named method on the target by reflection.
 */
package com.melsato.analysis;

import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Utilities {

    public static final Dimension BUTTON_SIZE = new Dimension(30, 30);
    
    private static final Log log = LogFactory.getLog(AllGlobal.class);
    private static final Resources RESOURCES = ResourceFactory.get(Utilities.class);

    public static AbstractButton createButton(String tooltip, Icon icon) {
        JButton button = new JButton(icon);
        button.setToolTipText(tooltip);
        // Setting preferred, minimum, maximum and current size to the same value keeps layouts
        // that honour these hints from stretching or shrinking the button.
        button.setPreferredSize(Utilities.BUTTON_SIZE);
        button.setMinimumSize(Utilities.BUTTON_SIZE);
        button.setMaximumSize(Utilities.BUTTON_SIZE);
        button.setSize(Utilities.BUTTON_SIZE);
        return button;
    }

    public static AbstractButton createButton(String label, Icon icon, Object target, String methodname) {
        // Empty signature and argument arrays make the click look up and call a public method that
        // takes no arguments.
        return Utilities.createButton(label, icon, target, methodname, new Class[0], new Object[0]);
    }

    public static AbstractButton createButton(String label, String imageName, Object target, String methodname) {
        return Utilities.createButton(label, imageName, target, methodname, new Class[0], new Object[0]);
    }
    
    public static AbstractButton createButton(String label, String imageName, final Object target, final String methodName,
            final Class[] signature, final Object[] args) {
        return createButton(label, RESOURCES.getIcon(imageName), target, methodName, signature, args);
    }
    
    public static AbstractButton createButton(String label, Icon icon, final Object target, final String methodName,
            final Class[] signature, final Object[] args) {

        AbstractButton button = createButton(label, icon);
        
        // invokes the named method on the target by reflection
        button.addActionListener(new ActionListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void actionPerformed(ActionEvent e) {
                try {
                    // The method is looked up on each click, not when the button is built, so a
                    // wrong name or signature only shows up as a logged NoSuchMethodException at
                    // click time; an exception thrown by the called method arrives wrapped in
                    // InvocationTargetException and is logged.
                    Method m = target.getClass().getMethod(methodName, signature);
                    m.invoke(target, args);
                } catch (IllegalAccessException e1) {
                    log.error(e1.getMessage(), e1);
                } catch (NoSuchMethodException e1) {
                    log.error(e1.getMessage(), e1);
                } catch (InvocationTargetException e1) {
                    log.error(e1.getMessage(), e1);
                }

            }

        });//addActionListener

        return button;
    }

    public static String[] getLocComments() {
        // Reads SGGlobal's paths at call time, giving two "label = path" lines.
        return new String[]{RESOURCES.getString("RI_RUN_DIRECTORY") + " = " + SGGlobal.runDirPath, RESOURCES.getString("RI_ANALYSIS_DIRECTORY") +
                " = " + SGGlobal.analysisDirPath,};
    }

}
