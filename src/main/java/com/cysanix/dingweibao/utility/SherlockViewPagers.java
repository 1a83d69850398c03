/*
 * Keeps ActionBarSherlock action bar tabs and a ViewPager in step, built from a caller-supplied
 * list of TabView entries. init builds one tab for each visible entry, inflates a layout for every
 * entry, and hands only the visible views to the pager, returning all the views to the caller.
 * Swiping a page selects the tab at the same position through selectTab, and selecting a tab moves
 * the pager through OnTabChangeListener. Both directions depend on the tabs, the pages and
 * mlistShowTabView sharing one order, so a tab position is also a page index and a list index.
 */
package com.cysanix.dingweibao.utility;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.cysanix.dingweibao.control.main.MainApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends View so that it can be built with the application context; that context also inflates
 * the page layouts.
 */
public class SherlockViewPagers extends View
{
    public static final boolean VIEW_VISIBLE = true;
    public static final boolean VIEW_GONE = false;
    
    public static final int ACTION_NEW_VIEW = 0;
    public static final int ACTION_NEW_ACTIVITY = 1;
    
    /**
     * The application context that init uses to inflate each TabView's layout.
     */
    private MainApp mContext = null;
    private SherlockActivity mActivity = null;
    
    /**
     * Stays null until init attaches the pager, so tab callbacks that arrive before then do
     * nothing.
     */
    private ViewPager mViewPager = null;
    private ActionBar.Tab mCurTab = null;
    
    /**
     * Holds the id of the TabView whose page is showing, not a page position; onTabSelected
     * compares against it.
     */
    private int mViewID = 0;
    
    /**
     * Holds the visible TabViews in the order their tabs and pages were added, so tab position n
     * maps to entry n.
     */
    private List<TabView> mlistShowTabView = null;
    
    /**
     * Describes one tab: the id used for lookups, the tab text and page layout resources, whether
     * it is shown, and an action code.
     */
    public class TabView
    {
        private int id = 0;
        
        private int icon;
        private int textResourceID = 0;
        private int viewResourceID = 0;
        
        private boolean isShowView = VIEW_VISIBLE;
        private int action = ACTION_NEW_VIEW;
        
        public TabView(int id, int icon, int tabResID, int viewResID, boolean isShowView, int action)
        {           
            setId(id);
            setIcon(icon);
            setTextResourceID(tabResID);
            setViewResourceID(viewResID);
            setShowView(isShowView);
            setAction(action);
        }
    
        public boolean isShowView()
        {
            return isShowView;
        }
        public void setShowView(boolean isShow)
        {
            isShowView = isShow;
        }
        public int getTextResourceID()
        {
            return textResourceID;
        }
        public void setTextResourceID(int tabResID)
        {
            textResourceID = tabResID;
        }
        public int getViewResourceID()
        {
            return viewResourceID;
        }
        public void setViewResourceID(int viewResID)
        {
            viewResourceID = viewResID;
        }
        public int getId()
        {
            return id;
        }
        public void setId(int id)
        {
            this.id = id;
        }
        public int getIcon()
        {
            return icon;
        }
        public void setIcon(int icon)
        {
            this.icon = icon;
        }
        public int getAction()
        {
            return action;
        }
        public void setAction(int action)
        {
            this.action = action;
        }
    }
    
    /**
     * Returns the stored id; the list argument is not read.
     */
    public int getCurrentViewID(List<TabView> listTabView)
    {
        return mViewID;
    }
    
    /**
     * Returns the flag of the first TabView with a matching id, or false when none matches.
     */
    public boolean getSelectedViewVisible(List<TabView> listTabView, int nViewID)
    {
        boolean result = false;
        for (TabView tabView : listTabView)
        {
            if (nViewID == tabView.getId())
            {
                 result = tabView.isShowView();
                 break;
            }                
        }  
        return result;
    }
    
    /**
     * Changes only the flag on the first matching TabView; tabs and pages are built only by init,
     * so the change shows after the next init call.
     */
    public void setSelectedViewVisible(List<TabView> listTabView, int nViewID, boolean bVisible)
    {
        for (TabView tabView : listTabView)
        {
            if (nViewID == tabView.getId())
            {
                tabView.setShowView(bVisible);
                break;
            }                
        }        
    }
    
    /**
     * Counts the visible entries whose id is below the given id. For example, with ids 0, 1, 2 and
     * 3 where id 1 is hidden, id 3 gives 2, because only ids 0 and 2 count. This matches the page
     * index when ids rise along the list.
     */
    public int getSelectedViewPostion(List<TabView> listTabView, int nSelectedViewID)
    {
        int result = 0;
        for (TabView tabView : listTabView)
        {
            if (tabView.getId() < nSelectedViewID)
            {
                if (tabView.isShowView())
                {
                    result++;
                }                    
            }                
        }                 
        return result;
    }
    
    public SherlockViewPagers(MainApp context, SherlockActivity activity)
    {
        super(context);
        mContext = context;
        mActivity = activity;        
    }
    
    /**
     * Can be called again: existing tabs are removed and mlistShowTabView is refilled, so the tabs
     * and pages are rebuilt from the current flags.
     */
    public List<View> init(List<TabView> listTabView, ViewPager viewPager)
    {   
        final ActionBar stActionBar = mActivity.getSupportActionBar();
        stActionBar.removeAllTabs();
        
        for (TabView tabView : listTabView)
        {
            if (tabView.isShowView())
            {
                ActionBar.Tab tab = stActionBar.newTab();
                tab.setText(tabView.getTextResourceID());
                tab.setTabListener(new OnTabChangeListener());
                stActionBar.addTab(tab);
            }
        }

        if (null == mlistShowTabView)
        {
          mlistShowTabView = new ArrayList<SherlockViewPagers.TabView>();  
        }
        else
        {
            mlistShowTabView.clear();
        }

        ArrayList<View> viewPagerList = new ArrayList<View>();
        final ArrayList<View> ListAllView = new ArrayList<View>();
        
        LayoutInflater inflater = LayoutInflater.from(mContext);
        
        // Every entry is inflated, including hidden ones, so the returned list lines up index for
        // index with listTabView, while the pager gets only the visible views.
        for (TabView tabView : listTabView)
        {
            View view = inflater.inflate(tabView.getViewResourceID(), null);
            
            ListAllView.add(view);
            if (tabView.isShowView())
            {
                viewPagerList.add(view);
                mlistShowTabView.add(tabView);
            }
        }
        
        mViewPager = viewPager;
        mViewPager.setAdapter(new ListPagerAdapter(viewPagerList));
        // Starts on the first page and resets the stored id to 0.
        mViewID = 0;
        mViewPager.setCurrentItem(mViewID);
        mViewPager.setOnPageChangeListener(new OnViewPageChangeListener());
        
        return ListAllView;     
    }
    
    /**
     * Selecting through the action bar fires onTabSelected. The mCurTab check stops a repeat
     * selection of the tab that is already current.
     */
    public void selectTab(int position)
    {
        final ActionBar myActionBar = mActivity.getSupportActionBar();
        ActionBar.Tab newTab = myActionBar.getTabAt(position);
        if (mCurTab != newTab)
        {
            myActionBar.selectTab(newTab);
            mCurTab = newTab;
        }
    }
    
    /**
     * Each page is the view itself, so the view doubles as the key that instantiateItem returns
     * and isViewFromObject matches by identity.
     */
    public class ListPagerAdapter extends PagerAdapter
    {
        public List<View>   listViews;  
        
        public ListPagerAdapter(List<View> listViews)
        {
            this.listViews = listViews;  
        }
        
        @Override
        public void destroyItem(View container, int position, Object object)
        {
            ((ViewPager) container).removeView(listViews.get(position));
        }
        
        @Override
        public int getCount()
        {
            return  listViews.size();  
        }
        
        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            return arg0 == (arg1);  
        }
        
        @Override
        public Object instantiateItem(View container, int position)
        {
            ((ViewPager) container).addView(listViews.get(position), 0);
            return listViews.get(position);  
        }
    }
    
    public class OnViewPageChangeListener implements ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }

        @Override
        public void onPageSelected(int position)
        {
            // The page index is used directly as the tab position, which works because both were
            // built in the same order.
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int position)
        {
        }
    }

    public class OnTabChangeListener implements ActionBar.TabListener
    {
        @Override
        public void onTabReselected(ActionBar.Tab arg0, FragmentTransaction arg1)
        {
        }
        
        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction arg1)
        {
            if(mViewPager != null)
            {
                int iPosition = tab.getPosition();
                
                // Looks up the entry by tab position. The pager moves only when that entry's id
                // differs from the stored one, which keeps a selection that came from a swipe from
                // setting the page again.
                int iViewID = mlistShowTabView.get(iPosition).getId();
                if (iViewID != mViewID)
                {
                    mViewPager.setCurrentItem(iPosition);
                    mViewID = iViewID;
                }
            }                        
        }
        
        @Override
        public void onTabUnselected(ActionBar.Tab arg0, FragmentTransaction arg1)
        {
        }
    }
}
