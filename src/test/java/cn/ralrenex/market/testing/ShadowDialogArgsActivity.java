package cn.ralrenex.market.testing;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Activity.showDialog(id, args) as Android runs it: the dialog is built by onCreateDialog(id, args) and prepared with
 * the args. Robolectric's ShadowActivity builds it by onCreateDialog(id) alone, so a screen that builds its dialogs
 * from the args (the invite screen's "not installed" dialog), or overrides only onCreateDialog(id, args) (download
 * settings' downloads-at-once dialog), shows none.
 */
@Implements(Activity.class)
public class ShadowDialogArgsActivity extends ShadowActivity {
    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        if (getDialogById(id) != null) {
            return super.showDialog(id, args);
        }
        Dialog dialog = ReflectionHelpers.callInstanceMethod(realActivity, "onCreateDialog",
                ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
        if (dialog == null) {
            return false;
        }
        ReflectionHelpers.callInstanceMethod(realActivity, "onPrepareDialog", ClassParameter.from(int.class, id),
                ClassParameter.from(Dialog.class, dialog), ClassParameter.from(Bundle.class, args));
        Map<Integer, Dialog> dialogs = ReflectionHelpers.getField(this, "dialogForId");
        dialogs.put(id, dialog);
        dialog.show();
        return true;
    }
}
