/*
 * Splash screen whose only addition names MainActivity as the activity to open next.
 */
package it.lrx.dogwhistle;

import it.lrx.appcommons.SplashBaseActivity;

public class SplashActivity extends SplashBaseActivity {

    @Override
    protected Class<?> getMainActivityClass() {
        return MainActivity.class;
    }
}
