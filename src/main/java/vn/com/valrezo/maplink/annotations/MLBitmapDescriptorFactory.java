/*
 * Builds MLBitmapDescriptor objects tagged with the device's display density. The density is read
 * once from the window manager when the class loads. The static initializer needs MapContext to
 * already hold a context, so that class must be set up before anything here is touched. The
 * initializer fills the shared metrics and decode options and then builds the two defaults.
 * defaultMarker and defaultMarkerView hand back those same shared instances on every call.
 */
package vn.com.valrezo.maplink.annotations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import vn.com.valrezo.maplink.R;
import vn.com.valrezo.maplink.maps.MapContext;

public final class MLBitmapDescriptorFactory {
    /**
     * Filled in the static block. Its densityDpi is stamped on every descriptor that fromBitmap
     * creates.
     */
    private static DisplayMetrics metrics = new DisplayMetrics();
    private static BitmapFactory.Options options;
    private static MLBitmapDescriptor defaultMarker;
    private static MLBitmapDescriptor defaultMarkerView;

    static {
        WindowManager wm = (WindowManager) MapContext.getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        options = new BitmapFactory.Options();
        options.inScaled = true;
        options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
        options.inTargetDensity = metrics.densityDpi;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            DisplayMetrics realMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getRealMetrics(realMetrics);
            options.inScreenDensity = realMetrics.densityDpi;
        }
        // These two lines must come after the metrics are filled, because fromBitmap reads
        // metrics.densityDpi.
        defaultMarker = MLBitmapDescriptorFactory.fromResource(R.drawable.ic_default_marker);
        // A 1x1 alpha-only bitmap. MLMarker uses it as the icon whenever a marker is drawn by an
        // Android view instead.
        defaultMarkerView = MLBitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8));
    }

    public static MLBitmapDescriptor fromBitmap(Bitmap bitmap){
        return new MLBitmapDescriptor(bitmap, metrics.densityDpi);
    }

    public static MLBitmapDescriptor fromResource(@DrawableRes int resId) {
        Drawable drawable = ContextCompat.getDrawable(MapContext.getContext(), resId);
        // Only BitmapDrawable is accepted. Any other drawable type, such as a shape or vector
        // drawable, throws IllegalArgumentException.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return MLBitmapDescriptorFactory.fromBitmap(bitmapDrawable.getBitmap());
        } else {
            throw new IllegalArgumentException("The resource provided must be a Bitmap.");
        }
    }

    public static MLBitmapDescriptor defaultMarker() {
        return defaultMarker;
    }

    public static MLBitmapDescriptor defaultMarkerView() {
        return defaultMarkerView;
    }
}
