/*
 * Shows the profile list with a text filter and an add action in the options menu. Item clicks and
 * the add action go to the hosting activity cast to ProfileManagerListener, so the host must
 * implement that interface. The activity in turn calls setSelectedProfile and
 * onProfileListChanged. onResume rebuilds the adapter every time, so the list reflects changes
 * made on other screens.
 */
package net.brisavia.android.mtg.profiles;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.utils.MtgBaseFragment;

public class ProfilesFragment extends MtgBaseFragment
                                implements AdapterView.OnItemClickListener, TextWatcher {

  
  private ProfilesAdapter mAdapter;

  @Override
  public String getTitle() {
	  return getString(R.string.dashboard_profiles);
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    
    setHasOptionsMenu(true);
    
    final ListView list = (ListView) findViewById(R.id.profilesList);
    // The field keeps this adapter so that later filter and selection calls reach it.
    list.setAdapter(mAdapter = new ProfilesAdapter(getContext(), ProfilesAdapter.FLAG_REGISTER_CONTENT_OBSERVER));
    // Handle click
    list.setOnItemClickListener(this);
    
    final EditText filter = (EditText) findViewById(R.id.profilesFilter);
    // Each edit to the filter box ends in afterTextChanged, which filters the list.
    filter.addTextChangedListener(this);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.profiles, menu);
  }
  
  @Override
	public void onResume() {
		super.onResume();
		// Force refreshing the list
		onProfileListChanged();
   }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
	if (id == R.id.menu_profiles_add) {
    	((ProfileManagerListener)getActivity()).createNewProfile();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onItemClick(AdapterView<?> adapter, View clickedView, int position, long id) {
	  ((ProfileManagerListener)getActivity()).openProfileById(id);
  }
  
  /**
   * Passing -1 also makes the adapter requery its data.
   */
  public void setSelectedProfile(final long id) {
	 mAdapter.setSelectedId(id);
  }
  
  /**
   * Replaces the adapter with a new one built on a fresh query, so any row highlight is lost until
   * setSelectedProfile is called again. Any exception thrown here is discarded, and the list stays
   * as it was.
   */
  public void onProfileListChanged() {
	  try {
		  ListView l = (ListView) findViewById(R.id.profilesList);
		  // The previous adapter's cursor is closed and its observer dropped.
		  mAdapter.changeCursor(null);
		  l.setAdapter(mAdapter = new ProfilesAdapter(getContext(), ProfilesAdapter.FLAG_REGISTER_CONTENT_OBSERVER));
		  mAdapter.notifyDataSetChanged();  
	  } catch(Exception e) {}
  }

  @Override
  public void afterTextChanged(Editable text) {
    // The filter runs the adapter's FilterQueryProvider, which performs a substring query on the
    // name.
    mAdapter.getFilter().filter(text.toString());
  }

  /**
   * Left empty; only afterTextChanged is needed from TextWatcher.
   */
  @Override
  public void beforeTextChanged(CharSequence text,
      int start,
      int count,
      int after) {
  }

  @Override
  protected int getFragmentResId() {
    return R.layout.profiles;
  }

  @Override
  public void onTextChanged(CharSequence text, int start, int before, int count) {
  }
}
