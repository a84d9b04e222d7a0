package ru.gardavex.key;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Kept in the same private SharedPreferences file as AppStoreImpl; the setter returns whether the
 * write succeeded.
 */
public class PrivacyStoreImpl implements PrivacyStore {

    private static final String KEY_PRIVACY_POLICY_SHOWN = "privacy_policy_shown";
    private static final String PREF_REG = "pref_reg";

    private final SharedPreferences preferences;

    public PrivacyStoreImpl(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREF_REG, Context.MODE_PRIVATE);
    }

    @Override
    public boolean isPrivacyPolicyShown() {
        return preferences.getBoolean(KEY_PRIVACY_POLICY_SHOWN, false);
    }

    @Override
    public boolean setPrivacyPolicyShown(boolean shown) {
        return preferences.edit().putBoolean(KEY_PRIVACY_POLICY_SHOWN, shown).commit();
    }
}
