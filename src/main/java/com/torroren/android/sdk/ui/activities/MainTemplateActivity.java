/*
 * Hosts a navigation drawer and one content frame in which the SDK's pages are shown as fragments.
 * After the views are injected, init sets up the toolbar, the drawer list and the drawer toggle,
 * then reads the launching intent to pick the first page; onNewIntent repeats that choice. Drawer
 * clicks, intent extras and fragment callbacks through the menu handler all end in openPage or
 * openResult, which build a fragment through CheckIfReal and pass it to showFragment. Menu pages
 * reset the back stack, other pages are pushed onto it, and onBackPressed walks it back, falling
 * back to the scan page. Drawer rows and page indices are kept in step by matching skip rules in
 * the click listener and in refreshMenuSliderItemBackground, which must change together with
 * createMenuItems.
 */
package com.torroren.android.sdk.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.branding.ColorInterface;
import com.torroren.android.sdk.config.SDKPreferences_;
import com.torroren.android.sdk.core.DefaultScanFlowDelegate.FlowResult;
import com.torroren.android.sdk.ui.Page;
import com.torroren.android.sdk.ui.elements.DrawerMenuItem;
import com.torroren.android.sdk.ui.fragments.AbstractHandlingFragment;
import com.torroren.android.sdk.ui.menu.MenuListAdapter;
import com.torroren.android.sdk.ui.menu.MenuListHandler;
import com.torroren.android.sdk.utils.device.MetricsUtil;
import com.torroren.android.sdk.utils.log.LogAV;
import com.torroren.android.sdk.utils.ui.BackgroundFaktory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(resName = "activity_main")
@OptionsMenu(resName = "av_main")
public class MainTemplateActivity extends AppCompatActivity {

    // currently running instance, cleared on finish
    public static AppCompatActivity mainFragmentActivity = null;

    @ViewById
    protected DrawerLayout dlMainMenu;

    @ViewById
    protected ListView lvDrawerMainMenu;

    @ViewById
    protected RelativeLayout rlLeftDrawerMain;

    @Bean
    protected
    BackgroundFaktory backgroundFaktory;
    /**
     * Built by createMenuItems; its mySelectedItem field holds the highlighted drawer row, where 0
     * is the value used for no highlight.
     */
    public MenuListAdapter menuListAdapter;
    @ViewById
    protected Toolbar toolbar;
    @Pref
    protected SDKPreferences_ preferences;
    /**
     * Created in init; onPostCreate, onConfigurationChanged, onOptionsItemSelected and the drawer
     * click listener all depend on init having run first.
     */
    protected SmoothActionBarDrawerToggle abdToggle;
    protected ActionBar actionBar;
    protected FragmentManager fragmentManager;
    /**
     * Handed to each AbstractHandlingFragment that is shown, so fragments can ask this activity
     * for another page or a result through openPage and openResult.
     */
    protected MenuListHandler menuListHandler;

    @Override
    public void onCreate(Bundle bundle) {
        LogAV.d("MainTemplateActivity, onCreate");

        super.onCreate(bundle);
        mainFragmentActivity = this;
    }

    @AfterViews
    protected void init() {
        LogAV.d("MainTemplateActivity, init()");

        // Must be set before intentBundleHandling runs, because that call reaches showFragment,
        // which uses the manager.
        fragmentManager = getSupportFragmentManager();

        // Created before any fragment is shown, since showFragment passes it to the new fragment.
        menuListHandler = createMenuListHandler();

        // Set a Toolbar to replace the ActionBar.
        setSupportActionBar(toolbar);

        // Runs after setSupportActionBar, because getSupportActionBar only returns the
        // toolbar-backed bar once the toolbar has been installed.
        customizeActionBar();

        {
            // setup the drawer
            ColorInterface colorInterface = CheckIfReal.getCheckIfReal().getColorInterface();

            rlLeftDrawerMain.setBackgroundColor(colorInterface.getDrawer_menu_background());

            // Must come before setAdapter below, because this call is what creates
            // menuListAdapter.
            createMenuItems();

            // Set the drawer toggle as the DrawerListener
            dlMainMenu.setDrawerShadow(R.drawable.drawer_menu_shadow, GravityCompat.START);
            // The toggle both drives the drawer icon in the toolbar and holds a pending action
            // that the click listener runs once the drawer has finished moving.
            abdToggle = new SmoothActionBarDrawerToggle(this, dlMainMenu, R.string.drawer_open, R.string.drawer_close);

            // listen for open/closed Drawer
            dlMainMenu.addDrawerListener(abdToggle);

            lvDrawerMainMenu.setAdapter(menuListAdapter);
            // Set the list's click listener
            lvDrawerMainMenu.setOnItemClickListener(new DrawerItemClickListener());
        }

        // init view with information from intent
        intentBundleHandling();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that intentBundleHandling, which reads getIntent, sees the new
        // extras rather than those of the launch intent.
        setIntent(intent);

        LogAV.d("MainTemplateActivity, onNewIntent");

        intentBundleHandling();
    }

    /**
     * Picks exactly one page from the intent extras, in priority order: a FlowResult under
     * "onResult", then a Page under "page", then any value under "pushnotification_data", else
     * SCAN. An intent carrying both "onResult" and "page" therefore opens only the result.
     */
    protected void intentBundleHandling() {
        Bundle extras = getIntent().getExtras();

        if(extras != null) {
            // The cast requires that whatever is stored under this key is a FlowResult; any other
            // serializable type would throw a ClassCastException here.
            FlowResult result = (FlowResult) extras.getSerializable("onResult");
            if(result != null) {
                openResult(result);
                return;
            }

            Page page = (Page) extras.getSerializable("page");
            if(page != null) {
                // use page
                openPage(page, null);
                return;
            }

            // Only the presence of this extra is checked; its contents are not passed on to the
            // push notification page.
            Object objForPush = extras.getSerializable("pushnotification_data");
            if(objForPush != null) {
                openPage(Page.PUSH_NOTIFICATIONS, null);
                return;
            }
        }

        // nothing helped, show us a scan page
        openPage(Page.SCAN, null);
    }

    @Override
    protected void onResume() {
        LogAV.d("MainTemplateActivity, onResume ");

        super.onResume();
    }

    @Override
    protected void onPause() {
        LogAV.d("MainTemplateActivity, onPause");

        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
        mainFragmentActivity = null;
    }

    @Override
    public void onBackPressed() {
        LogAV.d("MainTemplateActivity, onBackPressed");

        // is drawer open ?
        if(dlMainMenu.isDrawerOpen(GravityCompat.START)) {
            dlMainMenu.closeDrawers();
            return;
        }

        try {
            int count = fragmentManager.getBackStackEntryCount();
            // Entry names are the page strings that showFragment uses as back stack names, which
            // is what lets Page.getIndex map them back to pages.
            FragmentManager.BackStackEntry lastBackStackEntry = fragmentManager.getBackStackEntryAt(count - 1);

            // With one entry left, a non-scan page is replaced by SCAN, and only SCAN itself ends
            // the activity. For example, a stack of [SETTINGS] goes to SCAN, while a stack of
            // [SCAN] calls finish.
            if(count <= 1) {
                if(Page.getIndex(lastBackStackEntry.getName()) != Page.getIndex(Page.SCAN)) {
                    openPage(Page.SCAN, null);
                    return;
                } else {
                    // nothing to back
                    finish();
                    return;
                }
            } else {
                LogAV.d("MainTemplateActivity, onBackPressed " + count);

                // The highlight is moved to the entry below the top, the one that becomes visible
                // after the pop, before the pop happens.
                int indexPage = Page.getIndex(fragmentManager.getBackStackEntryAt(count - 2).getName());
                refreshMenuSliderItemBackground(indexPage);

                // from the class FragmentManager
                // Pop the back stack. If there is nothing to pop, then this function does nothing.
                super.onBackPressed();

                // Re-reads the stack after the pop and finds the now visible fragment by tag; this
                // works because showFragment uses the same page string as both tag and back stack
                // name.
                count = fragmentManager.getBackStackEntryCount();
                lastBackStackEntry = fragmentManager.getBackStackEntryAt(count - 1);
                Fragment shownFragment = fragmentManager.findFragmentByTag(lastBackStackEntry.getName());
                if(shownFragment instanceof AbstractHandlingFragment) {
                    ((AbstractHandlingFragment)shownFragment).setEventHandler(menuListHandler);
                }
            }
        } catch(ArrayIndexOutOfBoundsException e) {
            // Any index failure while reading the stack ends the activity instead of crashing it.
            LogAV.e("MainTemplateActivity, onBackPressed", e);
            finish();
        }
    }

    /**
     * Needs setSupportActionBar to have run, since it dereferences getSupportActionBar without a
     * null check.
     */
    protected void customizeActionBar() {
        // Enable the Up button
        setTitle("");
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        actionBar.setDisplayShowHomeEnabled(true);      // affects the logo
        actionBar.setDisplayShowCustomEnabled(true);    // affects the custom view
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setIcon(null);                        // let AndroidManifest be as it is

        ColorInterface c = CheckIfReal.getCheckIfReal().getColorInterface();

        // The status and navigation bar colour setters exist only from API 21, so older devices
        // keep the theme colours.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(c.getColorPrimaryDark());
            window.setNavigationBarColor(c.getColorPrimaryDark());
        }

        // very dynamical actionbar
        toolbar.setBackgroundColor(c.getActionbarMainbackground());

        // save actionbar size
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's actionBarSize attribute to a resource id and then to pixels, which
        // MetricsUtil stores for code that needs the toolbar height.
        this.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true);

        MetricsUtil.setActionBarYlength(this.getResources().getDimensionPixelSize(typedValue.resourceId));
    }

    /**
     * Row order matters: a header row, scanning, settings, the optional rows, dividers and help
     * and about entries. The click listener and refreshMenuSliderItemBackground convert between
     * rows and Page indices by shifting one step for each hidden optional row, so any change here
     * must be mirrored in both.
     */
    protected void createMenuItems() {
        List<DrawerMenuItem> drawerMenuItems = new ArrayList<>();
        DrawerMenuItem mDrawerMenuItem;

        mDrawerMenuItem = new DrawerMenuItem();
        drawerMenuItems.add(mDrawerMenuItem);

        mDrawerMenuItem = new DrawerMenuItem(R.string.MenuScanning, R.drawable.ic_scan_menu);
        drawerMenuItems.add(mDrawerMenuItem);

        mDrawerMenuItem = new DrawerMenuItem(R.string.MenuSettings, R.drawable.ic_settings_menu);
        drawerMenuItems.add(mDrawerMenuItem);

        if(CheckIfReal.getCheckIfReal().isPushNotificationEnabled()) {
            mDrawerMenuItem = new DrawerMenuItem(R.string.MenuPushNotification, R.drawable.ic_notifications_black_24dp);
            drawerMenuItems.add(mDrawerMenuItem);
        }

        {
            // Link 2 is only looked at when link 1 is set, which is why both skip rules treat the
            // link 2 row as hidden when either link is empty.
            if(CheckIfReal.getCheckIfReal().getMenuLink1() != null && !CheckIfReal.getCheckIfReal().getMenuLink1().isEmpty()) {
                // selection drawer item "link 1" on drawer
                mDrawerMenuItem = new DrawerMenuItem(R.string.MenuLink1, R.drawable.ic_link_1_menu);
                drawerMenuItems.add(mDrawerMenuItem);

                if(CheckIfReal.getCheckIfReal().getMenuLink2() != null && !CheckIfReal.getCheckIfReal().getMenuLink2().isEmpty()) {
                    mDrawerMenuItem = new DrawerMenuItem(R.string.MenuLink2, R.drawable.ic_link_2_menu);
                    drawerMenuItems.add(mDrawerMenuItem);
                }
            }
        }

        // Divider rows also take a list position, so they count in the row-to-page mapping just
        // like clickable rows.
        mDrawerMenuItem = new DrawerMenuItem(R.string.MenuDividerHelp);
        drawerMenuItems.add(mDrawerMenuItem);

        // Tutorial
        if(CheckIfReal.getCheckIfReal().tutorialIsVisible()) {
            mDrawerMenuItem = new DrawerMenuItem(R.string.HelpTutorial, R.drawable.ic_tutorial_menu);
            drawerMenuItems.add(mDrawerMenuItem);
        }

        mDrawerMenuItem = new DrawerMenuItem(R.string.HelpTroubleshooting, R.drawable.ic_troubleshooting_menu);
        drawerMenuItems.add(mDrawerMenuItem);

        mDrawerMenuItem = new DrawerMenuItem(R.string.HelpContactUs, R.drawable.ic_mail);
        drawerMenuItems.add(mDrawerMenuItem);

        mDrawerMenuItem = new DrawerMenuItem(R.string.MenuDividerAbout);
        drawerMenuItems.add(mDrawerMenuItem);

        mDrawerMenuItem = new DrawerMenuItem(R.string.MenuAbout, R.drawable.ic_about_menu);
        drawerMenuItems.add(mDrawerMenuItem);

        // Replaces any earlier adapter, so this must run before the list is given its adapter in
        // init.
        menuListAdapter = new MenuListAdapter(this, drawerMenuItems);
    }

    private MenuListHandler createMenuListHandler() {
        // Forwards fragment requests straight to openResult and openPage, so fragments never touch
        // the fragment manager themselves.
        return new MenuListHandler() {

            @Override
            public void onResult(FlowResult result) {
                openResult(result);
            }

            @Override
            public void onPage(Page page, AbstractHandlingFragment handlingFragment) {
                openPage(page, handlingFragment);
            }

        };
    }

    /**
     * @return the layout
     */
    protected int getLayout() {
        return R.layout.activity_main;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        dlMainMenu.isDrawerOpen(rlLeftDrawerMain);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first chance at the item, which is how the toolbar's home button
        // opens and closes the drawer; anything else falls through to the default handling.
        return abdToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Converts a Page index to a drawer row by subtracting one for each hidden optional row at or
     * before it. For example, with push disabled and both links empty, any page at or past
     * MENU_LINK_2 moves up three rows, one each for push, link 1 and link 2.
     */
    private void refreshMenuSliderItemBackground(int indexOfFragment) {
        // map the page index to the drawer position, skipping hidden entries
        int selected = indexOfFragment;

        if(!CheckIfReal.getCheckIfReal().isPushNotificationEnabled() && indexOfFragment >= Page.getIndex(Page.PUSH_NOTIFICATIONS)) {
            selected--;
        }

        if(TextUtils.isEmpty(CheckIfReal.getCheckIfReal().getMenuLink1()) && indexOfFragment >= Page.getIndex(Page.MENU_LINK_1)) {
            selected--;
        }

        // Mirrors createMenuItems, where the link 2 row only exists when both links are set.
        if((TextUtils.isEmpty(CheckIfReal.getCheckIfReal().getMenuLink1()) || TextUtils.isEmpty(CheckIfReal.getCheckIfReal().getMenuLink2()))
                && indexOfFragment >= Page.getIndex(Page.MENU_LINK_2)) {
            selected--;
        }

        if(!CheckIfReal.getCheckIfReal().tutorialIsVisible() && indexOfFragment >= Page.getIndex(Page.TUTORIAL)) {
            selected--;
        }

        // Because openPage and openResult use 0 for no highlight, a mapped row of 0 is raised to 1
        // so that a page opened from here still lights a row.
        if(selected == 0) {
            // make Home as background if we show header with content thumb
            selected = 1;
        }

        menuListAdapter.mySelectedItem = selected;
        // The adapter reads mySelectedItem while drawing rows, so the list must be told to redraw
        // after the field changes.
        menuListAdapter.notifyDataSetChanged();
    }

    /**
     * A fragment passed in by a fragment callback is shown as it is, and the drawer highlight is
     * cleared. With null, a new fragment is built for the page and its drawer row is highlighted.
     * Any page not listed in the switch, SCAN included, gets the scan fragment, while showFragment
     * still tags it with the given page.
     */
    public void openPage(Page page, AbstractHandlingFragment handlingFragment) {
        if(handlingFragment != null) {
            // unselect drawer menu item
            menuListAdapter.mySelectedItem = 0;
            menuListAdapter.notifyDataSetChanged();
        } else {

            switch(page) {
                case SETTINGS:
                    handlingFragment = CheckIfReal.getCheckIfReal().createSettings();
                    break;
                case PUSH_NOTIFICATIONS:
                    handlingFragment = CheckIfReal.getCheckIfReal().createPushNotification();
                    break;
                case TUTORIAL:
                    handlingFragment = CheckIfReal.getCheckIfReal().createMainTutorial();
                    break;
                case TROUBLESHOOTING:
                    handlingFragment = CheckIfReal.getCheckIfReal().createTroubleshooting();
                    break;
                case CONTACT_US:
                    handlingFragment = CheckIfReal.getCheckIfReal().createContactUs();
                    break;
                case ABOUT:
                    handlingFragment = CheckIfReal.getCheckIfReal().createAbout();
                    break;
                // Both link pages share the web view fragment and differ only in the title and URL
                // given as arguments.
                case MENU_LINK_1: {
                    Bundle args = new Bundle();
                    args.putString("topBarTitle", getResources().getString(R.string.MenuLink1));
                    args.putString("url", CheckIfReal.getCheckIfReal().getMenuLink1());

                    handlingFragment = CheckIfReal.getCheckIfReal().createWebView();
                    handlingFragment.setArguments(args);
                }
                break;
                case MENU_LINK_2: {
                    Bundle args = new Bundle();
                    args.putString("topBarTitle", getResources().getString(R.string.MenuLink2));
                    args.putString("url", CheckIfReal.getCheckIfReal().getMenuLink2());

                    handlingFragment = CheckIfReal.getCheckIfReal().createWebView();
                    handlingFragment.setArguments(args);
                }
                break;
                case USED_LIBRARIES:
                    handlingFragment = CheckIfReal.getCheckIfReal().createUsedLibraries();
                    break;
                // The EULA and the terms of use share one license view; the initial_position
                // argument, 0 here and 1 for the terms, selects which one is shown first.
                case EULA: {
                    Bundle args = new Bundle();
                    args.putInt("initial_position", 0);
                    handlingFragment = CheckIfReal.getCheckIfReal().createLicenseMultiView();
                    handlingFragment.setArguments(args);
                }
                break;
                case TERMS_OF_USE: {
                    Bundle args = new Bundle();
                    args.putInt("initial_position", 1);
                    handlingFragment = CheckIfReal.getCheckIfReal().createLicenseMultiView();
                    handlingFragment.setArguments(args);
                }
                break;
                case PRIVACY_POLICY: {
                    Bundle args = new Bundle();
                    args.putString("topBarTitle", getResources().getString(R.string.AboutPrivacyPolicy));
                    // The privacy URL is chosen by the device's language code, for example "en" or
                    // "de".
                    args.putString("url", CheckIfReal.getCheckIfReal().getPrivacyPolicyUrl(Locale.getDefault().getLanguage()));
                    handlingFragment = CheckIfReal.getCheckIfReal().createWebView();
                    handlingFragment.setArguments(args);
                }
                break;
                // This case has no braces, so its args variable is declared in the scope of the
                // whole switch; a later case that declares args without braces would not compile.
                case INCIDENT_SERVICE:
                    Bundle args = new Bundle();
                    args.putString("incident_config", preferences.incidentReportConf().get());
                    handlingFragment = CheckIfReal.getCheckIfReal().createIncidentReport();
                    handlingFragment.setArguments(args);
                    break;
                default:
                    handlingFragment = CheckIfReal.getCheckIfReal().createScan();
                    break;
            }

            // Only pages built here get a highlight; fragments passed in by callbacks cleared it
            // above instead.
            refreshMenuSliderItemBackground(Page.getIndex(page));
        }

        showFragment(page, handlingFragment);
    }

    /**
     * Clears the drawer highlight and shows the result fragment with the FlowResult under the same
     * "onResult" key that intentBundleHandling reads. onResult must not be null, since the log
     * line reads its fields.
     */
    public void openResult(FlowResult onResult) {
        menuListAdapter.mySelectedItem = 0;
        menuListAdapter.notifyDataSetChanged();

        LogAV.d("MenuActivity openResult: " + onResult.layoutRes + ", " + onResult.resultName);

        AbstractHandlingFragment handlingFragment = CheckIfReal.getCheckIfReal().createResult();

        Bundle bundle = new Bundle();
        bundle.putSerializable("onResult", onResult);
        handlingFragment.setArguments(bundle);

        showFragment(Page.RESULT, handlingFragment);
    }

    /**
     * A menu page empties the stack and then becomes its only entry. Any other page is pushed on
     * top unless the top entry already has the same name. The page string serves as both fragment
     * tag and back stack name, which onBackPressed relies on.
     */
    private void showFragment(Page page, Fragment handlingFragment) {
        LogAV.d("MenuActivity openFragment: " + page);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if(page.isMenuPage()) {
            clearFragmentStack();
            // commitAllowingStateLoss lets the change go through even after the activity state has
            // been saved, for example when called from onNewIntent, at the cost of the change
            // possibly being lost on restore.
            fragmentTransaction.replace(R.id.content_frame, handlingFragment, page.toString())
                .addToBackStack(page.toString()).commitAllowingStateLoss();
        } else {
            FragmentManager.BackStackEntry lastBackStackEntry = null;
            try {
                if(fragmentManager.getBackStackEntryCount() > 0) {
                    lastBackStackEntry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
                }
            } catch(NullPointerException e) {
                LogAV.e(e.getMessage());
            }

            // don't add the same page twice on top of the stack
            if(lastBackStackEntry == null || !lastBackStackEntry.getName().equals(page.toString())) {
                fragmentTransaction.replace(R.id.content_frame, handlingFragment, page.toString())
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(page.toString()).commitAllowingStateLoss();
            }
        }

        LogAV.d("MenuActivity getBackStackEntryCount(): " + fragmentManager.getBackStackEntryCount());

        // The handler is set whether or not a transaction was committed above.
        if(handlingFragment instanceof AbstractHandlingFragment) {
            ((AbstractHandlingFragment) handlingFragment).setEventHandler(menuListHandler);
        }

        // Commits run asynchronously, so these logged counts may still show the stack as it was
        // before this transaction.
        LogAV.d("MenuActivity, showFragment: Found fragment count: " + fragmentManager.getBackStackEntryCount());
        for(int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            LogAV.d("MenuActivity, showFragment: Found fragment: " + fragmentManager.getBackStackEntryAt(i).getName());
        }
    }

    /**
     * Pops every entry. It is skipped after the state has been saved, because popping then would
     * throw an IllegalStateException, so in that case the menu page lands on top of the old stack.
     */
    private void clearFragmentStack() {
        // clear entire stack
        if(fragmentManager != null && !fragmentManager.isStateSaved()) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the drawer icon in line with the drawer's actual state after the activity has
        // been created or restored.
        abdToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle update its drawer icon for the new configuration.
        abdToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Holds at most one pending action, which runs the next time the drawer becomes idle; a later
     * runWhenIdle call replaces an action that has not run yet.
     */
    private class SmoothActionBarDrawerToggle extends ActionBarDrawerToggle {

        private Runnable runnable;

        public SmoothActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
            super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            // Rebuilds the options menu, which goes through onPrepareOptionsMenu, each time the
            // drawer opens or closes.
            invalidateOptionsMenu();
        }

        @Override
        public void onDrawerClosed(View view) {
            super.onDrawerClosed(view);
            invalidateOptionsMenu();
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            super.onDrawerStateChanged(newState);
            // The action is cleared after it runs, so it fires once, on the first idle state after
            // it was set.
            if(runnable != null && newState == DrawerLayout.STATE_IDLE) {
                runnable.run();
                runnable = null;
            }
        }

        public void runWhenIdle(Runnable runnable) {
            this.runnable = runnable;
        }
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            // The header path opens page index 1 right away, without waiting for or closing the
            // drawer, and forces row 1 to be highlighted.
            if(position == -1) { // if user hits on the header
                // open home!
                openPage(Page.getByIndex(1), null);

                menuListAdapter.mySelectedItem = 1;
                menuListAdapter.notifyDataSetChanged();
                return;
            }

            // skip hidden menu entries
            if(!CheckIfReal.getCheckIfReal().isPushNotificationEnabled() && position >= Page.getIndex(Page.PUSH_NOTIFICATIONS)) {
                position++;
            }

            // skip hidden menu entries
            if(TextUtils.isEmpty(CheckIfReal.getCheckIfReal().getMenuLink1()) && position >= Page.getIndex(Page.MENU_LINK_1)) {
                position++;
            }

            // skip hidden menu entries
            if((TextUtils.isEmpty(CheckIfReal.getCheckIfReal().getMenuLink1()) || TextUtils.isEmpty(CheckIfReal.getCheckIfReal().getMenuLink2()))
                && position >= Page.getIndex(Page.MENU_LINK_2)) {
                position++;
            }

            // skip hidden menu entries
            if(!CheckIfReal.getCheckIfReal().tutorialIsVisible() && position >= Page.getIndex(Page.TUTORIAL)) {
                position++;
            }

            // A row that maps to no page makes getByIndex return null, so the click does nothing
            // and the drawer stays open.
            final Page page = Page.getByIndex(position);
            //fragment by position
            if(page == null) {
                return;
            }

            // Takes the Page index rather than the row and converts it back. The pending open is
            // registered before closeDrawer is called, so the idle state reached at the end of the
            // closing animation is what runs it.
            refreshMenuSliderItemBackground(position);

            // open the page only once the drawer has finished its closing animation
            abdToggle.runWhenIdle(() -> openPage(page, null));

            // collapse
            dlMainMenu.closeDrawer(rlLeftDrawerMain);
        }
    }
}
