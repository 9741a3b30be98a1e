/*
 * Supplies one thumbnail per saved user to a gallery, sized by the thumb dimension and drawn on a
 * themed background. getView loads pic<id>.jpg from the app's UserPics directory. It falls back to
 * a placeholder when the file is absent, cannot be decoded, or belongs to user id 0.
 */
package app.ui;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.bridavel.LoginActivity;
import com.bridavel.R;

import java.io.File;
import java.util.ArrayList;

public final class UserPicAdapter extends BaseAdapter
{
	public final int background;
	public final LoginActivity activity;
	/**
	 * Used only to build the ImageView; activity supplies the data and resources.
	 */
	public final LoginActivity context;

	@Override
    public int getCount()
	{
	    return ((ArrayList) activity.userStore.primary).size();
    }

	@Override
    public Object getItem(int arg0)
	{
	    // The position serves as both the item and the id.
	    return arg0;
    }

	@Override
    public long getItemId(int arg0)
	{
	    return arg0;
    }

	@Override
    public View getView(int arg0, View view, ViewGroup arg2)
	{
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // BitmapFactory treats values below 1 as 1, so the picture is decoded at full size.
        opt.inSampleSize = 0;
        
        // A new view is built on every call, and the recycled view argument is not used.
        ImageView ircv = new ImageView(context);

        LoginActivity activity = this.activity;
        SelectedItem currentItem = (SelectedItem) ((ArrayList) activity.userStore.primary).get(arg0);
        String uplf = activity.getDir("UserPics", 0).getAbsolutePath() + "/pic" + currentItem.id + ".jpg";
        Bitmap tuserpic;
        if (new File(uplf).exists())
        {
            tuserpic = BitmapFactory.decodeFile(uplf, opt);
        }
        else
        {
            tuserpic = null;
        }
        // Id 0 always shows the placeholder, even if pic0.jpg exists, since that file holds a
        // photo not yet tied to a user.
        if (tuserpic != null && currentItem.id != 0)
        {
        	ircv.setImageBitmap(tuserpic);
        }
        else
        {
        	ircv.setImageResource(R.drawable.natrue_nophoto);
        }
        	
        int thumbSize = (int) activity.getResources().getDimension(R.dimen.slctusr_thumb_size);
        ircv.setLayoutParams(new Gallery.LayoutParams(thumbSize, thumbSize));
        ircv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ircv.setBackgroundResource(background);
        return ircv;
    }

	public UserPicAdapter(LoginActivity osctxt, LoginActivity ctxt)
	{
		super();
	    this.activity = osctxt;
	    this.context = ctxt;
	    // Reads the first attribute of galleryAttrs; the result is 0 when the theme does not set
	    // it.
	    TypedArray a = activity.obtainStyledAttributes(GalleryStyleAttrs.galleryAttrs);
	    this.background = a.getResourceId(0, 0);
	    a.recycle();
	}
}
