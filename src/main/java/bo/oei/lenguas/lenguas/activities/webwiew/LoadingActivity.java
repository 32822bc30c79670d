/*
 * Only shows the activity_loading layout; it holds no state and handles no input.
 */
package bo.oei.lenguas.lenguas.activities.webwiew;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import bo.oei.lenguas.lenguas.R;

public class LoadingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
    }
}
