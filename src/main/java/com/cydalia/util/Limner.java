/*
 * Builds image decorations. A static table maps masker ids to asset paths, and getDrawable uses it
 * to load a mask. Two drawables can be stacked so the top one is partly see-through, a bitmap can
 * be clipped to rounded corners, and a white label can be drawn onto a copy of a bitmap. The
 * constructor fills the static tables only while they are null, so getDrawable finds nothing until
 * at least one Limner has been constructed. The table keys are the decimal strings of the int ids,
 * not the ints themselves.
 */
package com.cydalia.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.cydalia.datacenter.ImagesManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class Limner
{
	/**
	 * Display names keyed by the decimal string of a Masker id. Only the ids below 200 have
	 * entries, and no method in this class reads this map.
	 */
	private static Map<String,String> maskersName;
	/**
	 * Asset paths keyed by the decimal string of a Masker id, covering only the m-series ids.
	 * getDrawable returns null for any id missing here, such as Bamboo (10).
	 */
	private static Map<String,String> maskersRes;

	/**
	 * Bitmap passed to the constructor, left null when null is passed. The static drawText
	 * overloads use their own local bitmap and never read this field.
	 */
	Bitmap basic;
	Context mcontext;

	/*******************************************************/ 
	public interface Masker
	{
		public static final int Bamboo=10;
		public static final int Brush=11;
		public static final int Dazzling=30;
		public static final int Glitter=60;
		public static final int Oldtime=110;
		public static final int Spindrift=120;
		public static final int Sunny=121;
		
        /**
         * Values start at 201 and increase by one, so a constant's number does not match its
         * value. For example, m8 is 207, and in maskersRes the key "207" leads to "masker/8.png".
         */
        public static final int m1=201;
        public static final int m2=202;
        public static final int m3=203;
        public static final int m4=204;
        public static final int m5=205;
        public static final int m6=206;
        public static final int m8=207;
        public static final int m9=208;
        public static final int m10=209;
        public static final int m11=210;
        public static final int m12=211;
        public static final int m13=212;
        public static final int m14=213;
        public static final int m15=214;
        public static final int m16=215;
        public static final int m31=224;
        public static final int m32=225;
        public static final int m33=226;
        public static final int m34=227;
        public static final int m35=228;
        public static final int m36=229;
        public static final int m37=230;
        public static final int m38=231;
        public static final int m39=232;
        public static final int m40=233;
        public static final int m41=234;
	}
	/**
	 * Position codes passed as the Pos argument of drawText and of the three-argument
	 * getLayerDrawable.
	 */
	public interface DrawPos
	{
		public static final int TopLeft=1;
		public static final int TopRight=2;
		public static final int TopCenter=3;
		public static final int Center=4;
		public static final int CenterLeft=5;
		public static final int CenterRight=6;
		public static final int BottomLeft=7;
	}
	/*******************************************************/  

    public Limner(Context context,Bitmap resource)
    {
    	mcontext=context;
    	if(resource!=null)
    	{
    		basic=resource;			
    	}

    	// Both maps are static and are built only while null, so the first Limner constructed
    	// fills them for every later instance.
    	if(maskersName==null)
    	{
            maskersName=new HashMap<String,String>();
            maskersName.put(""+Masker.Bamboo,"春语");
            maskersName.put(""+Masker.Brush,"古朴");
            maskersName.put(""+Masker.Dazzling,"炫彩");
            maskersName.put(""+Masker.Glitter,"星光");
            maskersName.put(""+Masker.Oldtime,"流年");
            maskersName.put(""+Masker.Spindrift,"瞬间");
            maskersName.put(""+Masker.Sunny,"阳光");    				
    	}
    	if(maskersRes==null)
    	{
             maskersRes=new HashMap<String,String>(); 
             maskersRes.put(""+Masker.m1,"masker/no_style.png");
             maskersRes.put(""+Masker.m2,"masker/2.png");
             maskersRes.put(""+Masker.m3,"masker/3.png");
             maskersRes.put(""+Masker.m4,"masker/4.png");
             maskersRes.put(""+Masker.m5,"masker/5.png");
             maskersRes.put(""+Masker.m6,"masker/6.png");
             maskersRes.put(""+Masker.m8,"masker/8.png");
             maskersRes.put(""+Masker.m9,"masker/9.png");
             maskersRes.put(""+Masker.m10,"masker/10.png");
             maskersRes.put(""+Masker.m11,"masker/11.png");
             maskersRes.put(""+Masker.m12,"masker/12.png");
             maskersRes.put(""+Masker.m13,"masker/13.png");
             maskersRes.put(""+Masker.m14,"masker/14.png");
             maskersRes.put(""+Masker.m15,"masker/15.png");
             maskersRes.put(""+Masker.m16,"masker/16.png");
             maskersRes.put(""+Masker.m31,"masker/31.png");
             maskersRes.put(""+Masker.m32,"masker/32.png");
             maskersRes.put(""+Masker.m33,"masker/33.png");
             maskersRes.put(""+Masker.m34,"masker/34.png");
             maskersRes.put(""+Masker.m35,"masker/35.png");
             maskersRes.put(""+Masker.m36,"masker/36.png");
             maskersRes.put(""+Masker.m37,"masker/37.png");
             maskersRes.put(""+Masker.m38,"masker/38.png");
             maskersRes.put(""+Masker.m39,"masker/39.png");
             maskersRes.put(""+Masker.m40,"masker/40.png");
             maskersRes.put(""+Masker.m41,"masker/41.png");
    	}
    }
    /**
     * Loads the asset mask for the id and stacks it over src. If the id has no asset, or loading
     * fails, the mask is null and the static overload throws a NullPointerException at setAlpha.
     */
    public LayerDrawable getLayerDrawable(Drawable src,int masker)
    {
    	Drawable mask=getDrawable(masker);
    	return getLayerDrawable(src, mask);
    }
    /**
     * Finds the asset path by the id's decimal string, opens it through the AssetManager and
     * decodes it with ImagesManager.getBitmap. It wraps the result in a BitmapDrawable bound to
     * the context's resources. An IOException is printed, and null is returned.
     */
    public Drawable getDrawable(int masker)
    {
    	Drawable result=null;

    	if(maskersRes!=null)
    	{
    		String res_name=maskersRes.get(""+masker);
    		if(res_name!=null)
    		{
            	AssetManager am=mcontext.getAssets(); 
            	InputStream is;
            	try 
            	{
    				is = am.open(res_name);
    		    	Bitmap mark=ImagesManager.getBitmap(is,true);
    				result=new BitmapDrawable(mcontext.getResources(),mark);				
    			} catch (IOException e) 
    			{
    				e.printStackTrace();
    			}    	    			
    		}
    	}
    	return result;
    }


    /**
     * The background is forced to full opacity, and the overlay to alpha 200 of 255 (about 78%
     * opaque). These calls change the alpha of the passed drawables themselves. Both layers are
     * inset by 1 pixel on every side.
     */
    public static LayerDrawable getLayerDrawable(Drawable bg,Drawable bmp)
    {
    	LayerDrawable mb=null;
    	Drawable[] ld=new Drawable[2];
    	bg.setAlpha(255);
    	bmp.setAlpha(200);
    	ld[0]=bg;
    	ld[1]=bmp;
    	mb=new LayerDrawable(ld);
    	mb.setLayerInset(0, 1, 1, 1, 1);
    	mb.setLayerInset(1, 1, 1, 1, 1);
    	return mb;
    }
    /**
     * Builds the same two-layer stack as the two-argument overload, with the same alphas and
     * insets.
     */
    public static LayerDrawable getLayerDrawable(Drawable bg,Drawable bmp,int Pos)
    {
    	LayerDrawable mb=null;
    	Drawable[] ld=new Drawable[2];
    	bg.setAlpha(255);
    	bmp.setAlpha(200);
    	ld[0]=bg;
    	ld[1]=bmp;
    	mb=new LayerDrawable(ld);
    	mb.setLayerInset(0, 1, 1, 1, 1);
    	mb.setLayerInset(1, 1, 1, 1, 1);
    	return mb;
    }
    
    /**
     * Paints an opaque rounded rectangle, then draws the bitmap with SRC_IN. Source pixels are
     * kept only where that rectangle has alpha, so the corners outside the arcs become
     * transparent. pixels is the corner radius on both axes; for example, a 100x100 bitmap with
     * pixels 10 loses a 10-pixel arc at each corner. A null bitmap gives null.
     */
    public static Bitmap toRoundCorner(Bitmap bitmap,int pixels)
    {
		Bitmap roundCornerBitmap=null;
		if(bitmap!=null)
		{
	        roundCornerBitmap=Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
	        Canvas canvas=new Canvas(roundCornerBitmap);
	        // Only the alpha of this colour matters: SRC_IN takes its colour from the bitmap and
	        // uses the rectangle only as coverage.
	        final int color=0xFF424242;
	        final Paint paint=new Paint();
	        final Rect rect=new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
	        final RectF rectF=new RectF(rect);
	        final float roundPx=pixels;
	        paint.setAntiAlias(true);
	        // Clearing to fully transparent leaves alpha 0 outside the rounded rectangle, and
	        // SRC_IN then keeps those pixels empty.
	        canvas.drawARGB(0,0,0,0);
	        paint.setColor(color);
	        canvas.drawRoundRect(rectF,roundPx, roundPx, paint);
	        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	        canvas.drawBitmap(bitmap, rect, rect, paint);
		}
        return roundCornerBitmap;
    }  
    
    /**
     * Decodes the drawable resource first. If decoding yields null, the overload below returns
     * null.
     */
    public static Bitmap drawText(Context context,int DrawableRes,String Label,int Pos)
    {
		Bitmap basic=BitmapFactory.decodeResource(context.getResources(), DrawableRes);
        return drawText(basic,Label,Pos);
    }  
    /**
     * Copies the bitmap into a new ARGB_8888 bitmap of the same size. It then draws the label in
     * white bold text, centred horizontally, with the baseline at three fifths of the height. A
     * null resource gives null.
     */
    public static Bitmap drawText(Bitmap resource,String Label,int Pos)
    {
    	Bitmap labelled=null;
		if(resource!=null)
		{
			int w=resource.getWidth();
	        int h=resource.getHeight();
	        labelled=Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	        Canvas canvas=new Canvas(labelled);
	        final Paint paint=new Paint();
	        final Rect rect=new Rect(0,0,resource.getWidth(),resource.getHeight());
	        final RectF rectF=new RectF(rect);
	        paint.setAntiAlias(true);
	        paint.setDither(true);
	        paint.setFilterBitmap(true); 
	        canvas.drawBitmap(resource, rect, rectF, paint);
	        
	        Paint tpaint=new Paint(Paint.ANTI_ALIAS_FLAG|Paint.DEV_KERN_TEXT_FLAG);
	        tpaint.setColor(Color.WHITE);
	        tpaint.setTextSize(17);
	        tpaint.setTypeface(Typeface.DEFAULT_BOLD);
	        // shrink the text until the label fits with a small margin
	        int labellen=(int)tpaint.measureText(Label);
	        // For example, if w is 80 and the label measures 76 pixels at size 17, absX is 2. That
	        // is under 5, so the size drops to 12 and the label is measured again.
	        int absX=(w-labellen)/2;
	        if(absX<5)
	        {
	        	tpaint.setTextSize(12);
	        	labellen=(int)tpaint.measureText(Label);
		        absX=(w-labellen)/2;
	        }
	        // Size 10 is the last step and absX is not checked after it. A label still too wide
	        // starts nearer than 5 pixels to the left edge, or left of it when absX is negative.
	        if(absX<5)
	        {
	        	tpaint.setTextSize(10);
	        	labellen=(int)tpaint.measureText(Label);
		        absX=(w-labellen)/2;
	        }
	        // Baseline y, not the top of the text: for h = 100 the text sits on y = 60.
	        int absY=h*3/5;
	        canvas.drawText(Label, absX, absY, tpaint);
		}
        return labelled;
    }  

}
