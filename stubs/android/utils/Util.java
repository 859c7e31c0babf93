/*
 * Stand-in for the mall module's image helper (the mall module is not in this repository; see README):
 * loads the picture into the view with Picasso.
 */
package utils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class Util {

    public static void setImage(Context context, String url, ImageView imageView) {
        Picasso.with(context).load(url).into(imageView);
    }
}
