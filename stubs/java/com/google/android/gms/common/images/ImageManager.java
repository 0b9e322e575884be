package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.InputStream;

/**
 * Stand-in for Play services' ImageManager: decodes the image at the URI into a drawable, or
 * answers that the requested drawable could not be had.
 */
public class ImageManager
{
	public interface OnImageLoadedListener
	{
		void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
	}

	private final Context context;

	private ImageManager(Context context)
	{
		this.context = context;
	}

	public static ImageManager create(Context context)
	{
		return new ImageManager(context);
	}

	/**
	 * Answers at once, unlike Play services, which loads in the background.
	 */
	public void loadImage(OnImageLoadedListener listener, Uri uri)
	{
		Bitmap bitmap = null;
		try (InputStream in = context.getContentResolver().openInputStream(uri))
		{
			bitmap = BitmapFactory.decodeStream(in);
		}
		catch (Exception e)
		{
			// Unreadable: answered below as not the requested drawable.
		}
		if (bitmap == null)
			listener.onImageLoaded(uri, null, false);
		else
			listener.onImageLoaded(uri, new BitmapDrawable(context.getResources(), bitmap), true);
	}
}
