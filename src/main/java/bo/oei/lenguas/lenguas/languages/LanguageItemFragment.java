/*
 * Shows one course version as a page: the title, detail and image come from a Version parsed from
 * the fragment's JSON argument. Tapping the image passes the version's id to the host's
 * ItemSelectionListener. Parsing happens in onCreate, so the injected gson must be in place by
 * then; onAttach injects it first.
 */
package bo.oei.lenguas.lenguas.languages;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.listeners.ItemSelectionListener;
import bo.oei.lenguas.lenguas.models.game.Version;
import bo.oei.lenguas.lenguas.repository.LenguasRepository;

import com.google.gson.Gson;

public class LanguageItemFragment extends Fragment {

    /**
     * Filled by injection in onAttach; onViewCreated uses it to load the image.
     */
    public LenguasRepository dataManager;
    Gson gson;

    private Version version;
    private ItemSelectionListener listener;

    /**
     * jsonData is stored under "versionJson", the same key onCreate reads it back from.
     */
    public static LanguageItemFragment newInstance(String jsonData) {
        Bundle args = new Bundle();
        args.putString("versionJson", jsonData);

        LanguageItemFragment fragment = new LanguageItemFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        dagger.android.support.AndroidSupportInjection.inject(this);
        super.onAttach(context);
        listener = (ItemSelectionListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the empty string is parsed instead of stored JSON.
        String jsonVersion = getArguments() != null ? getArguments().getString("versionJson", "") : "";
        version = gson.fromJson(jsonVersion, Version.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.language_item, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView title = view.findViewById(R.id.language_title);
        title.setText(version.getLanguage());
        TextView description = view.findViewById(R.id.language_description);
        description.setText(version.getDetail());

        ImageView image = view.findViewById(R.id.language_image_view);
        // The image request gets this fragment and two drawable ids; the loading itself is left to
        // the repository.
        dataManager.loadImage(image, version.getImagePath(), this, R.drawable.ic_hourglass_grey, R.drawable.home_0);

        image.setOnClickListener(this::onItemClick);
    }

    private void onItemClick(View view) {
        // Only the id leaves this fragment, and the host receives it through onItemSelected.
        listener.onItemSelected(version.getIdVersion());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference taken in onAttach.
        listener = null;
    }
}
