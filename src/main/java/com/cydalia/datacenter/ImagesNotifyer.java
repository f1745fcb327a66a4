package com.cydalia.datacenter;

import android.graphics.Bitmap;

import com.cydalia.util.WccImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds a tag to an image source and a view until the view is updated. cache3 maps a view's hash
 * code to the latest tag given to that view.
 */
public class ImagesNotifyer 
{
	Map<String,ImageAble> cache1 = new HashMap<String, ImageAble>();
	Map<String,WccImageView> cache2 = new HashMap<String, WccImageView>();
	Map<String,String> cache3 = new HashMap<String, String>();

	public void putTag(String Tag,ImageAble info,WccImageView view)
	{
		cache1.put(Tag, info);
		cache2.put(Tag, view);
		cache3.put(view.hashCode()+"", Tag);
	}
	
	public void UpdateView(String Tag)
	{	
		ImageAble info = cache1.get(Tag);
		WccImageView view = cache2.get(Tag);
		
		if(info != null && view != null)
		{
			String viewKey = view.hashCode()+"";
			String newTag = cache3.get(viewKey);
			
			// Only the view's latest tag updates it, so a reused view never shows an older image.
			// Entries are removed even when the bitmap is null or recycled.
			if(Tag.equals(newTag))
			{
				Bitmap bmp = info.getBitmap();
				if(bmp!=null&&!bmp.isRecycled())
				{
					view.setImageBitmap(bmp);
					view.invalidate();
				}
				cache1.remove(Tag);
				cache2.remove(Tag);
				cache3.remove(viewKey);
			}
		}
	}
	
	public void Clear()
	{
		if(cache1 != null)
			cache1.clear();
		
		if(cache2 != null)
			cache2.clear();
		
		if(cache3 != null)
			cache3.clear();
	}
}
