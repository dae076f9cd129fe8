package id.milerel.lacaknomor;

import android.app.Activity;
import android.os.Bundle;

/**
 * Start of the app: shows FragmentHome in R.id.frame.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After a restart the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.frame, new FragmentHome(), "HOME_FRAGMENT").commit();
        }
    }
}
