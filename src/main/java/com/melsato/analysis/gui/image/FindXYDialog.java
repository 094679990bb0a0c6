/*
 * Shows a dialog that asks for either x and y coordinates or a well ID, parses the entry and
 * passes the resulting coordinates to ImageTab.findXY. promptXY builds fresh text fields, and its
 * OK action calls doAction. When doAction finds an unparsable entry, it marks the bad field's text
 * colour and calls promptXYError. promptXYError rebuilds the same layout around the user's
 * existing fields, so their text and colouring carry over. The retry dialog's OK action calls
 * doAction again, so the cycle repeats until an entry parses.
 */
package com.melsato.analysis.gui.image;

import com.melsato.analysis.gui.util.BasicDialog;
import com.melsato.analysis.gui.util.Colors454;
import com.melsato.analysis.gui.util.TableLayout;
import com.melsato.analysis.gui.util.TableLayoutConstraint;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

import java.awt.event.ActionEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FindXYDialog {

    private final static Log log = LogFactory.getLog(FindXYDialog.class);

    private static final Resources RESOURCES = ResourceFactory.get(FindXYDialog.class);

    /**
     * Prompt the user for x-y coordinates, or a well id.
     *
     * @param imageTab tab in which to find the location
     */
    public static void promptXY(final ImageTab imageTab) {

        // Rows are laid out top to bottom by the incrementing row counter; the three-argument
        // constraints on the example rows span both columns.
        JPanel content = new JPanel();
        content.setLayout(new TableLayout());
        int row = 0;
        JLabel label = new JLabel("x = ");
        content.add(label, new TableLayoutConstraint(row, 0));
        final JTextField xentry = new JTextField("", 6);
        content.add(xentry, new TableLayoutConstraint(row, 1));
        row++;
        label = new JLabel("y = ");
        content.add(label, new TableLayoutConstraint(row, 0));
        final JTextField yentry = new JTextField("", 6);
        content.add(yentry, new TableLayoutConstraint(row, 1));
        row++;
        label = new JLabel(" or ", SwingConstants.CENTER);
        content.add(label, new TableLayoutConstraint(row, 1));
        row++;
        label = new JLabel("well ID = ");
        content.add(label, new TableLayoutConstraint(row, 0));
        final JTextField wellentry = new JTextField("", 10);
        content.add(wellentry, new TableLayoutConstraint(row, 1));
        row++;
        label = new JLabel("ex: 004052_1045_0405");
        content.add(label, new TableLayoutConstraint(row, 0, 2));
        row++;
        label = new JLabel("or DSCIKXP01EXIS7");
        content.add(label, new TableLayoutConstraint(row, 0, 2));
        row++;

        BasicDialog bd = new BasicDialog(JOptionPane.getFrameForComponent(imageTab),
                RESOURCES.getString("IM_FINDXY_TITLE"), content, true);

        // The fields are final so this anonymous action can read them when OK is pressed.
        Action okAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                doAction(imageTab, wellentry, xentry, yentry);
            }
        };
        bd.addOK(okAction);
        bd.showIt(1);
    }

    public static void promptXYError(final ImageTab imageTab,
                                     final JTextField wellentry,
                                     final JTextField xentry,
                                     final JTextField yentry) {

        JPanel content = new JPanel();
        content.setLayout(new TableLayout());
        int row = 0;
        JLabel label = new JLabel("x = ");
        content.add(label, new TableLayoutConstraint(row, 0));
        // The caller's fields are placed directly instead of new ones, which keeps what the user
        // typed and any error colour set by doAction.
        content.add(xentry, new TableLayoutConstraint(row, 1));
        row++;
        label = new JLabel("y = ");
        content.add(label, new TableLayoutConstraint(row, 0));
        content.add(yentry, new TableLayoutConstraint(row, 1));
        row++;
       label = new JLabel("or", SwingConstants.CENTER);
        content.add(label, new TableLayoutConstraint(row, 1));
        row++;
        label = new JLabel("well ID = ");
        content.add(label, new TableLayoutConstraint(row, 0));
        content.add(wellentry, new TableLayoutConstraint(row, 1));
        row++;
        label = new JLabel("ex: 004052_1045_0405");
        content.add(label, new TableLayoutConstraint(row, 0, 2));
        row++;
        label = new JLabel("or DSCIKXP01EXIS7");
        content.add(label, new TableLayoutConstraint(row, 0, 2));
        row++;

        BasicDialog bd = new BasicDialog(JOptionPane.getFrameForComponent(imageTab),
                RESOURCES.getString("IM_FINDXY_TITLE"), content, true);

        Action okAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                doAction(imageTab, wellentry, xentry, yentry);
            }
        };
        bd.addOK(okAction);
        bd.showIt(1);
    }

    /**
     * A non-empty well ID takes precedence, and the x and y fields are ignored in that case.
     * Otherwise both coordinate fields are parsed, and each field that fails is coloured
     * independently, so two bad fields are both flagged.
     */
    public static void doAction(ImageTab imageTab,
                                JTextField wellentry,
                                JTextField xentry,
                                JTextField yentry) {

        boolean badEntry = false;
        Integer x = null;
        Integer y = null;
        if (wellentry.getText() != null && wellentry.getText().length() > 0) {
            boolean found = false;
            try {
                // Matches three digit groups of 6, 4 and 4 separated by underscores; the second
                // group becomes x and the third becomes y. For example, 004052_1045_0405 gives x =
                // 1045 and y = 405, because Integer parsing drops the leading zero.
                Pattern p = Pattern.compile("(\\d{6})_(\\d{4})_(\\d{4})");
                Matcher m = p.matcher(wellentry.getText());
                if (m.matches()) {
                    x = new Integer(m.group(2));
                    y = new Integer(m.group(3));
                    found = true;
                } // end if
            } catch (Exception e) {
                log.warn(e.getMessage(), e);
            } // end catch

            // Tried only when the underscore form did not match. The pattern itself requires
            // exactly 1 + 6 + 2 + 5 = 14 characters, so the length check just skips strings that
            // could not match.
            if (!found && wellentry.getText().length() == 14) {
                try {
                    Pattern p = Pattern.compile("([a-zA-Z]\\w{6})(\\d\\d)(\\w{5})");
                    Matcher m = p.matcher(wellentry.getText());
                    if (m.matches()) {
                        // last five characters are a base-36 number (A-Z = 0-25, 0-9 = 26-35) encoding x * 4096 + y
                        String s = m.group(3);
                        // Each character shifts the running total by a factor of 36 before adding
                        // its digit value, so the five characters are read most-significant first.
                        int total = 0;
                        for (int i = 0; i < 5; i++) {
                            total *= 36;
                            total += Character.isDigit(s.charAt(i)) ? s.charAt(i) - '0' + 26 : s.charAt(i) - 'A';
                        }
                        // Splits the decoded value into x as the quotient by 4096 and y as the
                        // remainder. For example, total 12295 gives x = 3 and y = 7.
                        if (total <= 0x1000000) {
                            x = total / 4096;
                            y = total % 4096;
                            found = true;
                        }
                    }
                } catch (Exception e) {
                    log.warn(e.getMessage(), e);
                }
            }
            // Reached when neither form matched or when the pattern code threw; such exceptions
            // are logged as warnings rather than propagated.
            if (!found) {
                badEntry = true;
               wellentry.setForeground(Colors454.badEntryText);
            }
        } // end if
        else {
            try {
                // An empty or non-numeric field throws NumberFormatException, which is treated as
                // a bad entry rather than passed on.
                x = new Integer(xentry.getText());
            } catch (NumberFormatException e) {
                badEntry = true;
                xentry.setForeground(Colors454.badEntryText);
            }
            try {
                y = new Integer(yentry.getText());
            } catch (NumberFormatException e) {
                badEntry = true;
                yentry.setForeground(Colors454.badEntryText);
            }
        }

        // x and y are non-null only on the success path, so findXY is never reached with a missing
        // coordinate.
        if (badEntry) {
            promptXYError(imageTab, wellentry, xentry, yentry);
        } else {
            imageTab.findXY(x, y);
        }

    }

} // End class FindXYDialog
