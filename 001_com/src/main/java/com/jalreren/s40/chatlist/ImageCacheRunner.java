package com.jalreren.s40.chatlist;

import com.ui.screen.GraphicsUtils;
import com.ui.screen.Record;
import com.ui.screen.ScaledImage;
import com.jalreren.s40.util.MediaContentHelper;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Background worker that loads the queued avatar images one at a time, caches them and hands each
 * to its row.
 */
final class ImageCacheRunner implements Runnable
{

	private final PictureGallery owner;
	private boolean running;
	
	private ImageCacheRunner(PictureGallery owner)
	{
		this.owner = owner;
		this.running = true;
	}

	public final void run()
	{
		try {
			while (this.running)
			{
				if (owner.pending.size()>0)
				{
					// Only the head of the queue is read; it is removed only after it has been
					// handled, so another thread must not take entries from the front in the
					// meantime.
					Record rec=(Record)owner.pending.elementAt(0);
					String path=rec.text;	
					String path2=rec.text;
					if (rec.width>0 && rec.height>0)
						path2=MediaContentHelper.resizeImage(path2, rec.width, rec.height, 85);
					if(path2==null){
						owner.pending.removeElementAt(0);
						continue;
					}
					Image loadImage = MediaContentHelper.loadImage(path2);
					if (loadImage!=null)
					{
						// The cache key joins the path, width and height with no separator.
						String key=path+rec.width+rec.height;
						// evict the oldest entry once the cache is full
						if (GraphicsUtils.cache.size()>40)
						{
							Enumeration elements = GraphicsUtils.cache.elements();
							Enumeration keys = GraphicsUtils.cache.keys();
							// The scale field holds the insertion time, so the entry with the
							// smallest value is the oldest; starting from now means any existing
							// entry can be chosen.
							double minScale=System.currentTimeMillis();
							String delKey=null;
							while (elements.hasMoreElements())
							{
								ScaledImage recent = (ScaledImage)elements.nextElement();
								String keyRem = (String)keys.nextElement();
								if (recent.scale<minScale)
								{
									delKey=keyRem;
									minScale=recent.scale;
								}
							}
							GraphicsUtils.cache.remove(delKey);
						}
						ScaledImage scImage = new ScaledImage();
						scImage.scale=System.currentTimeMillis(); 
						scImage.image=loadImage;
						System.out.println("Adding to cache "+key);
						GraphicsUtils.cache.put(key, scImage);
						System.out.println("Image path setting "+path);
						ChatListItem.setAvatar((ChatListItem)(rec.data), loadImage);
						if ((ChatListItem.getGraphics((ChatListItem)(rec.data)))!=null)
						 ((ChatListItem)(rec.data)).paintAvatar(ChatListItem.getGraphics((ChatListItem)(rec.data)), 0, 0);
						((Canvas)PictureGallery.getOwner(PictureGallery.getSelf(owner))).repaint();
						owner.pending.removeElementAt(0);
					} else
					{
						owner.pending.removeElementAt(0);
					}
				} else
				{
					// Polls every 20 ms while the queue is empty. Any exception ends the loop for
					// good.
					Thread.yield();
					try{Thread.sleep(20);}catch(Exception e){};
				}
			}
		} catch (Exception e) { System.out.println("Error in cache Runner, thread exited");e.printStackTrace(); }
	}

	ImageCacheRunner(PictureGallery owner, byte unused)
	{
		this(owner);
	}
}
