/*
 * Reads the display size and density once, in the constructor, and scales bitmap resources by that
 * density relative to 160 dpi. The stored values are not refreshed, so a rotation or other change
 * after construction is not seen until a new instance is made.
 */
package com.cysanix.dingweibao.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;

public class ScreenFactory {
		public static final double STANDARD_DENSITY = 160;

        private Context mContext = null;

        public double STANDARD_SCREEN_WIDTH = 320;
        public double STANDARD_SCREEN_HEIGHT = 480;

        public double CURRENT_SCREEN_WIDTH;
        public double CURRENT_SCREEN_HEIGHT;

        private double WIDTH_RATIO;
        private double HEIGHT_RATIO;
        private double CURRENT_DENSITY;
        private double DENSITY_RATIO;

        public ScreenFactory(Context context) {
                this.mContext = context;
                getScreenSize();
        }

        private void getScreenSize() {
                DisplayMetrics dm = this.mContext.getResources()
                                .getDisplayMetrics();

                this.CURRENT_SCREEN_WIDTH = dm.widthPixels;
                this.CURRENT_SCREEN_HEIGHT = dm.heightPixels;
                this.CURRENT_DENSITY = dm.densityDpi;
                // For example, 240 dpi gives 1.5 and 480 dpi gives 3.0.
                this.DENSITY_RATIO = this.CURRENT_DENSITY/STANDARD_DENSITY;
        }

        public String getDensity(){
        	return String.valueOf((int)this.CURRENT_DENSITY);
        }
        
        public String getResolution(){
        	// Width comes first with an upper-case X, for example "480X800".
        	return (int)this.CURRENT_SCREEN_WIDTH+"X"+(int)this.CURRENT_SCREEN_HEIGHT;
        }

        public BitmapDrawable getScaleDrawable(int id,float ratio) {
                Bitmap bitmapOrg = BitmapFactory.decodeResource(this.mContext
                                .getResources(), id);
                int w = bitmapOrg.getWidth();
                int h = bitmapOrg.getHeight();
                // The target size is the density ratio times the caller's ratio, cut to int: a
                // 100×40 image at 240 dpi with ratio 0.5 becomes 75×30.
                int newWidth = (int) (w*this.DENSITY_RATIO*ratio);
                int newHeight = (int)(h*this.DENSITY_RATIO*ratio);;
                // The scale factors come from the truncated sizes, so the output bitmap follows
                // newWidth and newHeight rather than the unrounded product.
                float scaleWidth = ((float) newWidth) / w;
                float scaleHeight = ((float) newHeight) / h;
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
                Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, w, h,
                                matrix, true);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(resizedBitmap);
                return bitmapDrawable;
        }
}
