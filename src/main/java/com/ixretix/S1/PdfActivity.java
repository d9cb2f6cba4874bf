/*
 * Opens the manual once in onCreate and keeps the PdfRenderer in a field that the inner adapter
 * reads for the page count and for each page, so the list gets its adapter only after the renderer
 * exists. Each row renders its page again into a new bitmap, and onDestroy closes the renderer.
 */
package com.ixretix.S1;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;

/**
 * The user manual (PapagoJNI.OpenUserManual): NAVI_FOLDER/UserManual.pdf shown as a list of page
 * images, each page rendered at the screen width when it scrolls into view. Without the file the
 * screen closes.
 */
public class PdfActivity extends Activity
{
    public static final String MANUAL_FILE_NAME = "UserManual.pdf";
    String TAG = "PdfActivity";
    PdfRenderer renderer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // NAVI_FOLDER is joined to the name by plain string concatenation, so it has to end with a
        // separator.
        File file = new File(Papago.NAVI_FOLDER + MANUAL_FILE_NAME);
        ParcelFileDescriptor descriptor = null;
        try
        {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
        }
        catch (IOException e)
        {
            // The descriptor is open here only when the renderer constructor failed, e.g. on a
            // file that is not a PDF, so it is closed here.
            if (descriptor != null)
            {
                try
                {
                    descriptor.close();
                }
                catch (IOException ignored)
                {
                }
            }
            Log.i(TAG, "no user manual: " + file);
            finish();
            return;
        }
        ListView listView = new ListView(this);
        listView.setBackgroundColor(Color.GRAY);
        listView.setAdapter(new PageAdapter());
        setContentView(listView);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (renderer != null)
        {
            renderer.close();
            renderer = null;
        }
    }

    class PageAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return renderer.getPageCount();
        }

        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A recycled row is always an ImageView made below; adjustViewBounds lets the row
            // height follow the bitmap's aspect ratio.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null)
            {
                imageView = new ImageView(PdfActivity.this);
                imageView.setAdjustViewBounds(true);
            }
            PdfRenderer.Page page = renderer.openPage(position);
            int width = getResources().getDisplayMetrics().widthPixels;
            // The height keeps the page's ratio at screen width: 1080 px wide and a 612x792 page
            // give 1080*792/612 = 1397 px, rounded down.
            Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
            // Without the white fill, the parts of the page that the PDF leaves blank stay
            // transparent and show the gray list behind them.
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            // Closed before returning, since PdfRenderer allows only one open page at a time and
            // the next row opens another.
            page.close();
            imageView.setImageBitmap(bitmap);
            return imageView;
        }
    }
}
