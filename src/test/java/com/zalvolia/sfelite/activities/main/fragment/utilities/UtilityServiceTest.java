/*
 * Checks that the last item from UtilityService.getMainUtilities is the biometrics entry and that
 * its title names the next action. The setup stores the database option, initializes DataLayer,
 * marks the device able to authenticate and stores FINGER_PRINT as Activated, all before the
 * service builds its list. With fingerprint login active, the next action is to disable it, so the
 * title must read Disable Biometric Login.
 */
package com.zalvolia.sfelite.activities.main.fragment.utilities;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.hardware.biometrics.BiometricManager;

import com.zalvolia.sfelite.constants.Enums;
import com.zalvolia.sfelite.constants.Strings;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.utility.UtilityItem;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

@RunWith(RobolectricTestRunner.class)
public class UtilityServiceTest {

    @Test
    public void biometricsTitleIsFormattedWithTheNextAction() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PreferencesManager prefs = PreferencesManager.getInstance(context);
        prefs.putString("DATABASE_STORAGE_OPTION", Strings.DATABASE_NAME);
        DataLayer.initialize(context);
        ShadowBiometricManager biometricManager = Shadow.extract(context.getSystemService(BiometricManager.class));
        biometricManager.setCanAuthenticate(true);
        prefs.putInt("FINGER_PRINT", Enums.FingerPrintStatus.Activated.id());

        // getMainUtilities formats biometrics_utility_title with one String, the action.
        List<UtilityItem> items = new UtilityService(context).getMainUtilities();
        // Takes the last item, since the biometrics entry is expected at the end of the list.
        UtilityItem biometrics = items.get(items.size() - 1);
        assertEquals(Enums.UtilityCategory.Biometrics, biometrics.getUtilityCategory());
        assertEquals("Disable Biometric Login", biometrics.getTitle());
    }
}
