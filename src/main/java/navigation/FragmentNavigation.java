/*
 * Shows a two-level navigation picker: a list of top-level sections and a list of the children of
 * whichever section is selected. The arguments carry the serialized navigation tree and the names
 * of the current section and module, and onCreate resolves those names back into NavModule
 * objects. Tapping a folder section rebuilds the module list through updateUI. Tapping a
 * non-folder section or any module hands that item to the host activity, which must implement
 * NavigationDialogFragmentListener. The selected section's name and the module list's scroll
 * offset are saved, then read back in onCreate, onCreateView and onResume.
 */
package navigation;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alravik.android.commonfrontend.R;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.nav.entities.Navigation;

public class FragmentNavigation extends Fragment {
    private static final String LOG_TAG                = FragmentNavigation.class.getSimpleName();
    /**
     * Each bundle key is prefixed with the full class name so it stays distinct from other entries
     * in the same argument or state bundle.
     */
    private static final String TAG_MAIN_NAV_STRUCTURE = FragmentNavigation.class.getName() + "TAG_MAIN_NAV_STRUCTURE";
    private static final String TAG_SECTION            = FragmentNavigation.class.getName() + "TAG_SECTION";
    private static final String TAG_MODULE             = FragmentNavigation.class.getName() + "TAG_MODULE";
    private static final String TAG_DISPLAY_MODULE_LOCKS = FragmentNavigation.class.getName() + "TAG_DISPLAY_MODULE_LOCKS";
    private static final String TAG_SCROLL_INDEX = FragmentNavigation.class.getName() + "TAG_SCROLL_INDEX";
    private static final String TAG_SCROLL_INDEX_POSITION = FragmentNavigation.class.getName() + "TAG_SCROLL_INDEX_POSITION";
    private static final String TAG_SUB_POSITION_INDEX = FragmentNavigation.class.getName() + "TAG_SUB_POSITION_INDEX";

    private ListView         listViewSections;
    private ListView         listViewModules;
    private Navigation   mainNavStructure;


    /**
     * Scroll state of the module list: the adapter index of the first visible row and that row's
     * pixel offset from the top. A value of -1 means there is nothing to restore, and onResume
     * checks both fields for it.
     */
    private int  listItemTopVisibleIndex    = -1;
    private int  listItemTopVisiblePosition = -1;
    /**
     * Written to and read from the saved state together with the scroll values.
     */
    private int  listItemSelectedIndex      = -1;

    /**
     * Section whose children fill the module list, and the module that updateUI scrolls to the
     * top.
     */
    private NavModule currentSelectedMainSection = null;
    private NavModule currentSelectedSubSection  = null;

    /**
     * Section and module named in the arguments; updateUI marks that module as checked whenever it
     * appears in the listed section.
     */
    private NavModule currentAppSection = null;
    private NavModule currentAppModule  = null;

    private NavModuleAdapter          moduleAdapter;
    private NavigationDialogFragmentListener navigationDialogFragmentListener;

    private boolean displayModuleLocks;


    /**
     * Only the names of section and module are stored, so neither may be null. The module must be
     * one of the section's children, because onCreate looks it up inside the section.
     */
    public static FragmentNavigation newInstance( Navigation mainNavStructure,
                                                  NavModule section,
                                                  NavModule module,
                                                  boolean displayModuleLocks){
        Log.d(LOG_TAG, "displayModuleLocks: "+displayModuleLocks);
        FragmentNavigation frag = new FragmentNavigation();
        Bundle instanceBundle = new Bundle();
        instanceBundle.putSerializable(TAG_MAIN_NAV_STRUCTURE, mainNavStructure);
        instanceBundle.putString(TAG_SECTION,                   section.getName());
        instanceBundle.putString(TAG_MODULE,                    module.getName());
        instanceBundle.putBoolean(TAG_DISPLAY_MODULE_LOCKS,     displayModuleLocks);
        frag.setArguments(instanceBundle);
        return frag;
    }

    @Override
	/** {@inheritDoc} */
	public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mainNavStructure               = (Navigation) getArguments().getSerializable(TAG_MAIN_NAV_STRUCTURE);
        currentAppSection              = mainNavStructure.getModuleByName(getArguments().getString(TAG_SECTION));
        // The module name is resolved inside the section just resolved, not in the whole tree.
        currentAppModule               = currentAppSection.getModuleByName(getArguments().getString(TAG_MODULE));
        displayModuleLocks             = getArguments().getBoolean(TAG_DISPLAY_MODULE_LOCKS);
        currentSelectedSubSection      = currentAppModule;
        // After recreation, the section the user was browsing comes back from the name saved in
        // onSaveInstanceState, instead of the app's own section.
        if(savedInstanceState != null) {
            currentSelectedMainSection = mainNavStructure.getModuleByName(savedInstanceState.getString(TAG_SECTION));
        } else {
            currentSelectedMainSection = currentAppSection;
        }
    }


    /** {@inheritDoc} */
    @Override
    public void onAttach (Activity activity){
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement the listener.
        navigationDialogFragmentListener = (NavigationDialogFragmentListener) activity;
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.gcfe__fragment_navigation, container, false);

        listViewSections = (ListView) view.findViewById(R.id.viewGroupSections);
        listViewModules = (ListView)view.findViewById(R.id.listViewModule);

        listViewSections.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NavSectionAdapter navSectionAdapter = (NavSectionAdapter)parent.getAdapter();
                NavModule navItem = navSectionAdapter.getNavItem(position);

                // A folder stays in the sections list and expands into the module list. Any other
                // type is a leaf and is reported to the host at once.
                if (navItem.getNavigationType().equals(NavModule.NavType.FOLDER)) {


                    // Checks the tapped row so the sections list highlights the newly opened
                    // folder.
                    listViewSections.setItemChecked(position, true);
                    currentSelectedMainSection = (NavModule) navSectionAdapter.getItem(position);
                    updateUI(currentSelectedMainSection);
                } else {
                    navigationDialogFragmentListener.onNavigationResult(navItem);
                }
            }
        });

        listViewModules.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NavModule navItem = moduleAdapter.getNavItem(position);
                navigationDialogFragmentListener.onNavigationResult(navItem);
            }
        });

        // These values are only applied to the module list in onResume, after onStart has
        // installed its adapter.
        if (savedInstanceState != null) {
            listItemTopVisibleIndex = savedInstanceState.getInt(TAG_SCROLL_INDEX, -1);
            listItemTopVisiblePosition = savedInstanceState.getInt(TAG_SCROLL_INDEX_POSITION, -1);
            listItemSelectedIndex = savedInstanceState.getInt(TAG_SUB_POSITION_INDEX, -1);
        }

        // Falls back to the first top-level module when no section is selected; this needs the
        // tree to have at least one, or get(0) throws.
        if (currentSelectedMainSection == null) {
            currentSelectedMainSection = mainNavStructure.getAllModules().get(0);
        }

        listViewSections.setAdapter(new NavSectionAdapter(this.getActivity(), mainNavStructure.getAllModules(), displayModuleLocks));

        return view;
    }

    /** {@inheritDoc} */
    @Override
	public void onStart(){
        super.onStart();

        // Runs on every start: it scrolls to the selected section, checks its row, then rebuilds
        // the module list for it.
        int indexOfSelected = mainNavStructure.getAllModules().indexOf(currentSelectedMainSection);
        listViewSections.setSelection(indexOfSelected);
        listViewSections.setItemChecked(indexOfSelected, true);
        updateUI(currentSelectedMainSection);
    }

    /** {@inheritDoc} */
    @Override
	public void onDetach() {
        super.onDetach();
        // The listener is notified first and then cleared, so the detached fragment keeps no
        // reference to the activity.
        navigationDialogFragmentListener.onNavigationFragmentDetached();
        navigationDialogFragmentListener = null;
    }


    /** {@inheritDoc} */
    @Override
	public void onResume() {

        // Both parts are needed. setSelectionFromTop(5, -20) puts row 5 at the top, scrolled 20 px
        // past the list's edge, which restores the exact offset rather than just the row.
        if (listItemTopVisibleIndex != -1 && listItemTopVisiblePosition != -1) {
            listViewModules.setSelectionFromTop(listItemTopVisibleIndex, listItemTopVisiblePosition);
        }

        super.onResume();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // The module list is null when no view was ever created; in that case nothing is written
        // to outState.
        if (listViewModules != null) {
            listItemTopVisibleIndex = listViewModules.getFirstVisiblePosition();
            View v = listViewModules.getChildAt(0);

            // The first visible child's top is 0 or negative when that row is partly scrolled off;
            // an empty list records 0.
            listItemTopVisiblePosition = (v == null) ? 0 : v.getTop();

            outState.putString(TAG_SECTION, currentSelectedMainSection.toString());
            outState.putString(TAG_MODULE, currentSelectedSubSection.toString());
            outState.putInt(TAG_SCROLL_INDEX, listItemTopVisibleIndex);
            outState.putInt(TAG_SCROLL_INDEX_POSITION, listItemTopVisiblePosition);
            outState.putInt(TAG_SUB_POSITION_INDEX, listItemSelectedIndex);
        }
    }
    /**
     * Builds a new adapter for the given section's children on each call, from onStart and from
     * folder taps. The app module is checked only when it belongs to this section, so browsing
     * another folder leaves no row checked. The list then scrolls to put currentSelectedSubSection
     * at the top.
     */
    private void updateUI(NavModule newSection){
        moduleAdapter = new NavModuleAdapter(this.getActivity(), newSection, displayModuleLocks);
        listViewModules.setAdapter(moduleAdapter);
        int selectedPosition = newSection.getChildren().indexOf(currentAppModule);

        if (selectedPosition != -1) { listViewModules.setItemChecked(selectedPosition, true); }

        listViewModules.invalidate();
        listViewModules.setSelectionFromTop(moduleAdapter.getPosition(currentSelectedSubSection), 0);
    }




    /**
     * Implemented by the host activity. onNavigationResult receives the tapped leaf section or
     * module, and onNavigationFragmentDetached is called from onDetach.
     */
    public interface NavigationDialogFragmentListener {
        public void onNavigationResult(NavModule navItem);
        public void onNavigationFragmentDetached();
    }

}
