package com.cydalia.datacenter;

import android.graphics.Bitmap;

import com.cydalia.util.WccImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds a tag to an image source and a view until the view is updated. viewTags maps a view's hash
 * code to the latest tag given to that view.
 */
public class ImagesNotifyer 
{
	Map<String,ImageAble> tagImages = new HashMap<String, ImageAble>();
	Map<String,WccImageView> tagViews = new HashMap<String, WccImageView>();
	Map<String,String> viewTags = new HashMap<String, String>();

	public void putTag(String Tag,ImageAble info,WccImageView view)
	{
		tagImages.put(Tag, info);
		tagViews.put(Tag, view);
		viewTags.put(view.hashCode()+"", Tag);
	}
	
	public void UpdateView(String Tag)
	{	
		ImageAble info = tagImages.get(Tag);
		WccImageView view = tagViews.get(Tag);
		
		if(info != null && view != null)
		{
			String viewKey = view.hashCode()+"";
			String newTag = viewTags.get(viewKey);
			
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
				tagImages.remove(Tag);
				tagViews.remove(Tag);
				viewTags.remove(viewKey);
			}
		}
	}
	
	public void Clear()
	{
		if(tagImages != null)
			tagImages.clear();
		
		if(tagViews != null)
			tagViews.clear();
		
		if(viewTags != null)
			viewTags.clear();
	}
}
