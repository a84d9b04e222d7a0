package ru.gardavex.key;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Kept in a private SharedPreferences file of its own, so that AppStore.clear() on logout does not
 * ask for the policy again; the setter returns whether the write succeeded.
 */
public class PrivacyStoreImpl implements PrivacyStore {

    private static final String KEY_PRIVACY_POLICY_SHOWN = "privacy_policy_shown";
    private static final String PREF_PRIVACY = "pref_privacy";

    private final SharedPreferences preferences;

    public PrivacyStoreImpl(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREF_PRIVACY, Context.MODE_PRIVATE);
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
