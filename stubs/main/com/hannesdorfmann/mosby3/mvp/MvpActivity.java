/*
 * Stand-in for mosby3's MvpActivity (artifact mvp), which is served only built on the old support
 * library: the same class on androidx's AppCompatActivity, with only what the app's screens and
 * presenters use. The presenter comes from createPresenter() once per activity instance, is
 * attached to the activity (its own view) after onCreate, when the layout is set and bound, and
 * is detached in onDestroy. MvpView and MvpPresenter come from the served mvp-common jar.
 */
package com.hannesdorfmann.mosby3.mvp;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public abstract class MvpActivity<V extends MvpView, P extends MvpPresenter<V>>
        extends AppCompatActivity implements MvpView {

    protected P presenter;

    @NonNull
    public abstract P createPresenter();

    @NonNull
    public P getPresenter() {
        return presenter;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public V getMvpView() {
        return (V) this;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        presenter.attachView(getMvpView());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Always false, and onCreate makes a new presenter; unlike mosby, no presenter survives a
        // configuration change.
        presenter.detachView(false);
    }
}
