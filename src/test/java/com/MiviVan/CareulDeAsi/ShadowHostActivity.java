package com.MiviVan.CareulDeAsi;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part in managed dialogs, as the system does it: showDialog prepares a dialog that the
 * activity already holds each time before showing it, and removeDialog dismisses the dialog before
 * forgetting it. Robolectric's own shadow does neither. Registered in robolectric.properties.
 */
@Implements(Activity.class)
public class ShadowHostActivity extends ShadowActivity {
    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        Dialog dialog = getDialogById(id);
        if (dialog == null) {
            return super.showDialog(id, args);
        }
        ReflectionHelpers.callInstanceMethod(Activity.class, realActivity, "onPrepareDialog",
                ClassParameter.from(int.class, id), ClassParameter.from(Dialog.class, dialog),
                ClassParameter.from(Bundle.class, args));
        dialog.show();
        return true;
    }

    @Implementation
    @Override
    protected void removeDialog(int id) {
        Dialog dialog = getDialogById(id);
        if (dialog != null) {
            dialog.dismiss();
        }
        super.removeDialog(id);
    }
}
