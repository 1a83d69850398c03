/*
 * Drives a ViewPager together with a row of TextView labels and a cursor image that slides under
 * the label of the current page. After the constructor copies the label and page arrays, init must
 * be called once: it adds click listeners to the labels, works out the cursor's offset and step
 * from the screen width, and then attaches the adapter and page listener. Clicking a label sets
 * the pager's page. The resulting page change animates the cursor and bolds the matching label.
 */
package com.cysanix.dingweibao.utility;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.dingweibao.control.main.MainApp;

import java.util.ArrayList;
import java.util.List;

public class ViewPagers extends View
{    
    private MainApp mContext        = null;
    
    private TextView[] mTextViewArray = null;
    private ImageView mImageView    = null;
    private View[] mViewArray       = null;
    private ViewPager mViewPager    = null;
    
    private int mPicWidth = 0;   // The pic width    
    private int mCurrentIndex = 0;  // The current page index    
    private int mOffset = 0;        // Space left in a tab beside the picture
    private List<View> mTabListView;  
    
    public class ListPagerAdapter extends PagerAdapter  
    {  
        private List<View>   listViews;  
        
        public ListPagerAdapter(List<View> listViews)
        {  
            this.listViews = listViews;  
        }  
        
        public void destroyItem(View container, int position, Object object)
        {            
            ((ViewPager) container).removeView(listViews.get(position));           
        }  

        public void finishUpdate(View container)
        {
        }  
        
        public int getCount()
        {  
            return  listViews.size();  
        }  
        
        public Object instantiateItem(View container, int position)
        {            
            ((ViewPager) container).addView(listViews.get(position), 0);            
            return listViews.get(position);  
        }  

        public boolean isViewFromObject(View arg0, Object arg1)
        {  
            return arg0 == (arg1);  
        }  

        public void restoreState(Parcelable arg0, ClassLoader arg1) {}  

        public Parcelable saveState()
        {  
            return null;  
        }  

        public void startUpdate(View container) {}  
    }  
    
    public class OnViewPageChangeListener implements ViewPager.OnPageChangeListener 
    { 
        /**
         * Read once, when the listener is built, so initImageView must have set mOffset and
         * mPicWidth first; init calls it before initViewPager. With a 720-pixel screen, three
         * labels and a 100-pixel image, mOffset is 140 and the step is 240.
         */
        int one = mOffset + mPicWidth;// page 1 --> page 2 offset

        public void onPageScrolled(int position, float positionOffset,
        int positionOffsetPixels) 
        {

        }  

        /**
         * Slides from the old index to the new one. With a 240 step, going from page 0 to page 2
         * moves the cursor from 0 to 480 pixels. Fill-after keeps it there until the next move.
         */
        public void onPageSelected(int position) 
        {
            Animation animation = new TranslateAnimation(one*mCurrentIndex, one*position, 0, 0);
            mCurrentIndex = position;
            animation.setFillAfter(true);
            animation.setDuration(300);// 300ms
            mImageView.startAnimation(animation);
            changeTextView(mCurrentIndex);
        }  

        public void onPageScrollStateChanged(int arg0) 
        { 
        }
        
        /**
         * Makes only the label at the given index bold and clears bold on all the others.
         */
        private void changeTextView(int index) 
        {
            for(int i = 0; i < mTextViewArray.length; i++)
            {
                TextPaint tp = mTextViewArray[i].getPaint();
                if(i == index)
                {
                    tp.setFakeBoldText(true);
                }
                else
                {
                    tp.setFakeBoldText(false);
                }
            }
        }
    }  
    
    /**
     * Each label gets the index of its position in the array. Setting the pager's page then
     * triggers onPageSelected, which moves the cursor.
     */
    public class OnViewClickListener implements View.OnClickListener
    { 
        private int index = 0;

        public OnViewClickListener(int i) 
        { 
            index = i; 
        } 
        
        public void onClick(View v) 
        { 
            mViewPager.setCurrentItem(index); 
        } 
    }
    
    /**
     * Copies the two arrays into new ones, so later changes to the caller's arrays do not affect
     * this object. The elements themselves are shared.
     */
    public ViewPagers(MainApp context, TextView[] textViewArray, ImageView imageView, View[] viewArray, ViewPager viewPager)
    {
        super(context);
        mContext = context;
        mTextViewArray = new TextView [textViewArray.length];
        int nIndex = 0;
        for (; nIndex < textViewArray.length; nIndex++)
        {
            mTextViewArray[nIndex] = textViewArray[nIndex];
        }
        
        mImageView = imageView;
        mViewArray = new View [viewArray.length];
        for (nIndex = 0; nIndex < viewArray.length; nIndex++)
        {
            mViewArray[nIndex] = viewArray[nIndex];
        }
        
        mViewPager = viewPager;
    }
    
    public void init(int imageViewResource)
    {
        initTextView();
        initImageView(imageViewResource);
        initViewPager(); 
    }
    
    private void initTextView()
    {
        int nIndex = 0;
        for (; nIndex < mTextViewArray.length; nIndex++)
        {
            mTextViewArray[nIndex].setOnClickListener(new OnViewClickListener(nIndex));
        }                  
    } 
    
    public void initImageView(int imageViewResource)
    {        
        // Decodes the whole bitmap only to read its width.
        mPicWidth = BitmapFactory.decodeResource(getResources(), imageViewResource).getWidth();
        DisplayMetrics dm = getResources().getDisplayMetrics();        
        int screenW = dm.widthPixels;        
        // Each label gets an equal share of the screen width, found by integer division. What is
        // left after the image is the offset, which turns negative if the image is wider than a
        // share.
        mOffset = (screenW / mTextViewArray.length - mPicWidth) ; 
        
        Matrix matrix = new Matrix();
        // Shifts the cursor by half the spare space, which centres it under the first label.
        matrix.postTranslate(mOffset / 2, 0);        
        mImageView.setImageMatrix(matrix);        
    } 
    
    public void initViewPager()
    {
        // The pages follow the order of the view array, so page i pairs with label i when the two
        // arrays match.
        mTabListView = new ArrayList<View>();
        
        int nIndex = 0;
        for (; nIndex < mViewArray.length; nIndex++)
        {
            mTabListView.add(mViewArray[nIndex]);
        }    
        mViewPager.setAdapter(new ListPagerAdapter(mTabListView));
        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(new OnViewPageChangeListener());
    } 
      
}
