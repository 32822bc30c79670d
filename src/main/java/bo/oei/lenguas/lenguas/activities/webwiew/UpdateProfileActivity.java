/*
 * Shows a web page inside a WebView under a toolbar titled "Actualizar Perfil", with JavaScript
 * enabled. The address is joined from two static GameModes values when the activity object is
 * built, and links followed in the page stay in the same WebView. The toolbar's back icon closes
 * this screen and opens NavigationActivity.
 */
package bo.oei.lenguas.lenguas.activities.webwiew;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.activities.navigation.NavigationActivity;
import bo.oei.lenguas.lenguas.helpers.GameModes;

public class UpdateProfileActivity extends AppCompatActivity {
    /**
     * Read once per activity instance, so later changes to GameModes do not affect an open screen.
     */
    String url = GameModes.pendingMode + GameModes.lastMode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);

        Toolbar navbar = findViewById(R.id.toolbar);

        setSupportActionBar(navbar);
        setTitle("Actualizar Perfil");

        Intent intent = new Intent(this, NavigationActivity.class);

        setSupportActionBar(navbar);
        navbar.setNavigationIcon(getResources().getDrawable(R.drawable.button_card_backspace));
        navbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new NavigationActivity is started rather than returning to whatever screen
                // opened this one.
                finish();
                startActivity(intent);
            }
        });

        WebView update_profile_url = findViewById(R.id.update_profile);
        update_profile_url.setWebViewClient(new ProfileWebViewClient());
        update_profile_url.getSettings().setJavaScriptEnabled(true);
        update_profile_url.loadUrl(url);
    }

    private class ProfileWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
