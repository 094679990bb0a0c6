/*
 * Checks that one application name's preferences go to their own properties file in the test home,
 * and that a new instance of the same name reads back what was stored.
 */
package com.melsato.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Test;

public class UserPrefsTest
{
    @Test
    public void eachApplicationStoresToItsOwnFile()
    {
        File home = SampleRun.HOME;
        UserPrefs first = new UserPrefs("first");
        // Made but never stored, so its file must not appear.
        new UserPrefs("second");
        first.setString("show wash", "1");
        first.storeStrings();
        assertFalse(new File(home, "second.properties").exists());
        assertEquals("1", new UserPrefs("first").getString("show wash"));
    }
}
