package ru.gardavex.key;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import javax.inject.Inject;

import ru.gardavex.key.di.DIContext;
import ru.gardavex.key.di.DaggerPrivacyViewInjector;

/**
 * Shows the privacy policy once. Accepting stores that it was shown and goes back to the entry
 * screen, whose presenter routes on to the start or device screen.
 */
public class PrivacyActivity extends AppCompatActivity {

    @Inject
    PrivacyStore privacyStore;

    public static void start(Context context) {
        context.startActivity(new Intent(context, PrivacyActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DaggerPrivacyViewInjector.builder()
                .appComponent(DIContext.instance().app())
                .build()
                .inject(this);
        setContentView(R.layout.activity_privacy);
        findViewById(R.id.privacy_accept).setOnClickListener(v -> onAcceptClick());
    }

    private void onAcceptClick() {
        privacyStore.setPrivacyPolicyShown(true);
        startActivity(new Intent(this, WelcomeActivity.class));
        finish();
    }
}
