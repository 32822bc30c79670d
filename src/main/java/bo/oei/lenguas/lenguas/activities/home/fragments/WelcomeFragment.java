/*
 * Three-page intro shown on a first launch. A ViewPager adapter reads each page's image, title and
 * description from a list built before the adapter is set. Dot tabs follow the pager. A logo
 * overlay fades out over 2000 ms and then reveals the next button. After every pager update the
 * adapter relabels and rewires that button: it advances a page until the last one, where it
 * becomes a begin button that asks the host for "HomeFragment".
 */
package bo.oei.lenguas.lenguas.activities.home.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.helpers.callbacks.NavigationCallback;

import java.util.ArrayList;
import java.util.List;

public class WelcomeFragment extends Fragment {

    /**
     * Filled by setupPages before the adapter is set; getCount and instantiateItem read it by
     * position.
     */
    private List<WelcomePage> pages;

    private Button nextButton;
    private ViewPager viewPager;

    /**
     * The host activity, cast in onAttach, which throws if the host does not implement
     * NavigationCallback.
     */
    private NavigationCallback listener;

    public WelcomeFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (NavigationCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.welcome_fragment, container, false);

        nextButton = view.findViewById(R.id.welcome_next_button);

        // Must run before setAdapter, since the adapter reads pages as soon as it is attached.
        setupPages();

        viewPager = view.findViewById(R.id.welcome_view_pager);
        TabLayout tabs = view.findViewById(R.id.welcome_tab_dots);
        // With autoRefresh true, the tabs follow adapter changes, so the dots appear once
        // setAdapter runs on the next line.
        tabs.setupWithViewPager(viewPager, true);
        viewPager.setAdapter(new WelcomePagerAdapter(getContext()));

        FrameLayout logoLayout = view.findViewById(R.id.welcome_logo_frame);
        // Fades the logo to fully transparent over 2000 ms; only at the end is it removed from
        // layout and the button shown.
        logoLayout.animate().alpha(0f).withEndAction(() -> hideLogo(logoLayout)).setDuration(2000).start();

        nextButton.setOnClickListener(this::onNextClicked);

        return view;
    }

    private void hideLogo(FrameLayout logo) {

        logo.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);
    }

    private void onNextClicked(View v) { goToNextPage(); }

    private class WelcomePagerAdapter extends PagerAdapter {

        private final Context context;

        private WelcomePagerAdapter(Context context) {
            this.context = context;
        }

        /**
         * instantiateItem returns the page view itself as the key, so an identity check is enough.
         */
        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            LayoutInflater inflater = LayoutInflater.from(context);
            View page = inflater.inflate(R.layout.welcome_image_item, container, false);

            ImageView imageView = page.findViewById(R.id.welcome_image_view);
            imageView.setImageDrawable(WelcomeFragment.this.getResources().getDrawable(pages.get(position).getImageRes()));

            TextView titleView = page.findViewById(R.id.welcome_title_text);
            titleView.setText(pages.get(position).getTitleRes());

            TextView descView = page.findViewById(R.id.welcome_description_text);
            descView.setText(pages.get(position).getDescriptionRes());

            container.addView(page);
            return page;
        }

        // Number of pages
        @Override
        public int getCount() {
            return pages.size();
        }

        // Removes the page view from the container
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        // On the last page the button starts the app, otherwise it moves to the next page
        @Override
        public void finishUpdate(ViewGroup container) {
            // Runs after each page change and after the first layout, so the label always matches
            // the current page. With three pages, index 1 shows "next"; index 2, which equals 3 -
            // 1, shows "begin".
            super.finishUpdate(container);

            if (viewPager.getCurrentItem() == pages.size() - 1) {
                nextButton.setText(WelcomeFragment.this.getString(R.string.begin_button));
                nextButton.setOnClickListener(this::onBeginClicked);
            } else {
                nextButton.setText(WelcomeFragment.this.getString(R.string.next_button));
                nextButton.setOnClickListener(this::onNextClicked);
            }
        }

        /**
         * HomeActivity handles this tag by swapping in HomeFragment after its connection check.
         */
        private void onBeginClicked(View v) { listener.navigateTo("HomeFragment"); }

        private void onNextClicked(View v) { goToNextPage(); }
    }

    private void setupPages() {

        pages = new ArrayList<>();

        // Insertion order is the page order; each WelcomePage takes image, title, then
        // description.
        WelcomePage page = new WelcomePage(R.drawable.welcome_1,
                R.string.welcome_first_page_title,
                R.string.welcome_first_page_desc);
        pages.add(page);

        page = new WelcomePage(R.drawable.welcome_2,
                R.string.welcome_second_page_title,
                R.string.welcome_second_page_desc);
        pages.add(page);

        page = new WelcomePage(R.drawable.welcome_3,
                R.string.welcome_third_page_title,
                R.string.welcome_third_page_desc);
        pages.add(page);
    }

    private class WelcomePage {

        private final int imageRes;
        private final int descriptionRes;
        private final int titleRes;

        private WelcomePage(int image, int title, int desc) {
            imageRes = image;
            descriptionRes = desc;
            titleRes = title;
        }

        int getImageRes() {
            return imageRes;
        }

        int getDescriptionRes() {
            return descriptionRes;
        }

        int getTitleRes() {
            return titleRes;
        }
    }

    /**
     * Moves one page forward and stops at the last one. Example: with three pages, index 1 goes to
     * 2, and index 2 stays.
     */
    private void goToNextPage(){
        int index = viewPager.getCurrentItem();
        if (viewPager.getCurrentItem() < pages.size() - 1)
            viewPager.setCurrentItem(++index);
    }

    // Drops the host callback
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
