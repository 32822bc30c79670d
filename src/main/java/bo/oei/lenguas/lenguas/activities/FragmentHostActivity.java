/*
 * Base activity that inflates one container layout and puts a single fragment from createFragment
 * into it, tagged with fragmentTag. The fragment is created only when the container is empty, so a
 * recreated activity keeps the fragment the framework already restored.
 */
package bo.oei.lenguas.lenguas.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import bo.oei.lenguas.lenguas.R;

public abstract class FragmentHostActivity extends AppCompatActivity {
    /**
     * onCreate reads this when it adds the fragment, so a subclass must assign it before calling
     * super.onCreate.
     */
    protected String fragmentTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        FragmentManager fm = this.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            fragment = createFragment();
            fm.beginTransaction()
                    .add(R.id.fragment_container, fragment, fragmentTag)
                    .commit();
        }
    }

    private int getLayoutId() {
        return R.layout.activity_fragment;
    }

    protected abstract Fragment createFragment();
}
