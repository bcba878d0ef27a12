/*
 * Lets the user browse the "mtgtracker" folder on external storage and pick a file to import. The
 * target activity comes from the CALLBACK_ACTIVITY_CLASS extra and defaults to SingleDeckActivity.
 * The action-bar selector can switch the target between deck and card-list import, and
 * updateSelectorText keeps its label in step. Tapping a directory swaps in a new adapter for it.
 * Tapping a file launches the target with the file's URI and a list id, then finishes this screen.
 */
package net.brisavia.filebrowser;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.cardlists.CardListActivity;
import net.brisavia.android.mtg.cardlists.CardListsListActivity;
import net.brisavia.android.mtg.deck.SingleDeckActivity;
import net.brisavia.android.mtg.utils.MtgBaseFragment;
import net.brisavia.android.mtg.utils.SelectorItem;
import net.brisavia.android.mtg.utils.SelectorMenu;

public class FileBrowserFragment extends MtgBaseFragment implements AdapterView.OnItemClickListener {

    final private static int IMPORT_DECK = 0;
    final private static int IMPORT_CARDLIST = 1;

    public static final String CALLBACK_ACTIVITY_CLASS = "fileBrowser.callbackActivityClass";
    private ListView mList;
    private FileSystemAdapter mAdapter;
    private Class<?> mCallBackActivityClass;

    /**
     * The intent's extras become the fragment arguments, which is where getListId later looks for
     * the list id.
     */
    public static FileBrowserFragment newInstance(Intent intent) {
        FileBrowserFragment f = new FileBrowserFragment();
        f.setArguments(intent.getExtras());
        return f;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);

        String callbackActivityName = getActivity().getIntent().getStringExtra(CALLBACK_ACTIVITY_CLASS);
        try {
            // A class name that cannot be found falls back to deck import.
            mCallBackActivityClass = Class.forName(callbackActivityName);
        } catch (ClassNotFoundException e) {
            mCallBackActivityClass = SingleDeckActivity.class;
        }

        // Make sure directory exists
        File externalDir = Environment.getExternalStorageDirectory();
        // mkdir's result is ignored, so opening the browser when the folder already exists changes
        // nothing.
        new File(externalDir, "mtgtracker").mkdir();

        mAdapter = new FileSystemAdapter(getContext(), new File(externalDir, "mtgtracker"));

        mList = (ListView) findViewById(R.id.list);
        mList.setOnItemClickListener(this);
        mList.setAdapter(mAdapter);
        updateSelectorText();
    }

    public void updateSelectorText() {
        // Labels: deck import, card-list collection import, and for any other target, import into
        // a specific list.
        if (mCallBackActivityClass.equals(SingleDeckActivity.class)) {
            setMenuSelectorText(getString(R.string.menu_import_deck));
        } else if (mCallBackActivityClass.equals(CardListsListActivity.class)) {
            setMenuSelectorText(getString(R.string.import_cardlist));
        } else {
            setMenuSelectorText(getString(R.string.menu_import_into_list));
        }
    }

    @Override
    protected final void onMenuSelectorCreated(SelectorMenu menu) {
        menu.add(IMPORT_DECK, getString(R.string.import_deck));
        menu.add(IMPORT_CARDLIST, getString(R.string.import_cardlist));
    }

    @Override
    protected final void onMenuSelectorSelected(SelectorItem item) {
        switch (item.getItemId()) {
            case IMPORT_DECK:
                mCallBackActivityClass = SingleDeckActivity.class;
                break;
            case IMPORT_CARDLIST:
                mCallBackActivityClass = CardListsListActivity.class;
                break;
        }
        // An unknown item id leaves the target unchanged, but the label is still refreshed.
        updateSelectorText();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        File item = mAdapter.getItem(position);

        if (item.isDirectory()) {
            // Browsing a directory replaces the adapter. Row 0 of the new one is the parent entry
            // unless the directory is the storage root.
            mAdapter = new FileSystemAdapter(getContext(), item);
            mList.setAdapter(mAdapter);

        } else {
            Intent intent = new Intent(getContext(), mCallBackActivityClass);
            // REORDER_TO_FRONT brings an existing instance of the target forward instead of
            // stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra(CardListActivity.EXTRA_LIST_ID, getListId());
            Uri uri = Uri.fromFile(item);
            intent.setData(uri);
            startActivity(intent);

            getActivity().finish();
        }
    }

    /**
     * Returns -1 when the arguments are missing or lack EXTRA_LIST_ID, for example when the
     * browser was opened for deck import.
     */
    private Long getListId() {
        Bundle extras = getArguments();

        if (extras == null) {
            return -1L;
        }

        if (!extras.containsKey(CardListActivity.EXTRA_LIST_ID)) {
            return -1L;
        }

        return extras.getLong(CardListActivity.EXTRA_LIST_ID);
    }

    @Override
    protected int getFragmentResId() {
        return R.layout.file_browser_fragment;
    }

    @Override
    protected boolean usingSelectorOnActionBar() {
        return true;
    }
}
