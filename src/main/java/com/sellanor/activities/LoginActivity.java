package com.sellanor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.sellanor.callbacks.LoginCallback;
import com.sellanor.dose_scan.activity.DoseScanActivity;
import com.sellanor.fragments.ForgotChangePasswordFragment;
import com.sellanor.fragments.LoginMainScreenFragment;
import com.sellanor.mrx.R;

/**
 * Hosts the login screens in R.id.loginMainLayout. Started with EXTRA_TYPE (a
 * ForgotChangePasswordFragment.OPEN_TYPE value) it shows only the password screen of that type.
 */
public class LoginActivity extends ActionBarActivity implements LoginCallback {
    public static final String EXTRA_TYPE = "EXTRA_TYPE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Fragment fragment;
        if (getIntent().hasExtra(EXTRA_TYPE)) {
            fragment = ForgotChangePasswordFragment.newInstance(
                    getIntent().getIntExtra(EXTRA_TYPE, ForgotChangePasswordFragment.OPEN_TYPE.CHANGE_PASSWORD));
        } else {
            fragment = new LoginMainScreenFragment();
        }
        // Not on the back stack, so Back from the first screen leaves the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.loginMainLayout, fragment).commit();
    }

    @Override
    public void onDoseScanClicked() {
        startActivity(new Intent(this, DoseScanActivity.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
