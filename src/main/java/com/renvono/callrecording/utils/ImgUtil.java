/*
 * Loads images into ImageViews with Picasso, either from an address or from a local file path.
 */
package com.renvono.callrecording.utils;

import android.widget.ImageView;

import com.renvono.callrecording.BaseApplication;
import com.renvono.callrecording.R;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ImgUtil {

    /**
     * 绑定图片地址
     * @param imageView
     * @param path
     */
    public static void setImgUrl (ImageView imageView,String path) {
        // Shows img_loading while fetching and img_error if loading fails; the file variant sets
        // neither.
        Picasso.with(BaseApplication.getInstance()).load(path).placeholder(R.drawable.img_loading).error(R.drawable.img_error).into(imageView);
    }


    /**
     * 绑定文件图片
     * @param imageView
     * @param path
     */
    public static void setImgFile (ImageView imageView,String path) {
        Picasso.with(BaseApplication.getInstance()).load(new File(path)).into(imageView);
    }


}
