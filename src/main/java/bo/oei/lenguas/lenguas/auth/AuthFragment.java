/*
 * A dialog holding a two-page ViewPager: login at position 0 and sign-up at position 1, with
 * titles from string resources. The pages are created on demand by a FragmentPagerAdapter backed
 * by the child fragment manager. A boolean argument set by newInstance chooses whether the pager
 * opens on the sign-up page, and showPage lets the host switch pages by name afterwards.
 */
package bo.oei.lenguas.lenguas.auth;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.helpers.BundleUtils;

public class AuthFragment extends DialogFragment {
    private ViewPager pager;

    public static AuthFragment newInstance(boolean isRegisterPage) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_register", isRegisterPage);

        AuthFragment fragment = new AuthFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DialogWhenLarge floats as a dialog on large screens and fills the screen elsewhere,
        // without an action bar.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_DialogWhenLarge_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.auth_fragment, container, false);
        pager = view.findViewById(R.id.login_view_pager);
        // The child fragment manager makes the page fragments belong to this dialog; getItem is
        // only asked for positions below getCount, so the null branch is not reached.
        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new LoginFragment();
                    case 1:
                        return RegisterFragment.newInstance();
                    default:
                        return null;
                }
            }

            @Override
            public CharSequence getPageTitle(int position) {
                switch (position) {
                    case 0:
                        return AuthFragment.this.getResources().getString(R.string.login_title);
                    case 1:
                        return  AuthFragment.this.getResources().getString(R.string.sign_up_label);
                    default:
                        return "";
                }
            }

            @Override
            public int getCount() {
                return 2;
            }
        };
        pager.setAdapter(pagerAdapter);

        // show the register page when requested
        if(BundleUtils.getBooleanOrDefault(getArguments(), "is_register", false)) {
            showPage("sign_up");
        }

        return view;
    }

    /**
     * "sign_up" selects page 1 and "login" page 0; any other name is ignored, and a null name
     * throws from the string switch. It needs pager to be set, so it only works after
     * onCreateView.
     */
    public void showPage(String target) {
        switch (target) {
            case "sign_up":
                pager.setCurrentItem(1);
                break;
            case "login":
                pager.setCurrentItem(0);
                break;
        }
    }
}
